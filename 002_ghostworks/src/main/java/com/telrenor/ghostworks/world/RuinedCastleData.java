package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Builds the castle as real blocks over several ticks, one stage at a time.
 *
 * Footprint: 61x61 outer curtain, centred on (2000, 2000) unless a fresh placement is found.
 * Foundation at the highest terrain Y in the build area, with footing walls extending down to
 * the ground below.
 */
public final class RuinedCastleData extends SavedData {
    public static final int CENTER_X = 2000, CENTER_Z = 2000;

    private static final int COMPLETE_STAGE = 7;
    private static final int BUILD_RADIUS = 40;
    private static final int CURRENT_MASONRY_VERSION = 1;
    private static final int CURRENT_EXTERIOR_VERSION = 18;
    private static final int CURRENT_DUNGEON_VERSION = 2;
    private static final int CURRENT_LANDSCAPE_VERSION = 1;
    private static final int CURRENT_SENTINEL_POPULATION_VERSION = 1;
    private static final double CASTLE_THEME_DISTANCE_SQR = 128.0 * 128.0;
    private static final String CASTLE_THEME_HEARD_TAG = "GhostworksCastleThemeHeardV3";

    private static final BlockPos[] SENTINEL_SPAWN_OFFSETS = {
        new BlockPos(-9, 2, 9), new BlockPos(9, 2, 9),
        new BlockPos(-9, 2, -9), new BlockPos(9, 2, -9),
        new BlockPos(-12, -7, 12), new BlockPos(12, -7, 12),
        new BlockPos(-12, -7, -12), new BlockPos(12, -7, -12)
    };
    private static final BlockPos[] LEAFBOUND_NEST_OFFSETS = {
        new BlockPos(-11, 23, 11), new BlockPos(11, 23, -11),
        new BlockPos(-18, 13, -32), new BlockPos(18, 13, 32),
        new BlockPos(-32, 13, 15), new BlockPos(32, 13, -15),
        new BlockPos(-30, 29, -29)
    };

    private static final ResourceKey<LootTable> UPPER_LOOT =
        loot("ruined_castle_upper");
    private static final ResourceKey<LootTable> VAULT_LOOT =
        loot("ruined_castle_vault");
    private static final ResourceKey<LootTable> DEEP_LOOT =
        loot("ruined_castle_deep_vault");

