/*
 * Keeps the persisted progress of a large hollow-tree library landmark in the overworld and builds
 * it in stages from server ticks. tick runs every 10 game ticks and works through a fixed order.
 * First it resolves a site center through an asynchronous search, then keeps the surrounding
 * chunks loaded, then fixes a foundation height once. After that it runs one of seven build stages
 * per call, and once all stages are done it reconciles the boss entity. Each later stage carves
 * into or overwrites blocks laid by earlier ones, so the stage order matters. The phase and defeat
 * methods are called from outside to reshape the crown arena and record the boss's death, sharing
 * the same saved center and foundation height.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CursedKingEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * One instance per level is obtained through get. Integer.MIN_VALUE in baseY, centerX and centerZ
 * means "not decided yet", and the three transient fields track asynchronous work that is not part
 * of CODEC and so restarts after a reload.
 */
public final class TreeLibraryData extends SavedData {

    /**
     * Anchor for the site search. Also the fallback center for saves that had build progress
     * before a center was stored.
     */
    public static final int CENTER_X = -2000;
    public static final int CENTER_Z = -2000;

    /**
     * Half-width in blocks of the area that is searched, chunk-loaded and checked for loading
     * around the center.
     */
    private static final int BUILD_RADIUS = 44;
    /**
     * Stages 0 through 6 each build one part, so a stage value of 7 or more means the structure is
     * finished.
     */
    private static final int COMPLETE_STAGE = 7;
    /**
     * Height of the crown arena floor above baseY. The boss spawn, the phase edits and the defeat
     * distance check all measure from it.
     */
    private static final int ARENA_Y_OFFSET = 55;

    private static final ResourceKey<LootTable> READING_ROOM_LOOT = loot("tree_library_reading_room");
    private static final ResourceKey<LootTable> ARCHIVE_LOOT = loot("tree_library_archive");
    private static final ResourceKey<LootTable> CROWN_LOOT = loot("tree_library_crown");

