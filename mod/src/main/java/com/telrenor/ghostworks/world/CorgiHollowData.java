/*
 * Builds and then looks after a single landmark in the overworld: a walled meadow with a pond, a
 * waterfall mountain, a giant oak, gardens and play features, two persistent twin mobs and
 * resident wildlife, with its progress kept in per-level saved data. tick drives all of it on
 * every tenth game tick. It first settles the centre, through an asynchronous search when none is
 * stored, and then waits until every chunk in the build square is loaded. It then fixes the
 * foundation height once and builds one stage per call. After the last stage the same tick
 * refreshes older designs, releases the chunk ticket, prunes or respawns twins, tops up wildlife
 * and places the reward once completeEncounter has marked the encounter done. The static builders
 * take their block patterns from position arithmetic rather than random numbers, so a rerun lays
 * out the same pattern.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.TwinWardenEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class CorgiHollowData extends SavedData {
    /**
     * Default centre of the hollow. It is also the starting point handed to the fresh-placement
     * search, and the fallback that getCenterX and getCenterZ report while the real centre is
     * unresolved.
     */
    public static final int CENTER_X = -2000;
    public static final int CENTER_Z = 2000;
    /**
     * Half-width in blocks of the square whose chunks must all be loaded before any building runs.
     * The same radius goes to the placement search and the chunk-ticket calls, and the meadow's
     * blend radius of 53 stays inside it.
     */
    private static final int BUILD_RADIUS = 56;

    // The meadow is level inside the flat radius and blends into the natural
    // terrain out to the blend radius.
    private static final int ARENA_FLAT_RADIUS = 38;
    /**
     * Between the flat radius of 38 and this radius of 53, buildMeadow's blend weight rises from 0
     * to 1 across 15 blocks.
     */
    private static final int TERRAIN_BLEND_RADIUS = 53;
    /**
     * Stages 0 to 4 each select one builder in tick. A stored stage at or above this value means
     * the hollow is finished and tick only maintains it.
     */
    private static final int COMPLETE_STAGE = 5;
    /**
     * Stored with the data. A finished hollow whose saved version is lower gets a one-time refresh
     * in tick and is then stamped with this value.
     */
    private static final int CURRENT_DESIGN_VERSION = 24;

    /**
     * Every key is optional with a default, so data written without the newer keys still decodes.
     * Integer.MIN_VALUE marks base_y and the centre coordinates as unknown, and decoding goes
     * through the private constructor, which fills in centres that are missing.
     */
    public static final Codec<CorgiHollowData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("stage", 0).forGetter(data -> data.stage),
            Codec.INT.optionalFieldOf("base_y", Integer.MIN_VALUE).forGetter(data -> data.baseY),
            Codec.BOOL.optionalFieldOf("twins_placed", false).forGetter(data -> data.twinsPlaced),
            Codec.BOOL.optionalFieldOf("encounter_complete", false).forGetter(data -> data.encounterComplete),
            Codec.BOOL.optionalFieldOf("reward_placed", false).forGetter(data -> data.rewardPlaced),
            Codec.INT.optionalFieldOf("center_x", Integer.MIN_VALUE).forGetter(data -> data.centerX),
            Codec.INT.optionalFieldOf("center_z", Integer.MIN_VALUE).forGetter(data -> data.centerZ),
            Codec.INT.optionalFieldOf("design_version", 0).forGetter(data -> data.designVersion)
    ).apply(instance, (stage, baseY, twinsPlaced, encounterComplete, rewardPlaced,
                       centerX, centerZ, designVersion) -> new CorgiHollowData(
            stage, baseY, twinsPlaced, encounterComplete, rewardPlaced, centerX, centerZ, designVersion)));

    /**
     * Stores the data under the ghostworks:corgi_hollow id. When the level holds no stored copy,
     * the no-argument constructor supplies an unplaced instance with stage 0 and every coordinate
     * unknown.
     */
    public static final SavedDataType<CorgiHollowData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "corgi_hollow"), CorgiHollowData::new, CODEC);

    /**
     * Index of the next build stage to run. Values of COMPLETE_STAGE or more mean every stage is
     * done.
     */
    private int stage;
    /**
     * Surface height at the centre, chosen once by findFoundationY. It stays Integer.MIN_VALUE
     * until the whole build area has been loaded for the first time, and every builder measures
     * its offsets from it.
     */
    private int baseY;
    /**
     * Set after the first reconcile pass, or when completeEncounter runs; reconcileTwins also
     * re-saves it whenever it spawns a twin.
     */
    private boolean twinsPlaced;
    private boolean encounterComplete;
    /**
     * Guard for placeReward, so the chest and its contents are laid down at most once per hollow.
     */
    private boolean rewardPlaced;
    /**
     * Resolved centre coordinates. They stay Integer.MIN_VALUE while no position has been chosen,
     * which makes resolveFreshPlacement start or poll a search.
     */
    private int centerX;
    private int centerZ;
    /**
     * Design version the built hollow matches. It is set to CURRENT_DESIGN_VERSION when the last
     * stage finishes or after a refresh.
     */
    private int designVersion;

    /**
     * Pending result of the centre search. It is not part of CODEC, so after a restart an
     * unresolved centre begins a new search.
     */
    private transient CompletableFuture<BlockPos> placementSearch;
    /**
     * Pending chunk-load request for the build square. A new request is made only when there is
     * none or the last one failed.
     */
    private transient CompletableFuture<?> buildAreaLoad;
    /**
     * True from the moment ensureBuildAreaLoading asks for the build area until releaseBuildTicket
     * gives it back. It is not saved, so it reads false after a restart.
     */
    private transient boolean buildTicketHeld;

    /**
     * Fresh instance for a level with no stored data: stage 0, no foundation, no twins, no reward,
     * unknown centre and design version 0.
     */
    public CorgiHollowData() {
        this(0, Integer.MIN_VALUE, false, false, false,
                Integer.MIN_VALUE, Integer.MIN_VALUE, 0);
    }

    private CorgiHollowData(int stage, int baseY, boolean twinsPlaced,
                            boolean encounterComplete, boolean rewardPlaced,
                            int savedCenterX, int savedCenterZ, int savedDesignVersion) {
        this.stage = stage;
        this.baseY = baseY;
        this.twinsPlaced = twinsPlaced;
        this.encounterComplete = encounterComplete;
        this.rewardPlaced = rewardPlaced;

        // Data that has built a stage or fixed a foundation but has no stored centre gets the
        // fixed default centre, so the builders keep working around that spot. Data without
        // progress keeps Integer.MIN_VALUE, which makes tick search for a fresh centre.
        boolean existing = stage > 0 || baseY != Integer.MIN_VALUE;
        this.centerX = savedCenterX != Integer.MIN_VALUE
                ? savedCenterX
                : (existing ? CENTER_X : Integer.MIN_VALUE);
        this.centerZ = savedCenterZ != Integer.MIN_VALUE
                ? savedCenterZ
                : (existing ? CENTER_Z : Integer.MIN_VALUE);
        this.designVersion = savedDesignVersion;
    }

    /**
     * Loads the level's stored copy, or creates and registers a new one through TYPE's
     * constructor.
     */
    public static CorgiHollowData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Falls back to the default centre while the real one is unresolved, so callers always get a
     * usable coordinate, even before the search has finished.
     */
    public int getCenterX() { return centerX == Integer.MIN_VALUE ? CENTER_X : centerX; }

    public int getCenterZ() { return centerZ == Integer.MIN_VALUE ? CENTER_Z : centerZ; }

    public boolean isEncounterComplete() { return encounterComplete; }

    public void tick(ServerLevel level) {
        // Only the overworld runs this, and only on game times that are multiples of 10, so each
        // build stage lands at least ten ticks after the previous one.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 10L != 0L) return;

        // Nothing below runs until the centre is known. Even the call that first learns the centre
        // returns false, so the work starts on a later eligible tick.
        if (!resolveFreshPlacement(level)) return;

        // Only the x and z of this position matter to the chunk checks below.
        BlockPos horizontal = new BlockPos(centerX, 0, centerZ);
        // Building needs every chunk in the square. While any is missing, an unfinished hollow
        // asks for the area to load only if it already holds a ticket or some chunk of the area is
        // already loaded; otherwise it just waits. A finished hollow never asks.
        if (!isBuildAreaLoaded(level)) {
            if (stage < COMPLETE_STAGE && (buildTicketHeld
                    || FreshLandmarkPlacement.hasAnyLoadedChunk(level, horizontal, BUILD_RADIUS))) {
                ensureBuildAreaLoading(level);
            }
            return;
        }

        // The foundation height is measured once, with the whole area loaded, and then saved.
        // Later refreshes reuse it instead of sampling ground that the meadow builder has already
        // flattened.
        if (baseY == Integer.MIN_VALUE) {
            baseY = findFoundationY(level);
            setDirty();
        }

        BlockPos center = new BlockPos(centerX, baseY, centerZ);

        // Maintenance path for a finished hollow. Nothing here advances the stage again.
        if (stage >= COMPLETE_STAGE) {
            if (designVersion < CURRENT_DESIGN_VERSION) {
                // Data stamped below version 21 reruns the four terrain and furnishing builders.
                // Data at any older version gets its entrance signs rewritten. spawnLife is not
                // rerun during a refresh.
                if (designVersion < 21) refreshPlayground(level, center);
                buildWelcomeSign(level, center.offset(0, 0, 33));
                designVersion = CURRENT_DESIGN_VERSION;
                setDirty();
                Ghostworks.LOGGER.info("Refreshed Corgi Hollow playground design at {}, {}",
                        centerX, centerZ);
            }
            // Runs on every maintenance pass; releaseBuildTicket returns at once unless a ticket
            // is held, so after the first pass this costs nothing.
            releaseBuildTicket(level);
            // Runs on every maintenance pass, so a twin that dies or goes missing is replaced
            // within ten ticks, as long as the area is loaded.
            reconcileTwins(level, center);
            // tick only reaches this point on multiples of 10, so this check is true on every
            // twentieth visit, that is once per 200 game ticks.
            if (level.getGameTime() % 200L == 0L) {
                maintainHollowWildlife(level, center);
            }
            // Retry path for data where the encounter is marked complete but the reward is not yet
            // recorded. placeReward returns early once rewardPlaced is set.
            if (encounterComplete && !rewardPlaced) placeReward(level, center);
            return;
        }

        // Each stage builds on the ground laid by the ones before it. The meadow must come first,
        // because the pond, oak and furnishings cut into and decorate its surface.
        switch (stage) {
            case 0 -> buildMeadow(level, center);
            case 1 -> buildPondAndWaterfall(level, center);
            case 2 -> buildGreatOak(level, center);
            case 3 -> furnishHollow(level, center);
            case 4 -> spawnLife(level, center);
            default -> {}
        }

        // One stage per call: the current builder runs, then the advanced stage is marked dirty.
        // After a restart, building resumes from whatever stage was last saved.
        stage++;
        // Finishing the last stage rewrites the signs and stamps the current design version, so a
        // newly built hollow never takes the refresh path above.
        if (stage >= COMPLETE_STAGE) {
            buildWelcomeSign(level, center.offset(0, 0, 33));
            designVersion = CURRENT_DESIGN_VERSION;
        }
        setDirty();
        Ghostworks.LOGGER.info("Built Corgi Hollow stage {}/{} at {}, {}",
                stage, COMPLETE_STAGE, centerX, centerZ);
    }

    /**
     * Reruns stages 0 to 3 in the same order as the first build. The order matters: the oak's
     * sweep removes oak slabs and stripped logs inside its box, and the later furnishHollow run
     * puts back the seats and benches that fall in that box.
     */
    private static void refreshPlayground(ServerLevel level, BlockPos center) {
        buildMeadow(level, center);
        buildPondAndWaterfall(level, center);
        buildGreatOak(level, center);
        furnishHollow(level, center);
    }

    /**
     * Records the end of the twin encounter at the given position. It is ignored when the
     * encounter is already complete, before the foundation is known, or when the position is more
     * than 96 blocks from the centre. Otherwise it saves both flags, places the reward at once and
     * messages nearby players.
     */
    public void completeEncounter(ServerLevel level, BlockPos position) {
        if (encounterComplete || baseY == Integer.MIN_VALUE) return;
        BlockPos center = new BlockPos(centerX, baseY, centerZ);
        if (center.distSqr(position) > 96.0 * 96.0) return;

        encounterComplete = true;
        twinsPlaced = true;
        setDirty();
        placeReward(level, center);
        // Only players within 64 blocks of the centre block get the message.
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(center.getX(), center.getY(), center.getZ()) <= 64.0 * 64.0) {
                player.sendSystemMessage(Component.translatable("message.ghostworks.twin_wardens_bored"));
            }
        }
    }

    /**
     * Keeps at most one twin of each kind bound to this hollow and spawns any that are missing. It
     * runs at the end of stage 4 and on every maintenance pass.
     */
    private void reconcileTwins(ServerLevel level, BlockPos center) {
        List<TwinWardenEntity> dogs = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // A twin counts as belonging here when its home matches the centre one block above the
            // foundation, which is the same home spawnTwin passes to configure.
            if (entity instanceof TwinWardenEntity dog && dog.belongsToHollow(centerX, baseY + 1, centerZ)) {
                dogs.add(dog);
            }
        }
        // Sorting by distance to the middle of the centre block means the nearest twin of each
        // kind is kept; the loop below discards every other twin of that kind.
        dogs.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(
                center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5)));
        TwinWardenEntity atlas = dogs.stream().filter(candidate -> !candidate.isRio()).findFirst().orElse(null);
        TwinWardenEntity rio = dogs.stream().filter(TwinWardenEntity::isRio).findFirst().orElse(null);
        for (TwinWardenEntity dog : dogs) {
            if ((!dog.isRio() && dog != atlas) || (dog.isRio() && dog != rio)) dog.discard();
        }

        boolean changed = false;
        // The twin whose isRio() is false spawns two blocks west and the isRio() twin two blocks
        // east, both one block up and one south of the centre. If a spawn is refused, nothing is
        // marked and the next pass tries again.
        if (atlas == null) changed |= spawnTwin(level, center.offset(-2, 1, 1), 0);
        if (rio == null) changed |= spawnTwin(level, center.offset(2, 1, 1), 1);
        // The flag is saved on the first reconcile even if no spawn was needed, and saved again
        // whenever a twin was actually added.
        if (changed || !twinsPlaced) {
            twinsPlaced = true;
            setDirty();
        }
    }

    /**
     * Variant 1 selects the RIO type and any other value selects ATLAS. The entity gets the same
     * variant, this hollow's home and the current encounter flag, and is made persistent. It
     * returns whether the level accepted it, or false when create returns null.
     */
    private boolean spawnTwin(ServerLevel level, BlockPos position, int variant) {
        EntityType<TwinWardenEntity> type = variant == 1 ? Ghostworks.RIO.get() : Ghostworks.ATLAS.get();
        TwinWardenEntity dog = type.create(level, EntitySpawnReason.STRUCTURE);
        if (dog == null) return false;
        dog.snapTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                variant == 1 ? 210.0F : 150.0F, 0.0F);
        dog.configure(variant, centerX, baseY + 1, centerZ, encounterComplete);
        dog.setPersistenceRequired();
        return level.addFreshEntity(dog);
    }

    /**
     * Puts a north-facing chest of mod items and sixteen bones on a gold block, with yellow carpet
     * on its four sides, then records rewardPlaced so it happens only once.
     */
    private void placeReward(ServerLevel level, BlockPos center) {
        if (rewardPlaced) return;

        // Seven blocks north of the centre, one above the foundation. buildMeadow and the arena
        // builder skip tiles around a chest here, so a refresh keeps the chest, its gold base and
        // the carpets.
        BlockPos gift = center.offset(0, 1, -7);
        level.setBlock(gift, Blocks.CHEST.defaultBlockState().setValue(
                HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        if (level.getBlockEntity(gift) instanceof ChestBlockEntity chest) {
            // A single chest holds 27 slots in three rows of nine. Slots 3 and 5 are in the top
            // row, and 11 to 13 and 15 are in the middle row.
            chest.setItem(3, new ItemStack(Ghostworks.TWIN_COLLAR.get()));
            chest.setItem(5, new ItemStack(Ghostworks.TWIN_WARDEN_TROPHY.get()));
            chest.setItem(11, new ItemStack(Ghostworks.ATLAS_PLUSH.get()));
            chest.setItem(12, new ItemStack(Ghostworks.CORGI_PLUSH.get()));
            chest.setItem(13, new ItemStack(Ghostworks.TWIN_WARDEN_MUSIC_DISC.get()));
            chest.setItem(15, new ItemStack(Items.BONE, 16));
            chest.setChanged();
        }
        // The gold block replaces the ground under the chest; flag 3 updates neighbours and syncs
        // clients.
        level.setBlock(gift.below(), Blocks.GOLD_BLOCK.defaultBlockState(), 3);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            level.setBlock(gift.relative(direction), Blocks.CARPET.pick(DyeColor.YELLOW).defaultBlockState(), 3);
        }
        rewardPlaced = true;
        setDirty();
    }

    /**
     * For every column within 53.2 blocks of the centre it picks a target surface, fills down to
     * stable ground with dirt over stone, clears upward, caps the column with grass and then
     * builds the boundary ring. Heights are read from the live heightmap, so the result follows
     * whatever terrain is present when it runs.
     */
    private static void buildMeadow(ServerLevel level, BlockPos center) {
        // Checked once before the loop: a chest at the gift spot means the reward is already
        // placed and its footprint must be left untouched.
        boolean protectGift = level.getBlockEntity(center.offset(0, 1, -7)) instanceof ChestBlockEntity;
        for (int x = -TERRAIN_BLEND_RADIUS; x <= TERRAIN_BLEND_RADIUS; x++) {
            for (int z = -TERRAIN_BLEND_RADIUS; z <= TERRAIN_BLEND_RADIUS; z++) {
                // Skips the three by three columns at x -1 to 1 and z -8 to -6, which covers the
                // chest, its gold base and all four carpets.
                if (protectGift && Math.abs(x) <= 1 && z >= -8 && z <= -6) continue;

                double distance = Math.sqrt(x * x + z * z);
                // The extra 0.2 rounds out the edge of the disc, so cardinal points at exactly 53
                // are included.
                if (distance > TERRAIN_BLEND_RADIUS + 0.2) continue;

                int worldX = center.getX() + x;
                int worldZ = center.getZ() + z;
                // Height of the natural surface block in this column, ignoring leaves, so tree
                // canopies do not count as ground.
                int naturalY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        worldX, worldZ) - 1;
                // Smoothstep blend. Example: a column 45.5 blocks out gives (45.5 - 38) / 15 =
                // 0.5, and smoothstep keeps 0.5, so ground 10 above the centre becomes centre + 5.
                // At 38 or less the weight is 0 and the surface is flat at the foundation; at 53
                // it is 1 and follows the natural height.
                double blend = MthClamp.clamp((distance - ARENA_FLAT_RADIUS)
                        / (TERRAIN_BLEND_RADIUS - ARENA_FLAT_RADIUS), 0.0, 1.0);
                blend = blend * blend * (3.0 - 2.0 * blend);
                // Clamping the natural offset to 18 either way keeps cliffs or pits near the rim
                // from pulling the blended surface more than 18 blocks from the foundation.
                int naturalDelta = MthClamp.clamp(naturalY - center.getY(), -18, 18);
                int targetY = center.getY() + (int) Math.round(naturalDelta * blend);

                BlockPos top = new BlockPos(worldX, targetY, worldZ);
                int supportY = targetY - 1;
                // Walks down from just below the target, at most 64 blocks and not below one above
                // the world floor, to the first block that is solid, dry, not a falling block and
                // sturdy on top. Everything between it and the surface is filled, so the new
                // ground does not rest on caves, water or sand.
                int minimumSupportY = Math.max(level.getMinY() + 1, targetY - 64);
                while (supportY > minimumSupportY
                        && !isStableFoundation(level, new BlockPos(worldX, supportY, worldZ))) {
                    supportY--;
                }
                // The four filled blocks just under the surface are dirt and anything deeper is
                // stone. Flag 2 syncs clients without neighbour updates, which keeps this bulk
                // fill cheap.
                for (int y = supportY + 1; y < targetY; y++) {
                    level.setBlock(new BlockPos(worldX, y, worldZ),
                            y >= targetY - 4 ? Blocks.DIRT.defaultBlockState()
                                    : Blocks.STONE.defaultBlockState(), 2);
                }
                // Clears at least ten blocks above the target and at least three above the old
                // natural surface, stopping below the world ceiling. Example: ground 30 above the
                // target clears up to target + 33, which removes hills and trees that rose above
                // the new level.
                int clearTop = Math.min(level.getMaxY() - 1, Math.max(naturalY + 3, targetY + 10));
                for (int y = clearTop; y > targetY; y--) {
                    level.setBlock(new BlockPos(worldX, y, worldZ), Blocks.AIR.defaultBlockState(), 2);
                }
                // The grass cap goes in last with flag 3, so neighbours react to the new surface
                // after the column below and above is settled.
                level.setBlock(top, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }

        buildCorgiArenaBoundary(level, center);
    }

    /**
     * Ground the meadow fill may rest on: not air, holding no fluid, not a falling block such as
     * sand, and with a sturdy top face.
     */
    private static boolean isStableFoundation(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir()
                && level.getFluidState(pos).isEmpty()
                && !(state.getBlock() instanceof FallingBlock)
                && state.isFaceSturdy(level, pos, Direction.UP);
    }

    /**
     * Draws a ring wall of radius 33 one block above the foundation. It then opens and paves the
     * south entrance, builds the gate there, places lantern posts and plants the inner side of the
     * ring.
     */
    private static void buildCorgiArenaBoundary(ServerLevel level, BlockPos center) {
        int previousZ = 33;
        for (int x = 0; x <= 23; x++) {
            // Each x from 0 to 23 gives one point of the circle, and the sign and swap loops copy
            // it into all eight octants. Example: x 6 gives round(sqrt(1089 - 36)) = round(32.45)
            // = 32.
            int z = (int) Math.round(Math.sqrt(33.0 * 33.0 - x * x));
            for (int signX : new int[] {-1, 1}) {
                for (int signZ : new int[] {-1, 1}) {
                    placeArenaWall(level, center.offset(signX * x, 1, signZ * z));
                    placeArenaWall(level, center.offset(signX * z, 1, signZ * x));
                    // When z drops between two columns, the wall also gets the previous z at this
                    // x, which closes the diagonal gap. Example: x 5 gives 33 and x 6 gives 32, so
                    // (6, 33) is added too.
                    if (z != previousZ) {
                        placeArenaWall(level, center.offset(signX * x, 1, signZ * previousZ));
                        placeArenaWall(level, center.offset(signX * previousZ, 1, signZ * x));
                    }
                }
            }
            previousZ = z;
        }

        // Pave and clear the south entrance through the boundary wall.
        for (int x = -4; x <= 4; x++) {
            for (int z = 32; z <= 34; z++) {
                // The strip is three deep, from z 32 to 34, so it cuts through the wall at 33. The
                // middle five blocks are andesite and the outer ones grass, and the loop below
                // clears seven blocks above them.
                level.setBlock(center.offset(x, 0, z),
                        Math.abs(x) <= 2 ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                                : Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                for (int y = 1; y <= 7; y++) {
                    level.setBlock(center.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // The gate sits in the middle of the opening just cleared, on the ring line at z 33.
        buildGrandCorgiGate(level, center.offset(0, 0, 33));
        // Posts stand at the north point of the ring and on its four diagonals at about 32.5
        // blocks; the south point is taken by the gate.
        int[][] lanternPosts = {{0, -33}, {23, -23}, {-23, -23}, {23, 23}, {-23, 23}};
        for (int[] post : lanternPosts) {
            buildBoundaryLantern(level, center.offset(post[0], 0, post[1]));
        }
        decorateOuterWallGarden(level, center);
    }

    /**
     * Stacks a grass footing, then base, middle, a plain stone brick course and a wall cap, four
     * blocks high above the footing. The hash floorMod(17x + 31z, 19) uses world coordinates, so a
     * block keeps its look across rebuilds. Residue 0 gives a chiseled base, 1 to 3 a mossy base,
     * 0 to 2 a mossy middle and cap, and 9 a cracked middle.
     */
    private static void placeArenaWall(ServerLevel level, BlockPos pos) {
        int pattern = Math.floorMod(pos.getX() * 17 + pos.getZ() * 31, 19);
        BlockState base = pattern == 0 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                : pattern <= 3 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
        BlockState middle = pattern <= 2 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : pattern == 9 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
        BlockState cap = pattern <= 2 ? Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState()
                : Blocks.STONE_BRICK_WALL.defaultBlockState();

        level.setBlock(pos.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        level.setBlock(pos, base, 3);
        level.setBlock(pos.above(), middle, 3);
        level.setBlock(pos.above(2), Blocks.STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(pos.above(3), cap, 3);
    }

    /**
     * Puts 64 evenly spaced shrub spots on a circle of radius 30.5 inside the ring, with every
     * fourth one flowering, and a flower 28.5 out at every fourth spot. Nothing goes into a
     * non-air block, so paths and walls are left alone. Example: index 16 is angle pi/2, which
     * rounds to (0, 31) and falls in the skipped entrance zone.
     */
    private static void decorateOuterWallGarden(ServerLevel level, BlockPos center) {
        for (int index = 0; index < 64; index++) {
            double angle = index * Math.PI * 2.0 / 64.0;
            int x = (int) Math.round(Math.cos(angle) * 30.5);
            int z = (int) Math.round(Math.sin(angle) * 30.5);
            // Keeps the entrance approach clear: any spot at z 28 or more within six blocks of the
            // centre line is skipped.
            if (z >= 28 && Math.abs(x) <= 6) continue;
            BlockPos shrub = center.offset(x, 1, z);
            if (level.getBlockState(shrub).isAir()) {
                level.setBlock(shrub, index % 4 == 0 ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                        : Blocks.AZALEA.defaultBlockState(), 3);
            }
            // Spots with index 2, 6, 10 and so on get an inner flower. Those with index % 8 == 2
            // get an allium and the others a white tulip.
            if (index % 4 == 2) {
                BlockPos flower = center.offset((int) Math.round(Math.cos(angle) * 28.5), 1,
                        (int) Math.round(Math.sin(angle) * 28.5));
                if (level.getBlockState(flower).isAir()) {
                    level.setBlock(flower, index % 8 == 2 ? Blocks.ALLIUM.defaultBlockState()
                            : Blocks.WHITE_TULIP.defaultBlockState(), 3);
                }
            }
        }
    }

    /**
     * Builds a frame about eleven blocks wide around the entrance: two log columns with coloured
     * terracotta bands, a log lintel at height 5, a five-wide run of fence gates, a calcite crest,
     * and the signs.
     */
    private static void buildGrandCorgiGate(ServerLevel level, BlockPos gate) {
        for (int side : new int[] {-1, 1}) {
            BlockPos column = gate.offset(side * 5, 1, 0);
            level.setBlock(column, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
            for (int y = 1; y <= 4; y++) {
                // The third block of each column is terracotta, orange on the west and light blue
                // on the east, matching the colours used across the arena.
                level.setBlock(column.above(y), y == 2
                        ? Blocks.DYED_TERRACOTTA.pick(side < 0 ? DyeColor.ORANGE : DyeColor.LIGHT_BLUE).defaultBlockState()
                        : Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState(), 3);
            }
            level.setBlock(column.above(5), Blocks.LANTERN.defaultBlockState(), 3);
            level.setBlock(column.offset(-side, 0, 0), Blocks.MUD_BRICK_WALL.defaultBlockState(), 3);
        }
        // The lintel at height 5 spans x -5 to 5, so it replaces the top log of each column; the
        // lanterns at height 6 then sit on its ends.
        for (int x = -5; x <= 5; x++) {
            level.setBlock(gate.offset(x, 5, 0), Blocks.DARK_OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        }
        // North-facing fence gates fill the middle five blocks at ground level. The blocks at x ±3
        // hold nothing, and the mud brick walls at ±4 close the gaps next to the columns.
        for (int x = -2; x <= 2; x++) {
            level.setBlock(gate.offset(x, 1, 0), Blocks.DARK_OAK_FENCE_GATE.defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        }
        for (int x = -1; x <= 1; x++) level.setBlock(gate.offset(x, 6, 0), Blocks.CALCITE.defaultBlockState(), 3);
        for (int x : new int[] {-2, 2}) {
            level.setBlock(gate.offset(x, 6, 0), Blocks.CALCITE.defaultBlockState(), 3);
            level.setBlock(gate.offset(x, 7, 0), Blocks.CALCITE.defaultBlockState(), 3);
        }
        buildWelcomeSign(level, gate);
    }

    /**
     * Puts three wall signs on the south faces of the gate columns, one on the west column and two
     * stacked on the east. tick also calls it on completion and during a design refresh, which
     * rewrites the signs without rebuilding the gate.
     */
    private static void buildWelcomeSign(ServerLevel level, BlockPos gate) {
        placeEntranceSign(level, gate.offset(-5, 2, 1), DyeColor.WHITE,
                "Welcome to", "Corgi Hollow", "Home of", "Atlas & Rio");
        placeEntranceSign(level, gate.offset(5, 3, 1), DyeColor.YELLOW,
                "Atlas", "Forever my", "little sunshine", "Love you always");
        placeEntranceSign(level, gate.offset(5, 2, 1), DyeColor.WHITE,
                "In loving memory", "Atlas", "09/02/2026", "In my heart");
    }

    /**
     * Replaces the block with a south-facing dark oak wall sign and writes all four lines of its
     * front text in the given colour, glowing. Waxing stops players from editing it, and
     * sendBlockUpdated tells the server to resend the block so clients see the new text.
     */
    private static void placeEntranceSign(ServerLevel level, BlockPos pos,
                                          DyeColor color, String first,
                                          String second, String third, String fourth) {
        level.setBlock(pos, Blocks.DARK_OAK_WALL_SIGN.defaultBlockState()
                .setValue(WallSignBlock.FACING, Direction.SOUTH), 3);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            SignText text = new SignText()
                    .setMessage(0, Component.literal(first))
                    .setMessage(1, Component.literal(second))
                    .setMessage(2, Component.literal(third))
                    .setMessage(3, Component.literal(fourth))
                    .setColor(color)
                    .setHasGlowingText(true);
            // The true argument selects the front side of the sign for this text.
            sign.setText(text, true);
            sign.setWaxed(true);
            sign.setChanged();
            level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
        }
    }

    /**
     * Replaces the post's ground with grass and stacks chiseled bricks, polished diorite, a wall
     * block and a lantern on it. The garden lights reuse the same post.
     */
    private static void buildBoundaryLantern(ServerLevel level, BlockPos post) {
        level.setBlock(post, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        level.setBlock(post.above(), Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(post.above(2), Blocks.POLISHED_DIORITE.defaultBlockState(), 3);
        level.setBlock(post.above(3), Blocks.STONE_BRICK_WALL.defaultBlockState(), 3);
        level.setBlock(post.above(4), Blocks.LANTERN.defaultBlockState(), 3);
    }

    /**
     * Clears two boxes, carves an elliptical pond 23 blocks north-east of the centre, lines its
     * floor and banks, and adds lilies. It then builds the channel to the arena cove, the
     * waterfall mountain and the bank decorations.
     */
    private static void buildPondAndWaterfall(ServerLevel level, BlockPos center) {
        // Clear the former pond site before building at the current location.
        BlockPos legacyPond = center.offset(15, 0, 7);
        // The box covers x 1 to 31 and z -9 to 19 relative to the centre, from one to eighteen
        // blocks above the foundation.
        for (int x = -14; x <= 16; x++) {
            for (int z = -16; z <= 12; z++) {
                for (int y = 1; y <= 18; y++) {
                    level.setBlock(legacyPond.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        // The pond centre sits at (10, -23) from the hollow's centre. Its cleared box spans x -8
        // to 31 and z -44 to -9 relative to the centre, up to 24 high. That reaches across the
        // north part of the ring, whose wall blocks there are removed before the mountain fills
        // the area.
        BlockPos pond = center.offset(10, 0, -23);
        for (int x = -18; x <= 21; x++) {
            for (int z = -21; z <= 14; z++) {
                for (int y = 1; y <= 24; y++) {
                    level.setBlock(pond.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        for (int x = -15; x <= 15; x++) {
            for (int z = -12; z <= 12; z++) {
                // The wobble adds 0 to 0.064 to each column and roughens the edge of the 13 by 10
                // ellipse. Example: x 0, z 0 gives edge 0, so depth 4: the floor goes four below
                // the surface and water fills the four layers from -3 to 0.
                double wobble = Math.floorMod(x * 31 + z * 17, 9) * 0.008;
                double edge = (x * x) / 169.0 + (z * z) / 100.0 + wobble;
                BlockPos surface = pond.offset(x, 0, z);
                if (edge <= 1.0) {
                    // The centre is four deep, the middle band three and the rim two. A hash picks
                    // the floor block: cobblestone, then tuff, sandstone or clay.
                    int depth = edge < 0.30 ? 4 : edge < 0.68 ? 3 : 2;
                    BlockState floor = Math.floorMod(x * 19 + z * 13, 7) == 0
                            ? Blocks.COBBLESTONE.defaultBlockState()
                            : Math.floorMod(x * 7 + z * 23, 5) == 0
                            ? Blocks.TUFF.defaultBlockState()
                            : Math.floorMod(x + z, 3) == 0
                            ? Blocks.SMOOTH_SANDSTONE.defaultBlockState()
                            : Blocks.CLAY.defaultBlockState();
                    level.setBlock(surface.below(depth), floor, 3);
                    for (int y = -depth + 1; y <= 0; y++) {
                        level.setBlock(pond.offset(x, y, z), Blocks.WATER.defaultBlockState(), 3);
                    }
                    // Some rim columns whose hash matches get a mossy stone at the surface, in
                    // place of the top water block.
                    if (edge > 0.72 && Math.floorMod(x * 11 + z * 5, 8) == 0) {
                        level.setBlock(surface, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
                    }
                } else if (edge <= 1.38) {
                    // Ring around the water out to edge 1.38: a hashed bank surface over a dirt
                    // layer, which seals the pond's sides.
                    BlockState bank = Math.floorMod(x * 13 + z * 7, 9) <= 2
                            ? Blocks.SANDSTONE.defaultBlockState()
                            : Math.floorMod(x * 5 + z * 17, 11) <= 2
                            ? Blocks.COBBLESTONE.defaultBlockState()
                            : Math.floorMod(x - z, 5) == 0
                            ? Blocks.TUFF.defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState();
                    level.setBlock(surface, bank, 3);
                    level.setBlock(surface.below(), Blocks.DIRT.defaultBlockState(), 3);
                }
            }
        }

        // Each pair is an x, z offset from the pond centre. A pad is placed only where water
        // actually sits below it, so a pad that falls past the rim is skipped.
        int[][] lilyPads = {{-9, 4}, {-6, 7}, {-2, 8}, {3, 7}, {8, 5}, {10, 1}, {-10, -5}, {-5, -2}, {1, -7}, {5, -2}, {8, -5}};
        for (int[] lily : lilyPads) {
            BlockPos pad = pond.offset(lily[0], 1, lily[1]);
            if (level.getFluidState(pad.below()).is(FluidTags.WATER)) {
                level.setBlock(pad, Blocks.LILY_PAD.defaultBlockState(), 3);
            }
        }

        // The inlet runs after the pond is carved so its channel joins the water that is already
        // there. The waterfall comes next and reshapes the northern side of the pond area.
        buildRioSwimmingInlet(level, center, pond);
        buildPondWaterfall(level, pond);
        decoratePondBanks(level, pond);
    }

    /**
     * Digs a channel two blocks deep from the pond's south side, ten blocks south of the pond
     * centre, to a cove five blocks north-east of the hollow's centre. It then shapes the cove and
     * plants its rim.
     */
    private static void buildRioSwimmingInlet(ServerLevel level, BlockPos center, BlockPos pond) {
        int startX = pond.getX();
        int startZ = pond.getZ() + 10;
        int endX = center.getX() + 7;
        int endZ = center.getZ() - 7;
        // Over 28 steps the line moves from (10, -13) to (7, -7) relative to the centre, bent by a
        // sine. At the midpoint the curve is 1, so x shifts two west and z one south: the
        // straight-line point (8.5, -10) becomes (7, -9) after rounding.
        int steps = 28;

        for (int step = 0; step <= steps; step++) {
            double progress = step / (double) steps;
            double curve = Math.sin(progress * Math.PI);
            int worldX = (int) Math.round(startX + (endX - startX) * progress - curve * 2.0);
            int worldZ = (int) Math.round(startZ + (endZ - startZ) * progress + curve);
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // With dx from -2 to 2 and dz from -1 to 1, this keeps a diamond five blocks
                    // across and three deep, so consecutive steps overlap into a solid channel.
                    if (Math.abs(dx) + Math.abs(dz) > 2) continue;
                    BlockPos water = new BlockPos(worldX + dx, center.getY(), worldZ + dz);
                    // Each cell gets a hashed floor two down, water at the two levels above it and
                    // air on top, which keeps the channel open to the sky.
                    int pattern = Math.floorMod(worldX * 13 + worldZ * 19 + dx * 7 + dz, 6);
                    level.setBlock(water.below(2), pattern == 0 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                            : pattern <= 2 ? Blocks.CLAY.defaultBlockState()
                            : Blocks.SMOOTH_SANDSTONE.defaultBlockState(), 3);
                    level.setBlock(water.below(), Blocks.WATER.defaultBlockState(), 3);
                    level.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
                    level.setBlock(water.above(), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // Ellipse five by four around (7, -5) from the centre. It is three deep where the
        // normalised distance is under 0.45 and two deep elsewhere.
        BlockPos cove = center.offset(7, 0, -5);
        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                double distance = (x * x) / 25.0 + (z * z) / 16.0;
                if (distance > 1.0) continue;
                BlockPos water = cove.offset(x, 0, z);
                int depth = distance < 0.45 ? 3 : 2;
                level.setBlock(water.below(depth), Math.floorMod(x * 11 + z * 17, 5) == 0
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.CLAY.defaultBlockState(), 3);
                for (int y = -depth + 1; y <= 0; y++) {
                    level.setBlock(water.offset(0, y, 0), Blocks.WATER.defaultBlockState(), 3);
                }
                level.setBlock(water.above(), Blocks.AIR.defaultBlockState(), 3);
            }
        }

        // Moss and plants around the rim of the cove.
        int[][] covePlants = {{-5, 0}, {-4, 3}, {0, 4}, {4, 2}, {5, -1}};
        // Moss and a plant are added only where the spot one above the surface is still air. Even
        // indexes get blue orchids and odd ones ferns.
        for (int index = 0; index < covePlants.length; index++) {
            int[] plant = covePlants[index];
            BlockPos pos = cove.offset(plant[0], 1, plant[1]);
            if (!level.getBlockState(pos).isAir()) continue;
            level.setBlock(pos.below(), Blocks.MOSS_BLOCK.defaultBlockState(), 3);
            level.setBlock(pos, index % 2 == 0 ? Blocks.BLUE_ORCHID.defaultBlockState()
                            : Blocks.FERN.defaultBlockState(), 3);
        }
    }

    /**
     * Offsets here are relative to the pond centre, with north at negative z. The mountain rises
     * north of the pond, the ravine and three pools step down southward through it, and the basin
     * at pond level catches the cascade.
     */
    private static void buildPondWaterfall(ServerLevel level, BlockPos pond) {
        // Build a whole-mountain silhouette first, then carve the stream
        // corridor down it.
        for (int x = -11; x <= 21; x++) {
            for (int z = -22; z <= -4; z++) {
                // Each column is grass on top, two dirt below it and mountainRock under that, from
                // pond level up. Columns where naturalMountainHeight returns 0 are left untouched.
                int height = naturalMountainHeight(x, z);
                if (height <= 0) continue;
                for (int y = 0; y <= height; y++) {
                    BlockState material = y == height ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : y >= height - 2 ? Blocks.DIRT.defaultBlockState()
                            : mountainRock(x, y, z, height);
                    level.setBlock(pond.offset(x, y, z), material, 2);
                }
            }
        }

        // The ravine is cut after the whole silhouette exists, so its floor and walls come out of
        // solid mountain.
        carveWaterfallRavine(level, pond);

        // Hollow out a small side grotto.
        for (int x = 8; x <= 12; x++) {
            // Clears an ellipsoid centred at x 10, z -6, y 2.8, with radii 2.8, 2.5 and 2.7.
            // Example: (10, -6, 3) gives 0 + 0 + 0.005, well inside; (8, -6, 1) gives 0.51 + 0 +
            // 0.44 = 0.95, just inside.
            for (int z = -8; z <= -4; z++) {
                for (int y = 1; y <= 5; y++) {
                    double dx = (x - 10.0) / 2.8;
                    double dz = (z + 6.0) / 2.5;
                    double dy = (y - 2.8) / 2.7;
                    if (dx * dx + dz * dz + dy * dy <= 1.0) {
                        level.setBlock(pond.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }

        // Fill the cove in front of the grotto with shallow water.
        for (int x = 8; x <= 11; x++) {
            for (int z = -6; z <= -3; z++) {
                // An ellipse at (9.5, -4.5) with radii 2.5 and 2.2, one block deep, with air left
                // above the water so it stays open.
                double cove = Math.pow((x - 9.5) / 2.5, 2.0) + Math.pow((z + 4.5) / 2.2, 2.0);
                if (cove > 1.0) continue;
                level.setBlock(pond.offset(x, -1, z), Math.floorMod(x + z, 3) == 0
                        ? Blocks.CLAY.defaultBlockState()
                        : Blocks.SMOOTH_SANDSTONE.defaultBlockState(), 2);
                level.setBlock(pond.offset(x, 0, z), Blocks.WATER.defaultBlockState(), 2);
                level.setBlock(pond.offset(x, 1, z), Blocks.AIR.defaultBlockState(), 2);
            }
        }

        // Pave the grotto floor, frame its entrance with a stone arch and add
        // steps and decorations inside.
        for (int x = 9; x <= 11; x++) {
            // Paves a three by three floor at pond level inside the grotto and clears four blocks
            // above it, so the carved ellipsoid gets a flat, walkable bottom.
            for (int z = -8; z <= -6; z++) {
                BlockPos floor = pond.offset(x, 0, z);
                level.setBlock(floor, Math.floorMod(x + z, 3) == 0
                                ? Blocks.MUD_BRICKS.defaultBlockState()
                                : Blocks.POLISHED_ANDESITE.defaultBlockState(), 2);
                for (int y = 1; y <= 4; y++) {
                    level.setBlock(floor.above(y), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        // Jambs at x 8 and 12 on the row z -5, with mossy cobblestone at height 3 and stone bricks
        // elsewhere. A lintel at height 5 spans them, and the loop below reopens x 9 to 11.
        for (int y = 1; y <= 4; y++) {
            BlockState archStone = y % 3 == 0 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                    : Blocks.STONE_BRICKS.defaultBlockState();
            level.setBlock(pond.offset(8, y, -5), archStone, 2);
            level.setBlock(pond.offset(12, y, -5), archStone, 2);
        }
        for (int x = 8; x <= 12; x++) {
            level.setBlock(pond.offset(x, 5, -5), Math.floorMod(x, 2) == 0
                    ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                    : Blocks.COBBLESTONE.defaultBlockState(), 2);
        }
        for (int x = 9; x <= 11; x++) {
            for (int y = 1; y <= 4; y++) {
                level.setBlock(pond.offset(x, y, -5), Blocks.AIR.defaultBlockState(), 2);
            }
        }
        // Two south-facing stairs and a mossy block with a lantern form a back seat at the rear
        // wall, and two potted flowers stand in front of it.
        level.setBlock(pond.offset(9, 1, -8), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), 2);
        level.setBlock(pond.offset(10, 1, -8), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), 2);
        level.setBlock(pond.offset(11, 1, -8), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
        level.setBlock(pond.offset(11, 2, -8), Blocks.LANTERN.defaultBlockState(), 2);
        level.setBlock(pond.offset(9, 1, -7), Blocks.POTTED_ORANGE_TULIP.defaultBlockState(), 2);
        level.setBlock(pond.offset(11, 1, -7), Blocks.POTTED_BLUE_ORCHID.defaultBlockState(), 2);

        // Three stepped pools with open drops between them form the cascade,
        // ending in a basin at pond level.
        buildCascadePool(level, pond, 3, 7, -14, -12, 15);
        // Each drop clears the row just south of a pool, from one above the next pool's water up
        // to the pool's own level. Here that is z -11 from y 11 to 15, between the pools at 15 and
        // 10.
        carveCascadeDrop(level, pond, 3, 7, -11, 11, 15);
        buildCascadePool(level, pond, 2, 8, -11, -9, 10);
        carveCascadeDrop(level, pond, 2, 8, -8, 6, 10);
        buildCascadePool(level, pond, 1, 9, -8, -6, 5);
        carveCascadeDrop(level, pond, 1, 9, -5, 1, 5);
        // A basin at pond level, an ellipse at (5, -2) with radii 4.5 and 3.5, catches the last
        // drop at z -5. It lies next to the pond's northern rim.
        for (int x = 1; x <= 9; x++) {
            for (int z = -5; z <= 1; z++) {
                double basin = Math.pow((x - 5.0) / 4.5, 2.0) + Math.pow((z + 2.0) / 3.5, 2.0);
                if (basin > 1.0) continue;
                level.setBlock(pond.offset(x, -1, z), Math.floorMod(x * 7 + z * 11, 4) == 0
                        ? Blocks.TUFF.defaultBlockState() : Blocks.CLAY.defaultBlockState(), 2);
                level.setBlock(pond.offset(x, 0, z), Blocks.WATER.defaultBlockState(), 2);
                level.setBlock(pond.offset(x, 1, z), Blocks.AIR.defaultBlockState(), 2);
            }
        }
        // Two stones break up the basin surface.
        level.setBlock(pond.offset(2, 0, -2), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
        level.setBlock(pond.offset(8, 0, -3), Blocks.COBBLESTONE.defaultBlockState(), 2);

        // The pools are filled only after every carving step, so later air placements cannot erase
        // their water. Corners become moss instead of water, and because no bank is placed on each
        // pool's south side, the water spills toward the drop cut there.
        fillCascadePool(level, pond, 3, 7, -14, -12, 15);
        fillCascadePool(level, pond, 2, 8, -11, -9, 10);
        fillCascadePool(level, pond, 1, 9, -8, -6, 5);
        decorateWaterfallGrotto(level, pond);
    }

    /**
     * Cuts a stepped, widening ravine for z -15 to -3 through the mountain. Each row has a floor
     * at the pool level and everything above it up to 22 is cleared.
     */
    private static void carveWaterfallRavine(ServerLevel level, BlockPos pond) {
        for (int z = -15; z <= -3; z++) {
            // These floors sit one below the pool waters of 15, 10 and 5, so each pool's rock bed
            // lines up with the ravine floor; the last section is at pond level.
            int floorY = z <= -12 ? 14 : z <= -9 ? 9 : z <= -6 ? 4 : 0;
            // The half-width grows by one every two rows, from 3 at z -15 to 9 at z -3. Example: z
            // -10 gives 3 + 5/2 = 5 in integer division.
            int halfWidth = 3 + Math.max(0, z + 15) / 2;
            double centerX = 5.0 + Math.sin((z + 15) * 0.55) * 0.45;
            for (int x = -4; x <= 14; x++) {
                double across = Math.abs(x - centerX) / (halfWidth + 0.35);
                if (across > 1.0) continue;
                // Columns in the outer 22 percent of the width sit two blocks higher and the next
                // band one higher, which gives the ravine sloping shoulders instead of vertical
                // walls.
                int shoulder = across > 0.78 ? 2 : across > 0.55 ? 1 : 0;
                int localFloor = floorY + shoulder;
                BlockPos floor = pond.offset(x, localFloor, z);
                level.setBlock(floor, Math.floorMod(x * 13 + z * 17, 7) == 0
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : mountainRock(x, localFloor, z, localFloor + 2), 2);
                // Clears up to 22, above the mountain's highest point of 20, so nothing is left
                // overhanging the ravine.
                for (int y = localFloor + 1; y <= 22; y++) {
                    level.setBlock(pond.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    /**
     * Lays a rock bed one below the water level, clears two blocks above it, and banks the north
     * side and both ends. The south side is left open for the drop.
     */
    private static void buildCascadePool(ServerLevel level, BlockPos pond, int minX, int maxX,
                                         int minZ, int maxZ, int waterY) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.setBlock(pond.offset(x, waterY - 1, z),
                        mountainRock(x, waterY - 1, z, waterY), 2);
                level.setBlock(pond.offset(x, waterY, z), Blocks.AIR.defaultBlockState(), 2);
                level.setBlock(pond.offset(x, waterY + 1, z), Blocks.AIR.defaultBlockState(), 2);
            }
        }

        // Banks the row one north of the pool, including both corners, and the columns just
        // outside its west and east edges. No south row is placed.
        for (int x = minX - 1; x <= maxX + 1; x++) {
            placeCascadeBank(level, pond.offset(x, waterY, minZ - 1), x, minZ - 1, waterY);
        }
        for (int z = minZ; z <= maxZ; z++) {
            placeCascadeBank(level, pond.offset(minX - 1, waterY, z), minX - 1, z, waterY);
            placeCascadeBank(level, pond.offset(maxX + 1, waterY, z), maxX + 1, z, waterY);
        }
    }

    /**
     * Puts rock under the bank and a hashed surface on it: moss, mossy cobblestone or stone.
     * Residue 0 also gets a fern if the space above is air.
     */
    private static void placeCascadeBank(ServerLevel level, BlockPos bank, int x, int z, int waterY) {
        level.setBlock(bank.below(), mountainRock(x, waterY - 1, z, waterY + 1), 2);
        int pattern = Math.floorMod(x * 17 + z * 29 + waterY, 7);
        level.setBlock(bank, pattern <= 1 ? Blocks.MOSS_BLOCK.defaultBlockState()
                : pattern <= 3 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                : Blocks.STONE.defaultBlockState(), 2);
        if (pattern == 0 && level.getBlockState(bank.above()).isAir()) {
            level.setBlock(bank.above(), Blocks.FERN.defaultBlockState(), 3);
        }
    }

    /**
     * Clears a vertical slab one row deep between minY and maxY, so water from the pool to the
     * north has an open face to fall through.
     */
    private static void carveCascadeDrop(ServerLevel level, BlockPos pond, int minX,
                                         int maxX, int z, int minY, int maxY) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                level.setBlock(pond.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    /**
     * Fills the pool's layer with water and turns its four corners into moss, rounding the
     * corners. Flag 3 gives the new water neighbour updates.
     */
    private static void fillCascadePool(ServerLevel level, BlockPos pond, int minX,
                                        int maxX, int minZ, int maxZ, int waterY) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // A cell is a corner only when it is on both an x edge and a z edge.
                boolean corner = (x == minX || x == maxX) && (z == minZ || z == maxZ);
                level.setBlock(pond.offset(x, waterY, z), corner
                        ? Blocks.MOSS_BLOCK.defaultBlockState()
                        : Blocks.WATER.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Decorates the summit and the ravine, hangs leaves on the walls, plants moss shelves, and
     * edges the pools with flowers. Offsets are relative to the pond centre.
     */
    private static void decorateWaterfallGrotto(ServerLevel level, BlockPos pond) {
        decorateMountainSummit(level, pond);
        decorateCascadeRavine(level, pond);

        // Leaves clinging to the ravine walls.
        int[][] foliage = {{0, 4, -6, 2, 1, 107}, {1, 8, -6, 2, 1, 113}, {2, 12, -7, 2, 1, 127},
                {8, 10, -6, 2, 1, 137}, {10, 7, -6, 2, 1, 149}, {13, 5, -6, 2, 1, 157},
                {11, 11, -7, 2, 1, 163}, {14, 8, -7, 1, 2, 173}};
        // Each foliage row holds the x, y and z of the patch centre, then its horizontal and
        // vertical half-sizes and a seed.
        for (int[] patch : foliage) {
            placeClingingLeaves(level, pond.offset(patch[0], patch[1], patch[2]),
                    patch[3], patch[4], patch[5]);
        }
        // Two fringes hang three blocks down from points near the top of the ravine walls.
        placeHangingLeafFringe(level, pond.offset(1, 10, -6), 3, 181);
        placeHangingLeafFringe(level, pond.offset(9, 9, -6), 3, 191);

        BlockState[] shelfPlants = {Blocks.FLOWERING_AZALEA.defaultBlockState(),
                Blocks.AZALEA.defaultBlockState(), Blocks.FERN.defaultBlockState(),
                Blocks.PINK_TULIP.defaultBlockState(), Blocks.BLUE_ORCHID.defaultBlockState(),
                Blocks.LILY_OF_THE_VALLEY.defaultBlockState(),
                Blocks.CORNFLOWER.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState()};
        // Each shelf row is an x, y, z base position. Most shelves sit on the ravine walls at z -6
        // or -7; the last two sit near the grotto.
        int[][] plantedShelves = {{0, 2, -6}, {1, 5, -6}, {2, 8, -6}, {8, 3, -6},
                {9, 6, -6}, {10, 9, -7}, {13, 4, -6}, {14, 7, -7},
                {8, 2, -4}, {12, 3, -5}};
        for (int index = 0; index < plantedShelves.length; index++) {
            int[] shelf = plantedShelves[index];
            BlockPos base = pond.offset(shelf[0], shelf[1], shelf[2]);
            // The base block is replaced unconditionally, but the plant on it goes only into air.
            // Every fourth shelf is mossy cobblestone and the rest moss.
            level.setBlock(base, index % 4 == 0 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                    : Blocks.MOSS_BLOCK.defaultBlockState(), 3);
            BlockPos plant = base.above();
            if (level.getBlockState(plant).isAir()) {
                level.setBlock(plant, shelfPlants[index % shelfPlants.length], 3);
            }
            // Every third shelf adds a moss carpet beside it, east for even indexes and west for
            // odd ones, but only on an air cell with support underneath.
            if (index % 3 == 0) {
                BlockPos carpet = base.offset(index % 2 == 0 ? 1 : -1, 0, 0);
                if (level.getBlockState(carpet).isAir() && !level.getBlockState(carpet.below()).isAir()) {
                    level.setBlock(carpet, Blocks.MOSS_CARPET.defaultBlockState(), 3);
                }
            }
        }

        // Spots around the basin and grotto cove, at one above pond level. A spot holding fluid is
        // skipped, so none of them floods or turns a water cell into ground.
        int[][] poolGarden = {{0, -4}, {0, -2}, {1, 1}, {3, 2}, {7, 2},
                {9, 1}, {10, -2}, {13, -3}};
        BlockState[] poolFlowers = {Blocks.FERN.defaultBlockState(), Blocks.BLUE_ORCHID.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(), Blocks.FLOWERING_AZALEA.defaultBlockState()};
        for (int index = 0; index < poolGarden.length; index++) {
            int[] garden = poolGarden[index];
            BlockPos plant = pond.offset(garden[0], 1, garden[1]);
            if (!level.getFluidState(plant).isEmpty()) continue;
            level.setBlock(plant.below(), index % 3 == 0
                    ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            level.setBlock(plant, poolFlowers[index % poolFlowers.length], 3);
        }

        // A spore blossom hangs from a ceiling, so it is placed only when the block above is not
        // air.
        BlockPos blossom = pond.offset(10, 4, -7);
        if (!level.getBlockState(blossom.above()).isAir()) {
            level.setBlock(blossom, Blocks.SPORE_BLOSSOM.defaultBlockState(), 3);
        }
        // The fern and its moss base are placed last and without checks, so they always occupy
        // this grotto spot.
        BlockPos coveFern = pond.offset(10, 1, -7);
        level.setBlock(coveFern.below(), Blocks.MOSS_BLOCK.defaultBlockState(), 3);
        level.setBlock(coveFern, Blocks.FERN.defaultBlockState(), 3);
    }

    /**
     * Adds moss ledges with plants, and small stone boulders, at fixed points up both sides of the
     * ravine.
     */
    private static void decorateCascadeRavine(ServerLevel level, BlockPos pond) {
        BlockState[] ledgePlants = {
                Blocks.FERN.defaultBlockState(), Blocks.BLUE_ORCHID.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(), Blocks.FLOWERING_AZALEA.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.LILY_OF_THE_VALLEY.defaultBlockState()
        };
        // Each ledge row is x, y, z. The pairs mirror around x 5, the ravine's axis, and climb
        // with the pool levels.
        int[][] ledges = {
                {-2, 1, -4}, {12, 1, -4}, {-1, 5, -7}, {11, 5, -7},
                {0, 10, -10}, {10, 10, -10}, {1, 15, -13}, {9, 15, -13},
                {-3, 3, -6}, {13, 7, -8}, {-1, 12, -11}, {11, 16, -14}
        };
        for (int index = 0; index < ledges.length; index++) {
            int[] ledge = ledges[index];
            BlockPos base = pond.offset(ledge[0], ledge[1], ledge[2]);
            level.setBlock(base, index % 3 == 0 ? Blocks.MOSS_BLOCK.defaultBlockState()
                    : Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
            BlockPos plant = base.above();
            if (level.getBlockState(plant).isAir()) {
                level.setBlock(plant, ledgePlants[index % ledgePlants.length], 3);
            }
        }

        // Each boulder row is x, y, z and a height in blocks. Even rows are andesite and odd rows
        // mossy cobblestone, and every third boulder gets a cobblestone at its side.
        int[][] boulders = {
                {-4, 1, -4, 2}, {14, 1, -5, 2}, {-2, 5, -7, 2}, {12, 5, -8, 3},
                {0, 10, -11, 2}, {10, 10, -11, 2}, {2, 15, -14, 2}, {8, 15, -14, 2}
        };
        for (int index = 0; index < boulders.length; index++) {
            int[] boulder = boulders[index];
            BlockPos base = pond.offset(boulder[0], boulder[1], boulder[2]);
            for (int y = 0; y < boulder[3]; y++) {
                level.setBlock(base.above(y),
                        index % 2 == 0 ? Blocks.ANDESITE.defaultBlockState()
                                : Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
            }
            if (index % 3 == 0) {
                BlockPos side = base.offset(index % 2 == 0 ? 1 : -1, 0, 0);
                level.setBlock(side, Blocks.COBBLESTONE.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Scatters small plants over the mountain's grass and places a few azaleas. Each spot is
     * checked so carved or replaced ground is skipped.
     */
    private static void decorateMountainSummit(ServerLevel level, BlockPos pond) {
        BlockState[] summitPlants = {
                Blocks.FERN.defaultBlockState(), Blocks.SHORT_GRASS.defaultBlockState(),
                Blocks.DANDELION.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.PINK_TULIP.defaultBlockState()
        };

        for (int x = -9; x <= 19; x++) {
            for (int z = -20; z <= -5; z++) {
                int height = naturalMountainHeight(x, z);
                // The summit loop reuses naturalMountainHeight to find the top block without
                // scanning the world. It then confirms grass is still there, since the ravine or
                // pools may have replaced it.
                if (height < 2) continue;
                BlockPos ground = pond.offset(x, height, z);
                BlockPos plant = ground.above();
                if (!level.getBlockState(ground).is(Blocks.GRASS_BLOCK)
                        || !level.getBlockState(plant).isAir()) {
                    continue;
                }
                // Residues 0 to 4 out of 17 get a plant, roughly 29 percent of the eligible tops.
                // A second hash picks which plant.
                int pattern = Math.floorMod(x * 19 + z * 31, 17);
                if (pattern <= 4) {
                    level.setBlock(plant, summitPlants[Math.floorMod(x * 7 + z * 11, summitPlants.length)], 3);
                }
            }
        }

        int[][] shrubs = {
                {-5, -13}, {-2, -18}, {10, -17}, {15, -13},
                {14, -8}, {0, -9}, {9, -12}
        };
        for (int index = 0; index < shrubs.length; index++) {
            int[] shrub = shrubs[index];
            // A shrub is skipped when its column is off the mountain, its spot is occupied or its
            // ground is no longer grass.
            int height = naturalMountainHeight(shrub[0], shrub[1]);
            BlockPos pos = pond.offset(shrub[0], height + 1, shrub[1]);
            if (height <= 0 || !level.getBlockState(pos).isAir()
                    || !level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK)) continue;
            level.setBlock(pos, index % 2 == 0 ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                    : Blocks.AZALEA.defaultBlockState(), 3);
        }
    }

    /**
     * Fills a flat patch in the x-y plane at a fixed z with persistent leaves. Each leaf goes only
     * into air that touches at least one solid, dry, non-leaf block, so the leaves cling to rock
     * instead of floating. Persistent leaves do not decay away from logs.
     */
    private static void placeClingingLeaves(ServerLevel level, BlockPos center,
                                            int radiusX, int radiusY, int seed) {
        BlockState oakLeaves = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        BlockState floweringLeaves = Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int y = -radiusY; y <= radiusY; y++) {
                // Patch corners are skipped, and residues 0 and 1 out of 11 leave holes. Residue
                // 10 makes a flowering leaf.
                int pattern = Math.floorMod(x * 31 + y * 17 + seed, 11);
                if ((Math.abs(x) == radiusX && Math.abs(y) == radiusY)
                        || pattern <= 1) continue;
                BlockPos leaf = center.offset(x, y, 0);
                if (!level.getBlockState(leaf).isAir()) continue;
                // Checks all six neighbours. Air, leaves and anything holding fluid do not count
                // as support.
                boolean touchesRock = false;
                for (Direction direction : Direction.values()) {
                    BlockState neighbor = level.getBlockState(leaf.relative(direction));
                    if (!neighbor.isAir()
                            && !(neighbor.getBlock() instanceof LeavesBlock)
                            && neighbor.getFluidState().isEmpty()) {
                        touchesRock = true;
                        break;
                    }
                }
                if (!touchesRock) continue;
                level.setBlock(leaf, pattern == 10 ? floweringLeaves : oakLeaves, 3);
            }
        }
    }

    /** Height of the mountain around the waterfall at a local offset, or 0 outside it. */
    private static int naturalMountainHeight(int x, int z) {
        // The height is the highest of three linear cones: a main peak of 20 at (5, -13) with
        // radii 16 and 11, a west spur of 11 at (-4, -12), and an east spur of 14 at (14, -11).
        // Example: at (5, -13) the main cone gives 20 and the ripple adds about -0.07, which
        // rounds to 20.
        double mainDistance = Math.sqrt(Math.pow((x - 5.0) / 16.0, 2.0) + Math.pow((z + 13.0) / 11.0, 2.0));
        double westDistance = Math.sqrt(Math.pow((x + 4.0) / 9.5, 2.0) + Math.pow((z + 12.0) / 8.0, 2.0));
        double eastDistance = Math.sqrt(Math.pow((x - 14.0) / 11.0, 2.0) + Math.pow((z + 11.0) / 9.0, 2.0));
        double main = 20.0 * Math.max(0.0, 1.0 - mainDistance);
        double west = 11.0 * Math.max(0.0, 1.0 - westDistance);
        double east = 14.0 * Math.max(0.0, 1.0 - eastDistance);
        double height = Math.max(main, Math.max(west, east));
        if (height <= 0.0) return 0;
        // The ripple stays within about ±0.9, enough to bump individual columns up or down one
        // block without changing the shape.
        double softVariation = Math.sin(x * 0.42 + z * 0.21) * 0.55
                + Math.cos(z * 0.36 - x * 0.17) * 0.35;
        // Clamping to 1 through 20 keeps any column the cones touch at least one block tall and no
        // higher than the peak.
        return MthClamp.clamp((int) Math.round(height + softVariation), 1, 20);
    }

    /** Layered grey stone with mossy and weathered patches near the surface and the damp face. */
    private static BlockState mountainRock(int x, int y, int z, int surfaceY) {
        // The three sines make broadVein range from -3 to 3, and weathering ranges from -1 to 1.
        // Both depend only on position, so a rebuild gives the same rock.
        double broadVein = Math.sin(x * 0.31 + y * 0.13)
                + Math.cos(z * 0.37 - y * 0.11)
                + Math.sin((x + z) * 0.18);
        double weathering = Math.sin(x * 0.19 - z * 0.24 + y * 0.08);
        // Crown is the top two rock layers under the surface; the damp face is the southern part,
        // z -8 and beyond, up to height 7, nearest the falling water.
        boolean crown = y >= surfaceY - 1;
        boolean dampFace = z >= -8 && y <= 7;
        // The checks run in priority order, moss first, then andesite, tuff, cobblestone and
        // finally plain stone, so a block that qualifies for several takes the earliest.
        if ((crown && weathering > 0.48) || (dampFace && broadVein > 1.45)) {
            return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        }
        if (broadVein > 1.25) return Blocks.ANDESITE.defaultBlockState();
        if (broadVein < -1.55 && y < surfaceY - 1) return Blocks.TUFF.defaultBlockState();
        if ((crown && weathering < -0.58) || (dampFace && weathering > 0.72)) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    /**
     * Adds boulders, flower patches on moss, and sugar cane around the pond rim, at fixed offsets
     * from the pond centre one above its surface.
     */
    private static void decoratePondBanks(ServerLevel level, BlockPos pond) {
        int[][] boulders = {{-9, 4}, {-7, -6}, {9, 5}, {3, 8}, {-2, -8}};
        for (int[] boulder : boulders) {
            BlockPos pos = pond.offset(boulder[0], 1, boulder[1]);
            // Boulders at even coordinate sums are mossy cobblestone and the others plain
            // cobblestone.
            level.setBlock(pos, Math.floorMod(boulder[0] + boulder[1], 2) == 0
                    ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                    : Blocks.COBBLESTONE.defaultBlockState(), 3);
        }

        // The moss base is always placed; the flower on it goes only into air.
        int[][] plants = {{-10, 1}, {-8, 6}, {-4, 8}, {1, 9}, {6, 7}, {10, 3}, {4, -8}, {-4, -9}};
        BlockState[] flowers = {Blocks.BLUE_ORCHID.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState(),
                Blocks.PINK_TULIP.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState()};
        for (int i = 0; i < plants.length; i++) {
            BlockPos pos = pond.offset(plants[i][0], 1, plants[i][1]);
            level.setBlock(pos.below(), Blocks.MOSS_BLOCK.defaultBlockState(), 3);
            if (level.getBlockState(pos).isAir()) level.setBlock(pos, flowers[i % flowers.length], 3);
        }

        int[][] reeds = {{-10, 0}, {-9, 4}, {9, -4}, {7, 6}};
        for (int[] reed : reeds) {
            BlockPos pos = pond.offset(reed[0], 1, reed[1]);
            level.setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), 3);
            level.setBlock(pos, Blocks.SUGAR_CANE.defaultBlockState(), 3);
            // Reeds at even coordinate sums grow two tall.
            if (Math.floorMod(reed[0] + reed[1], 2) == 0) {
                level.setBlock(pos.above(), Blocks.SUGAR_CANE.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Builds an oak of about 38 blocks, rooted 14 west and 9 south of the centre: trunk, roots,
     * twelve limbs with side branches, leaf fans, fringes and lanterns, with a swing, a bee nest
     * and a garden.
     */
    private static void buildGreatOak(ServerLevel level, BlockPos center) {
        // The tree's base is one above the foundation, so tree y 0 is the first block over the
        // grass and y -1 is the surface itself.
        BlockPos tree = center.offset(-14, 1, 9);

        // Remove any earlier tree in the Great Oak volume so a refresh rebuilds
        // it cleanly.
        for (int x = -23; x <= 23; x++) {
            // The sweep covers 47 by 39 by 47 blocks around the base and removes only the wood,
            // leaf, chain and oak slab blocks this builder places. Terrain, stone and other
            // structures inside the box survive a rebuild.
            for (int y = 0; y <= 38; y++) {
                for (int z = -23; z <= 23; z++) {
                    BlockPos oldTree = tree.offset(x, y, z);
                    BlockState oldState = level.getBlockState(oldTree);
                    if (oldState.getBlock() instanceof LeavesBlock
                            || oldState.is(Blocks.OAK_LOG)
                            || oldState.is(Blocks.OAK_WOOD)
                            || oldState.is(Blocks.STRIPPED_OAK_LOG)
                            || oldState.is(Blocks.STRIPPED_OAK_WOOD)
                            || oldState.is(Blocks.IRON_CHAIN)
                            || oldState.is(Blocks.OAK_SLAB)) {
                        level.setBlock(oldTree, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }

        // The trunk narrows with height and each section shifts slightly.
        for (int y = 0; y <= 32; y++) {
            // The trunk centre moves up to one block east and three north as it rises, so the
            // trunk leans slightly instead of standing straight.
            int trunkX = y < 10 ? 0 : y < 18 ? 1 : y < 26 ? 0 : 1;
            int trunkZ = y < 7 ? 0 : y < 15 ? -1 : y < 24 ? -2 : -3;
            int radius = y < 5 ? 3 : y < 14 ? 2 : y < 28 ? 1 : 0;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // The test x*x + z*z <= r*r + r rounds the square cross-section. For radius 2
                    // the limit is 6, which keeps (2, 1) at 5 and drops the corner (2, 2) at 8.
                    if (radius != 0 && x * x + z * z > radius * radius + radius) continue;
                    BlockPos trunk = tree.offset(trunkX + x, y, trunkZ + z);
                    // About one block in six becomes stripped wood, picked by the sum of height
                    // and offsets, which streaks the bark.
                    level.setBlock(trunk, (y + x + z) % 6 == 0
                            ? Blocks.STRIPPED_OAK_WOOD.defaultBlockState()
                            : Blocks.OAK_WOOD.defaultBlockState(), 3);
                }
            }
        }

        int[][] roots = {
                {15, 1}, {-15, -1}, {1, 14}, {-2, -14}, {11, 10}, {-11, 10},
                {10, -11}, {-10, -10}, {5, 14}, {-14, 5}, {13, -5}, {-6, -13}
        };
        // Each root pair is an end offset from the trunk; placeOakRoot draws a log line from the
        // base out to it.
        for (int[] root : roots) placeOakRoot(level, tree, root[0], root[1]);

        // Main limbs; their tips anchor side branches and leaf fans.
        List<BlockPos> branchTips = List.of(
                placeOakBranch(level, tree.offset(1, 15, -1), 16, 6, 2),
                placeOakBranch(level, tree.offset(1, 16, -1), -16, 6, -3),
                placeOakBranch(level, tree.offset(0, 17, -2), 2, 6, 15),
                placeOakBranch(level, tree.offset(0, 18, -2), -3, 5, -15),
                placeOakBranch(level, tree.offset(0, 20, -2), 12, 7, 11),
                placeOakBranch(level, tree.offset(0, 19, -2), -12, 7, 11),
                placeOakBranch(level, tree.offset(0, 21, -2), 11, 7, -11),
                placeOakBranch(level, tree.offset(0, 21, -2), -11, 8, -11),
                placeOakBranch(level, tree.offset(1, 24, -3), 8, 8, 3),
                placeOakBranch(level, tree.offset(1, 25, -3), -8, 8, 4),
                placeOakBranch(level, tree.offset(1, 26, -3), 6, 9, -6),
                placeOakBranch(level, tree.offset(1, 26, -3), -6, 9, -6)
        );

        // Smaller side branches split off the first eight limbs.
        placeOakBranch(level, branchTips.get(0).offset(-3, -1, 0), 5, 3, 5);
        // Each side branch starts one below and three back toward the trunk from its limb's tip,
        // so it forks from the limb instead of continuing past its end.
        placeOakBranch(level, branchTips.get(1).offset(3, -1, 0), -5, 3, 5);
        placeOakBranch(level, branchTips.get(2).offset(0, -1, -3), 5, 3, 4);
        placeOakBranch(level, branchTips.get(3).offset(0, -1, 3), -5, 3, -4);
        placeOakBranch(level, branchTips.get(4).offset(-3, -1, -3), 5, 3, -2);
        placeOakBranch(level, branchTips.get(5).offset(3, -1, -3), -5, 3, -2);
        placeOakBranch(level, branchTips.get(6).offset(-3, -1, 3), 4, 3, -5);
        placeOakBranch(level, branchTips.get(7).offset(3, -1, 3), -5, 3, -4);

        // Leaf fans for the upper crown.
        placeOrganicLeafFan(level, tree.offset(-5, 27, 2), 8, 5, 2, 11);
        // These five fans sit around and above the trunk top at height 32 and close the crown.
        // Their arguments are the x and z radii, the layers above and below, and a seed.
        placeOrganicLeafFan(level, tree.offset(6, 29, -2), 6, 8, 2, 23);
        placeOrganicLeafFan(level, tree.offset(0, 34, 4), 7, 5, 2, 37);
        placeOrganicLeafFan(level, tree.offset(-3, 32, -7), 5, 7, 2, 41);
        placeOrganicLeafFan(level, tree.offset(3, 37, -2), 5, 5, 2, 47);

        // One fan shape per limb tip, in the same order as branchTips: x radius, z radius and
        // layers. Tip i also gets seed 59 + 17i, so no two fans share a pattern.
        int[][] fanShapes = {
                {7, 4, 2}, {7, 4, 2}, {4, 7, 2}, {4, 7, 2}, {6, 5, 2},
                {6, 5, 2}, {5, 6, 2}, {5, 6, 2}, {5, 4, 2}, {5, 4, 2},
                {4, 5, 2}, {4, 5, 2}
        };
        for (int index = 0; index < branchTips.size(); index++) {
            int[] shape = fanShapes[index];
            placeOrganicLeafFan(level, branchTips.get(index), shape[0], shape[1], shape[2], 59 + index * 17);
        }
        // Four fringes hang under the outer crown, one per quadrant, from points near the limb
        // ends.
        placeHangingLeafFringe(level, tree.offset(-15, 21, 6), 5, 71);
        placeHangingLeafFringe(level, tree.offset(14, 23, 9), 4, 83);
        placeHangingLeafFringe(level, tree.offset(-11, 25, -13), 5, 97);
        placeHangingLeafFringe(level, tree.offset(13, 24, -10), 4, 101);

        buildOakSwing(level, tree);
        level.setBlock(tree.offset(-2, 5, -4), Blocks.BEE_NEST.defaultBlockState(), 3);

        // Rooted dirt bed around the base of the trunk.
        for (int x = -8; x <= 8; x++) {
            // Rooted dirt goes into the ground surface around the trunk, within about 7.4 blocks,
            // since 55 is the squared limit.
            for (int z = -7; z <= 7; z++) {
                if (x * x + z * z > 55) continue;
                level.setBlock(tree.offset(x, -1, z), Blocks.ROOTED_DIRT.defaultBlockState(), 3);
            }
        }

        decorateGreatOakGarden(level, tree);
        // Four lanterns hang from wood blocks under the crown on chains five to seven long.
        buildOakLantern(level, tree.offset(-11, 20, 7), 6);
        buildOakLantern(level, tree.offset(13, 22, -6), 5);
        buildOakLantern(level, tree.offset(-8, 25, -10), 7);
        buildOakLantern(level, tree.offset(8, 27, 7), 5);
    }

    /**
     * Draws a straight log line from the trunk base to (dx, dz), with the log axis along the
     * longer direction. The first three steps lie on the surface and the rest sink one block into
     * the ground over rooted dirt. Example: (15, 1) has 16 steps along X, sinking from step 3.
     */
    private static void placeOakRoot(ServerLevel level, BlockPos tree, int dx, int dz) {
        int length = Math.max(Math.abs(dx), Math.abs(dz));
        Direction.Axis axis = Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
        for (int step = 0; step <= length; step++) {
            double progress = step / (double) Math.max(1, length);
            int x = (int) Math.round(dx * progress);
            int z = (int) Math.round(dz * progress);
            int y = step < 3 ? 0 : -1;
            BlockPos root = tree.offset(x, y, z);
            level.setBlock(root, Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis), 3);
            if (step > 2) level.setBlock(root.below(), Blocks.ROOTED_DIRT.defaultBlockState(), 3);
        }
    }

    /**
     * Draws a straight limb of logs from start by (dx, dy, dz) and thickens it near the base, then
     * returns the tip so callers can hang side branches and leaf fans there. Example: (16, 6, 2)
     * runs 16 steps along X, and step 8 lands at (8, 3, 1).
     */
    private static BlockPos placeOakBranch(ServerLevel level, BlockPos start,
                                           int dx, int dy, int dz) {
        int length = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        // The log axis is Y only when the rise is strictly greater than both horizontal spans;
        // otherwise it is whichever horizontal span is larger, with X winning ties.
        Direction.Axis axis = Math.abs(dy) > Math.max(Math.abs(dx), Math.abs(dz))
                ? Direction.Axis.Y
                : Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
        BlockPos end = start;

        // The extra wood follows progress: a block below until 80 percent, a block above until 34
        // percent, both sides until 52 percent, and then one alternating side block on even steps
        // until 76 percent.
        for (int step = 0; step <= length; step++) {
            double progress = step / (double) Math.max(1, length);
            end = start.offset((int) Math.round(dx * progress),
                    (int) Math.round(dy * progress),
                    (int) Math.round(dz * progress));

            // Extra wood around the base of the branch thins out toward a
            // single-log tip.
            level.setBlock(end, Blocks.OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, axis), 3);
            if (progress <= 0.80) level.setBlock(end.below(), Blocks.OAK_WOOD.defaultBlockState(), 3);
            if (progress <= 0.34) level.setBlock(end.above(), Blocks.OAK_WOOD.defaultBlockState(), 3);
            if (progress <= 0.52) {
                if (axis == Direction.Axis.X) {
                    level.setBlock(end.north(), Blocks.OAK_WOOD.defaultBlockState(), 3);
                    level.setBlock(end.south(), Blocks.OAK_WOOD.defaultBlockState(), 3);
                } else {
                    level.setBlock(end.west(), Blocks.OAK_WOOD.defaultBlockState(), 3);
                    level.setBlock(end.east(), Blocks.OAK_WOOD.defaultBlockState(), 3);
                }
            } else if (progress <= 0.76 && step % 2 == 0) {
                // In the shoulder band, steps divisible by four add to the north or west side and
                // other even steps to the south or east, so the extra wood zigzags along the limb.
                BlockPos shoulder = axis == Direction.Axis.X
                        ? (step % 4 == 0 ? end.north() : end.south())
                        : (step % 4 == 0 ? end.west() : end.east());
                level.setBlock(shoulder, Blocks.OAK_WOOD.defaultBlockState(), 3);
            }
        }
        // The tip is the last position drawn, which is start plus the full offset once rounding is
        // done.
        return end;
    }

    /**
     * Places a flattened, irregular leaf mass from -layers to +layers around center. Each layer is
     * an ellipse-like diamond trimmed by position noise and shifted by up to one block. Leaves go
     * only into air or other leaves, never over wood or ground.
     */
    private static void placeOrganicLeafFan(ServerLevel level, BlockPos center,
                                            int radiusX, int radiusZ, int layers, int seed) {
        BlockState oakLeaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        BlockState azaleaLeaves = Blocks.AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        BlockState floweringLeaves = Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);

        for (int y = -layers; y <= layers; y++) {
            // With more than one layer, the middle three keep the full radius and each further
            // layer shrinks by one; with one layer, the top and bottom shrink by one. Radii never
            // drop below 2.
            int layerInset = Math.max(0, Math.abs(y) - (layers == 1 ? 0 : 1));
            int layerRadiusX = Math.max(2, radiusX - layerInset);
            int layerRadiusZ = Math.max(2, radiusZ - layerInset);
            // A per-layer shift from -1 to 1 in x and z, derived from the seed, keeps the layers
            // from stacking as perfect copies.
            int shiftX = Math.floorMod(seed + y * 7, 3) - 1;
            int shiftZ = Math.floorMod(seed * 3 + y * 11, 3) - 1;
            for (int x = -layerRadiusX; x <= layerRadiusX; x++) {
                for (int z = -layerRadiusZ; z <= layerRadiusZ; z++) {
                    // The edge value is 0 at the centre, 100 at an axis tip and 200 at a corner.
                    // Example: x 7, z 0 with radii 7 and 4 gives 100, below the smallest cutoff of
                    // 111, so it stays unless the noise is a multiple of 5.
                    int edge = Math.abs(x) * 100 / layerRadiusX + Math.abs(z) * 100 / layerRadiusZ;
                    int noise = Math.floorMod(x * 31 + y * 17 + z * 43 + seed * 13, 29);
                    // The cutoff 139 - noise ranges from 111 to 139, which makes the rim ragged.
                    // Noise multiples of 5 past edge 82 open gaps, and noise 1 away from the core
                    // punches holes.
                    if (edge > 139 - noise || (edge > 82 && noise % 5 == 0)
                            || (Math.abs(x) + Math.abs(z) > 2 && noise == 1)) continue;

                    BlockPos leafPos = center.offset(x, y, z);
                    leafPos = leafPos.offset(shiftX, 0, shiftZ);
                    BlockState existing = level.getBlockState(leafPos);
                    if (!existing.isAir() && !(existing.getBlock() instanceof LeavesBlock)) continue;

                    // Out of 31 residues, 0 gives flowering azalea and 1 to 3 plain azalea; the
                    // rest are oak.
                    int pattern = Math.floorMod(x * 11 + y * 5 + z * 19 + seed, 31);
                    BlockState leaves = pattern == 0 ? floweringLeaves
                            : pattern <= 3 ? azaleaLeaves : oakLeaves;
                    level.setBlock(leafPos, leaves, 3);
                }
            }
        }
    }

    /**
     * Hangs a column of persistent leaves down from top: azalea for an even seed, oak for an odd
     * one. Spots on alternate rows where seed + y is even get a leaf beside them. Example: seed
     * 181 is odd, so oak; bit 2 is clear and bit 4 set, so the side leaf sits at (+1, 0, +1), and
     * with length 3 only row 1 gets one.
     */
    private static void placeHangingLeafFringe(ServerLevel level, BlockPos top, int length, int seed) {
        BlockState leaves = (seed & 1) == 0
                ? Blocks.AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true)
                : Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int y = 0; y < length; y++) {
            BlockPos pos = top.below(y);
            if (level.getBlockState(pos).isAir() || level.getBlockState(pos).getBlock() instanceof LeavesBlock) {
                level.setBlock(pos, leaves, 3);
            }
            if (y > 0 && Math.floorMod(seed + y, 2) == 0) {
                BlockPos side = pos.offset((seed & 2) == 0 ? 1 : -1, 0, (seed & 4) == 0 ? 0 : 1);
                if (level.getBlockState(side).isAir()) level.setBlock(side, leaves, 3);
            }
        }
    }

    /**
     * Plants six flower beds, shrubs, stones, two lantern posts and a log bench on the ground
     * around the oak. Each piece is checked against the existing blocks first.
     */
    private static void decorateGreatOakGarden(ServerLevel level, BlockPos tree) {
        BlockState[] flowers = {Blocks.DANDELION.defaultBlockState(), Blocks.POPPY.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(), Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.PINK_TULIP.defaultBlockState(),
                Blocks.WHITE_TULIP.defaultBlockState(), Blocks.ORANGE_TULIP.defaultBlockState(),
                Blocks.ALLIUM.defaultBlockState(), Blocks.LILY_OF_THE_VALLEY.defaultBlockState()};

        // Flower beds around the oak, keeping the swing area clear.
        int[][] flowerBeds = {{-8, -3, 3}, {-7, 6, 3}, {0, 8, 3}, {7, 6, 2}, {8, -5, 3}, {-2, -8, 2}};
        for (int bedIndex = 0; bedIndex < flowerBeds.length; bedIndex++) {
            int[] bed = flowerBeds[bedIndex];
            int radius = bed[2];
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int x = bed[0] + dx;
                    int z = bed[1] + dz;
                    int pattern = Math.floorMod(x * 31 + z * 17 + bedIndex * 13, 11);
                    // Drops cells outside a slightly enlarged disc and residues 0 to 2 out of 11.
                    // It also skips the box at x 8 to 12, z -4 to 5, which keeps the ground under
                    // the swing clear.
                    if (dx * dx + dz * dz > radius * radius + 1 || pattern <= 2
                            || (x >= 8 && x <= 12 && z >= -4 && z <= 5)) continue;
                    BlockPos flower = tree.offset(x, 0, z);
                    BlockState ground = level.getBlockState(flower.below());
                    if (level.getBlockState(flower).isAir()
                            && (ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.DIRT)
                            || ground.is(Blocks.ROOTED_DIRT))) {
                        // Residue 10 in even-numbered beds gives a fern; otherwise a hash picks
                        // one of the ten flowers. A flower is placed only on air over grass, dirt
                        // or rooted dirt.
                        BlockState plant = pattern == 10 && bedIndex % 2 == 0
                                ? Blocks.FERN.defaultBlockState()
                                : flowers[Math.floorMod(x * 7 + z * 19 + bedIndex, flowers.length)];
                        level.setBlock(flower, plant, 3);
                    }
                }
            }
        }

        // Shrubs and stones go only into air, so they never replace roots, trunk or the flower
        // beds just planted.
        int[][] shrubs = {{-10, 2}, {-4, 9}, {5, 8}, {10, -2}, {-8, -7}};
        for (int index = 0; index < shrubs.length; index++) {
            BlockPos shrub = tree.offset(shrubs[index][0], 0, shrubs[index][1]);
            if (level.getBlockState(shrub).isAir()) {
                level.setBlock(shrub, index % 2 == 0 ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                        : Blocks.AZALEA.defaultBlockState(), 3);
            }
        }

        int[][] stones = {{-6, -6}, {-11, 4}, {-2, 10}, {9, 5}, {9, -7}, {-5, 7}};
        for (int index = 0; index < stones.length; index++) {
            BlockPos stone = tree.offset(stones[index][0], 0, stones[index][1]);
            if (level.getBlockState(stone).isAir()) {
                level.setBlock(stone, index % 3 == 0
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.COBBLESTONE_SLAB.defaultBlockState(), 3);
            }
        }

        // Lantern posts are placed unconditionally and replace whatever is at those two spots.
        int[][] lanterns = {{-9, -5}, {6, 8}};
        for (int[] marker : lanterns) {
            BlockPos base = tree.offset(marker[0], 0, marker[1]);
            level.setBlock(base, Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState(), 3);
            level.setBlock(base.above(), Blocks.LANTERN.defaultBlockState(), 3);
        }

        // A simple log bench.
        for (int z = 5; z <= 7; z++) {
            // Three Z-axis stripped logs make a bench on the west side of the trunk; each log is
            // placed only where the spot is air.
            BlockPos seat = tree.offset(-5, 0, z);
            if (level.getBlockState(seat).isAir()) {
                level.setBlock(seat, Blocks.STRIPPED_OAK_LOG.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), 3);
            }
        }
    }

    /**
     * Hangs a six-block beam along Z at height 19, ten blocks east of the trunk. Two chains run
     * down to a slab seat one block above the ground.
     */
    private static void buildOakSwing(ServerLevel level, BlockPos tree) {
        for (int z = -2; z <= 3; z++) {
            level.setBlock(tree.offset(10, 19, z), Blocks.OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), 3);
        }
        for (int y = 2; y <= 18; y++) {
            level.setBlock(tree.offset(10, y, -2), Blocks.IRON_CHAIN.defaultBlockState(), 3);
            level.setBlock(tree.offset(10, y, 3), Blocks.IRON_CHAIN.defaultBlockState(), 3);
        }
        for (int z = -2; z <= 3; z++) {
            level.setBlock(tree.offset(10, 1, z), Blocks.OAK_SLAB.defaultBlockState(), 3);
        }
    }

    /**
     * Puts a wood anchor, a chain of the given length below it and a lantern under the chain.
     */
    private static void buildOakLantern(ServerLevel level, BlockPos anchor, int chainLength) {
        level.setBlock(anchor, Blocks.OAK_WOOD.defaultBlockState(), 3);
        for (int y = 1; y <= chainLength; y++) {
            level.setBlock(anchor.below(y), Blocks.IRON_CHAIN.defaultBlockState(), 3);
        }
        level.setBlock(anchor.below(chainLength + 1), Blocks.LANTERN.defaultBlockState(), 3);
    }

    /**
     * Builds mounds, paths, the arena, gardens and the agility course, then scatters flowers and
     * adds the dais. Paths come before the arena, so the arena floor and wall overwrite any path
     * cells they cross; flowers come late, so they only fill air that is left.
     */
    private static void furnishHollow(ServerLevel level, BlockPos center) {
        buildPlayMounds(level, center);
        buildPlaygroundPaths(level, center);
        buildCeremonialCorgiArena(level, center);
        buildLayeredGardens(level, center);
        buildAgilityPlayground(level, center);

        // Scatter flowers over the grass of the field.
        BlockState[] flowers = {Blocks.DANDELION.defaultBlockState(), Blocks.POPPY.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(), Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.PINK_TULIP.defaultBlockState(),
                Blocks.WHITE_TULIP.defaultBlockState(), Blocks.ALLIUM.defaultBlockState()};
        for (int x = -29; x <= 29; x++) {
            for (int z = -29; z <= 29; z++) {
                // Only cells within 29 blocks, since 841 is 29 squared, and one hash residue out
                // of 17 get a flower, which leaves a sparse scatter.
                if (x * x + z * z > 841 || Math.floorMod(x * 37 + z * 19, 17) != 0) continue;

                // Keep the middle of the arena free of flowers.
                if ((x + 2) * (x + 2) + (z + 2) * (z + 2) <= 144) continue;
                BlockPos pos = center.offset(x, 1, z);
                if (level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK)) {
                    level.setBlock(pos, flowers[Math.floorMod(x * 13 + z * 7, flowers.length)], 3);
                }
            }
        }

        // The dais is built after the flowers and replaces any that were planted in its footprint.
        buildCorgiHonorDais(level, center);
    }

    /**
     * Lays a round floor of radius 14.6 around (-2, -2) from the centre, with a paw print, a ring
     * wall with north and south openings, lantern standards, a bone gate and two statues.
     */
    private static void buildCeremonialCorgiArena(ServerLevel level, BlockPos center) {
        BlockPos arena = center.offset(-2, 0, -2);

        for (int x = -15; x <= 15; x++) {
            for (int z = -15; z <= 15; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > 14.6) continue;
                BlockPos tile = arena.offset(x, 0, z);
                // Tiles holding fluid and the tile under the reward chest are skipped. The chest
                // and its gold base therefore survive, and the inlet's water stays water.
                if (!level.getFluidState(tile).isEmpty()
                        || level.getBlockEntity(tile.above()) instanceof ChestBlockEntity) continue;

                BlockState floor;
                // From the edge inward: a stone brick rim from 13.7, an andesite band from 12.9,
                // and a terracotta band from 12.1, orange on the west half and light blue on the
                // east; grass fills the rest.
                if (distance >= 13.7) {
                    floor = Math.floorMod(x * 17 + z * 31, 7) == 0
                            ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
                } else if (distance >= 12.9) {
                    floor = Blocks.POLISHED_ANDESITE.defaultBlockState();
                } else if (distance >= 12.1) {
                    floor = Blocks.DYED_TERRACOTTA.pick(x < 0 ? DyeColor.ORANGE : DyeColor.LIGHT_BLUE)
                            .defaultBlockState();
                } else {
                    floor = Blocks.GRASS_BLOCK.defaultBlockState();
                }
                level.setBlock(tile, floor, 3);
                // Clearing above each tile removes flowers or scatter, but it would also remove
                // the chest, which is why chest tiles are skipped above.
                if (!level.getBlockState(tile.above()).isAir()) {
                    level.setBlock(tile.above(), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // Two-tone paw print in the arena floor.
        int[][] paw = {{-2, 0}, {-1, -1}, {0, -1}, {1, -1}, {2, 0}, {-2, 1}, {-1, 1}, {0, 1}, {1, 1}, {2, 1},
                {-1, 2}, {0, 2}, {1, 2}, {-3, -3}, {-2, -3}, {-1, -4}, {0, -4}, {1, -4}, {2, -3}, {3, -3}};
        // Offsets from the arena centre: toes and pad together. Cells west of the centre line are
        // orange, east light blue and on the line calcite.
        for (int[] mark : paw) {
            BlockPos tile = arena.offset(mark[0], 0, mark[1]);
            if (level.getBlockEntity(tile.above()) instanceof ChestBlockEntity) continue;
            BlockState accent = mark[0] < 0
                    ? Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState()
                    : mark[0] > 0
                    ? Blocks.DYED_TERRACOTTA.pick(DyeColor.LIGHT_BLUE).defaultBlockState()
                    : Blocks.CALCITE.defaultBlockState();
            level.setBlock(tile, accent, 3);
        }

        // Ring wall, leaving openings at the north and south.
        for (int x = -15; x <= 15; x++) {
            for (int z = -15; z <= 15; z++) {
                double distance = Math.sqrt(x * x + z * z);
                // The wall follows the ring from 14.0 to 14.8 blocks out, over the rim of the
                // floor, at one and two blocks above it.
                if (distance < 14.0 || distance > 14.8) continue;
                // The south opening is nine wide to match the bone gate; the north opening is five
                // wide, toward the dais.
                boolean southGate = z >= 13 && Math.abs(x) <= 4;
                boolean northGate = z <= -13 && Math.abs(x) <= 2;
                if (southGate || northGate) continue;
                BlockPos wall = arena.offset(x, 1, z);
                // A wall segment over water is skipped, so the channel and cove stay open where
                // they meet the ring.
                if (!level.getFluidState(wall.below()).isEmpty()) continue;
                int pattern = Math.floorMod(x * 19 + z * 29, 13);
                BlockState masonry = pattern <= 2 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : pattern <= 5 ? Blocks.COBBLESTONE.defaultBlockState()
                        : pattern <= 8 ? Blocks.ANDESITE.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState();
                level.setBlock(wall, masonry, 3);
                level.setBlock(wall.above(), pattern % 4 == 0
                        ? Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState()
                        : Blocks.STONE_BRICK_WALL.defaultBlockState(), 3);
            }
        }

        // Standards alternate orange and light blue by index. They stand at the east, west and
        // north points and on the four diagonals; the south point is taken by the gate.
        int[][] standards = {{-14, 0}, {14, 0}, {0, -14}, {-10, -10}, {10, -10}, {-10, 10}, {10, 10}};
        for (int index = 0; index < standards.length; index++) {
            int[] standard = standards[index];
            buildArenaStandard(level, arena.offset(standard[0], 0, standard[1]),
                    Blocks.DYED_TERRACOTTA.pick(index % 2 == 0 ? DyeColor.ORANGE : DyeColor.LIGHT_BLUE).defaultBlockState());
        }

        buildMonumentalBoneGate(level, arena.offset(0, 0, 14));
        buildCorgiStatue(level, arena.offset(-10, 0, 8), Direction.NORTH, DyeColor.ORANGE);
        buildCorgiStatue(level, arena.offset(10, 0, 8), Direction.NORTH, DyeColor.LIGHT_BLUE);
    }

    /**
     * Builds nothing when either the base or the block above holds fluid. Otherwise it stacks five
     * blocks ending in a lantern.
     */
    private static void buildArenaStandard(ServerLevel level, BlockPos base, BlockState accent) {
        if (!level.getFluidState(base).isEmpty() || !level.getFluidState(base.above()).isEmpty()) return;
        level.setBlock(base, Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(base.above(), Blocks.STONE_BRICK_WALL.defaultBlockState(), 3);
        level.setBlock(base.above(2), accent, 3);
        level.setBlock(base.above(3), Blocks.STONE_BRICK_WALL.defaultBlockState(), 3);
        level.setBlock(base.above(4), Blocks.LANTERN.defaultBlockState(), 3);
    }

    /**
     * Builds two pale pillars four blocks apart on each side of the opening, a bone lintel at
     * height 5 and a small bone crest above with one orange and one light blue block in the
     * middle.
     */
    private static void buildMonumentalBoneGate(ServerLevel level, BlockPos gate) {
        for (int side : new int[] {-1, 1}) {
            BlockPos pillar = gate.offset(side * 4, 1, 0);
            for (int y = 0; y <= 4; y++) {
                level.setBlock(pillar.above(y), y == 0
                        ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                        : y % 2 == 0 ? Blocks.CALCITE.defaultBlockState()
                        : Blocks.POLISHED_DIORITE.defaultBlockState(), 3);
            }
            level.setBlock(pillar.above(5), Blocks.LANTERN.defaultBlockState(), 3);
        }
        for (int x = -3; x <= 3; x++) {
            level.setBlock(gate.offset(x, 5, 0), Blocks.BONE_BLOCK.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        }
        for (int side : new int[] {-1, 1}) {
            level.setBlock(gate.offset(side * 2, 6, 0), Blocks.BONE_BLOCK.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y), 3);
            level.setBlock(gate.offset(side * 3, 7, 0), Blocks.BONE_BLOCK.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        }
        level.setBlock(gate.offset(0, 6, 0), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(gate.offset(0, 7, 0), Blocks.DYED_TERRACOTTA.pick(DyeColor.LIGHT_BLUE).defaultBlockState(), 3);
    }

    /**
     * Builds a 3 by 3 plinth, mossy at the corners, and a terracotta corgi on it whose head points
     * toward facing, with a wool collar in the given colour.
     */
    private static void buildCorgiStatue(ServerLevel level, BlockPos base, Direction facing, DyeColor collarColor) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlock(base.offset(x, 0, z), Math.abs(x) + Math.abs(z) == 2
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : Blocks.POLISHED_ANDESITE.defaultBlockState(), 3);
            }
        }

        // A compact terracotta corgi with a wool collar and ears, its head
        // pointing in the given direction.
        Direction side = facing.getClockWise();
        // The body row sits one above the plinth: orange flanks and a white chest toward facing.
        // The head is one up and one forward, with a white snout beyond it, the collar under the
        // snout and wool ears one higher on each side.
        BlockPos body = base.above();
        level.setBlock(body.relative(side), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(body.relative(side.getOpposite()), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(body.relative(facing), Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE).defaultBlockState(), 3);
        BlockPos head = body.above().relative(facing);
        level.setBlock(head, Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(head.relative(side), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(head.relative(side.getOpposite()), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(head.relative(facing), Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE).defaultBlockState(), 3);
        level.setBlock(head.relative(facing).below(), Blocks.WOOL.pick(collarColor).defaultBlockState(), 3);
        level.setBlock(head.above().relative(side), Blocks.WOOL.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(head.above().relative(side.getOpposite()), Blocks.WOOL.pick(DyeColor.ORANGE).defaultBlockState(), 3);
    }

    /**
     * A nine by three platform 14 north of the centre, with its four outer corners cut and calcite
     * in the middle three columns. Two slab seats with coloured carpets and potted flowers stand
     * on it.
     */
    private static void buildCorgiHonorDais(ServerLevel level, BlockPos center) {
        BlockPos dais = center.offset(0, 0, -14);
        for (int x = -4; x <= 4; x++) {
            for (int z = -1; z <= 1; z++) {
                if (Math.abs(x) == 4 && Math.abs(z) == 1) continue;
                level.setBlock(dais.offset(x, 0, z), Math.abs(x) <= 1
                        ? Blocks.CALCITE.defaultBlockState()
                        : Blocks.POLISHED_ANDESITE.defaultBlockState(), 3);
            }
        }
        for (int side : new int[] {-1, 1}) {
            BlockPos seat = dais.offset(side * 2, 1, 0);
            level.setBlock(seat, Blocks.OAK_SLAB.defaultBlockState(), 3);
            level.setBlock(seat.offset(0, 0, 1), Blocks.CARPET.pick(side < 0 ? DyeColor.ORANGE : DyeColor.LIGHT_BLUE).defaultBlockState(), 3);
            level.setBlock(seat.offset(side, 0, 0), side < 0
                    ? Blocks.POTTED_ORANGE_TULIP.defaultBlockState()
                    : Blocks.POTTED_BLUE_ORCHID.defaultBlockState(), 3);
        }
    }

    /**
     * Three mounds around the meadow, each with a flag in its own colour.
     */
    private static void buildPlayMounds(ServerLevel level, BlockPos center) {
        buildDirtMound(level, center.offset(-21, 0, -19), 4, 3, DyeColor.ORANGE);
        buildDirtMound(level, center.offset(7, 0, 17), 4, 2, DyeColor.LIGHT_BLUE);
        buildDirtMound(level, center.offset(-23, 0, -5), 4, 2, DyeColor.YELLOW);
    }

    /**
     * Raises a dome of dirt with a grass top, clears the space above it up to maxHeight + 3, and
     * puts a fence post with a wool flag on the peak. Example: radius 4 and height 3 give a column
     * two from the middle a height of ceil(0.5 * 3) = 2.
     */
    private static void buildDirtMound(ServerLevel level, BlockPos mound, int radius,
                                       int maxHeight, DyeColor flagColor) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt(x * x + z * z) / radius;
                if (distance > 1.0) continue;
                int height = Math.max(1, (int) Math.ceil((1.0 - distance) * maxHeight));
                BlockPos column = mound.offset(x, 0, z);
                for (int y = 1; y <= height; y++) {
                    level.setBlock(column.above(y),
                            Math.floorMod(x * 7 + y + z * 11, 8) == 0
                                    ? Blocks.COARSE_DIRT.defaultBlockState()
                                    : Blocks.DIRT.defaultBlockState(), 3);
                }
                BlockPos top = column.above(height);
                level.setBlock(top, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                // Clearing above every column removes grass, flowers and earlier blocks, so a
                // rebuild replaces the old mound top.
                for (int y = height + 1; y <= maxHeight + 3; y++) {
                    level.setBlock(column.above(y), Blocks.AIR.defaultBlockState(), 3);
                }
                if (Math.floorMod(x * 13 + z * 17, 19) == 0) {
                    BlockState flower = Math.floorMod(x + z, 2) == 0
                            ? Blocks.DANDELION.defaultBlockState() : Blocks.PINK_TULIP.defaultBlockState();
                    level.setBlock(top.above(), flower, 3);
                }
            }
        }

        // The fence stands one above the peak column, whose top is at maxHeight, and the flag sits
        // on top of it.
        BlockPos summit = mound.above(maxHeight + 1);
        level.setBlock(summit, Blocks.OAK_FENCE.defaultBlockState(), 3);
        level.setBlock(summit.above(), Blocks.WOOL.pick(flagColor).defaultBlockState(), 3);
    }

    /**
     * Each path call gives a start, an end, a sideways bend and a half-width. The first path runs
     * from the gate at z 33 to z 13 and bows up to four blocks east on the way.
     */
    private static void buildPlaygroundPaths(ServerLevel level, BlockPos center) {
        // Gently curving dirt paths across the hollow.
        placeCurvedPath(level, center, 0, 33, 0, 13, 4, 0, 2);
        placeCurvedPath(level, center, 0, 13, 0, -16, -3, 0, 2);
        placeCurvedPath(level, center, 0, -16, 8, -15, 2, -2, 2);
        placeCurvedPath(level, center, -12, 8, -16, 9, -2, 0, 1);
        placeCurvedPath(level, center, -15, 8, -22, -5, -4, -2, 1);
        placeCurvedPath(level, center, 13, 12, 22, 4, 3, -2, 1);
        placeCurvedPath(level, center, 13, -4, 24, 1, 3, 2, 1);
        placeCurvedPath(level, center, -3, 18, -20, 20, -2, 4, 1);
    }

    /**
     * Each garden row is x, z, radiusX, radiusZ and a seed; the seed shifts the terrace's block
     * and flower patterns.
     */
    private static void buildLayeredGardens(ServerLevel level, BlockPos center) {
        int[][] gardens = {{-23, 14, 6, 3, 11}, {-23, -10, 5, 3, 23},
                {20, 10, 6, 3, 37}, {23, -8, 5, 3, 47},
                {-8, 23, 6, 3, 59}, {10, 23, 6, 3, 71}};
        for (int[] garden : gardens) {
            buildGardenTerrace(level, center.offset(garden[0], 0, garden[1]),
                    garden[2], garden[3], garden[4]);
        }

        // Each bench row is x, z and an axis flag: 0 gives an X-axis bench, anything else a Z-axis
        // one. Every bench is three stripped logs centred on the given spot.
        int[][] benches = {{-22, 9, 0}, {19, 6, 2}, {-8, 25, 0}, {10, 25, 0}};
        for (int[] bench : benches) {
            BlockPos base = center.offset(bench[0], 1, bench[1]);
            Direction.Axis axis = bench[2] == 0 ? Direction.Axis.X : Direction.Axis.Z;
            for (int offset = -1; offset <= 1; offset++) {
                BlockPos seat = axis == Direction.Axis.X
                        ? base.offset(offset, 0, 0) : base.offset(0, 0, offset);
                level.setBlock(seat, Blocks.STRIPPED_OAK_LOG.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, axis), 3);
            }
        }

        // Each light stands just outside a garden, mostly along its long axis, using the same
        // lantern post as the ring.
        int[][] gardenLights = {{-27, 14}, {-19, -10}, {16, 10}, {27, -8}, {-13, 23}, {15, 23}};
        for (int[] light : gardenLights) {
            buildBoundaryLantern(level, center.offset(light[0], 0, light[1]));
        }
    }

    /**
     * Builds an elliptical bed, ringed by stone bricks with slabs on top where the normalised
     * distance is 0.68 or more. Inside it puts grass with a flower or fern on seven hash residues
     * out of ten and clears the rest.
     */
    private static void buildGardenTerrace(ServerLevel level, BlockPos garden,
                                           int radiusX, int radiusZ, int seed) {
        BlockState[] flowers = {Blocks.PINK_TULIP.defaultBlockState(), Blocks.WHITE_TULIP.defaultBlockState(),
                Blocks.ORANGE_TULIP.defaultBlockState(), Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.ALLIUM.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState(),
                Blocks.LILY_OF_THE_VALLEY.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState()};
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int z = -radiusZ; z <= radiusZ; z++) {
                double distance = (x * x) / (double) (radiusX * radiusX)
                        + (z * z) / (double) (radiusZ * radiusZ);
                if (distance > 1.0) continue;
                BlockPos ground = garden.offset(x, 0, z);
                // The rim band is stone bricks, about a quarter of them mossy, topped by a slab,
                // which gives the bed a raised border.
                if (distance >= 0.68) {
                    level.setBlock(ground, Math.floorMod(x * 17 + z * 31 + seed, 4) == 0
                            ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                            : Blocks.STONE_BRICKS.defaultBlockState(), 3);
                    level.setBlock(ground.above(), Blocks.STONE_BRICK_SLAB.defaultBlockState(), 3);
                    continue;
                }
                level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                BlockPos plant = ground.above();
                // Residue 0 gives a fern and 1 to 6 a flower picked by pattern plus seed; 7 to 9
                // leave air, which also clears any earlier plant there.
                int pattern = Math.floorMod(x * 29 + z * 13 + seed, 10);
                if (pattern <= 6) {
                    level.setBlock(plant, pattern == 0 ? Blocks.FERN.defaultBlockState()
                            : flowers[Math.floorMod(pattern + seed, flowers.length)], 3);
                } else {
                    level.setBlock(plant, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }

    /**
     * Walks a sine-bent line from start to end and stamps a diamond brush of half-width width + 1
     * at each step. Only grass, dirt, coarse dirt, moss, gravel or sand is converted, so stone
     * floors and walls stay. Example: (0, 33) to (0, 13) with bend 4 takes 61 steps and passes (4,
     * 23) at the midpoint.
     */
    private static void placeCurvedPath(ServerLevel level, BlockPos center, int startX, int startZ,
                                        int endX, int endZ, int bendX, int bendZ, int width) {
        int steps = Math.max(Math.abs(endX - startX), Math.abs(endZ - startZ)) * 3 + 1;
        for (int step = 0; step <= steps; step++) {
            double progress = step / (double) Math.max(1, steps);
            double curve = Math.sin(progress * Math.PI);
            int x = (int) Math.round(startX + (endX - startX) * progress + bendX * curve);
            int z = (int) Math.round(startZ + (endZ - startZ) * progress + bendZ * curve);
            for (int dx = -width; dx <= width; dx++) {
                for (int dz = -width; dz <= width; dz++) {
                    // Keeps cells inside the square whose taxicab distance is at most width + 1.
                    // With width 2 that trims only the four corners.
                    if (Math.abs(dx) + Math.abs(dz) > width + 1) continue;
                    BlockPos tile = center.offset(x + dx, 0, z + dz);
                    if (!level.getFluidState(tile).isEmpty()) continue;
                    BlockState existing = level.getBlockState(tile);
                    // Only soft ground becomes path: residue 0 gives tuff, 1 and 2 coarse dirt,
                    // and the rest dirt path. Anything above is cleared so the path is walkable.
                    if (existing.is(Blocks.GRASS_BLOCK) || existing.is(Blocks.DIRT)
                            || existing.is(Blocks.COARSE_DIRT) || existing.is(Blocks.MOSS_BLOCK)
                            || existing.is(Blocks.GRAVEL) || existing.is(Blocks.SAND)) {
                        int pattern = Math.floorMod(tile.getX() * 7 + tile.getZ() * 11, 10);
                        BlockState path = pattern == 0 ? Blocks.TUFF.defaultBlockState()
                                : pattern <= 2 ? Blocks.COARSE_DIRT.defaultBlockState()
                                : Blocks.DIRT_PATH.defaultBlockState();
                        level.setBlock(tile, path, 3);
                        if (!level.getBlockState(tile.above()).isAir()) {
                            level.setBlock(tile.above(), Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a roofed tunnel, three hurdles, a five-pole slalom and a balance log in the east
     * meadow, all at fixed offsets from the centre.
     */
    private static void buildAgilityPlayground(ServerLevel level, BlockPos center) {
        // A short mossy tunnel in the east meadow.
        BlockPos tunnel = center.offset(25, 0, 1);
        for (int z = -4; z <= 4; z++) {
            for (int x = -1; x <= 1; x++) {
                level.setBlock(tunnel.offset(x, 0, z), Blocks.PACKED_MUD.defaultBlockState(), 3);
                level.setBlock(tunnel.offset(x, 3, z), Blocks.DARK_OAK_SLAB.defaultBlockState(), 3);
                level.setBlock(tunnel.offset(x, 4, z), Blocks.MOSS_CARPET.defaultBlockState(), 3);
            }
            // The tunnel walls are Z-axis logs with inward-facing stairs above them. The loop
            // after them clears the inside two blocks high, so it is open from end to end.
            for (int side : new int[] {-1, 1}) {
                level.setBlock(tunnel.offset(side * 2, 1, z), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), 3);
                level.setBlock(tunnel.offset(side * 2, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                        .setValue(HorizontalDirectionalBlock.FACING, side < 0 ? Direction.EAST : Direction.WEST), 3);
            }
            for (int x = -1; x <= 1; x++) {
                for (int y = 1; y <= 2; y++) level.setBlock(tunnel.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // Coloured blocks replace the roof slab in the middle of each end, orange at the north and
        // light blue at the south.
        level.setBlock(tunnel.offset(0, 3, -4), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE).defaultBlockState(), 3);
        level.setBlock(tunnel.offset(0, 3, 4), Blocks.DYED_TERRACOTTA.pick(DyeColor.LIGHT_BLUE).defaultBlockState(), 3);

        // Low wool hurdles between mud brick posts.
        int[][] hurdles = {{17, 2}, {22, 1}, {27, 2}};
        DyeColor[] colors = {DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.LIGHT_BLUE};
        // Each hurdle has mud brick posts two blocks to each side and a three-wide wool bar on top
        // of them, with an open gap under the bar.
        for (int index = 0; index < hurdles.length; index++) {
            BlockPos hurdle = center.offset(hurdles[index][0], 1, hurdles[index][1]);
            level.setBlock(hurdle.offset(-2, 0, 0), Blocks.MUD_BRICK_WALL.defaultBlockState(), 3);
            level.setBlock(hurdle.offset(2, 0, 0), Blocks.MUD_BRICK_WALL.defaultBlockState(), 3);
            for (int x = -1; x <= 1; x++) {
                level.setBlock(hurdle.offset(x, 1, 0), Blocks.WOOL.pick(colors[index]).defaultBlockState(), 3);
            }
        }

        // Slalom poles with coloured carpet caps.
        DyeColor[] slalomColors = {DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.WHITE, DyeColor.LIGHT_BLUE, DyeColor.BLUE};
        // Poles go every two blocks east from x 17, with z alternating between -2 and -1, and each
        // has a coloured carpet cap.
        for (int index = 0; index < slalomColors.length; index++) {
            BlockPos pole = center.offset(17 + index * 2, 1, -2 + index % 2);
            level.setBlock(pole, Blocks.BAMBOO_FENCE.defaultBlockState(), 3);
            level.setBlock(pole.above(), Blocks.CARPET.pick(slalomColors[index]).defaultBlockState(), 3);
        }

        // A seven-block Z-axis log one above the ground, resting on two mossy stones set into the
        // surface.
        BlockPos balance = center.offset(27, 1, 8);
        for (int z = -3; z <= 3; z++) {
            level.setBlock(balance.offset(0, 0, z), Blocks.STRIPPED_OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), 3);
        }
        level.setBlock(balance.offset(0, -1, -2), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
        level.setBlock(balance.offset(0, -1, 2), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 3);
    }

    /**
     * Final build stage: places the twins, four bees near the oak's base, three parrots in its
     * crown, and the first round of resident wildlife. Bees and parrots are spawned only here;
     * later maintenance does not top them up.
     */
    private void spawnLife(ServerLevel level, BlockPos center) {
        reconcileTwins(level, center);

        // Bees spawn two apart along x at centre + 9 in z, three above the ground, next to the oak
        // rooted at (-14, 9).
        for (int i = 0; i < 4; i++) {
            Bee bee = EntityTypes.BEE.create(level, EntitySpawnReason.STRUCTURE);
            if (bee == null) continue;
            bee.snapTo(center.getX() - 13 + i * 2, center.getY() + 3, center.getZ() + 9, i * 70.0F, 0.0F);
            bee.setPersistenceRequired();
            level.addFreshEntity(bee);
        }

        // Parrots start 13 to 15 blocks up in the crown, spread east and south, with yaw changing
        // by 80 degrees each.
        for (int i = 0; i < 3; i++) {
            Parrot bird = EntityTypes.PARROT.create(level, EntitySpawnReason.STRUCTURE);
            if (bird == null) continue;
            bird.snapTo(center.getX() - 17 + i * 3, center.getY() + 13 + i, center.getZ() + 8 + i,
                    40.0F + i * 80.0F, 0.0F);
            bird.setPersistenceRequired();
            level.addFreshEntity(bird);
        }

        maintainHollowWildlife(level, center);
    }

    /** Tops up the hollow's resident mobs to their target counts; fireflies only at night. */
    private static void maintainHollowWildlife(ServerLevel level, BlockPos center) {
        // Each offset is x, y, z from the centre. River nixies start one below the surface in the
        // pond, and dragonflies hover two to four above it.
        int[][] gobblingSpawns = {{-8, 1, 21}, {12, 1, 20}, {23, 1, 3}, {-22, 1, -8}};
        int[][] duscapSpawns = {{-20, 1, 8}, {-17, 1, 16}};
        int[][] verdantSpawns = {{-8, 1, 24}, {17, 1, 14}, {-23, 1, -5}};
        int[][] nixieSpawns = {{5, -1, -24}, {10, -1, -23}, {15, -1, -24}, {9, -1, -18}};
        int[][] dragonflySpawns = {{3, 3, -22}, {7, 2, -18}, {12, 3, -20}, {17, 2, -24}, {10, 4, -29}};

        // Each species is counted within 62 blocks of the centre and topped up to its fixed
        // target.
        ensureResidentCount(level, center, Ghostworks.GOBBLING.get(), 4, gobblingSpawns, 62.0);
        ensureResidentCount(level, center, Ghostworks.DUSCAP_MUSHLING.get(), 2, duscapSpawns, 62.0);
        ensureResidentCount(level, center, Ghostworks.VERDANT_MUSHLING.get(), 3, verdantSpawns, 62.0);
        ensureResidentCount(level, center, Ghostworks.RIVER_NIXIE.get(), 4, nixieSpawns, 62.0);
        ensureResidentCount(level, center, Ghostworks.DRAGONFLY.get(), 5, dragonflySpawns, 62.0);

        // The night window covers clock times 12500 to 23500 of the 24000-tick day. Outside it no
        // fireflies are added, but existing ones are left alone.
        long clock = Math.floorMod(level.getOverworldClockTime(), 24000L);
        if (clock >= 12500L && clock <= 23500L) {
            long day = Math.floorDiv(level.getOverworldClockTime(), 24000L);
            // The nightly target cycles through 3, 4 and 5 by day number. Example: day 7 gives 3 +
            // 7 mod 3 = 4.
            int nightlyTarget = 3 + Math.floorMod((int) day, 3);
            int[][] fireflySpawns = {{-14, 3, 9}, {-7, 3, 18}, {8, 3, 12}, {18, 3, -7}, {3, 3, -11}};
            ensureResidentCount(level, center, Ghostworks.FIREFLY.get(), nightlyTarget, fireflySpawns, 54.0);
        }
    }

    /**
     * Counts every loaded entity of the type within radius of the centre, whether or not this
     * method spawned it. It then spawns the shortfall at the given offsets, cycling through them,
     * each made persistent and tagged as a resident. Example: 1 present with a target of 4 spawns
     * indices 1, 2 and 3, with yaws 73, 146 and 219.
     */
    private static void ensureResidentCount(ServerLevel level, BlockPos center,
                                            EntityType<? extends Mob> type, int target,
                                            int[][] spawnOffsets, double radius) {
        int present = 0;
        double radiusSqr = radius * radius;
        // Scans every entity in the level; any entity of the type within range counts toward the
        // target, so mobs that wander in also fill it.
        for (Entity entity : level.getAllEntities()) {
            if (entity.getType() == type
                    && entity.distanceToSqr(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5)
                    <= radiusSqr) {
                present++;
            }
        }
        // Spawning starts at index present, so the offsets and yaws continue where earlier spawns
        // would have left off instead of stacking new mobs on the first spot.
        for (int index = present; index < target; index++) {
            int[] offset = spawnOffsets[index % spawnOffsets.length];
            Mob resident = type.create(level, EntitySpawnReason.STRUCTURE);
            if (resident == null) continue;
            resident.snapTo(center.getX() + offset[0] + 0.5, center.getY() + offset[1],
                    center.getZ() + offset[2] + 0.5, Math.floorMod(index * 73, 360), 0.0F);
            // Tags the mob's persistent data as a resident of the hollow; nothing in this class
            // reads the tag.
            resident.getPersistentData().putBoolean("GhostworksCorgiHollowResident", true);
            resident.setPersistenceRequired();
            level.addFreshEntity(resident);
        }
    }

    /**
     * Samples the natural surface every four blocks within 28 of the centre, 149 points in all,
     * and takes the median. One tall tree or deep pit therefore cannot move the foundation.
     */
    private int findFoundationY(ServerLevel level) {
        List<Integer> heights = new ArrayList<>();
        for (int x = -28; x <= 28; x += 4) {
            for (int z = -28; z <= 28; z += 4) {
                if (x * x + z * z > 28 * 28) continue;
                heights.add(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        centerX + x, centerZ + z) - 1);
            }
        }
        heights.sort(Integer::compareTo);
        // With 149 samples the median is element 74 of the sorted list. The sea-level fallback
        // applies only if the list were empty.
        int median = heights.isEmpty() ? level.getSeaLevel() : heights.get(heights.size() / 2);
        // Keeps the foundation at least 8 above the world floor and 32 below the ceiling, which
        // leaves room for the oak and mountain above it.
        return MthClamp.clamp(median, level.getMinY() + 8, level.getMaxY() - 32);
    }

    /**
     * Loops over every chunk column the build square touches; subtraction binds tighter than the
     * shift. Example: centre x -2000 gives (-2056) >> 4 = -129 to (-1944) >> 4 = -122, eight
     * columns, and the same span in z makes 64 chunks.
     */
    private boolean isBuildAreaLoaded(ServerLevel level) {
        for (int x = centerX - BUILD_RADIUS >> 4; x <= centerX + BUILD_RADIUS >> 4; x++) {
            for (int z = centerZ - BUILD_RADIUS >> 4; z <= centerZ + BUILD_RADIUS >> 4; z++) {
                if (!level.hasChunk(x, z)) return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when both centre coordinates are already known. Otherwise the first call
     * starts the asynchronous search and later calls poll it; a finished search stores the centre,
     * marks the data dirty and still returns false, so building starts on the next eligible tick.
     */
    private boolean resolveFreshPlacement(ServerLevel level) {
        if (centerX != Integer.MIN_VALUE && centerZ != Integer.MIN_VALUE) return true;

        if (placementSearch == null) {
            placementSearch = FreshLandmarkPlacement.findFreshCenter(
                    level, CENTER_X, CENTER_Z, BUILD_RADIUS);
            return false;
        }

        // The future is polled instead of waited on, so a tick never blocks on the search.
        if (!placementSearch.isDone()) return false;
        try {
            BlockPos selected = placementSearch.join();
            centerX = selected.getX();
            centerZ = selected.getZ();
            setDirty();
            Ghostworks.LOGGER.info("Reserved untouched chunks for Corgi Hollow at {}, {}",
                    centerX, centerZ);
        } catch (RuntimeException error) {
            // join reports failure as a runtime exception. Clearing the future makes the next
            // eligible tick start a new search.
            Ghostworks.LOGGER.error("Unable to find untouched chunks for Corgi Hollow", error);
            placementSearch = null;
        }
        // Returns false even on success, so the caller rechecks everything on a later tick with
        // the centre now set.
        return false;
    }

    /**
     * Starts a chunk-load request for the build square unless one is pending or finished, and
     * retries when the last one failed. The held flag tells releaseBuildTicket to give the area
     * back later.
     */
    private void ensureBuildAreaLoading(ServerLevel level) {
        if (buildAreaLoad == null || buildAreaLoad.isCompletedExceptionally()) {
            buildAreaLoad = FreshLandmarkPlacement.loadBuildArea(
                    level, new BlockPos(centerX, 0, centerZ), BUILD_RADIUS);
            buildTicketHeld = true;
        }
    }

    /**
     * Gives the build-area ticket back once the hollow is finished and clears the load future, so
     * a later load, if any, starts fresh.
     */
    private void releaseBuildTicket(ServerLevel level) {
        if (!buildTicketHeld) return;
        FreshLandmarkPlacement.releaseBuildArea(level, new BlockPos(centerX, 0, centerZ), BUILD_RADIUS);
        buildTicketHeld = false;
        buildAreaLoad = null;
    }

    /**
     * Small clamp helpers for ints and doubles, used by the meadow blend, the mountain height and
     * the foundation height.
     */
    private static final class MthClamp {
        private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
        private static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }
    }
}