    public static final Codec<RuinedCastleData> CODEC =
        RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf("stage", 0).forGetter(d -> d.stage),
            Codec.INT.optionalFieldOf("base_y", Integer.MIN_VALUE).forGetter(d -> d.baseY),
            Codec.BOOL.optionalFieldOf("decorated", false).forGetter(d -> d.decorated),
            Codec.INT.optionalFieldOf("masonry_version", 0).forGetter(d -> d.masonryVersion),
            Codec.INT.optionalFieldOf("exterior_version", 0).forGetter(d -> d.exteriorVersion),
            Codec.BOOL.optionalFieldOf("boss_placed", false).forGetter(d -> d.bossPlaced),
            Codec.BOOL.optionalFieldOf("boss_defeated", false).forGetter(d -> d.bossDefeated),
            Codec.INT.optionalFieldOf("dungeon_version", 0).forGetter(d -> d.dungeonVersion),
            Codec.INT.optionalFieldOf("landscape_version", 0).forGetter(d -> d.landscapeVersion),
            Codec.INT.optionalFieldOf("sentinel_population_version", 0).forGetter(d -> d.sentinelPopulationVersion),
            Codec.INT.optionalFieldOf("center_x", Integer.MIN_VALUE).forGetter(d -> d.centerX),
            Codec.INT.optionalFieldOf("center_z", Integer.MIN_VALUE).forGetter(d -> d.centerZ)
        ).apply(inst, RuinedCastleData::new));

    public static final SavedDataType<RuinedCastleData> TYPE =
        new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "ruined_castle"),
            RuinedCastleData::new,
            CODEC
        );

    private int stage;
    private int baseY;
    private boolean decorated;
    private int masonryVersion;
    private int exteriorVersion;
    private boolean bossPlaced;
    private boolean bossDefeated;
    private int dungeonVersion;
    private int landscapeVersion;
    private int sentinelPopulationVersion;
    private int centerX;
    private int centerZ;

    private transient java.util.concurrent.CompletableFuture<net.minecraft.core.BlockPos> placementSearch;
    private transient java.util.concurrent.CompletableFuture<?> buildAreaLoad;
    private transient boolean buildTicketHeld;

    public RuinedCastleData() {
        // A newly created record starts every version counter at its current value, so the upgrade
        // checks in tick never fire for a castle that is built from scratch.
        this(0, Integer.MIN_VALUE, false, CURRENT_MASONRY_VERSION, CURRENT_EXTERIOR_VERSION,
            false, false, CURRENT_DUNGEON_VERSION, CURRENT_LANDSCAPE_VERSION,
            CURRENT_SENTINEL_POPULATION_VERSION, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private RuinedCastleData(int stage, int baseY, boolean decorated, int masonryVersion,
                             int exteriorVersion, boolean bossPlaced, boolean bossDefeated,
                             int dungeonVersion, int landscapeVersion,
                             int sentinelPopulationVersion, int savedCenterX, int savedCenterZ) {
        this.stage = stage;
        this.baseY = baseY;
        this.decorated = decorated;
        this.masonryVersion = masonryVersion;
        this.exteriorVersion = exteriorVersion;
        this.bossPlaced = bossPlaced;
        this.bossDefeated = bossDefeated;
        this.dungeonVersion = dungeonVersion;
        this.landscapeVersion = landscapeVersion;
        this.sentinelPopulationVersion = sentinelPopulationVersion;
        // Saved data written before center_x and center_z existed has a stage or a base Y but no
        // center; it is pinned to the default (2000, 2000) so an already-started castle is not
        // moved. Data that has neither is left unplaced, so a fresh site gets searched for.
        boolean existingPlacement = stage > 0 || baseY != Integer.MIN_VALUE;
        this.centerX = savedCenterX != Integer.MIN_VALUE ? savedCenterX
            : existingPlacement ? CENTER_X : Integer.MIN_VALUE;
        this.centerZ = savedCenterZ != Integer.MIN_VALUE ? savedCenterZ
            : existingPlacement ? CENTER_Z : Integer.MIN_VALUE;
    }

    public static RuinedCastleData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isBossDefeated() { return bossDefeated; }

    public boolean isComplete() {
        return stage >= COMPLETE_STAGE && baseY != Integer.MIN_VALUE;
    }

    public int getBaseY() {
        return baseY == Integer.MIN_VALUE ? 64 : baseY;
    }

    public int getCenterX() {
        return centerX == Integer.MIN_VALUE ? CENTER_X : centerX;
    }

    public int getCenterZ() {
        return centerZ == Integer.MIN_VALUE ? CENTER_Z : centerZ;
    }

    /** Runs every 10 game ticks: builds one stage per run, then maintains the finished castle. */
    public void tick(ServerLevel level) {
        // This runs only in the overworld and only on every tenth game tick. A game time of 0, 10,
        // 20 and so on passes the check.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 10L != 0L) return;

        // Nothing below runs until a center is reserved. While the asynchronous search is still
        // pending, or has just finished, this returns early, so building starts on a later run.
        if (!resolveFreshPlacement(level)) return;
        if (!isBuildAreaLoaded(level, centerX, centerZ)) {
            var placementCenter = new net.minecraft.core.BlockPos(centerX, 0, centerZ);
            // The castle asks for its build area to be loaded only while it is unfinished, and
            // only once some chunk there is already loaded or a ticket is already held. Without
            // this, an untouched site would never be forced to load.
            if (stage < COMPLETE_STAGE
                    && (buildTicketHeld || FreshLandmarkPlacement.hasAnyLoadedChunk(
                            level, placementCenter, BUILD_RADIUS))) {
                ensureBuildAreaLoading(level);
            }
            return;
        }

        // A finished castle holds no load ticket. The ticket is released before maintenance, and
        // maintenance only runs on runs where the whole area happens to be loaded.
        if (stage >= COMPLETE_STAGE) {
            releaseBuildTicket(level);
            playCastleThemeForNearbyPlayers(level, centerX, centerZ);
            boolean repairedExistingBuild = false;
            var center = new BlockPos(centerX, baseY, centerZ);
            if (baseY != Integer.MIN_VALUE) {
                repairedExistingBuild |= reconcileSentinelBosses(level, center);
                if (!bossDefeated) applyCastleFogToPlayers(level, center);
                tickLeafboundPouncerNests(level, center);
            }
            // Each version bump here only records the new number and marks the data dirty. No
            // rebuild work is done for masonry, exterior, dungeon or landscape.
            if (masonryVersion < CURRENT_MASONRY_VERSION) {
                masonryVersion = CURRENT_MASONRY_VERSION;
                repairedExistingBuild = true;
            }
            if (exteriorVersion < CURRENT_EXTERIOR_VERSION) {
                exteriorVersion = CURRENT_EXTERIOR_VERSION;
                repairedExistingBuild = true;
            }
            if (dungeonVersion < CURRENT_DUNGEON_VERSION) {
                dungeonVersion = CURRENT_DUNGEON_VERSION;
                repairedExistingBuild = true;
            }
            if (landscapeVersion < CURRENT_LANDSCAPE_VERSION) {
                landscapeVersion = CURRENT_LANDSCAPE_VERSION;
                repairedExistingBuild = true;
            }
            // Sentinels are restored only once a foundation Y exists, because their spawn offsets
            // are relative to it.
            if (sentinelPopulationVersion < CURRENT_SENTINEL_POPULATION_VERSION
                    && baseY != Integer.MIN_VALUE) {
                restoreCastleSentinels(level, center);
                sentinelPopulationVersion = CURRENT_SENTINEL_POPULATION_VERSION;
                repairedExistingBuild = true;
            }
            if (!decorated) {
                decorated = true;
                repairedExistingBuild = true;
            }
            // A finished castle whose boss was never placed or defeated gets one now.
            if (!bossPlaced && !bossDefeated && baseY != Integer.MIN_VALUE
                    && level.getDifficulty() != Difficulty.PEACEFUL) {
                bossPlaced = spawnSentinelBoss(level, center);
                repairedExistingBuild |= bossPlaced;
            }
            if (repairedExistingBuild) setDirty();
            return;
        }

        // The foundation Y is fixed on the first build run and is then saved, so every later stage
        // uses the same base.
        if (baseY == Integer.MIN_VALUE) {
            baseY = findFoundationY(level, centerX, centerZ);
        }
        var center = new BlockPos(centerX, baseY, centerZ);

        // Each run builds exactly one stage, and stage is advanced after it. Stages 3 to 5 are
        // dungeon tiers at 8, 16 and 24 blocks below the base, so they match the offsets that
        // replaceExteriorQuartzWalls walks.
        switch (stage) {
            case 0 -> buildFoundationAndCourtyard(level, center);
            case 1 -> buildCurtainWallAndTowers(level, center);
            case 2 -> buildKeep(level, center);
            case 3 -> buildDungeonTier(level, center, -8, 0);
            case 4 -> buildDungeonTier(level, center, -16, 1);
            case 5 -> buildDungeonTier(level, center, -24, 2);
            case 6 -> {
                furnishCastle(level, center);
            }
            // A stage outside 0 to 6 is snapped to complete without building anything.
            default -> {
                stage = COMPLETE_STAGE;
                setDirty();
                return;
            }
        }

        // The last build stage stamps every version as current, so the finished-castle upgrade
        // path treats this castle as up to date. It places the boss right away unless the game is
        // on Peaceful. On Peaceful, the maintenance path places the boss later.
        if (stage == 6) {
            decorated = true;
            masonryVersion = CURRENT_MASONRY_VERSION;
            exteriorVersion = CURRENT_EXTERIOR_VERSION;
            dungeonVersion = CURRENT_DUNGEON_VERSION;
            landscapeVersion = CURRENT_LANDSCAPE_VERSION;
            sentinelPopulationVersion = CURRENT_SENTINEL_POPULATION_VERSION;
            if (level.getDifficulty() != Difficulty.PEACEFUL) {
                bossPlaced = spawnSentinelBoss(level, center);
            }
        }
        stage++;
        setDirty();
        Ghostworks.LOGGER.info("Built ruined castle stage {}/{} at {}, {}",
            stage, COMPLETE_STAGE, centerX, centerZ);
    }

    private static void playCastleThemeForNearbyPlayers(ServerLevel level, int centerX, int centerZ) {
        double centerY = level.getHeight(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ);
        for (ServerPlayer player : level.players()) {
            // The heard flag is stored in the player's persistent data, so the theme plays once
            // per player, not once per visit.
            if (player.getPersistentData().getBoolean(CASTLE_THEME_HEARD_TAG).orElse(false)) continue;
            double dx = player.getX() - centerX;
            double dy = player.getY() - centerY;
            double dz = player.getZ() - centerZ;
            // The range is a 3D sphere of radius 128 centred on the surface height at the castle
            // centre. A player 100 blocks out horizontally and 90 blocks below is about 134.5
            // away, so the theme does not play.
            if (dx * dx + dy * dy + dz * dz > CASTLE_THEME_DISTANCE_SQR) continue;
            player.getPersistentData().putBoolean(CASTLE_THEME_HEARD_TAG, true);
            // Stop the normal music first so it does not overlap the castle theme.
            player.connection.send(new ClientboundStopSoundPacket(null, SoundSource.MUSIC));
            player.connection.send(new ClientboundSoundEntityPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(Ghostworks.CASTLE_THEME.get()),
                SoundSource.MUSIC, player, 1.0f, 1.0f, level.getRandom().nextLong()));
        }
    }

    private static void applyCastleFogToPlayers(ServerLevel level, BlockPos center) {
        for (ServerPlayer player : level.players()) {
            double dx = Math.abs(player.getX() - center.getX());
            double dz = Math.abs(player.getZ() - center.getZ());
            double dy = player.getY() - center.getY();
            // This box is narrower than isWithinFogClearBounds: 39 blocks sideways, and 20 blocks
            // below to 42 blocks above the base. Players in the gap between the two boxes get no
            // new Darkness, but a cleanup on defeat still reaches them.
            if (dx > 39 || dz > 39 || dy < -20 || dy > 42) continue;
            // Darkness lasts 60 ticks and is reapplied every 10 ticks, so it stays on as long as
            // the player remains inside.
            player.addEffect(new MobEffectInstance(
                MobEffects.DARKNESS, 60, 0, true, false, false));
        }
    }

    public void markSentinelDefeated(ServerLevel level, BlockPos deathPos) {
        if (bossDefeated || baseY == Integer.MIN_VALUE) return;
        var center = new BlockPos(centerX, baseY, centerZ);
        // A sentinel death more than 96 blocks (3D distance) from the base centre does not count
        // as this castle's boss defeat.
        if (center.distSqr(deathPos) > 96.0 * 96.0) return;
        bossDefeated = true;
        // bossPlaced is also set, so the maintenance path never spawns a replacement boss after a
        // defeat.
        bossPlaced = true;
        clearCastleFogFromPlayers(level, center);
        setDirty();
        Ghostworks.LOGGER.info("Sentinel Overlord defeated; lifted the ruined castle fog");
    }

    private static void clearCastleFogFromPlayers(ServerLevel level, BlockPos center) {
        for (ServerPlayer player : level.players()) {
            if (isWithinFogClearBounds(center, player.getX(), player.getY(), player.getZ())) {
                player.removeEffect(MobEffects.DARKNESS);
            }
        }
    }

    /** Covers the curtain footprint, keep/crypt volume, and every sentinel spawn offset. */
    public static boolean isWithinFogClearBounds(BlockPos center, double x, double y, double z) {
        double dx = Math.abs(x - center.getX());
        double dz = Math.abs(z - center.getZ());
        double dy = y - center.getY();
        // The box reaches 64 blocks sideways, and from 32 blocks below to 56 blocks above the
        // base. The dungeon tiers go down to -24 and through their 7-block walls.
        return dx <= 64 && dz <= 64 && dy >= -32 && dy <= 56;
    }

    private static boolean isBuildAreaLoaded(ServerLevel level, int centerX, int centerZ) {
        // Shifting right by 4 gives floor division by 16, including for negative coordinates. With
        // a radius of 40 around x=2000, this covers chunks 122 through 127.
        int minChunkX = (centerX - BUILD_RADIUS) >> 4;
        int maxChunkX = (centerX + BUILD_RADIUS) >> 4;
        int minChunkZ = (centerZ - BUILD_RADIUS) >> 4;
        int maxChunkZ = (centerZ + BUILD_RADIUS) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // hasChunk only reports chunks that are already loaded. Nothing here forces a
                // load.
                if (!level.hasChunk(chunkX, chunkZ)) return false;
            }
        }
        return true;
    }

    private static int findFoundationY(ServerLevel level, int cx, int cz) {
        // The foundation is never set below 32 blocks above the world's minimum Y, even over a
        // void or very low ground.
        int highestGround = level.getMinY() + 32;
        // The scan covers 65x65 columns and takes the highest ground, so the courtyard sits on or
        // above every column. Lower ground is reached by footing columns.
        for (int dx = -32; dx <= 32; dx++) {
            for (int dz = -32; dz <= 32; dz++) {
                int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    cx + dx, cz + dz) - 1;
                highestGround = Math.max(highestGround, groundY);
            }
        }
        return highestGround;
    }

    /** Build-site reservation: only chunks nobody has touched yet. */
    private boolean resolveFreshPlacement(ServerLevel level) {
        if (centerX != Integer.MIN_VALUE && centerZ != Integer.MIN_VALUE) return true;
        if (placementSearch == null) {
            placementSearch = FreshLandmarkPlacement.findFreshCenter(
                level, CENTER_X, CENTER_Z, BUILD_RADIUS);
            return false;
        }
        // The future is polled without blocking. join is called only once the search is done, so
        // the tick thread never waits.
        if (!placementSearch.isDone()) return false;
        try {
            var selected = placementSearch.join();
            centerX = selected.getX();
            centerZ = selected.getZ();
            setDirty();
            Ghostworks.LOGGER.info("Reserved untouched chunks for the ruined castle at {}, {}",
                centerX, centerZ);
        } catch (RuntimeException error) {
            Ghostworks.LOGGER.error("Unable to find untouched chunks for the ruined castle", error);
            placementSearch = null;
        }
        return false;
    }

    private void ensureBuildAreaLoading(ServerLevel level) {
        // A load that failed is started again. A load still running or one that succeeded is left
        // alone.
        if (buildAreaLoad == null || buildAreaLoad.isCompletedExceptionally()) {
            var center = new net.minecraft.core.BlockPos(centerX, 0, centerZ);
            buildAreaLoad = FreshLandmarkPlacement.loadBuildArea(level, center, BUILD_RADIUS);
            buildTicketHeld = true;
        }
    }

    /**
     * This does nothing unless this instance placed a ticket. The held flag is transient, so after
     * a restart no release is sent.
     */
    private void releaseBuildTicket(ServerLevel level) {
        if (!buildTicketHeld) return;
        FreshLandmarkPlacement.releaseBuildArea(
            level, new net.minecraft.core.BlockPos(centerX, 0, centerZ), BUILD_RADIUS);
        buildTicketHeld = false;
        buildAreaLoad = null;
    }

    private static void buildFoundationAndCourtyard(ServerLevel level, BlockPos center) {
        RandomSource random = level.getRandom();
        for (int dx = -31; dx <= 31; dx++) {
            for (int dz = -31; dz <= 31; dz++) {
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                // The inner 61x61 is always paved. The outermost ring at distance 31 is paved
                // about a third of the time, which makes a ragged edge.
                if (ring <= 30 || random.nextFloat() < 0.34F) {
                    int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        center.getX() + dx, center.getZ() + dz) - 1;
                    set(level, center.offset(dx, 0, dz), courtyardStone(random));
                    boolean perimeter = ring >= 27;
                    // floorMod keeps the 8-block pier grid aligned across negative offsets. Using
                    // % would put piers at -8 and 8 but shift the sign for other values.
                    boolean internalPier = Math.floorMod(dx, 8) == 0 && Math.floorMod(dz, 8) == 0;
                    if (perimeter || internalPier) buildFootingColumn(
                        level, center, dx, dz, groundY, perimeter);
                }
                // Sparse moss softens the exposed stone of the inner courtyard.
                if (ring < 25 && random.nextFloat() < 0.10F) {
                    set(level, center.offset(dx, 1, dz), Blocks.MOSS_CARPET.defaultBlockState());
                }
            }
        }
        // Buttresses every 6 blocks along the outside of each curtain wall.
        for (int position = -24; position <= 24; position += 6) {
            buildButtress(level, center, position, -30, 0, -1);
            buildButtress(level, center, position, 30, 0, 1);
            buildButtress(level, center, -30, position, -1, 0);
            buildButtress(level, center, 30, position, 1, 0);
        }
        // Gate apron: a partly broken strip of courtyard stone running out past the south wall.
        for (int z = 24; z <= 34; z++) {
            for (int x = -3; x <= 3; x++) {
                if (broken(x, 0, z, 7, 22)) continue;
                set(level, center.offset(x, 0, z), courtyardStone(random));
            }
        }
    }

    private static void replaceExteriorQuartzWalls(ServerLevel level, BlockPos center) {
        BlockState replacement = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        // Curtain walls.
        for (int x = -30; x <= 30; x++) {
            for (int y = 1; y <= 16; y++) {
                replaceQuartzBrick(level, center.offset(x, y, -30), replacement);
                replaceQuartzBrick(level, center.offset(x, y, 30), replacement);
            }
        }
        // The z range stops at 29, so the corner columns already handled by the x loop are not
        // visited twice.
        for (int z = -29; z <= 29; z++) {
            for (int y = 1; y <= 16; y++) {
                replaceQuartzBrick(level, center.offset(-30, y, z), replacement);
                replaceQuartzBrick(level, center.offset(30, y, z), replacement);
            }
        }
        // Corner towers.
        replaceTowerShellQuartz(level, center.offset(-26, 0, -26), 8, 24, replacement);
        replaceTowerShellQuartz(level, center.offset(26, 0, -26), 8, 20, replacement);
        replaceTowerShellQuartz(level, center.offset(-26, 0, 26), 8, 17, replacement);
        replaceTowerShellQuartz(level, center.offset(26, 0, 26), 8, 27, replacement);
        // Keep walls.
        for (int position = -15; position <= 15; position++) {
            for (int y = 2; y <= 29; y++) {
                replaceQuartzBrick(level, center.offset(position, y, -15), replacement);
                replaceQuartzBrick(level, center.offset(position, y, 15), replacement);
                replaceQuartzBrick(level, center.offset(-15, y, position), replacement);
                replaceQuartzBrick(level, center.offset(15, y, position), replacement);
            }
        }
        // Dungeon tiers: outer walls and the cross-shaped partitions, leaving their doorways open.
        BlockState dungeonReplacement = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        for (int relativeY : new int[]{-8, -16, -24}) {
            BlockPos tierCenter = center.offset(0, relativeY, 0);
            for (int x = -22; x <= 22; x++) {
                for (int z = -22; z <= 22; z++) {
                    boolean outside = Math.abs(x) == 22 || Math.abs(z) == 22;
                    // The partitions run along x=0 and z=0. Spans where the other coordinate's
                    // absolute value is 2 to 4 are skipped, which leaves the doorways open on
                    // either side of the centre.
                    boolean partition = (x == 0 || z == 0) && (Math.abs(x) < 2 || Math.abs(x) > 4)
                        && (Math.abs(z) < 2 || Math.abs(z) > 4);
                    if (outside || partition) {
                        for (int y = 0; y <= 7; y++) {
                            replaceQuartzBrick(level, tierCenter.offset(x, y, z), dungeonReplacement);
                        }
                    }
                }
            }
        }
        Ghostworks.LOGGER.info("Removed exterior quartz brick masonry from the ruined castle at {}, {}",
            center.getX(), center.getZ());
    }

}