    /**
     * Every field is optional, with defaults matching a fresh instance, so a save missing any key
     * still decodes. The MIN_VALUE defaults keep "unset" distinguishable from a real coordinate.
     */
    public static final Codec<TreeLibraryData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("stage", 0).forGetter(data -> data.stage),
            Codec.INT.optionalFieldOf("base_y", Integer.MIN_VALUE).forGetter(data -> data.baseY),
            Codec.BOOL.optionalFieldOf("boss_placed", false).forGetter(data -> data.bossPlaced),
            Codec.BOOL.optionalFieldOf("boss_defeated", false).forGetter(data -> data.bossDefeated),
            Codec.BOOL.optionalFieldOf("phase_two", false).forGetter(data -> data.phaseTwo),
            Codec.BOOL.optionalFieldOf("phase_three", false).forGetter(data -> data.phaseThree),
            Codec.INT.optionalFieldOf("center_x", Integer.MIN_VALUE).forGetter(data -> data.centerX),
            Codec.INT.optionalFieldOf("center_z", Integer.MIN_VALUE).forGetter(data -> data.centerZ)
    ).apply(instance, (stageValue, baseYValue, bossPlacedValue, bossDefeatedValue, phaseTwoValue, phaseThreeValue, centerXValue, centerZValue) ->
            new TreeLibraryData(stageValue, baseYValue, bossPlacedValue, bossDefeatedValue, phaseTwoValue, phaseThreeValue, centerXValue, centerZValue)));

    /**
     * computeIfAbsent uses the no-argument constructor when nothing is stored yet and CODEC when
     * loading.
     */
    public static final SavedDataType<TreeLibraryData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "tree_library"),
            TreeLibraryData::new,
            CODEC
    );

    private int stage;
    private int baseY;
    private boolean bossPlaced;
    private boolean bossDefeated;
    private boolean phaseTwo;
    private boolean phaseThree;
    private int centerX;
    private int centerZ;
    /**
     * Pending asynchronous center search. It is null when none has started, and is reset to null
     * after a failure so the next check retries.
     */
    private transient CompletableFuture<BlockPos> placementSearch;
    /**
     * Pending chunk-load request for the build area. It is kept so a new request is made only when
     * none exists or the last one failed.
     */
    private transient CompletableFuture<?> buildAreaLoad;
    /**
     * True from the first load request until the finished structure releases it, so
     * releaseBuildTicket runs only once per request.
     */
    private transient boolean buildTicketHeld;

    /**
     * Fresh state: stage 0, with foundation height and center unset, which makes tick start a site
     * search.
     */
    public TreeLibraryData() {
        this(0, Integer.MIN_VALUE, false, false, false, false, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private TreeLibraryData(
            int stage,
            int baseY,
            boolean bossPlaced,
            boolean bossDefeated,
            boolean phaseTwo,
            boolean phaseThree,
            int savedCenterX,
            int savedCenterZ
    ) {
        this.stage = stage;
        this.baseY = baseY;
        this.bossPlaced = bossPlaced;
        this.bossDefeated = bossDefeated;
        this.phaseTwo = phaseTwo;
        this.phaseThree = phaseThree;
        // A save with a nonzero stage or a known baseY had already started building, so a missing
        // center falls back to the fixed anchor instead of starting a new search. Only a fully
        // untouched save keeps MIN_VALUE and triggers the search.
        boolean existingPlacement = stage > 0 || baseY != Integer.MIN_VALUE;
        this.centerX = savedCenterX != Integer.MIN_VALUE ? savedCenterX : existingPlacement ? CENTER_X : Integer.MIN_VALUE;
        this.centerZ = savedCenterZ != Integer.MIN_VALUE ? savedCenterZ : existingPlacement ? CENTER_Z : Integer.MIN_VALUE;
    }

    public static TreeLibraryData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isBossDefeated() {
        return bossDefeated;
    }

    /**
     * Returns the fixed anchor while no center has been resolved, so callers always receive a
     * usable coordinate.
     */
    public int getCenterX() {
        return centerX == Integer.MIN_VALUE ? CENTER_X : centerX;
    }

    public int getCenterZ() {
        return centerZ == Integer.MIN_VALUE ? CENTER_Z : centerZ;
    }

    /**
     * Does at most one unit of work per call: placement, loading, foundation, one build stage, or
     * boss upkeep. It returns after each, so progress is spread over many calls.
     */
    public void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) return;
        // Runs only on game times divisible by 10, which is twice a second at the normal 20 ticks
        // per second.
        if (level.getGameTime() % 10L != 0L) return;
        // Returns false while the center is unresolved and also on the call that stores it, so
        // building starts on a later check.
        if (!resolveFreshPlacement(level)) return;

        // All chunks within BUILD_RADIUS must be present before any block is placed or heights are
        // read, otherwise heightmaps and setBlock would hit unloaded terrain.
        if (!isBuildAreaLoaded(level, centerX, centerZ)) {
            BlockPos horizontalCenter = new BlockPos(centerX, 0, centerZ);
            // Loading is only requested for an unfinished structure, and only once a ticket is
            // already held or some chunk near the site is loaded. A finished or never-visited site
            // does not force chunks to load.
            if (stage < COMPLETE_STAGE && (buildTicketHeld || FreshLandmarkPlacement.hasAnyLoadedChunk(level, horizontalCenter, BUILD_RADIUS))) {
                ensureBuildAreaLoading(level);
            }
            return;
        }
        // baseY is computed once, the first time the area is loaded, and persisted. Every stage
        // then shares the same vertical reference even if terrain changes later.
        if (baseY == Integer.MIN_VALUE) {
            baseY = findFoundationY(level, centerX, centerZ);
            setDirty();
        }

        BlockPos center = new BlockPos(centerX, baseY, centerZ);

        // The finished structure drops its load ticket, then checks boss state before spawning.
        // Spawning therefore only happens when reconcileBoss has not just found an existing boss.
        if (stage >= COMPLETE_STAGE) {
            releaseBuildTicket(level);
            boolean changed = reconcileBoss(level, center);
            // Covers a boss that could not be spawned at stage 6, for example because the
            // difficulty was Peaceful then. It is retried on every later check until placed, or
            // until a defeat is recorded.
            if (!bossPlaced && !bossDefeated && level.getDifficulty() != Difficulty.PEACEFUL) {
                bossPlaced = spawnBoss(level, center);
                changed |= bossPlaced;
            }
            if (changed) setDirty();
            return;
        }

        switch (stage) {
            case 0 -> buildRootsAndFooting(level, center);
            case 1 -> buildTrunkAndSpiral(level, center);
            case 2 -> buildCanopyAndBranches(level, center);
            case 3 -> buildLowerLibrary(level, center);
            case 4 -> buildUpperLibrary(level, center);
            case 5 -> buildCrownArena(level, center);
            case 6 -> furnish(level, center);
            // Stages 7 and above already returned, so only a stage below 0 read from a save
            // reaches here. It is treated as complete without building anything.
            default -> {
                stage = COMPLETE_STAGE;
                setDirty();
                return;
            }
        }

        // The boss is spawned in the same call that furnishes the interior, right before the stage
        // advances to complete. On Peaceful, bossPlaced stays false and the completed-stage branch
        // retries later.
        if (stage == 6 && level.getDifficulty() != Difficulty.PEACEFUL) {
            bossPlaced = spawnBoss(level, center);
        }
        // The stage advances only after its build method returned, so a stage interrupted by a
        // crash is rebuilt in full on the next load.
        stage++;
        setDirty();
        Ghostworks.LOGGER.info("Built tree library stage {}/{} at {}, {}", stage, COMPLETE_STAGE, centerX, centerZ);
    }

    /**
     * Does nothing twice, and does nothing before a foundation height exists. It opens four gaps
     * in the arena wall zone, adds eight inward ramps of logs, and breaks up the four lower
     * bridges.
     */
    public void triggerPhaseTwo(ServerLevel level) {
        if (phaseTwo || baseY == Integer.MIN_VALUE) return;
        phaseTwo = true;
        BlockPos center = new BlockPos(centerX, baseY, centerZ);
        int y = ARENA_Y_OFFSET;

        // For each compass direction it clears a 7-wide, 5-high patch 14 blocks out from the
        // center. The outer columns at side ±3 keep their lowest three blocks, because they are
        // cleared only at rise 4 and 5.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int side = -3; side <= 3; side++) {
                for (int rise = 1; rise <= 5; rise++) {
                    // direction steps give the outward axis and the swapped steps give the
                    // sideways axis. For NORTH (stepX 0, stepZ -1), side 2 maps to x 0·14 + (-1)·2
                    // = -2 and z -14.
                    int x = direction.getStepX() * 14 + direction.getStepZ() * side;
                    int z = direction.getStepZ() * 14 + direction.getStepX() * side;
                    if (Math.abs(side) <= 2 || rise >= 4) {
                        set(level, center.offset(x, y + rise, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        // Eight log ramps start 13 blocks out and walk 11 steps toward the center. Worked for i =
        // 0: x runs from 13 down to 3, and rise = min(3, step/3) climbs 0,0,0,1,1,1,2,2,2,3,3,
        // ending four blocks above the arena floor.
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0 * i / 8.0;
            int startX = (int) Math.round(Math.cos(angle) * 13.0);
            int startZ = (int) Math.round(Math.sin(angle) * 13.0);
            for (int step = 0; step < 11; step++) {
                int x = (int) Math.round(startX - Math.cos(angle) * step);
                int z = (int) Math.round(startZ - Math.sin(angle) * step);
                int rise = Math.min(3, step / 3);
                set(level, center.offset(x, y + 1 + rise, z),
                        Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
            }
        }

        // Removes planks from the lower bridges at height 39 between 20 and 27 blocks out. Steps
        // divisible by 3 stay intact, and on even steps the middle plank stays. Step 20 loses
        // widths -2, -1, 1 and 2, step 21 keeps all five, and step 23 loses all five.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int step = 20; step <= 27; step++) {
                if (step % 3 == 0) continue;
                for (int width = -2; width <= 2; width++) {
                    if (width == 0 && step % 2 == 0) continue;
                    int x = direction.getStepX() * step + direction.getStepZ() * width;
                    int z = direction.getStepZ() * step + direction.getStepX() * width;
                    set(level, center.offset(x, 39, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        setDirty();
    }

    /**
     * Applies phase two first if it has not happened yet, so phase three always includes its
     * edits. It then raises four leaning log pillars on the arena floor.
     */
    public void triggerPhaseThree(ServerLevel level) {
        if (phaseThree || baseY == Integer.MIN_VALUE) return;
        if (!phaseTwo) triggerPhaseTwo(level);
        phaseThree = true;
        BlockPos center = new BlockPos(centerX, baseY, centerZ);
        int y = ARENA_Y_OFFSET;
        int[][] roots = {{-9, -7}, {10, -5}, {-7, 9}, {8, 8}};
        for (int[] root : roots) {
            for (int rise = 0; rise <= 6; rise++) {
                // Multiplication happens before division, so the lean is signum·rise/3 truncated
                // toward zero. For root (-9, -7) at rise 2 that is -2/3 = 0, and at rise 6 it is
                // -6/3 = -2, moving the top to x -11, z -9.
                int leanX = root[0] + Integer.signum(root[0]) * rise / 3;
                int leanZ = root[1] + Integer.signum(root[1]) * rise / 3;
                set(level, center.offset(leanX, y + 1 + rise, leanZ),
                        (rise >= 5 ? Blocks.STRIPPED_DARK_OAK_LOG : Blocks.DARK_OAK_LOG).defaultBlockState()
                                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
            }
        }
        setDirty();
    }

    /**
     * Only deaths within 96 blocks of the arena center count, compared as squared distance against
     * 9216. Setting bossPlaced as well stops tick from spawning a replacement.
     */
    public void markBossDefeated(BlockPos deathPos) {
        if (bossDefeated || baseY == Integer.MIN_VALUE) return;
        BlockPos center = new BlockPos(centerX, baseY + ARENA_Y_OFFSET, centerZ);
        if (center.distSqr(deathPos) > 96.0D * 96.0D) return;
        bossDefeated = true;
        bossPlaced = true;
        setDirty();
    }

    /**
     * Sixteen roots radiate from the center and follow the terrain downward, and a solid footing
     * disc fills the ground under the trunk up to three blocks above baseY.
     */
    private static void buildRootsAndFooting(ServerLevel level, BlockPos center) {
        for (int arm = 0; arm < 16; arm++) {
            // Odd arms are turned an extra 0.11 radians so the spacing is not perfectly even. Each
            // length lies between 20 and 31 steps, because floorMod keeps the hash part in 0..11
            // even when hash is negative.
            double angle = Math.PI * 2.0 * arm / 16.0 + (arm % 2 == 0 ? 0.0 : 0.11);
            int length = 20 + Math.floorMod(hash(arm, 7), 12);
            for (int step = 0; step <= length; step++) {
                double radius = step * 0.92;
                int x = (int) Math.round(Math.cos(angle) * radius);
                int z = (int) Math.round(Math.sin(angle) * radius);
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX() + x, center.getZ() + z) - 1;
                // The root descends one block per six steps from the foundation height but never
                // goes below the top solid block, since surfaceY is the heightmap value minus one.
                int y = Math.max(surfaceY, center.getY() - step / 6);
                int thickness = step < 7 ? 2 : step < 16 ? 1 : 0;
                for (int ox = -thickness; ox <= thickness; ox++) {
                    for (int oz = -thickness; oz <= thickness; oz++) {
                        // Keeps a rounded cross-section. With thickness 1 all nine cells pass (at
                        // most 2 ≤ 2). With thickness 2 the limit is 5, which drops the four
                        // corners where 4+4 = 8.
                        if (ox * ox + oz * oz <= thickness * thickness + 1) {
                            set(level, new BlockPos(center.getX() + x + ox, y, center.getZ() + z + oz), rootBlock(step + ox + oz));
                        }
                    }
                }
                // Every fifth step drops a log column from just under the root to five blocks
                // below the surface, anchoring roots that sit above low ground.
                if (step % 5 == 0) {
                    for (int down = y - 1; down >= surfaceY - 5; down--) {
                        set(level, new BlockPos(center.getX() + x, down, center.getZ() + z), Blocks.DARK_OAK_LOG.defaultBlockState());
                    }
                }
            }
        }

        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // Disc of radius about 8.5 (x²+z² ≤ 72). Because findFoundationY puts baseY at or
                // above every surface nearby, each column fills from ground level up to baseY+3.
                if (x * x + z * z > 72) continue;
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX() + x, center.getZ() + z) - 1;
                for (int y = surfaceY; y <= center.getY() + 3; y++) {
                    set(level, new BlockPos(center.getX() + x, y, center.getZ() + z), rootBlock(x * 31 + z * 17 + y));
                }
            }
        }
    }

    /**
     * Builds a swaying hollow trunk 50 blocks tall with a stair spiral and hanging lanterns
     * inside. The fixed seed makes the bark pattern the same every time this stage runs.
     */
    private static void buildTrunkAndSpiral(ServerLevel level, BlockPos center) {
        RandomSource random = RandomSource.create(3232071405L);
        for (int y = 0; y <= 49; y++) {
            double swayX = Math.sin(y * 0.16) * 1.6;
            double swayZ = Math.cos(y * 0.13) * 1.3;
            // The trunk narrows from radius 8 below height 12, to 7 below 33, to 6 above.
            int radius = y < 12 ? 8 : y < 33 ? 7 : 6;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    double distance = Math.sqrt(x * x + z * z);
                    // The sway offset shifts only the trunk shell; the stairs and lanterns below
                    // are placed relative to the unshifted center.
                    BlockPos pos = center.offset(x + (int) Math.round(swayX), y, z + (int) Math.round(swayZ));
                    // Cells within 1.8 blocks inside the radius and 0.35 outside become bark, and
                    // everything nearer the middle is cleared to air, which hollows any blocks
                    // left there.
                    if (distance >= radius - 1.8 && distance <= radius + 0.35) {
                        set(level, pos, bark(random));
                    } else if (distance < radius - 1.8) {
                        set(level, pos, Blocks.AIR.defaultBlockState());
                    }
                }
            }

            // The spiral climbs one block per layer and loops every 20 layers, five layers per
            // side, moving two blocks per layer. Worked for y = 27: quarter 7 gives stairX 4,
            // stairZ -4+2·2 = 0, facing SOUTH.
            int quarter = y % 20;
            int stairX;
            int stairZ;
            Direction facing;
            if (quarter < 5) {
                stairX = -4 + quarter * 2;
                stairZ = -4;
                facing = Direction.EAST;
            } else if (quarter < 10) {
                stairX = 4;
                stairZ = -4 + (quarter - 5) * 2;
                facing = Direction.SOUTH;
            } else if (quarter < 15) {
                stairX = 4 - (quarter - 10) * 2;
                stairZ = 4;
                facing = Direction.WEST;
            } else {
                stairX = -4;
                stairZ = 4 - (quarter - 15) * 2;
                facing = Direction.NORTH;
            }
            // Stairs are three wide across the walking direction, with two blocks of air above
            // each for headroom. The next layer's stairs then replace part of that air.
            for (int width = -1; width <= 1; width++) {
                int ox = stairX + (facing.getAxis() == Direction.Axis.X ? 0 : width);
                int oz = stairZ + (facing.getAxis() == Direction.Axis.Z ? 0 : width);
                set(level, center.offset(ox, y, oz),
                        Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, facing));
                set(level, center.offset(ox, y + 1, oz), Blocks.AIR.defaultBlockState());
                set(level, center.offset(ox, y + 2, oz), Blocks.AIR.defaultBlockState());
            }

            // Lanterns hang above the middle at heights 7, 15, 23, 31, 39 and 47 relative to baseY
            // (y = 4, 12, … 44 plus 3).
            if (y % 8 == 4) {
                placeHangingLantern(level, center.offset(0, y + 3, 0));
            }
        }
    }

    /**
     * Adds twelve radiating branches and an ellipsoid canopy of persistent leaves around the upper
     * trunk.
     */
    private static void buildCanopyAndBranches(ServerLevel level, BlockPos center) {
        for (int branch = 0; branch < 12; branch++) {
            double angle = Math.PI * 2.0 * branch / 12.0;
            // Branch heights cycle through 33, 38 and 43, and lengths cycle through 19, 22, 25 and
            // 28. Each branch rises one block per eight steps outward.
            int branchY = 33 + (branch % 3) * 5;
            int length = 19 + (branch % 4) * 3;
            for (int step = 3; step <= length; step++) {
                int x = (int) Math.round(Math.cos(angle) * step);
                int z = (int) Math.round(Math.sin(angle) * step);
                int rise = step / 8;
                int thickness = step < 11 ? 2 : 1;
                // The rounded cross-section is swept in x and y only, so each branch is thickened
                // horizontally along x and vertically, with the log axis chosen from the branch
                // direction.
                for (int ox = -thickness; ox <= thickness; ox++) {
                    for (int oy = -thickness; oy <= thickness; oy++) {
                        if (ox * ox + oy * oy <= thickness * thickness + 1) {
                            set(level, center.offset(x + ox, branchY + rise + oy, z),
                                    Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS,
                                            Math.abs(Math.cos(angle)) > 0.6 ? Direction.Axis.X : Direction.Axis.Z));
                        }
                    }
                }
            }
        }

        for (int x = -31; x <= 31; x++) {
            for (int z = -31; z <= 31; z++) {
                // Horizontal ellipse with semi-axes 31 on x and 28 on z. The vertical span per
                // column varies from a bottom of 36–38 up to a top of 44–48.
                double ellipse = x * x / 31.0 / 31.0 + z * z / 28.0 / 28.0;
                if (ellipse > 1.0) continue;
                int top = 44 + Math.floorMod(hash(x, z), 5);
                int bottom = 38 - Math.floorMod(hash(z, x), 3);
                for (int y = bottom; y <= top; y++) {
                    double vertical = Math.abs(y - 42.0) / 7.0;
                    // Trims the slab into a rounded shell centered at height 42, allowing up to
                    // 1.18 rather than 1.0 so the edges stay fuller.
                    if (ellipse + vertical * vertical > 1.18) continue;
                    // Residues 76..99 of 100 are skipped, leaving about a quarter of the positions
                    // empty to break up the canopy. PERSISTENT is set so the leaves do not decay
                    // away from logs.
                    if (Math.floorMod(hash(x * 3 + y, z * 5), 100) >= 76) continue;
                    set(level, center.offset(x, y, z), (Math.floorMod(hash(x, y + z), 5) == 0 ? Blocks.AZALEA_LEAVES : Blocks.DARK_OAK_LEAVES)
                            .defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
                }
            }
        }
    }

    /**
     * First library level at height 39: a walled ring of radius 17 with four entrances, a reading
     * bay 21 blocks out in each direction, and bridges from 18 to 28 out. The bridges are built
     * last so their planks run through the bays.
     */
    private static void buildLowerLibrary(ServerLevel level, BlockPos center) {
        buildLibraryFloor(level, center, 39, 17, true);
        buildReadingBay(level, center.offset(0, 39, -21), Direction.NORTH);
        buildReadingBay(level, center.offset(0, 39, 21), Direction.SOUTH);
        buildReadingBay(level, center.offset(-21, 39, 0), Direction.WEST);
        buildReadingBay(level, center.offset(21, 39, 0), Direction.EAST);
        buildBridge(level, center, 39, Direction.NORTH, 18, 28);
        buildBridge(level, center, 39, Direction.SOUTH, 18, 28);
        buildBridge(level, center, 39, Direction.WEST, 18, 28);
        buildBridge(level, center, 39, Direction.EAST, 18, 28);
    }

    /**
     * Second level at height 47 with radius 15 and no entrances. Each side then gets a stepped
     * overhang whose rows move one block outward and one block up per tier while narrowing from 17
     * to 9 blocks wide.
     */
    private static void buildUpperLibrary(ServerLevel level, BlockPos center) {
        buildLibraryFloor(level, center, 47, 15, false);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            int dx = direction.getStepX();
            int dz = direction.getStepZ();
            for (int tier = 0; tier < 5; tier++) {
                int span = 8 - tier;
                for (int side = -span; side <= span; side++) {
                    int x = dx * (16 + tier) + dz * side;
                    int z = dz * (16 + tier) + dx * side;
                    set(level, center.offset(x, 51 + tier, z), rootBlock(tier * 31 + side));
                }
            }
        }
        // Clears a 7 by 7 opening five blocks above the upper floor, over the center.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                set(level, center.offset(x, 52, z), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /**
     * Crown arena at ARENA_Y_OFFSET: a floor disc of radius 15 with nine blocks cleared above it,
     * a ring of 24 log pillars, and eight ribs curving up and inward. A sea lantern and chain sit
     * over the center.
     */
    private static void buildCrownArena(ServerLevel level, BlockPos center) {
        int y = ARENA_Y_OFFSET;
        for (int x = -15; x <= 15; x++) {
            for (int z = -15; z <= 15; z++) {
                if (x * x + z * z > 15 * 15) continue;
                // About one cell in eleven is moss. Of the rest, about one in seven is stripped
                // wood, and everything else is planks, each chosen by position hash so rebuilding
                // gives the same floor.
                BlockState floor = Math.floorMod(hash(x, z), 11) == 0
                        ? Blocks.MOSS_BLOCK.defaultBlockState()
                        : Math.floorMod(hash(z, x), 7) == 0
                                ? Blocks.STRIPPED_DARK_OAK_WOOD.defaultBlockState()
                                : Blocks.DARK_OAK_PLANKS.defaultBlockState();
                set(level, center.offset(x, y, z), floor);
                for (int clear = 1; clear <= 9; clear++) {
                    set(level, center.offset(x, y + clear, z), Blocks.AIR.defaultBlockState());
                }
            }
        }

        for (int angleIndex = 0; angleIndex < 24; angleIndex++) {
            double angle = Math.PI * 2.0 * angleIndex / 24.0;
            int x = (int) Math.round(Math.cos(angle) * 15.0);
            int z = (int) Math.round(Math.sin(angle) * 15.0);
            for (int rise = 1; rise <= 7; rise++) {
                // Every third pillar, 8 of the 24, leaves a gap at rise 3 and carries an amethyst
                // cluster on top.
                if (rise == 3 && angleIndex % 3 == 0) continue;
                set(level, center.offset(x, y + rise, z), rootBlock(angleIndex + rise));
            }
            if (angleIndex % 3 == 0) {
                set(level, center.offset(x, y + 8, z), Blocks.AMETHYST_CLUSTER.defaultBlockState());
            }
        }

        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0 * i / 8.0;
            for (int step = 0; step <= 11; step++) {
                // Rib radius shrinks 0.8 per step from 14 while height climbs one block per two
                // steps from 7. Odd ribs stop at step 7. Even ribs continue to step 11, at radius
                // round(5.2) = 5 and rise 12.
                int x = (int) Math.round(Math.cos(angle) * (14.0 - step * 0.8));
                int z = (int) Math.round(Math.sin(angle) * (14.0 - step * 0.8));
                int rise = 7 + step / 2;
                if (step < 8 || i % 2 == 0) {
                    set(level, center.offset(x, y + rise, z), rootBlock(i * 13 + step));
                }
            }
        }

        set(level, center.offset(0, y + 12, 0), Blocks.SEA_LANTERN.defaultBlockState());
        set(level, center.offset(0, y + 11, 0), Blocks.IRON_CHAIN.defaultBlockState());
    }

    /**
     * Places furniture on both library floors and the arena, plus three loot chests. The fixed
     * seed is drawn from only by placeChest, so the three chests get the same loot seeds on every
     * build.
     */
    private static void furnish(ServerLevel level, BlockPos center) {
        RandomSource random = RandomSource.create(1370596606L);

        // Heights 40 and 48 are one block above the two library floors.
        for (int floorY : new int[]{40, 48}) {
            for (int i = 0; i < 16; i++) {
                double angle = Math.PI * 2.0 * i / 16.0;
                int x = (int) Math.round(Math.cos(angle) * 12.0);
                int z = (int) Math.round(Math.sin(angle) * 12.0);
                // Passing the vector back toward the center makes each shelf face inward. Worked
                // for i = 0: x = 12, z = 0 gives facing WEST.
                Direction facing = Direction.getApproximateNearest(-x, 0.0F, -z);
                set(level, center.offset(x, floorY, z),
                        Blocks.CHISELED_BOOKSHELF.defaultBlockState().setValue(ChiseledBookShelfBlock.FACING, facing));
                if (i % 2 == 0) {
                    set(level, center.offset(x, floorY + 1, z), Blocks.BOOKSHELF.defaultBlockState());
                }
            }
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI * 2.0 * i / 8.0;
                int x = (int) Math.round(Math.cos(angle) * 7.0);
                int z = (int) Math.round(Math.sin(angle) * 7.0);
                set(level, center.offset(x, floorY, z), Blocks.LECTERN.defaultBlockState());
            }
        }

        int[][] tables = {{-7, 41, -4}, {7, 41, 4}, {-4, 49, 7}, {5, 49, -7}};
        for (int[] p : tables) {
            set(level, center.offset(p[0], p[1], p[2]), Blocks.OAK_SLAB.defaultBlockState());
            placeHangingLantern(level, center.offset(p[0], p[1] + 3, p[2]));
        }

        // This chest sits at x -12, z 0, the same spot as the i = 8 chiseled bookshelf on the
        // lower ring, and replaces it because it is placed later.
        placeChest(level, random, center.offset(-12, 40, 0), READING_ROOM_LOOT);
        placeChest(level, random, center.offset(11, 48, 3), ARCHIVE_LOOT);
        placeChest(level, random, center.offset(0, 56, 12), CROWN_LOOT);

        // Each growth spot places a mushroom and then a moss block directly underneath it.
        int[][] growth = {{-13, 40, -9}, {12, 40, 8}, {-10, 48, 10}, {9, 48, -11}};
        for (int i = 0; i < growth.length; i++) {
            int[] p = growth[i];
            set(level, center.offset(p[0], p[1], p[2]), (i % 2 == 0 ? Blocks.RED_MUSHROOM : Blocks.BROWN_MUSHROOM).defaultBlockState());
            set(level, center.offset(p[0], p[1] - 1, p[2]), Blocks.MOSS_BLOCK.defaultBlockState());
        }
        set(level, center.offset(-11, 56, -10), Blocks.HAY_BLOCK.defaultBlockState());
        set(level, center.offset(11, 56, 10), Blocks.HAY_BLOCK.defaultBlockState());
    }

    /**
     * Fills a disc floor at height y, clears six blocks above it, and raises six-high walls on the
     * outer one-block band. When openEntrances is true, five-wide gaps are left on the four axes.
     */
    private static void buildLibraryFloor(ServerLevel level, BlockPos center, int y, int radius, boolean openEntrances) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                boolean inside = x * x + z * z <= radius * radius;
                if (!inside) continue;
                set(level, center.offset(x, y, z),
                        Math.floorMod(hash(x + y, z), 13) == 0
                                ? Blocks.STRIPPED_DARK_OAK_WOOD.defaultBlockState()
                                : Blocks.DARK_OAK_PLANKS.defaultBlockState());
                for (int clear = 1; clear <= 6; clear++) {
                    set(level, center.offset(x, y + clear, z), Blocks.AIR.defaultBlockState());
                }

                int distance = x * x + z * z;
                // Only cells with x²+z² from (radius-1)² up to radius² get walls. For radius 17
                // that is 256 to 289.
                if (distance < (radius - 1) * (radius - 1)) continue;
                // With radius 17, the wall is skipped where |x| ≤ 2 and |z| ≥ 15, or where the
                // axes are swapped. That opens the four gaps lined up with the bridges.
                boolean entrance = openEntrances && ((Math.abs(x) <= 2 && Math.abs(z) >= radius - 2)
                        || (Math.abs(z) <= 2 && Math.abs(x) >= radius - 2));
                if (entrance) continue;
                for (int rise = 1; rise <= 6; rise++) {
                    // Tinted glass replaces the wall at the third block up wherever (x+z) is a
                    // multiple of 4, using floorMod so negative sums work too.
                    BlockState wall = rise == 3 && Math.floorMod(x + z, 4) == 0
                            ? Blocks.TINTED_GLASS.defaultBlockState()
                            : rootBlock(x * 31 + z * 17 + rise);
                    set(level, center.offset(x, y + rise, z), wall);
                }
            }
        }
    }

    /**
     * Builds an oval room in the plane at bayCenter: depth runs along outward and along runs
     * sideways. The disc of radius about 7.6 is clipped to depth ±5.
     */
    private static void buildReadingBay(ServerLevel level, BlockPos bayCenter, Direction outward) {
        for (int along = -7; along <= 7; along++) {
            for (int depth = -5; depth <= 5; depth++) {
                int x = outward.getStepX() * depth + outward.getStepZ() * along;
                int z = outward.getStepZ() * depth + outward.getStepX() * along;
                if (along * along + depth * depth > 58) continue;
                set(level, bayCenter.offset(x, 0, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
                for (int rise = 1; rise <= 5; rise++) {
                    set(level, bayCenter.offset(x, rise, z), Blocks.AIR.defaultBlockState());
                }
                // Outer band 43..58 gets a bookshelf with a log above it. The five-wide strip on
                // the outward axis (|along| ≤ 2, |depth| ≤ 5, at most 29) never reaches it, so the
                // bridge path through the bay stays open.
                if (along * along + depth * depth >= 43) {
                    set(level, bayCenter.offset(x, 1, z), Blocks.BOOKSHELF.defaultBlockState());
                    set(level, bayCenter.offset(x, 2, z), rootBlock(along + depth));
                }
            }
        }
    }

    /**
     * Lays a five-wide plank path from start to end blocks out along direction, with fence posts
     * three blocks to each side on every third step.
     */
    private static void buildBridge(ServerLevel level, BlockPos center, int y, Direction direction, int start, int end) {
        for (int step = start; step <= end; step++) {
            for (int width = -2; width <= 2; width++) {
                int x = direction.getStepX() * step + direction.getStepZ() * width;
                int z = direction.getStepZ() * step + direction.getStepX() * width;
                set(level, center.offset(x, y, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
            if (step % 3 == 0) {
                for (int side : new int[]{-3, 3}) {
                    int x = direction.getStepX() * step + direction.getStepZ() * side;
                    int z = direction.getStepZ() * step + direction.getStepX() * side;
                    set(level, center.offset(x, y + 1, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
                }
            }
        }
    }

    /**
     * Returns whether persisted boss state changed. It makes no change at all while any chunk's
     * entities in the area are still unloaded, so a boss that has not loaded yet is not mistaken
     * for a missing one.
     */
    private boolean reconcileBoss(ServerLevel level, BlockPos center) {
        // The search box is the block above the arena center grown by 64 horizontally and 32
        // vertically. The chunk loop covers the same ±64 range: 9 chunks per axis for a center at
        // -2000.
        AABB area = new AABB(center.offset(0, ARENA_Y_OFFSET, 0)).inflate(64.0, 32.0, 64.0);
        // The search is only trusted once the entities of every chunk in the area are loaded.
        for (int chunkX = (center.getX() - 64) >> 4; chunkX <= (center.getX() + 64) >> 4; chunkX++) {
            for (int chunkZ = (center.getZ() - 64) >> 4; chunkZ <= (center.getZ() + 64) >> 4; chunkZ++) {
                if (!level.areEntitiesLoaded(ChunkPos.pack(chunkX, chunkZ))) return false;
            }
        }
        List<CursedKingEntity> bosses = level.getEntitiesOfClass(CursedKingEntity.class, area);
        // No boss found after one was placed, and with no defeat recorded, is recorded as
        // defeated. That stops tick from spawning another.
        if (bosses.isEmpty()) {
            if (bossPlaced && !bossDefeated) {
                bossDefeated = true;
                return true;
            }
            return false;
        }
        // Only the first boss found is kept and any extras in the area are discarded. A duplicate
        // count is reported as a change so the state is saved.
        CursedKingEntity keeper = bosses.get(0);
        for (int i = 1; i < bosses.size(); i++) {
            bosses.get(i).discard();
        }
        boolean changed = !bossPlaced || bosses.size() > 1;
        bossPlaced = true;
        return changed;
    }

    /**
     * Returns whether the boss was added to the level. It is placed one block above the arena
     * floor, centered on the block facing yaw 180, and marked persistent so it does not despawn.
     */
    private static boolean spawnBoss(ServerLevel level, BlockPos center) {
        CursedKingEntity boss = Ghostworks.CURSED_KING.get()
                .create(level, EntitySpawnReason.STRUCTURE);
        if (boss == null) return false;
        BlockPos pos = center.offset(0, ARENA_Y_OFFSET + 1, 0);
        boss.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
        boss.setPersistenceRequired();
        return level.addFreshEntity(boss);
    }

    /**
     * Uses the highest top-solid block in a 25 by 25 square around the center, but never less than
     * 32 above the level's minimum height. Every column under the trunk footing is therefore at or
     * below the foundation.
     */
    private static int findFoundationY(ServerLevel level, int centerX, int centerZ) {
        int highest = level.getMinY() + 32;
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                highest = Math.max(highest,
                        level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX + x, centerZ + z) - 1);
            }
        }
        return highest;
    }

    /**
     * Checks every chunk that overlaps the square of radius BUILD_RADIUS. For center -2000, chunk
     * indices run from -2044>>4 = -128 to -1956>>4 = -123, which is 36 chunks.
     */
    private static boolean isBuildAreaLoaded(ServerLevel level, int centerX, int centerZ) {
        int minChunkX = (centerX - BUILD_RADIUS) >> 4;
        int maxChunkX = (centerX + BUILD_RADIUS) >> 4;
        int minChunkZ = (centerZ - BUILD_RADIUS) >> 4;
        int maxChunkZ = (centerZ + BUILD_RADIUS) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when a center is already stored. Otherwise it starts the search, waits for
     * it, or records its result, and returns false in every one of those cases.
     */
    private boolean resolveFreshPlacement(ServerLevel level) {
        if (centerX != Integer.MIN_VALUE && centerZ != Integer.MIN_VALUE) return true;
        if (placementSearch == null) {
            placementSearch = FreshLandmarkPlacement.findFreshCenter(level, CENTER_X, CENTER_Z, BUILD_RADIUS);
            return false;
        }
        if (!placementSearch.isDone()) return false;
        try {
            // join on a finished future either returns the result or throws the failure as a
            // RuntimeException. The catch handles both failure and cancellation.
            BlockPos selected = placementSearch.join();
            centerX = selected.getX();
            centerZ = selected.getZ();
            setDirty();
            Ghostworks.LOGGER.info("Reserved untouched chunks for the Tree Library at {}, {}", centerX, centerZ);
            return false;
        } catch (RuntimeException error) {
            Ghostworks.LOGGER.error("Unable to find untouched chunks for the Tree Library", error);
            placementSearch = null;
            return false;
        }
    }

    private void ensureBuildAreaLoading(ServerLevel level) {
        // A pending or successful request is left alone. A new one is made only when there is none
        // or the previous one completed exceptionally.
        if (buildAreaLoad != null && !buildAreaLoad.isCompletedExceptionally()) return;
        BlockPos center = new BlockPos(centerX, 0, centerZ);
        buildAreaLoad = FreshLandmarkPlacement.loadBuildArea(level, center, BUILD_RADIUS);
        buildTicketHeld = true;
    }

    /**
     * Releases the load area requested by ensureBuildAreaLoading, using the same center and
     * radius. It clears the pending future so any later load starts fresh.
     */
    private void releaseBuildTicket(ServerLevel level) {
        if (!buildTicketHeld) return;
        FreshLandmarkPlacement.releaseBuildArea(level, new BlockPos(centerX, 0, centerZ), BUILD_RADIUS);
        buildTicketHeld = false;
        buildAreaLoad = null;
    }

    /**
     * Draws from the shared seeded random: 2 of 10 rolls give mossy cobblestone, 1 gives stripped
     * log and 7 give plain log. The pattern depends on the order of calls.
     */
    private static BlockState bark(RandomSource random) {
        int roll = random.nextInt(10);
        if (roll < 2) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        if (roll == 2) return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
        return Blocks.DARK_OAK_LOG.defaultBlockState();
    }

    /**
     * One hash residue in nine gives a stripped log, so a given salt always gives the same block.
     */
    private static BlockState rootBlock(int salt) {
        return Math.floorMod(hash(salt, 91), 9) == 0
                ? Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                : Blocks.DARK_OAK_LOG.defaultBlockState();
    }

    /**
     * Hangs the lantern with a chain above it, so callers pass the lantern position and the chain
     * goes one block higher.
     */
    private static void placeHangingLantern(ServerLevel level, BlockPos pos) {
        set(level, pos.above(), Blocks.IRON_CHAIN.defaultBlockState());
        set(level, pos, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /**
     * The chest is placed first so its block entity exists. The loot table is only attached, and
     * is rolled later by the game, with the seed taken from the caller's random.
     */
    private static void placeChest(ServerLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        set(level, pos, Blocks.CHEST.defaultBlockState());
        if ((Object) level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(lootTable);
            chest.setLootTableSeed(random.nextLong());
        }
    }

    /**
     * Flag 3 combines neighbor updates with sending the change to clients.
     */
    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
    }

    // Deterministic integer mix used to vary block choices by position.
    private static int hash(int first, int second) {
        // Integer multiplication wraps on overflow as Java defines, so the result is the same on
        // every run. Callers use floorMod because the result may be negative.
        int value = first * 73428767 ^ second * 912931;
        value ^= value >>> 13;
        value *= 1274126177;
        return value ^ (value >>> 16);
    }

    /**
     * Builds a loot table key under the ghostworks namespace with a chests/ prefix, for example
     * chests/tree_library_archive.
     */
    private static ResourceKey<LootTable> loot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("ghostworks", "chests/" + name));
    }
}
