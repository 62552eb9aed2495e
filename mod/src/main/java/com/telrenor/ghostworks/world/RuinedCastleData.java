package com.telrenor.ghostworks.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.LeafboundPouncerEntity;
import com.telrenor.ghostworks.entity.MoldswornSentinelEntity;
import com.telrenor.ghostworks.entity.SentinelOverlordEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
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
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * Builds the castle as real blocks over several ticks, one stage at a time.
 *
 * Footprint: 61x61 outer curtain, centred on (2000, 2000) unless a fresh placement is found.
 * Foundation at the highest terrain Y in the build area, with footing walls extending down to
 * the ground below.
 */
public final class RuinedCastleData extends SavedData {
    /**
     * Default centre: where the placement search starts, the centre given to data that has
     * progress but no stored centre, and what getCenterX and getCenterZ report before a centre is
     * reserved.
     */
    public static final int CENTER_X = 2000, CENTER_Z = 2000;

    /**
     * Stages 0 to 6 each select one build step in tick. The stage++ after stage 6 reaches 7, and
     * from then on tick only maintains the castle. isComplete also requires baseY to be set.
     */
    private static final int COMPLETE_STAGE = 7;
    /**
     * Half-width in blocks of the square that must be loaded before anything is built, also passed
     * to the placement and ticket helpers. Around the default centre it spans x and z 1960..2040,
     * which is chunk indices 122..127 (1960>>4 and 2040>>4), so 6x6 = 36 chunks.
     */
    private static final int BUILD_RADIUS = 40;
    /**
     * These are the targets for the saved masonry, exterior, dungeon, landscape and
     * guard-population counters in the maintenance branch of tick. A saved value below its
     * constant is raised and the data marked dirty, and only the guard population also triggers
     * work (restoreCastleSentinels). Stage 6 writes all five, so a fresh build starts current.
     */
    private static final int CURRENT_MASONRY_VERSION = 1;
    private static final int CURRENT_EXTERIOR_VERSION = 18;
    private static final int CURRENT_DUNGEON_VERSION = 2;
    private static final int CURRENT_LANDSCAPE_VERSION = 1;
    private static final int CURRENT_SENTINEL_POPULATION_VERSION = 1;
    /**
     * 128 blocks squared (16384), compared against the squared 3D distance so no square root is
     * taken.
     */
    private static final double CASTLE_THEME_DISTANCE_SQR = 128.0 * 128.0;
    /**
     * Key in each player's persistent data. Once it is true, playCastleThemeForNearbyPlayers skips
     * that player on every later run.
     */
    private static final String CASTLE_THEME_HEARD_TAG = "GhostworksCastleThemeHeardV3";

    /**
     * Guard posts relative to the castle centre. Four are at y+2, one above the keep's ground
     * floor at y+1, and four are at y-7, one above the first dungeon tier's floor at y-8.
     * furnishCastle uses them for the first spawn and restoreCastleSentinels for restocking; the
     * target head-count is this array's length (8).
     */
    private static final BlockPos[] SENTINEL_SPAWN_OFFSETS = {
        new BlockPos(-9, 2, 9), new BlockPos(9, 2, 9),
        new BlockPos(-9, 2, -9), new BlockPos(9, 2, -9),
        new BlockPos(-12, -7, 12), new BlockPos(12, -7, 12),
        new BlockPos(-12, -7, -12), new BlockPos(12, -7, -12)
    };

    /**
     * Seven pouncer nests relative to the centre; each offset is the spawn cell itself. In
     * buildLeafboundPouncerNests index 0 and 1 get a moss-block support and the rest a leaf pad,
     * and tickLeafboundPouncerNests walks this array in a rotating order.
     */
    private static final BlockPos[] LEAFBOUND_NEST_OFFSETS = {
        new BlockPos(-11, 23, 11), new BlockPos(11, 23, -11),
        new BlockPos(-18, 13, -32), new BlockPos(18, 13, 32),
        new BlockPos(-32, 13, 15), new BlockPos(32, 13, -15),
        new BlockPos(-30, 29, -29)
    };

    /**
     * Loot table keys resolved as ghostworks:chests/<name> by loot(). Upper tables go in the keep
     * and the first tier, vault tables in tier two, deep tables in tier three.
     */
    private static final ResourceKey<LootTable> UPPER_LOOT =
        loot("ruined_castle_upper");
    private static final ResourceKey<LootTable> VAULT_LOOT =
        loot("ruined_castle_vault");
    private static final ResourceKey<LootTable> DEEP_LOOT =
        loot("ruined_castle_deep_vault");

    /**
     * Every field is optional with a default, so data lacking a field still decodes. A missing
     * stage is 0 and a missing base_y or centre is Integer.MIN_VALUE, meaning not chosen yet. A
     * missing version counter is 0, which the maintenance branch treats as out of date. The
     * decoded values go to the private constructor, which fills in a centre when progress exists.
     */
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

    /**
     * Registers the storage id ghostworks:ruined_castle. The no-argument constructor supplies data
     * for a level with no saved file, and CODEC reads and writes existing files.
     */
    public static final SavedDataType<RuinedCastleData> TYPE =
        new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "ruined_castle"),
            RuinedCastleData::new,
            CODEC
        );

    /**
     * Next stage to build: values 0..6 select a build step, and 7 means finished.
     */
    private int stage;
    /**
     * Foundation Y of the castle centre, or Integer.MIN_VALUE until the first build run measures
     * it.
     */
    private int baseY;
    /**
     * Set when stage 6 runs and by the maintenance branch, where it is read only to decide whether
     * the data needs marking dirty.
     */
    private boolean decorated;
    private int masonryVersion;
    private int exteriorVersion;
    /**
     * Set from each boss spawn result, set to true when a live boss is found or the defeat is
     * recorded, and set back to false by reconcileSentinelBosses on Peaceful when no boss is in
     * range.
     */
    private boolean bossPlaced;
    /**
     * Set once by markSentinelDefeated and never cleared in this class. It stops the fog, boss
     * spawning and any further defeat handling.
     */
    private boolean bossDefeated;
    private int dungeonVersion;
    private int landscapeVersion;
    private int sentinelPopulationVersion;
    /**
     * Reserved castle centre in block coordinates. It stays Integer.MIN_VALUE until
     * resolveFreshPlacement stores a search result.
     */
    private int centerX;
    private int centerZ;

    /**
     * Pending placement search. It is not part of CODEC, so a reloaded instance starts with null,
     * and if no centre was saved a new search begins.
     */
    private transient java.util.concurrent.CompletableFuture<net.minecraft.core.BlockPos> placementSearch;
    /**
     * Future returned by loadBuildArea. A new one is requested when it completed exceptionally,
     * and it is cleared when the ticket is released.
     */
    private transient java.util.concurrent.CompletableFuture<?> buildAreaLoad;
    /**
     * True from the first loading request until releaseBuildTicket. While set, tick keeps
     * requesting loading even if no chunk of the square is loaded. A reloaded instance starts with
     * false.
     */
    private transient boolean buildTicketHeld;

    /**
     * Used by the data storage when no file exists. The versions start at their current values
     * because stage 6 will build the current design. Stage 0 with an unset baseY makes the private
     * constructor leave the centre unset, which starts a placement search.
     */
    public RuinedCastleData() {
        this(0, Integer.MIN_VALUE, false, CURRENT_MASONRY_VERSION, CURRENT_EXTERIOR_VERSION,
            false, false, CURRENT_DUNGEON_VERSION, CURRENT_LANDSCAPE_VERSION,
            CURRENT_SENTINEL_POPULATION_VERSION, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Decoding constructor: takes the raw saved values, with Integer.MIN_VALUE marking an unset
     * foundation or centre.
     */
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
        // Data with progress (a stage above 0 or a measured foundation) but no stored centre is
        // given the fixed centre. Example: stage 3 with no center_x gives centerX 2000, while
        // stage 0 with base_y unset stays Integer.MIN_VALUE so that a fresh site is searched.
        boolean existingPlacement = stage > 0 || baseY != Integer.MIN_VALUE;
        this.centerX = savedCenterX != Integer.MIN_VALUE ? savedCenterX
            : existingPlacement ? CENTER_X : Integer.MIN_VALUE;
        this.centerZ = savedCenterZ != Integer.MIN_VALUE ? savedCenterZ
            : existingPlacement ? CENTER_Z : Integer.MIN_VALUE;
    }

    /**
     * Loads the instance held in this level's data storage, or creates it through TYPE. tick only
     * acts when the level is the overworld.
     */
    public static RuinedCastleData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isBossDefeated() { return bossDefeated; }

    /**
     * True only once stage has reached 7 and a foundation Y exists, so decoded data with stage 7
     * but no base_y still reports incomplete.
     */
    public boolean isComplete() {
        return stage >= COMPLETE_STAGE && baseY != Integer.MIN_VALUE;
    }

    /**
     * Falls back to 64 before the foundation is measured, so callers always get a usable height;
     * isComplete tells the unset case apart.
     */
    public int getBaseY() {
        return baseY == Integer.MIN_VALUE ? 64 : baseY;
    }

    /**
     * Reports the fixed default until a centre is reserved; the field itself stays
     * Integer.MIN_VALUE until then.
     */
    public int getCenterX() {
        return centerX == Integer.MIN_VALUE ? CENTER_X : centerX;
    }

    public int getCenterZ() {
        return centerZ == Integer.MIN_VALUE ? CENTER_Z : centerZ;
    }

    /** Runs every 10 game ticks: builds one stage per run, then maintains the finished castle. */
    public void tick(ServerLevel level) {
        // Example: game time 1230 passes and 1235 returns. Other dimensions never advance the
        // build, so only the overworld instance matters.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 10L != 0L) return;

        // Returns false while the search is pending and also on the run that stores its result, so
        // building starts on a later run at the earliest.
        if (!resolveFreshPlacement(level)) return;
        // Nothing is built or maintained until every chunk in the build square is loaded.
        if (!isBuildAreaLoaded(level, centerX, centerZ)) {
            var placementCenter = new net.minecraft.core.BlockPos(centerX, 0, centerZ);
            // Loading is requested only for an unfinished castle, and only when a ticket is
            // already held or some chunk of the square is already loaded. A finished castle never
            // requests loading and waits for its chunks to load by other means.
            if (stage < COMPLETE_STAGE
                    && (buildTicketHeld || FreshLandmarkPlacement.hasAnyLoadedChunk(
                            level, placementCenter, BUILD_RADIUS))) {
                ensureBuildAreaLoading(level);
            }
            return;
        }

        // Maintenance branch, reached only with the whole square loaded.
        if (stage >= COMPLETE_STAGE) {
            // Runs first so the forced load ends on the first run after stage reaches 7. It does
            // nothing when no ticket is held.
            releaseBuildTicket(level);
            playCastleThemeForNearbyPlayers(level, centerX, centerZ);
            // Collects any change to saved state in this run so that setDirty is called once at
            // the end.
            boolean repairedExistingBuild = false;
            var center = new BlockPos(centerX, baseY, centerZ);
            if (baseY != Integer.MIN_VALUE) {
                // Returns true when the boss flags changed or duplicate bosses were discarded.
                repairedExistingBuild |= reconcileSentinelBosses(level, center);
                // The darkness lasts 60 ticks and is renewed every 10, so players inside the box
                // stay dark until the boss dies.
                if (!bossDefeated) applyCastleFogToPlayers(level, center);
                // Does its own 160-tick gating internally.
                tickLeafboundPouncerNests(level, center);
            }
            // Raising a counter only records the new value; this branch places no blocks for
            // masonry, exterior, dungeon or landscape.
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
            // Restocks guards once per population version, and only with a known foundation,
            // because the posts are relative to baseY.
            if (sentinelPopulationVersion < CURRENT_SENTINEL_POPULATION_VERSION
                    && baseY != Integer.MIN_VALUE) {
                restoreCastleSentinels(level, center);
                sentinelPopulationVersion = CURRENT_SENTINEL_POPULATION_VERSION;
                repairedExistingBuild = true;
            }
            // Data without the flag gets it set here; the flag triggers no block work in this
            // branch.
            if (!decorated) {
                decorated = true;
                repairedExistingBuild = true;
            }
            // A finished castle whose boss was never placed or defeated gets one now.
            if (!bossPlaced && !bossDefeated && baseY != Integer.MIN_VALUE
                    && level.getDifficulty() != Difficulty.PEACEFUL) {
                // A failed spawn leaves bossPlaced false, so the next run 10 ticks later tries
                // again. On Peaceful the spawn waits until the difficulty changes.
                bossPlaced = spawnSentinelBoss(level, center);
                repairedExistingBuild |= bossPlaced;
            }
            if (repairedExistingBuild) setDirty();
            return;
        }

        // The foundation height is measured once, on the first build run, and stage++ below then
        // persists it.
        if (baseY == Integer.MIN_VALUE) {
            baseY = findFoundationY(level, centerX, centerZ);
        }
        var center = new BlockPos(centerX, baseY, centerZ);

        // Each qualifying run builds one whole stage synchronously, so progress is saved only
        // between stages.
        switch (stage) {
            case 0 -> buildFoundationAndCourtyard(level, center);
            case 1 -> buildCurtainWallAndTowers(level, center);
            case 2 -> buildKeep(level, center);
            // Tiers sit 8 blocks apart relative to the foundation: tier 0 spans y-8..y-1, tier 1
            // spans y-16..y-9 and tier 2 spans y-24..y-17.
            case 3 -> buildDungeonTier(level, center, -8, 0);
            case 4 -> buildDungeonTier(level, center, -16, 1);
            case 5 -> buildDungeonTier(level, center, -24, 2);
            case 6 -> {
                furnishCastle(level, center);
            }
            // Only a stage outside 0..6 reaches this branch, such as a negative value from saved
            // data, because 7 and above returned earlier. The castle is then marked finished
            // without building.
            default -> {
                stage = COMPLETE_STAGE;
                setDirty();
                return;
            }
        }

        // After furnishing, every counter is written as current so the maintenance branch does not
        // treat the new build as outdated. The boss is spawned unless the world is Peaceful; on
        // Peaceful bossPlaced stays false and the maintenance branch spawns the boss later.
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
        // Advances even when a spawn inside the stage failed; the next run builds the following
        // stage.
        stage++;
        setDirty();
        Ghostworks.LOGGER.info("Built ruined castle stage {}/{} at {}, {}",
            stage, COMPLETE_STAGE, centerX, centerZ);
    }

    /**
     * Sends the castle theme to each player within range, at most once per player.
     */
    private static void playCastleThemeForNearbyPlayers(ServerLevel level, int centerX, int centerZ) {
        // The vertical reference is the top of the centre column (the first free Y above the
        // surface, ignoring leaves), not baseY.
        double centerY = level.getHeight(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ);
        for (ServerPlayer player : level.players()) {
            // Tagged players are skipped. getBoolean returns an Optional, so an absent tag counts
            // as not heard.
            if (player.getPersistentData().getBoolean(CASTLE_THEME_HEARD_TAG).orElse(false)) continue;
            double dx = player.getX() - centerX;
            double dy = player.getY() - centerY;
            double dz = player.getZ() - centerZ;
            // Example: with a surface at 90 and a player at (cx+50, 100, cz), the sum is 2500 +
            // 100 + 0 = 2600, which is at most 16384, so the theme plays.
            if (dx * dx + dy * dy + dz * dz > CASTLE_THEME_DISTANCE_SQR) continue;
            // The tag is written before sending, so the next run 10 ticks later does not send the
            // theme again.
            player.getPersistentData().putBoolean(CASTLE_THEME_HEARD_TAG, true);
            // Stop the normal music first so it does not overlap the castle theme.
            player.connection.send(new ClientboundStopSoundPacket(null, SoundSource.MUSIC));
            // Plays the sound attached to the player entity on the music channel at volume 1 and
            // pitch 1, with a seed from the level random.
            player.connection.send(new ClientboundSoundEntityPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(Ghostworks.CASTLE_THEME.get()),
                SoundSource.MUSIC, player, 1.0f, 1.0f, level.getRandom().nextLong()));
        }
    }

    /**
     * The box is ±39 blocks horizontally and from 20 below to 42 above the foundation, which
     * covers the curtain walls at ±30 and the keep top at y 29.
     */
    private static void applyCastleFogToPlayers(ServerLevel level, BlockPos center) {
        for (ServerPlayer player : level.players()) {
            double dx = Math.abs(player.getX() - center.getX());
            double dz = Math.abs(player.getZ() - center.getZ());
            double dy = player.getY() - center.getY();
            // Each axis is tested separately rather than by radius, so the corners of the square
            // count as inside.
            if (dx > 39 || dz > 39 || dy < -20 || dy > 42) continue;
            // Darkness for 60 ticks at amplifier 0, ambient, with no particles and no icon; tick
            // renews it every 10 ticks.
            player.addEffect(new MobEffectInstance(
                MobEffects.DARKNESS, 60, 0, true, false, false));
        }
    }

    /**
     * Called with the position where a boss died. A death more than 96 blocks from the castle
     * (squared distance above 9216) or after an earlier defeat is ignored.
     */
    public void markSentinelDefeated(ServerLevel level, BlockPos deathPos) {
        if (bossDefeated || baseY == Integer.MIN_VALUE) return;
        var center = new BlockPos(centerX, baseY, centerZ);
        if (center.distSqr(deathPos) > 96.0 * 96.0) return;
        bossDefeated = true;
        // Setting bossPlaced as well keeps the maintenance branch from spawning a replacement
        // boss.
        bossPlaced = true;
        // Removes the darkness at once instead of letting the 60-tick effect run out.
        clearCastleFogFromPlayers(level, center);
        setDirty();
        Ghostworks.LOGGER.info("Sentinel Overlord defeated; lifted the ruined castle fog");
    }

    private static void clearCastleFogFromPlayers(ServerLevel level, BlockPos center) {
        for (ServerPlayer player : level.players()) {
            // Uses the wider clearing box (±64, -32..+56), which contains the whole fog box, so
            // anyone who could have been darkened is cleared.
            if (isWithinFogClearBounds(center, player.getX(), player.getY(), player.getZ())) {
                player.removeEffect(MobEffects.DARKNESS);
            }
        }
    }

    /** Covers the curtain footprint, keep/crypt volume, and every sentinel spawn offset. */
    public static boolean isWithinFogClearBounds(BlockPos center, double x, double y, double z) {
        // Example: with the centre at (2000, 100, 2000) and a player at (2060, 150, 1990), dx is
        // 60, dz is 10 and dy is 50, all within the limits, so the result is true.
        double dx = Math.abs(x - center.getX());
        double dz = Math.abs(z - center.getZ());
        double dy = y - center.getY();
        return dx <= 64 && dz <= 64 && dy >= -32 && dy <= 56;
    }

    private static boolean isBuildAreaLoaded(ServerLevel level, int centerX, int centerZ) {
        // The chunk index is block >> 4, floor division by 16, which also holds for negative
        // coordinates. Example: centre 2000 gives chunks 122..127 on each axis.
        int minChunkX = (centerX - BUILD_RADIUS) >> 4;
        int maxChunkX = (centerX + BUILD_RADIUS) >> 4;
        int minChunkZ = (centerZ - BUILD_RADIUS) >> 4;
        int maxChunkZ = (centerZ + BUILD_RADIUS) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Stops at the first chunk that hasChunk reports as absent.
                if (!level.hasChunk(chunkX, chunkZ)) return false;
            }
        }
        return true;
    }

    private static int findFoundationY(ServerLevel level, int cx, int cz) {
        // The search floor is 32 above the world's minimum height, so the foundation is never
        // placed lower than that.
        int highestGround = level.getMinY() + 32;
        for (int dx = -32; dx <= 32; dx++) {
            for (int dz = -32; dz <= 32; dz++) {
                // The heightmap gives the first free Y, so subtracting 1 gives the top block of
                // each of the 65x65 columns. Their maximum becomes the foundation, so no terrain
                // rises above the courtyard, and stage 0 fills down from there.
                int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    cx + dx, cz + dz) - 1;
                highestGround = Math.max(highestGround, groundY);
            }
        }
        return highestGround;
    }

    /** Build-site reservation: only chunks nobody has touched yet. */
    private boolean resolveFreshPlacement(ServerLevel level) {
        // A stored centre means placement is settled, and only this case returns true.
        if (centerX != Integer.MIN_VALUE && centerZ != Integer.MIN_VALUE) return true;
        if (placementSearch == null) {
            // Starts an asynchronous search from the default centre; this run returns without
            // building.
            placementSearch = FreshLandmarkPlacement.findFreshCenter(
                level, CENTER_X, CENTER_Z, BUILD_RADIUS);
            return false;
        }
        // Polls on each run until the future completes; join on a completed future does not block.
        if (!placementSearch.isDone()) return false;
        try {
            // join rethrows a failed or cancelled search as a RuntimeException, which is handled
            // below.
            var selected = placementSearch.join();
            centerX = selected.getX();
            centerZ = selected.getZ();
            // The centre is marked for saving at once, so a reload does not search again.
            setDirty();
            Ghostworks.LOGGER.info("Reserved untouched chunks for the ruined castle at {}, {}",
                centerX, centerZ);
        } catch (RuntimeException error) {
            Ghostworks.LOGGER.error("Unable to find untouched chunks for the ruined castle", error);
            // Clearing the future makes the next run start a fresh search.
            placementSearch = null;
        }
        return false;
    }

    private void ensureBuildAreaLoading(ServerLevel level) {
        // Requests loading once, and again only if the earlier request completed exceptionally. A
        // future that is still pending or finished normally is left alone.
        if (buildAreaLoad == null || buildAreaLoad.isCompletedExceptionally()) {
            var center = new net.minecraft.core.BlockPos(centerX, 0, centerZ);
            buildAreaLoad = FreshLandmarkPlacement.loadBuildArea(level, center, BUILD_RADIUS);
            // Marked as held at once, so later runs keep requesting even when no chunk of the
            // square is loaded.
            buildTicketHeld = true;
        }
    }

    private void releaseBuildTicket(ServerLevel level) {
        // releaseBuildArea is called only for a ticket this instance requested.
        if (!buildTicketHeld) return;
        FreshLandmarkPlacement.releaseBuildArea(
            level, new net.minecraft.core.BlockPos(centerX, 0, centerZ), BUILD_RADIUS);
        buildTicketHeld = false;
        // Clearing the future lets a later ensureBuildAreaLoading start afresh.
        buildAreaLoad = null;
    }

    /**
     * Stage 0: lays a courtyard floor at foundation level over a 63x63 square and ties it to the
     * terrain with footing columns, buttresses and a gate apron. Stone choice and the ragged edge
     * come from the level random, so two builds differ.
     */
    private static void buildFoundationAndCourtyard(ServerLevel level, BlockPos center) {
        RandomSource random = level.getRandom();
        for (int dx = -31; dx <= 31; dx++) {
            for (int dz = -31; dz <= 31; dz++) {
                // Chebyshev ring: 0 at the centre and 31 on the outermost row, so each ring is a
                // square.
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                // Rings 0..30 are always paved; each cell of ring 31 is paved with 34% chance,
                // giving a ragged outer edge.
                if (ring <= 30 || random.nextFloat() < 0.34F) {
                    // The ground is read before the courtyard block is placed, so the column's own
                    // new block does not raise the measured height.
                    int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        center.getX() + dx, center.getZ() + dz) - 1;
                    set(level, center.offset(dx, 0, dz), courtyardStone(random));
                    // Rings 27..31 get a retaining footing under every paved cell. Inside that
                    // band, only cells on an 8-block grid get a pier, and floorMod makes -8 and 8
                    // both qualify: (-24, 16) gets one, (-20, 16) does not.
                    boolean perimeter = ring >= 27;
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
            // Nine positions per side (-24..24, step 6), each starting on the wall line at ±30 and
            // stepping three cells outward.
            buildButtress(level, center, position, -30, 0, -1);
            buildButtress(level, center, position, 30, 0, 1);
            buildButtress(level, center, -30, position, -1, 0);
            buildButtress(level, center, 30, position, 1, 0);
        }
        // Gate apron: a partly broken strip of courtyard stone running out past the south wall.
        for (int z = 24; z <= 34; z++) {
            for (int x = -3; x <= 3; x++) {
                // Skips about 22% of apron cells, chosen by coordinate hash with salt 7, so the
                // gap pattern is the same on every build.
                if (broken(x, 0, z, 7, 22)) continue;
                set(level, center.offset(x, 0, z), courtyardStone(random));
            }
        }
    }

    /**
     * Swaps quartz bricks in the curtain walls, towers, keep and dungeon shells for stone; cells
     * holding any other block are left as they are.
     */
    private static void replaceExteriorQuartzWalls(ServerLevel level, BlockPos center) {
        BlockState replacement = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        // Curtain walls.
        for (int x = -30; x <= 30; x++) {
            for (int y = 1; y <= 16; y++) {
                replaceQuartzBrick(level, center.offset(x, y, -30), replacement);
                replaceQuartzBrick(level, center.offset(x, y, 30), replacement);
            }
        }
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
        // Uses the same tiers and the same wall and partition test as buildDungeonTier, but y 0..7
        // also covers floor and ceiling. Doorway cells (2 to 4 from the centre along a partition)
        // fail the test and are not touched.
        for (int relativeY : new int[]{-8, -16, -24}) {
            BlockPos tierCenter = center.offset(0, relativeY, 0);
            for (int x = -22; x <= 22; x++) {
                for (int z = -22; z <= 22; z++) {
                    boolean outside = Math.abs(x) == 22 || Math.abs(z) == 22;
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

    /**
     * Walks the same ring as buildDesignedCornerTower's shell over y 1..height: squared distance
     * from (radius-2)² to radius², e.g. 36..64 for radius 8.
     */
    private static void replaceTowerShellQuartz(ServerLevel level, BlockPos towerCenter, int radius, int height,
                                                BlockState replacement) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int distance = x * x + z * z;
                boolean shell = distance >= (radius - 2) * (radius - 2) && distance <= radius * radius;
                if (!shell) {
                    continue;
                }
                for (int y = 1; y <= height; y++) {
                    replaceQuartzBrick(level, towerCenter.offset(x, y, z), replacement);
                }
            }
        }
    }

    private static void replaceQuartzBrick(ServerLevel level, BlockPos pos, BlockState replacement) {
        // Replaces only cells that are exactly quartz bricks, so a second run finds nothing to
        // change.
        if (level.getBlockState(pos).is(Blocks.QUARTZ_BRICKS)) {
            set(level, pos, replacement);
        }
    }

    /**
     * Fills one column from just below the foundation down to the terrain top. Deepslate bricks
     * are used more than 18 blocks down, and retaining walls get a scatter of cracked bricks.
     */
    private static void buildFootingColumn(ServerLevel level, BlockPos center, int x, int z, int terrainY,
                                           boolean retainingWall) {
        // The world's minimum layer is never written. If the terrain top lies above foundation
        // Y-1, the loop does nothing.
        int lowestY = Math.max(terrainY, level.getMinY() + 1);
        BlockState stone = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState deep = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState cracked = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        for (int y = center.getY() - 1; y >= lowestY; y--) {
            int depth = center.getY() - y;
            // Example for a retaining column at x=30, z=0: a block is cracked where (150 + y) mod
            // 9 is 0, i.e. y ≡ 3 (mod 9), as at y 66, 75 or 84, unless it is deeper than 18 below
            // the foundation.
            BlockState state = depth > 18 ? deep : retainingWall && Math.floorMod(x * 5 + z * 3 + y, 9) == 0 ? cracked : stone;
            set(level, new BlockPos(center.getX() + x, y, center.getZ() + z), state);
        }
    }

    /**
     * Builds a three-cell stepped buttress outward from (x, z), with each cell a column reaching
     * down to its own terrain.
     */
    private static void buildButtress(ServerLevel level, BlockPos center, int x, int z, int outwardX, int outwardZ) {
        for (int step = 1; step <= 3; step++) {
            int buttressX = x + outwardX * step;
            int buttressZ = z + outwardZ * step;
            int terrainY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    center.getX() + buttressX, center.getZ() + buttressZ) - 1;
            // The top drops one per step (foundation Y, then Y-1, then Y-2), giving the slope.
            int topY = center.getY() - step + 1;
            for (int y = topY; y >= Math.max(terrainY, level.getMinY() + 1); y--) {
                // More than 18 below the foundation the support switches to deepslate bricks,
                // matching the footing columns.
                BlockState support = y < center.getY() - 18
                        ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                        : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
                set(level, new BlockPos(center.getX() + buttressX, y, center.getZ() + buttressZ), support);
            }
        }
    }

    /**
     * Stage 1 delegates to the shared exterior builder.
     */
    private static void buildCurtainWallAndTowers(ServerLevel level, BlockPos center) {
        rebuildCastleExterior(level, center);
    }
    /**
     * The order matters. Shell blocks and vines are cleared first, then the keep shell and curtain
     * walls are placed, and the exterior dressing comes last, because its leaf, vine and plant
     * placers fill only air and many need a solid neighbour.
     */
    private static void rebuildCastleExterior(ServerLevel level, BlockPos center) {
        clearLegacyOuterShell(level, center);
        clearCastleVines(level, center);
        rebuildDesignedKeepShell(level, center);
        buildStructuredCurtainWall(level, center);
        buildBeautifulExterior(level, center);
    }

    private static void clearCastleVines(ServerLevel level, BlockPos center) {
        // Removes only vine blocks in a 77x30x77 box above the foundation and leaves everything
        // else.
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = -38; x <= 38; x++) {
            for (int y = 1; y <= 30; y++) {
                for (int z = -38; z <= 38; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    if (level.getBlockState(pos).is(Blocks.VINE)) {
                        set(level, pos, air);
                    }
                }
            }
        }
    }

    /**
     * Sets to air, from y 1 to 30, every column in the outer band (|x| or |z| at least 28, out to
     * 36), the gate zone (|x| up to 18, z from 26) and circles of radius 10 around the four tower
     * centres. It then clears y 30..44 over the keep.
     */
    private static void clearLegacyOuterShell(ServerLevel level, BlockPos center) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = -36; x <= 36; x++) {
            for (int z = -36; z <= 36; z++) {
                boolean perimeter = Math.abs(x) >= 28 || Math.abs(z) >= 28;
                boolean gatehouse = Math.abs(x) <= 18 && z >= 26;
                boolean cornerTower = false;
                for (int cornerX : new int[] {-26, 26}) {
                    for (int cornerZ : new int[] {-26, 26}) {
                        int dx = x - cornerX;
                        int dz = z - cornerZ;
                        // A squared distance of 100 or less means within radius 10 of one of the
                        // tower centres at (±26, ±26).
                        cornerTower |= dx * dx + dz * dz <= 100;
                    }
                }
                if (!perimeter && !gatehouse && !cornerTower) {
                    continue;
                }
                for (int y = 1; y <= 30; y++) {
                    set(level, center.offset(x, y, z), air);
                }
            }
        }
        // Clears the 33x33 space above the keep, whose walls end at y 29.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                for (int y = 30; y <= 44; y++) {
                    set(level, center.offset(x, y, z), air);
                }
            }
        }
    }

    /**
     * The four wall runs come first, then the corner towers, so tower blocks overwrite the wall
     * cells they share. The tower arguments are radius, height, the sign of the collapsed quadrant
     * in x and z, and the Y where that quadrant starts missing.
     */
    private static void buildStructuredCurtainWall(ServerLevel level, BlockPos center) {
        buildWallRun(level, center, Direction.NORTH);
        buildWallRun(level, center, Direction.SOUTH);
        buildWallRun(level, center, Direction.WEST);
        buildWallRun(level, center, Direction.EAST);
        buildDesignedCornerTower(level, center.offset(-26, 0, -26), 8, 20, -1, -1, 14);
        buildDesignedCornerTower(level, center.offset(26, 0, -26), 8, 18, 1, -1, 15);
        buildDesignedCornerTower(level, center.offset(-26, 0, 26), 8, 17, -1, 1, 12);
        buildDesignedCornerTower(level, center.offset(26, 0, 26), 8, 22, 1, 1, 17);
    }

    private static void buildWallRun(ServerLevel level, BlockPos center, Direction side) {
        // North and south walls run along x; east and west walls run along z.
        boolean alongX = side.getAxis() == Direction.Axis.Z;
        // The outer face sits at ±30, and the wall is three blocks thick, stepping inward from
        // there.
        int fixed = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 30 : -30;
        for (int axis = -29; axis <= 29; axis++) {
            // 10 everywhere except two breaches, north and west, where designedWallHeight dips.
            int columnHeight = designedWallHeight(side, axis);
            // A 9-wide gate (axis -4..4) in the south wall, open from y 1 to y 10.
            boolean gateOpening = side == Direction.SOUTH && Math.abs(axis) <= 4;
            for (int depth = 0; depth <= 2; depth++) {
                int inward = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? -depth : depth;
                int x = alongX ? axis : fixed + inward;
                int z = alongX ? fixed + inward : axis;
                for (int y = 1; y <= columnHeight; y++) {
                    // Arrow slits where axis ≡ 0 (mod 10), i.e. at -20, -10, 0, 10 and 20, open at
                    // y 5..7 through all three layers.
                    boolean slit = Math.floorMod(axis + 20, 10) == 0 && y >= 5 && y <= 7;
                    if ((gateOpening && y <= 10) || slit) {
                        set(level, center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // y=1 is an andesite base course. The outer face gets a chiseled column at the
                    // slit positions, and every other cell uses the coordinate-based mix.
                    BlockState state = y == 1
                            ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                            : Math.floorMod(axis + 30, 10) == 0 && depth == 0
                            ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : designedExteriorStone(x, y, z);
                    set(level, center.offset(x, y, z), state);
                }
            }
            // Parapets are built only where the wall reaches full height and not over the gate.
            // That means a full walkway layer at y 11, walls on the outer and inner edges at y 12,
            // and an extra wall at y 13 where floorMod(axis, 4) is 0 or 1, giving two-up, two-down
            // crenels.
            if (columnHeight >= 10 && !gateOpening) {
                for (int depth = 0; depth <= 2; depth++) {
                    int inward = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? -depth : depth;
                    int x = alongX ? axis : fixed + inward;
                    int z = alongX ? fixed + inward : axis;
                    set(level, center.offset(x, 11, z), Blocks.STONE_BRICKS.defaultBlockState());
                    if (depth == 0 || depth == 2) {
                        set(level, center.offset(x, 12, z), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
                        if (Math.floorMod(axis, 4) <= 1) {
                            set(level, center.offset(x, 13, z), Blocks.STONE_BRICK_WALL.defaultBlockState());
                        }
                    }
                }
            }
        }
        // Pilasters outside the wall at the slit positions, skipping the gate centre on the south
        // side.
        for (int axis : new int[] {-20, -10, 0, 10, 20}) {
            if (side == Direction.SOUTH && Math.abs(axis) <= 4) {
                continue;
            }
            for (int step = 1; step <= 3; step++) {
                // Heights 8, 6 and 4 for steps 1..3 outward, each topped with a chiseled block.
                int height = 10 - step * 2;
                for (int y = 1; y <= height; y++) {
                    int outward = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? step : -step;
                    int x = alongX ? axis : fixed + outward;
                    int z = alongX ? fixed + outward : axis;
                    BlockState state = y == height
                            ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
                    set(level, center.offset(x, y, z), state);
                }
            }
        }
    }

    /**
     * Returns a V-shaped dip for two breaches. North: axis 13..21, lowest at 17, height 2 +
     * 2·|axis-17|, so 17 → 2, 15 → 6 and 13 → 10. West: axis -8..0 around -4 in the same way.
     * Everywhere else the height is 10.
     */
    private static int designedWallHeight(Direction side, int axis) {
        if (side == Direction.NORTH && axis >= 13 && axis <= 21) {
            return Math.min(10, 2 + Math.abs(axis - 17) * 2);
        }
        if (side == Direction.WEST && axis >= -8 && axis <= 0) {
            return Math.min(10, 2 + Math.abs(axis + 4) * 2);
        }
        return 10;
    }

    /**
     * Deterministic weathering from world coordinates: pattern 0–1 (2 in 29) is cracked, 2–5 (4 in
     * 29) is mossy, and the rest is plain stone brick. Example: (0, 3, 0) gives 33 mod 29 = 4, so
     * mossy. The same input always gives the same block, so a rebuild reproduces the face.
     */
    private static BlockState designedExteriorStone(int x, int y, int z) {
        int pattern = Math.floorMod(x * 7 + y * 11 + z * 13, 29);
        return pattern == 0 || pattern == 1
                ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : pattern <= 5
                ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    /**
     * Builds a hollow round tower: a two-block-thick shell, floors at y 1, 8 and 15, a collapsed
     * quadrant and arrow slits, then a crenellated rim one block above the top.
     */
    private static void buildDesignedCornerTower(ServerLevel level, BlockPos towerCenter, int radius, int height,
                                                 int collapseX, int collapseZ, int collapseStartY) {
        int outerRadiusSqr = radius * radius;
        int innerRadiusSqr = (radius - 2) * (radius - 2);
        for (int y = 1; y <= height; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    int distance = x * x + z * z;
                    // For radius 8, squared distance 36..64 is shell: (7, 3) gives 58 and is
                    // shell, while (4, 4) gives 32 and is in the floor area inside.
                    boolean shell = distance >= innerRadiusSqr && distance <= outerRadiusSqr;
                    boolean floor = (y == 1 || y == 8 || y == 15) && distance < innerRadiusSqr;
                    // The collapse removes the quadrant on the (collapseX, collapseZ) side where
                    // both offsets are at least 3 in that direction, from collapseStartY up. A
                    // start above the height, such as the gatehouse towers' 40, leaves the body
                    // whole.
                    boolean plannedCollapse = y >= collapseStartY && x * collapseX >= 3 && z * collapseZ >= 3;
                    // Two-high slits at y 6–7 at the four compass points of the shell's outer two
                    // rings.
                    boolean arrowSlit = shell && (y == 6 || y == 7)
                            && ((x == 0 && Math.abs(z) >= radius - 1) || (z == 0 && Math.abs(x) >= radius - 1));
                    if ((!shell && !floor) || plannedCollapse || arrowSlit) {
                        continue;
                    }
                    // Shell cells at y 8 and 15 form chiseled bands; other shell and floor cells
                    // use the world-coordinate mix.
                    BlockState state = shell && (y == 8 || y == 15)
                            ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : designedExteriorStone(towerCenter.getX() + x, towerCenter.getY() + y, towerCenter.getZ() + z);
                    set(level, towerCenter.offset(x, y, z), state);
                }
            }
        }
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int distance = x * x + z * z;
                // The rim is the outermost ring only, from (radius-1)² to radius².
                boolean rim = distance >= (radius - 1) * (radius - 1) && distance <= radius * radius;
                // Unlike the body, the rim skips the collapse quadrant at every height. Cells with
                // (x+z) mod 3 = 1 are left open as crenels.
                boolean plannedCollapse = x * collapseX >= 3 && z * collapseZ >= 3;
                if (!rim || plannedCollapse || Math.floorMod(x + z, 3) == 1) {
                    continue;
                }
                set(level, towerCenter.offset(x, height + 1, z), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
            }
        }
    }

    /**
     * Exterior dressing for stage 1: approach ramp and bridge access, fountain, gardens, benches
     * and lamps, then the gatehouse and all the overgrowth. repairCastlePlantSupports runs last,
     * so every plant placed before it ends up on moss.
     */
    private static void buildBeautifulExterior(ServerLevel level, BlockPos center) {
        for (int z = 31; z <= 40; z++) {
            // Ramp south of the gate: drop = (z-31)/3, so z 31–33 sit at foundation level, 34–36
            // one lower, 37–39 two lower and z 40 three lower, which is the bridge end used below.
            int drop = (z - 31) / 3;
            for (int x = -4; x <= 4; x++) {
                BlockPos step = center.offset(x, -drop, z);
                BlockState state = Math.abs(x) == 4
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : Blocks.POLISHED_ANDESITE.defaultBlockState();
                set(level, step, state);
                int terrainY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        step.getX(), step.getZ()) - 1;
                // The support under each ramp cell reaches the terrain top, but never more than 18
                // blocks below the step.
                for (int y = step.getY() - 1; y >= Math.max(terrainY, step.getY() - 18); y--) {
                    set(level, new BlockPos(step.getX(), y, step.getZ()), Blocks.STONE_BRICKS.defaultBlockState());
                }
            }
        }

        buildTerrainAwareBridgeAccess(level, center);

        // Fountain basin centred at (0, 1, 20): a mossy slab ring where the squared distance is
        // 9..18, and water inside where it is under 9.
        BlockPos fountain = center.offset(0, 1, 20);
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                int distance = x * x + z * z;
                if (distance >= 9 && distance <= 18) {
                    set(level, fountain.offset(x, 0, z), Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState());
                } else if (distance < 9) {
                    set(level, fountain.offset(x, 0, z), Blocks.WATER.defaultBlockState());
                }
            }
        }
        // Centre column: walls at y 0..3, the lowest replacing the central water cell, with a
        // chiseled cap at y 4. Four water blocks follow beside the column, one level up.
        for (int y = 0; y <= 4; y++) {
            set(level, fountain.offset(0, y, 0), y == 4
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICK_WALL.defaultBlockState());
        }
        set(level, fountain.offset(1, 1, 0), Blocks.WATER.defaultBlockState());
        set(level, fountain.offset(-1, 1, 0), Blocks.WATER.defaultBlockState());
        set(level, fountain.offset(0, 1, 1), Blocks.WATER.defaultBlockState());
        set(level, fountain.offset(0, 1, -1), Blocks.WATER.defaultBlockState());

        // Hedge rows at x ±21 from z -15 to 15 with a 5-cell gap around z 0. Every fifth z is
        // flowering; Java's % gives 0 for -5 and -10 as well.
        for (int side : new int[] {-1, 1}) {
            int gardenX = side * 21;
            for (int z = -15; z <= 15; z++) {
                if (Math.abs(z) <= 2) {
                    continue;
                }
                set(level, center.offset(gardenX, 1, z), z % 5 == 0
                        ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true)
                        : Blocks.AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
                // At z ±6 and ±12, a moss block and a plant sit one cell inward of the hedge; ±12
                // get allium and ±6 get fern.
                if (z % 6 == 0) {
                    set(level, center.offset(gardenX - side, 1, z), Blocks.MOSS_BLOCK.defaultBlockState());
                    set(level, center.offset(gardenX - side, 2, z), z % 12 == 0
                            ? Blocks.ALLIUM.defaultBlockState()
                            : Blocks.FERN.defaultBlockState());
                }
            }
        }

        // Stair seats at x ±10 beside the fountain, on z 19 and 21.
        for (int x : new int[] {-10, 10}) {
            set(level, center.offset(x, 1, 19), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, x < 0 ? Direction.WEST : Direction.EAST));
            set(level, center.offset(x, 1, 21), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, x < 0 ? Direction.WEST : Direction.EAST));
        }
        // Lamp posts inside the gate: four wall blocks topped by a soul lantern.
        for (int x : new int[] {-12, 12}) {
            for (int y = 1; y <= 4; y++) {
                set(level, center.offset(x, y, 25), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
            }
            set(level, center.offset(x, 5, 25), Blocks.SOUL_LANTERN.defaultBlockState());
        }

        // The gatehouse comes before the leaf placers, which need solid neighbours; nests,
        // courtyards and details follow, and the hall chair facings are set here too.
        buildGrandGatehouse(level, center);
        buildUpperOvergrowth(level, center);
        buildDenseKeepOvergrowth(level, center);
        buildExteriorWallOvergrowth(level, center);
        buildLeafboundPouncerNests(level, center);
        buildGrassyCourtyards(level, center);
        buildDecorativeCastleDetails(level, center);
        fixGreatHallChairFacings(level, center);
        repairCastlePlantSupports(level, center);
    }

    /**
     * Adds four froglight arches, six pergola bays and two flower rows on each side garden.
     */
    private static void buildDecorativeCastleDetails(ServerLevel level, BlockPos center) {
        // Stone arches with hanging froglights across the front, rear and side yards.
        buildGardenArch(level, center.offset(0, 0, 13), Direction.Axis.X, 0);
        buildGardenArch(level, center.offset(0, 0, -22), Direction.Axis.X, 1);
        buildGardenArch(level, center.offset(-22, 0, 0), Direction.Axis.Z, 2);
        buildGardenArch(level, center.offset(22, 0, 0), Direction.Axis.Z, 0);

        // Dark-oak pergolas along both side gardens.
        for (int side : new int[] {-1, 1}) {
            for (int z : new int[] {-12, 0, 12}) {
                buildWoodPergolaBay(level, center.offset(side * 21, 0, z), side, z);
            }
        }

        // Palette indexed by the flower rows below.
        BlockState[] flowers = {
                Blocks.ALLIUM.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(),
                Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.PINK_TULIP.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(),
                Blocks.BLUE_ORCHID.defaultBlockState()
        };
        // Inner flower rows are at x ±18, every 2 blocks. Outer rows are at x ±24, only where z is
        // not a multiple of 4. Example: side -1, z -14 gives -7 - 3 = -10, floorMod 6 = 2, a
        // cornflower inside; the outer cell gets index 4, an oxeye daisy.
        for (int side : new int[] {-1, 1}) {
            int innerX = side * 18;
            int outerX = side * 24;
            for (int z = -16; z <= 16; z += 2) {
                int flowerIndex = Math.floorMod(z / 2 + side * 3, flowers.length);
                placePlantOnMoss(level, center.offset(innerX, 1, z), flowers[flowerIndex]);
                if (Math.floorMod(z, 4) != 0) {
                    placePlantOnMoss(level, center.offset(outerX, 1, z), flowers[(flowerIndex + 2) % flowers.length]);
                }
            }
        }
    }

    /**
     * Pillars five high at ±4 along spanAxis, stair blocks stepping in at ±3 (y 6) and ±2 (y 7), a
     * keystone row at y 8, and a froglight hung on a chain in the centre.
     */
    private static void buildGardenArch(ServerLevel level, BlockPos base, Direction.Axis spanAxis, int lightStyle) {
        Direction span = spanAxis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        for (int side : new int[] {-1, 1}) {
            BlockPos column = base.relative(span, side * 4);
            for (int y = 1; y <= 5; y++) {
                BlockState stone = y == 1 || y == 5
                        ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                        : Math.floorMod(y + side, 3) == 0
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState();
                set(level, column.above(y), stone);
            }
            // The stairs face the centre: on the negative side that is the span direction, on the
            // positive side its opposite.
            Direction inward = side < 0 ? span : span.getOpposite();
            set(level, base.relative(span, side * 3).above(6), Blocks.MOSSY_STONE_BRICK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, inward));
            set(level, base.relative(span, side * 2).above(7), Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, inward));
        }

        for (int offset = -1; offset <= 1; offset++) {
            set(level, base.relative(span, offset).above(8), offset == 0
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
        }
        set(level, base.above(7), Blocks.IRON_CHAIN.defaultBlockState());
        set(level, base.above(6), decorativeFroglight(lightStyle));

        // Leaves on the pillar tops are added only into air, salted by the light style.
        placeIfAir(level, base.relative(span, -4).above(6), walkwayLeaves(-4, 6, 3181 + lightStyle));
        placeIfAir(level, base.relative(span, 4).above(6), walkwayLeaves(4, 6, 3191 + lightStyle));
    }

    /**
     * Pergola bay: stripped dark-oak posts at x ±3, a beam along x at y 6, braces at x ±2 and a
     * froglight on a chain in the middle. The light style is floorMod(salt/12 + castleSide, 3); z
     * -12 on the west side gives -2 → 1, ochre.
     */
    private static void buildWoodPergolaBay(ServerLevel level, BlockPos base, int castleSide, int salt) {
        for (int offset : new int[] {-3, 3}) {
            BlockPos post = base.offset(offset, 0, 0);
            for (int y = 1; y <= 5; y++) {
                set(level, post.above(y), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            }
        }
        for (int x = -4; x <= 4; x++) {
            set(level, base.offset(x, 6, 0), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        }
        set(level, base.offset(-2, 5, 0), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.EAST));
        set(level, base.offset(2, 5, 0), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.WEST));
        set(level, base.above(5), Blocks.IRON_CHAIN.defaultBlockState());
        set(level, base.above(4), decorativeFroglight(Math.floorMod(salt / 12 + castleSide, 3)));

        // Leaves at both beam ends, at beam level and one below, only into air.
        for (int offset : new int[] {-4, 4}) {
            BlockPos growth = base.offset(offset, 5, 0);
            placeIfAir(level, growth, walkwayLeaves(offset, salt, 3251));
            placeIfAir(level, growth.below(), walkwayLeaves(offset, salt, 3259));
        }
    }

    /**
     * floorMod keeps negative styles within 0..2.
     */
    private static BlockState decorativeFroglight(int style) {
        return switch (Math.floorMod(style, 3)) {
            case 1 -> Blocks.OCHRE_FROGLIGHT.defaultBlockState();
            case 2 -> Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
            default -> Blocks.VERDANT_FROGLIGHT.defaultBlockState();
        };
    }

    /**
     * When the bridge end hangs more than two blocks above the ground, adds a support pillar with
     * a ladder down to a mossy landing, leaf ledges and a ladder cell with railings.
     */
    private static void buildTerrainAwareBridgeAccess(ServerLevel level, BlockPos center) {
        // The same cell as the lowest ramp step (drop 3 at z 40).
        BlockPos bridgeEnd = center.offset(0, -3, 40);
        // The ground is sampled two blocks further south, where the landing goes.
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                bridgeEnd.getX(), bridgeEnd.getZ() + 2) - 1;
        int verticalGap = bridgeEnd.getY() - groundY;
        // A gap of two or less gets no ladder. Example: a foundation at 100 puts the bridge end at
        // 97, and ground at 80 gives a gap of 17.
        if (verticalGap <= 2) {
            return;
        }

        // Pillar from just above the ground to just below the deck, with the ladder on its south
        // face.
        for (int y = groundY + 1; y < bridgeEnd.getY(); y++) {
            int depth = bridgeEnd.getY() - y;
            BlockState support = depth % 9 == 0
                    ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                    : depth % 4 == 0
                    ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICKS.defaultBlockState();
            set(level, new BlockPos(bridgeEnd.getX(), y, bridgeEnd.getZ()), support);
            set(level, new BlockPos(bridgeEnd.getX(), y, bridgeEnd.getZ() + 1),
                    Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));
        }

        // A mossy landing at the foot of the ladder, with two blocks of headroom.
        for (int x = -2; x <= 2; x++) {
            for (int z = 41; z <= 44; z++) {
                BlockPos landing = new BlockPos(center.getX() + x, groundY, center.getZ() + z);
                set(level, landing, Math.floorMod(x + z, 4) == 0
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                set(level, landing.above(), Blocks.AIR.defaultBlockState());
                set(level, landing.above(2), Blocks.AIR.defaultBlockState());
            }
        }

        // Leaf ledges every six blocks along the support column, seeded from their height,
        // placed only into air and leaving the ladder cells free.
        for (int y = groundY + 5; y < bridgeEnd.getY() - 2; y += 6) {
            // Continuing the example (ground 80, deck 97), ledges sit at y 85 and 91, each salted
            // by its own height and the centre.
            int shelfSalt = y * 19 + center.getX() - center.getZ();
            for (int x = -3; x <= 3; x++) {
                for (int z = 39; z <= 42; z++) {
                    // Skips the two ladder cells, keeps a diamond of radius 4 around (0, 40), and
                    // drops about 18% of cells.
                    if ((x == 0 && (z == 40 || z == 41))
                            || Math.abs(x) + Math.abs(z - 40) > 4
                            || broken(x, y, z, shelfSalt, 18)) {
                        continue;
                    }
                    BlockPos leaf = new BlockPos(center.getX() + x, y, center.getZ() + z);
                    if (level.getBlockState(leaf).isAir()) {
                        set(level, leaf, walkwayLeaves(x, z, shelfSalt));
                    }
                }
            }
        }

        // Ladder cell beside the bridge end: a ladder at deck level and clear headroom above it.
        for (int y = bridgeEnd.getY(); y <= bridgeEnd.getY() + 2; y++) {
            set(level, new BlockPos(bridgeEnd.getX(), y, bridgeEnd.getZ() + 1),
                    y == bridgeEnd.getY()
                            ? Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH)
                            : Blocks.AIR.defaultBlockState());
        }
        // Railings on both sides of the bridge end.
        for (int x : new int[]{-1, 1}) {
            set(level, bridgeEnd.offset(x, 0, 0), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            set(level, bridgeEnd.offset(x, 1, 0), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
        }
    }

    /**
     * Replaces the middle of the south wall with a taller gate block (z 28–31) carrying an arch
     * opening, two flanking round towers, a portcullis, banners and a stepped roof.
     */
    private static void buildGrandGatehouse(ServerLevel level, BlockPos center) {
        // Gate wall with a stepped arch opening, flanked by two corner towers.
        for (int z = 28; z <= 31; z++) {
            for (int x = -10; x <= 10; x++) {
                // The crown rises toward the middle, 13 + max(0, 4 - |x|/2): x 0–1 → 17, x 4 → 15,
                // x 8–10 → 13.
                int crownY = 13 + Math.max(0, 4 - Math.abs(x) / 2);
                for (int y = 1; y <= crownY; y++) {
                    int width = Math.abs(x);
                    // Stepped arch: 7 wide up to y 6, 5 wide at y 7–8, 3 wide at y 9 and 1 wide at
                    // y 10.
                    boolean opening = (y <= 6 && width <= 3)
                            || (y == 7 && width <= 2)
                            || (y == 8 && width <= 2)
                            || (y == 9 && width <= 1)
                            || (y == 10 && width == 0);
                    if (opening) {
                        set(level, center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    } else {
                        set(level, center.offset(x, y, z), designedExteriorStone(
                                center.getX() + x, center.getY() + y, center.getZ() + z));
                    }
                }
            }
        }
        // Flanking towers of radius 5. collapseStartY 40 is above their height, so only their rims
        // skip a quadrant.
        buildDesignedCornerTower(level, center.offset(-11, 0, 30), 5, 17, -1, 1, 40);
        buildDesignedCornerTower(level, center.offset(11, 0, 30), 5, 19, 1, 1, 40);

        // Framing columns and a stepped arch.
        for (int side : new int[]{-1, 1}) {
            // Chiseled columns at x ±6, z 30, from y 1 to 13.
            int towerX = side * 11;
            for (int y = 1; y <= 13; y++) {
                set(level, center.offset(towerX - side * 5, y, 30), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            }
        }
        for (int x = -4; x <= 4; x++) {
            // Arch stones one block inside the gate wall at z 27, following the opening's profile.
            int archHeight = switch (Math.abs(x)) {
                case 1 -> 10;
                case 2 -> 9;
                case 3 -> 8;
                case 4 -> 6;
                default -> 11;
            };
            set(level, center.offset(x, archHeight, 27), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        }

        // Portcullis iron bars with chain supports and two hanging soul lanterns.
        for (int x = -3; x <= 3; x++) {
            set(level, center.offset(x, 11, 29), Blocks.IRON_BARS.defaultBlockState());
        }
        // Chains and hanging soul lanterns at x ±3; each lantern hangs under a chain from a
        // chiseled block at y 12.
        for (int x : new int[]{-3, 3}) {
            for (int y = 12; y <= 15; y++) {
                set(level, center.offset(x, y, 29), Blocks.IRON_CHAIN.defaultBlockState());
            }
            set(level, center.offset(x, 12, 27), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            set(level, center.offset(x, 11, 27), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, center.offset(x, 10, 27), Blocks.SOUL_LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }

        // Green and black banners, plus a stair roof that rises toward the middle of the gate.
        for (int x : new int[]{-6, 6}) {
            set(level, center.offset(x, 9, 27),
                    (x < 0 ? Blocks.WALL_BANNER.green().defaultBlockState() : Blocks.WALL_BANNER.black().defaultBlockState())
                            .setValue(WallBannerBlock.FACING, Direction.NORTH));
        }
        for (int x = -8; x <= 8; x++) {
            int roofY = 16 + Math.max(0, 3 - Math.abs(x) / 3);
            Direction facing = x < 0 ? Direction.EAST : Direction.WEST;
            set(level, center.offset(x, roofY, 27), Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, facing));
            set(level, center.offset(x, roofY, 32), Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, facing));
        }

        // A chiseled spine topped by an unweathered lightning rod.
        for (int y = 18; y <= 21; y++) {
            set(level, center.offset(0, y, 29), y == 21
                    ? Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState()
                    : Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        }
    }

    /**
     * Roof-level greenery: the keep's top floor, three small trees on the towers' y 15 floors,
     * plants on the wall walkways and vines down the keep.
     */
    private static void buildUpperOvergrowth(ServerLevel level, BlockPos center) {
        buildReclaimedTopFloor(level, center);
        buildUpperTree(level, center.offset(26, 15, -26), 709, 6, 3);
        buildUpperTree(level, center.offset(-26, 15, 26), 719, 6, 3);
        buildUpperTree(level, center.offset(26, 15, 26), 727, 8, 3);

        BlockPos[] mossPatches = {
                center.offset(-18, 12, -29), center.offset(-7, 12, -29),
                center.offset(8, 12, -29), center.offset(19, 12, -29),
                center.offset(-17, 12, 29), center.offset(8, 12, 29),
                center.offset(-29, 12, -17), center.offset(-29, 12, 8),
                center.offset(29, 12, -8), center.offset(29, 12, 18)
        };
        for (int index = 0; index < mossPatches.length; index++) {
            BlockPos patch = mossPatches[index];
            // Index 0, 3, 6 and 9 get fern, 4 and 8 get short grass, and the rest get moss carpet,
            // placed only into air.
            if (index % 3 == 0) {
                placePlantOnMoss(level, patch, Blocks.FERN.defaultBlockState());
            } else if (index % 4 == 0) {
                placePlantOnMoss(level, patch, Blocks.SHORT_GRASS.defaultBlockState());
            } else {
                placeIfAir(level, patch, Blocks.MOSS_CARPET.defaultBlockState());
            }
        }
        // Each strand fills only air cells that have a block in the given direction.
        hangUpperVine(level, center.offset(16, 28, -5), Direction.WEST, 10);
        hangUpperVine(level, center.offset(16, 27, 6), Direction.WEST, 7);
        hangUpperVine(level, center.offset(-16, 28, 5), Direction.EAST, 9);
        hangUpperVine(level, center.offset(-16, 25, -6), Direction.EAST, 6);
        hangUpperVine(level, center.offset(5, 28, -16), Direction.SOUTH, 8);
        hangUpperVine(level, center.offset(-5, 27, 16), Direction.NORTH, 7);
    }

    /**
     * Greens the outside: opens the northwest tower for a giant oak, covers the walls in leaves,
     * hangs ivy, adds wall-top plants and bushes, then lays the climbable walkways.
     */
    private static void buildExteriorWallOvergrowth(ServerLevel level, BlockPos center) {
        // A giant oak grows through the opened northwest corner tower.
        BlockPos northwestTower = center.offset(-26, 0, -26);
        tearOpenTowerForGiantOak(level, northwestTower);
        // The root disc is centred two blocks nearer the tower's outer corner than the tower
        // centre.
        buildGiantTowerOak(level, northwestTower.offset(-2, 0, -2), 863);

        buildDenseExteriorLeafSkin(level, center);

        // Ivy curtains hanging down the outer wall faces.
        buildIvyCurtain(level, center.offset(-19, 10, 31), Direction.EAST, Direction.NORTH, 3, 8, 881);
        // The arguments are top cell, lateral direction, the face the vines cling to, half width,
        // length and salt. South-wall curtains hang at z 31, just outside the outer face, and
        // cling north.
        buildIvyCurtain(level, center.offset(-9, 10, 31), Direction.EAST, Direction.NORTH, 2, 7, 883);
        buildIvyCurtain(level, center.offset(10, 10, 31), Direction.EAST, Direction.NORTH, 2, 8, 887);
        buildIvyCurtain(level, center.offset(20, 10, 31), Direction.EAST, Direction.NORTH, 3, 6, 907);
        buildIvyCurtain(level, center.offset(-21, 10, -31), Direction.EAST, Direction.SOUTH, 3, 8, 911);
        buildIvyCurtain(level, center.offset(-8, 10, -31), Direction.EAST, Direction.SOUTH, 3, 7, 919);
        buildIvyCurtain(level, center.offset(5, 10, -31), Direction.EAST, Direction.SOUTH, 3, 9, 929);
        buildIvyCurtain(level, center.offset(31, 10, -18), Direction.SOUTH, Direction.WEST, 3, 8, 937);
        buildIvyCurtain(level, center.offset(31, 10, -5), Direction.SOUTH, Direction.WEST, 2, 7, 941);
        buildIvyCurtain(level, center.offset(31, 10, 10), Direction.SOUTH, Direction.WEST, 3, 9, 947);
        buildIvyCurtain(level, center.offset(-31, 10, -20), Direction.SOUTH, Direction.EAST, 3, 8, 953);
        buildIvyCurtain(level, center.offset(-31, 10, 7), Direction.SOUTH, Direction.EAST, 3, 9, 967);
        buildIvyCurtain(level, center.offset(-31, 10, 19), Direction.SOUTH, Direction.EAST, 2, 7, 971);

        // Small leaf patches clinging to the outer wall faces.
        buildWallLeafPatch(level, center.offset(-18, 8, 31), Direction.NORTH, 1087, 3);
        buildWallLeafPatch(level, center.offset(17, 7, 31), Direction.NORTH, 1091, 3);
        buildWallLeafPatch(level, center.offset(-9, 8, -31), Direction.SOUTH, 1093, 3);
        buildWallLeafPatch(level, center.offset(7, 9, -31), Direction.SOUTH, 1097, 3);
        buildWallLeafPatch(level, center.offset(31, 8, -15), Direction.WEST, 1103, 3);
        buildWallLeafPatch(level, center.offset(31, 7, 12), Direction.WEST, 1109, 3);
        buildWallLeafPatch(level, center.offset(-31, 8, -16), Direction.EAST, 1117, 3);
        buildWallLeafPatch(level, center.offset(-31, 7, 13), Direction.EAST, 1123, 3);

        // Tower ivy hangs one block beyond each tower's radius of 8, at y 15 and 14. The salt
        // moves by 17 per tower so the four towers look different.
        int towerSalt = 977;
        for (int towerX : new int[]{-26, 26}) {
            for (int towerZ : new int[]{-26, 26}) {
                Direction xSupport = towerX < 0 ? Direction.EAST : Direction.WEST;
                Direction zSupport = towerZ < 0 ? Direction.SOUTH : Direction.NORTH;
                buildIvyCurtain(level, center.offset(towerX + (towerX < 0 ? -9 : 9), 15, towerZ),
                        Direction.SOUTH, xSupport, 2, 11, towerSalt);
                buildIvyCurtain(level, center.offset(towerX, 14, towerZ + (towerZ < 0 ? -9 : 9)),
                        Direction.EAST, zSupport, 2, 10, towerSalt + 6);
                towerSalt += 17;
            }
        }

        BlockPos[] wallTopPlants = {
                center.offset(-24, 12, 29), center.offset(-15, 12, 29),
                center.offset(14, 12, 29), center.offset(23, 12, 29),
                center.offset(-24, 12, -29), center.offset(-11, 12, -29),
                center.offset(2, 12, -29), center.offset(11, 12, -29),
                center.offset(29, 12, -21), center.offset(29, 12, -11),
                center.offset(29, 12, 3), center.offset(29, 12, 15),
                center.offset(-29, 12, -23), center.offset(-29, 12, 5),
                center.offset(-29, 12, 15), center.offset(-29, 12, 24)
        };
        // Indices that are multiples of 4 get flowering azalea, other even ones fern, odd ones
        // short grass. They stand on the walkway, which becomes moss under each plant.
        for (int index = 0; index < wallTopPlants.length; index++) {
            BlockPos plant = wallTopPlants[index];
            placePlantOnMoss(level, plant, index % 4 == 0
                    ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                    : index % 2 == 0 ? Blocks.FERN.defaultBlockState()
                    : Blocks.SHORT_GRASS.defaultBlockState());
        }

        // Bushes three blocks outside the walls (±33), each salted 1031 + 13·index.
        int[][] bushOffsets = {
                {-17, -33}, {-5, -33}, {8, -33}, {18, -33},
                {-18, 33}, {-9, 33}, {10, 33}, {19, 33},
                {-33, -17}, {-33, 4}, {-33, 17},
                {33, -18}, {33, -5}, {33, 7}, {33, 19}
        };
        for (int index = 0; index < bushOffsets.length; index++) {
            buildExteriorBush(level, center, bushOffsets[index][0], bushOffsets[index][1], 1031 + index * 13);
        }
        buildClimbableCastleGreenery(level, center);
    }

    /**
     * Prepares the seven nests so that tickLeafboundPouncerNests finds support and headroom at
     * each.
     */
    private static void buildLeafboundPouncerNests(ServerLevel level, BlockPos center) {
        // Each nest is a support block with a two-block-high clear spawn space above it.
        for (int index = 0; index < LEAFBOUND_NEST_OFFSETS.length; index++) {
            BlockPos spawn = center.offset(LEAFBOUND_NEST_OFFSETS[index].getX(),
                    LEAFBOUND_NEST_OFFSETS[index].getY(), LEAFBOUND_NEST_OFFSETS[index].getZ());
            BlockPos support = spawn.below();
            // Nests 0 and 1, at y 23 inside the keep, rest on a single moss block on the top
            // floor.
            if (index < 2) {
                set(level, support, Blocks.MOSS_BLOCK.defaultBlockState());
            } else {
                // The remaining nests sit on a 3x3 patch of persistent oak leaves; the centre is
                // always set, the surrounding cells only where there is air.
                for (int x = -1; x <= 1; x++) {
                    for (int z = -1; z <= 1; z++) {
                        BlockPos leaf = support.offset(x, 0, z);
                        if (level.getBlockState(leaf).isAir() || (x == 0 && z == 0)) {
                            set(level, leaf, Blocks.OAK_LEAVES.defaultBlockState()
                                    .setValue(LeavesBlock.PERSISTENT, true));
                        }
                    }
                }
            }
            set(level, spawn, Blocks.AIR.defaultBlockState());
            set(level, spawn.above(), Blocks.AIR.defaultBlockState());
        }
    }

    private static void tickLeafboundPouncerNests(ServerLevel level, BlockPos center) {
        // Every 160 ticks, while fewer than 10 pouncers are around the castle, try to spawn one
        // at the first free nest near a player, starting from a rotating nest.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || level.getGameTime() % 160 != 0) {
            return;
        }
        // Counts pouncers in the foundation block grown by 58 horizontally and 36 vertically, a
        // 117x73x117 box.
        AABB castleArea = new AABB(center).inflate(58.0, 36.0, 58.0);
        int population = level.getEntitiesOfClass(LeafboundPouncerEntity.class, castleArea).size();
        if (population >= 10) {
            return;
        }
        // The starting nest rotates with game time. Example: at time 3200, 3200/160 = 20 and 20
        // mod 7 = 6, so nest 6 is tried first, then 0, 1 and on to 5.
        int firstNest = Math.floorMod((int) (level.getGameTime() / 160), LEAFBOUND_NEST_OFFSETS.length);
        for (int attempt = 0; attempt < LEAFBOUND_NEST_OFFSETS.length; attempt++) {
            BlockPos offset = LEAFBOUND_NEST_OFFSETS[(firstNest + attempt) % LEAFBOUND_NEST_OFFSETS.length];
            BlockPos spawn = center.offset(offset.getX(), offset.getY(), offset.getZ());
            // A nest is used only when a living, non-spectator player is within 30 blocks (squared
            // 900) of its spawn cell.
            boolean playerNearby = level.players().stream().anyMatch(player ->
                    player.isAlive() && !player.isSpectator()
                            && player.distanceToSqr(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5) <= 900.0);
            if (!playerNearby
                    || !level.getBlockState(spawn).isAir()
                    || !level.getBlockState(spawn.above()).isAir()) {
                continue;
            }
            BlockState support = level.getBlockState(spawn.below());
            // Leaf types are accepted explicitly alongside solid blocks.
            boolean validSupport = support.isSolid()
                    || support.is(Blocks.OAK_LEAVES)
                    || support.is(Blocks.AZALEA_LEAVES)
                    || support.is(Blocks.FLOWERING_AZALEA_LEAVES);
            if (!validSupport) {
                continue;
            }
            LeafboundPouncerEntity spider = Ghostworks.LEAFBOUND_POUNCER.get()
                    .create(level, EntitySpawnReason.SPAWNER);
            // If the entity cannot be created, no other nest is tried this time.
            if (spider == null) {
                return;
            }
            spider.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            spider.setYRot(level.getRandom().nextFloat() * 360.0F);
            spider.setXRot(0.0F);
            // Returns after the first accepted spawn, so at most one pouncer appears per 160
            // ticks. A blocked or rejected entity is discarded and the next nest is tried.
            if (level.noCollision(spider) && level.addFreshEntity(spider)) {
                return;
            }
            spider.discard();
        }
    }

    /**
     * Clears straight leaf routes around twelve fixed centres, lays four serpentine walkways from
     * the ground outside each wall up to its walkway at y 11 and a spiral round the keep, then
     * cuts breaches where they meet the walls.
     */
    private static void buildClimbableCastleGreenery(ServerLevel level, BlockPos center) {
        clearLegacyStraightLeafRoutes(level, center);
        buildSerpentineLeafWalkway(level, center.offset(-22, 0, -39),
                center.offset(-6, 11, -31), Direction.EAST, 1481);
        buildSerpentineLeafWalkway(level, center.offset(21, 0, 39),
                center.offset(9, 11, 31), Direction.WEST, 1499);
        buildSerpentineLeafWalkway(level, center.offset(-39, 0, 21),
                center.offset(-31, 11, 5), Direction.NORTH, 1511);
        buildSerpentineLeafWalkway(level, center.offset(39, 0, -21),
                center.offset(31, 11, -6), Direction.SOUTH, 1523);
        buildSpiralKeepWalkway(level, center, 1571);
        // Breaches are cut last. They clear foliage as well as masonry inside each opening, so
        // walkway leaves there do not fill it.
        buildWalkwayWallBreaches(level, center);
    }

    /**
     * Four breaches in the outer walls at y 10 with half size 3, and four smaller ones in the keep
     * walls at ±15.
     */
    private static void buildWalkwayWallBreaches(ServerLevel level, BlockPos center) {
        // Small irregular breaches where the leaf walkways meet the outer walls and the keep.
        carveOrganicWallBreach(level, center.offset(-6, 10, -30), Direction.SOUTH, 3, 3, 1709);
        carveOrganicWallBreach(level, center.offset(9, 10, 30), Direction.NORTH, 3, 3, 1721);
        carveOrganicWallBreach(level, center.offset(-30, 10, 5), Direction.EAST, 3, 3, 1723);
        carveOrganicWallBreach(level, center.offset(30, 10, -6), Direction.WEST, 3, 3, 1733);
        carveOrganicWallBreach(level, center.offset(-8, 5, -15), Direction.SOUTH, 2, 2, 1741);
        carveOrganicWallBreach(level, center.offset(15, 12, -8), Direction.WEST, 2, 2, 1747);
        carveOrganicWallBreach(level, center.offset(0, 19, 15), Direction.NORTH, 2, 2, 1753);
        carveOrganicWallBreach(level, center.offset(-15, 26, 0), Direction.EAST, 2, 2, 1759);
    }

    /**
     * Cuts a ragged hole through up to three layers from outerFace inward and weathers the masonry
     * around it.
     */
    private static void carveOrganicWallBreach(ServerLevel level, BlockPos outerFace,
                                               Direction inward, int halfWidth, int halfHeight, int salt) {
        // lateral is the horizontal axis across the wall face.
        Direction lateral = inward.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        for (int depth = 0; depth <= 2; depth++) {
            for (int side = -halfWidth - 3; side <= halfWidth + 3; side++) {
                for (int y = -halfHeight - 3; y <= halfHeight + 3; y++) {
                    BlockPos pos = outerFace.relative(inward, depth).relative(lateral, side).offset(0, y, 0);
                    BlockState existing = level.getBlockState(pos);
                    // Normalised ellipse value, where 1.0 lies on the hole's nominal edge.
                    double ellipse = ((double) (side * side)) / (halfWidth * halfWidth) +
                            ((double) (y * y)) / (halfHeight * halfHeight);
                    // The inner rectangle is always opened. Between it and the ellipse edge at
                    // 1.15, about 18% of cells stay, which makes the edge jagged.
                    boolean solidCore = Math.abs(side) < halfWidth && Math.abs(y) < halfHeight;
                    boolean jaggedOpening = ellipse <= 1.15 && !broken(side, y, depth, salt, 18);
                    if (solidCore || jaggedOpening) {
                        // Only castle stone and foliage are removed; any other block, such as
                        // chests, logs or dirt, stays.
                        if (isCastleMasonry(existing) || isCastleFoliage(existing)) {
                            set(level, pos, Blocks.AIR.defaultBlockState());
                        }
                        continue;
                    }
                    if (isCastleMasonry(existing)) {
                        // Around the hole, masonry within 1.85 becomes mossy or cracked, and out
                        // to 2.75 it becomes a mix that includes plain stone. Example with half
                        // sizes 3: side 4, y 0 gives 16/9 ≈ 1.78 and is weathered; side 5 gives
                        // 25/9 ≈ 2.78 and is untouched.
                        if (ellipse <= 1.85) {
                            set(level, pos, Math.floorMod(hash(side, y + depth, salt), 3) == 0
                                    ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                                    : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
                        } else if (ellipse <= 2.75) {
                            set(level, pos, Math.floorMod(hash(y, side + depth, salt), 4) == 0
                                    ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                                    : Math.floorMod(hash(side, y, salt + 7), 3) == 0
                                    ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                    : Blocks.STONE_BRICKS.defaultBlockState());
                        }
                    }
                }
            }
        }
    }

    /**
     * The block set that carveOrganicWallBreach may cut or weather.
     */
    private static boolean isCastleMasonry(BlockState state) {
        return state.is(Blocks.STONE_BRICKS) || state.is(Blocks.MOSSY_STONE_BRICKS)
                || state.is(Blocks.CRACKED_STONE_BRICKS) || state.is(Blocks.CHISELED_STONE_BRICKS)
                || state.is(Blocks.POLISHED_ANDESITE) || state.is(Blocks.STONE_BRICK_SLAB)
                || state.is(Blocks.MOSSY_STONE_BRICK_SLAB) || state.is(Blocks.STONE_BRICK_WALL)
                || state.is(Blocks.MOSSY_STONE_BRICK_WALL);
    }

    /**
     * The foliage a breach may also clear.
     */
    private static boolean isCastleFoliage(BlockState state) {
        return state.is(Blocks.OAK_LEAVES) || state.is(Blocks.AZALEA_LEAVES)
                || state.is(Blocks.FLOWERING_AZALEA_LEAVES) || state.is(Blocks.VINE);
    }

    /**
     * Clears leaves and vines from 9x43x9 boxes around twelve route centres; masonry and plants
     * stay.
     */
    private static void clearLegacyStraightLeafRoutes(ServerLevel level, BlockPos center) {
        int[][] routeCenters = {
                {-15, -32}, {13, -32}, {-17, 32}, {17, 32},
                {-32, -14}, {-32, 14}, {32, -15}, {32, 13},
                {16, -8}, {-16, 8}, {-8, -16}, {8, 16}
        };
        for (int[] route : routeCenters) {
            for (int x = route[0] - 4; x <= route[0] + 4; x++) {
                for (int y = -12; y <= 30; y++) {
                    for (int z = route[1] - 4; z <= route[1] + 4; z++) {
                        BlockPos pos = center.offset(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (state.is(Blocks.OAK_LEAVES) || state.is(Blocks.AZALEA_LEAVES)
                                || state.is(Blocks.FLOWERING_AZALEA_LEAVES) || state.is(Blocks.VINE)) {
                            set(level, pos, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays 41 segments from a ground point outside the castle to target, swinging from side to
     * side along lateral, with platforms every 8 steps and at the end.
     */
    private static void buildSerpentineLeafWalkway(ServerLevel level, BlockPos startHorizontal,
                                                   BlockPos target, Direction lateral, int salt) {
        // The start height is the ground found at the start column, searched relative to the
        // target's height.
        int startY = findWalkwayGroundY(level, target, startHorizontal.getX(), startHorizontal.getZ());
        int steps = 40;
        for (int step = 0; step <= steps; step++) {
            double progress = ((double) step) / steps;
            int baseX = (int) Math.round(startHorizontal.getX() + (target.getX() - startHorizontal.getX()) * progress);
            int baseZ = (int) Math.round(startHorizontal.getZ() + (target.getZ() - startHorizontal.getZ()) * progress);
            // The height ramps linearly, and integer division truncates toward zero.
            int y = startY + ((target.getY() - startY) * step / steps);

            // Switch-back bends along the path, tapered to zero at both ends.
            int phase = Math.floorMod(step, 16);
            // Triangle wave with period 16 and amplitude 4: phases 0–4 give 0..4, 5–12 give 3..-4
            // and 13–15 give -3..-1.
            int rawTurn = phase <= 4 ? phase : phase <= 12 ? 8 - phase : phase - 16;
            // The taper scales the swing down within four steps of either end. Example: step 4 has
            // phase 4, raw 4, taper 4 and turn 4; step 38 has phase 6, raw 2, taper 2 and turn 1;
            // steps 0 and 40 have turn 0.
            int endTaper = Math.min(4, Math.min(step, steps - step));
            int turn = rawTurn * endTaper / 4;
            BlockPos spine = new BlockPos(baseX, y, baseZ).relative(lateral, turn);
            // The half width grows to 3 at steps where step mod 8 is 0 or 1.
            int width = step % 8 <= 1 ? 3 : 2;
            placeLeafWalkwayBody(level, spine, lateral, width, salt + step);
            // Platforms at steps 4, 12, 20, 28 and 36, which are the peaks of the swing.
            if (step % 8 == 4) {
                placeLeafPlatform(level, spine, 3, salt + step * 3);
            }
        }
        placeLeafPlatform(level, target, 3, salt + 211);
    }

    /**
     * Scans down from 14 above to 30 below the target height for the first block that is neither
     * air nor castle foliage, and returns the cell above it. If nothing is found it returns
     * target-20.
     */
    private static int findWalkwayGroundY(ServerLevel level, BlockPos center, int worldX, int worldZ) {
        for (int y = center.getY() + 14; y >= center.getY() - 30; y--) {
            BlockState state = level.getBlockState(new BlockPos(worldX, y, worldZ));
            if (!state.isAir() && !state.is(Blocks.OAK_LEAVES) && !state.is(Blocks.AZALEA_LEAVES)
                    && !state.is(Blocks.FLOWERING_AZALEA_LEAVES) && !state.is(Blocks.VINE)) {
                return y + 1;
            }
        }
        return center.getY() - 20;
    }

    /**
     * Square spiral at radius 17, two blocks outside the keep walls: 4 sides × 34 = 136 steps,
     * rising from foundation+2 to foundation+27.
     */
    private static void buildSpiralKeepWalkway(ServerLevel level, BlockPos center, int salt) {
        int radius = 17;
        int sideLength = radius * 2;
        int totalSteps = sideLength * 4;
        for (int step = 0; step < totalSteps; step++) {
            int x;
            int z;
            Direction widthDirection;
            // Sides in order: north edge (x -17 → 16), east edge (z -17 → 16), south edge (x 17 →
            // -16), west edge (z 17 → -16). widthDirection points outward.
            if (step < sideLength) {
                x = -radius + step;
                z = -radius;
                widthDirection = Direction.NORTH;
            } else if (step < sideLength * 2) {
                x = radius;
                z = -radius + (step - sideLength);
                widthDirection = Direction.EAST;
            } else if (step < sideLength * 3) {
                x = radius - (step - sideLength * 2);
                z = radius;
                widthDirection = Direction.SOUTH;
            } else {
                x = -radius;
                z = radius - (step - sideLength * 3);
                widthDirection = Direction.WEST;
            }
            // 25·step/135, truncated. Example step 44: 1100/135 = 8, so y is foundation+10.
            int y = center.getY() + 2 + (25 * step / (totalSteps - 1));
            // Shifts the spine by -1, 0 or +1 outward; the value can change only every 5 steps.
            int wobble = Math.floorMod(hash(step / 5, salt, 1657), 3) - 1;
            BlockPos spine = new BlockPos(center.getX() + x + widthDirection.getStepX() * wobble,
                    y, center.getZ() + z + widthDirection.getStepZ() * wobble);
            placeLeafWalkwayBody(level, spine, widthDirection, 2, salt + step);
            // Platforms at steps 8, 25, 42 and onward, every 17 steps.
            if (step % 17 == 8) {
                placeLeafPlatform(level, spine, 3, salt + step * 5);
            }
        }
        // Extra platforms at these steps, at the unshifted position. Example step 44: second side,
        // x 17, z -17+10 = -7, y foundation+10.
        int[] landingSteps = {8, 44, 85, 120};
        for (int step : landingSteps) {
            int x;
            int z;
            if (step < sideLength) {
                x = -radius + step;
                z = -radius;
            } else if (step < sideLength * 2) {
                x = radius;
                z = -radius + (step - sideLength);
            } else if (step < sideLength * 3) {
                x = radius - (step - sideLength * 2);
                z = radius;
            } else {
                x = -radius;
                z = radius - (step - sideLength * 3);
            }
            int y = center.getY() + 2 + (25 * step / (totalSteps - 1));
            placeLeafPlatform(level, center.offset(x, y - center.getY(), z), 3, salt + step * 7);
        }
    }

    /**
     * Lays a leaf deck up to four layers deep across the spine plus a broken shoulder rail one
     * above the edges, filling only air.
     */
    private static void placeLeafWalkwayBody(ServerLevel level, BlockPos spine, Direction widthDirection,
                                             int halfWidth, int salt) {
        // cross is the horizontal axis perpendicular to widthDirection, and the deck spreads along
        // it.
        Direction cross = widthDirection.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        int bodyRadius = halfWidth + 1;
        for (int side = -bodyRadius; side <= bodyRadius; side++) {
            for (int thickness = 0; thickness <= 3; thickness++) {
                // Cross-section ellipse with halfWidth 2 (radius 3): side 3 at depth 0 gives 1.0
                // and is kept, side 3 at depth 2 gives 1.4 and is dropped, and side 0 at depth 3
                // gives 0.9 and is kept. Layers 2 and 3 also lose about 12%.
                double bodyShape = ((double) (side * side)) / (bodyRadius * bodyRadius)
                        + (thickness * thickness / 10.0);
                if (bodyShape > 1.30 || (thickness >= 2 && broken(side, thickness, 0, salt, 12))) continue;
                BlockPos leaf = spine.relative(cross, side).below(thickness);
                if (level.getBlockState(leaf).isAir()) {
                    set(level, leaf, walkwayLeaves(side, thickness, salt));
                }
            }
            // The shoulder rail sits on the outer cells and is present about 72% of the time.
            if (Math.abs(side) >= halfWidth && !broken(side, 1, 0, salt + 19, 28)) {
                BlockPos shoulder = spine.relative(cross, side).above();
                if (level.getBlockState(shoulder).isAir()) {
                    set(level, shoulder, walkwayLeaves(side, 1, salt + 23));
                }
            }
        }
    }

    /**
     * Leaf disc of the given radius up to four layers deep, with a partial rim one layer above,
     * filling only air.
     */
    private static void placeLeafPlatform(ServerLevel level, BlockPos center, int radius, int salt) {
        for (int x = -radius - 1; x <= radius + 1; x++) {
            for (int z = -radius - 1; z <= radius + 1; z++) {
                int horizontalDistance = x * x + z * z;
                for (int thickness = 0; thickness <= 3; thickness++) {
                    // Example radius 3: (4, 0) at depth 0 gives 16/16 = 1.0 and is kept; at depth
                    // 3 it gives 1.0 + 0.82 = 1.82 and is dropped.
                    double shape = ((double) horizontalDistance) / ((radius + 1) * (radius + 1))
                            + (thickness * thickness / 11.0);
                    if (shape > 1.35 || broken(x, thickness, z, salt, 8)) continue;
                    BlockPos leaf = center.offset(x, -thickness, z);
                    if (level.getBlockState(leaf).isAir()) {
                        set(level, leaf, walkwayLeaves(x, z - thickness, salt));
                    }
                }
                // The rim ring lies between radius² and (radius+1)² and is present about 68% of
                // the time.
                if (horizontalDistance >= radius * radius
                        && horizontalDistance <= (radius + 1) * (radius + 1)
                        && !broken(x, 1, z, salt + 31, 32)) {
                    BlockPos rim = center.offset(x, 1, z);
                    if (level.getBlockState(rim).isAir()) {
                        set(level, rim, walkwayLeaves(x, z, salt + 37));
                    }
                }
            }
        }
    }

    /**
     * Picks a leaf type from a coordinate hash: 1 in 12 flowering azalea, 3 in 12 azalea, 8 in 12
     * oak. The leaves are persistent, so they do not decay away from logs.
     */
    private static BlockState walkwayLeaves(int first, int second, int salt) {
        int roll = Math.floorMod(hash(first, second, salt), 12);
        BlockState leaves = roll == 0 ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                : roll <= 3 ? Blocks.AZALEA_LEAVES.defaultBlockState()
                : Blocks.OAK_LEAVES.defaultBlockState();
        return leaves.setValue(LeavesBlock.PERSISTENT, true);
    }

    /**
     * Covers the outer walls, towers, keep and gatehouse with leaves that cling to existing
     * blocks.
     */
    private static void buildDenseExteriorLeafSkin(ServerLevel level, BlockPos center) {
        // Outer walls: one block outside each face (±31), y 2–11, about 64% of cells.
        for (int axis = -29; axis <= 29; axis++) {
            for (int y = 2; y <= 11; y++) {
                placeExteriorLeaf(level, center.offset(axis, y, -31), Direction.SOUTH, axis, y, 1301, 64);
                // The south face skips |axis| up to 5 below y 11, which keeps the gate clear.
                if (Math.abs(axis) > 5 || y > 10) {
                    placeExteriorLeaf(level, center.offset(axis, y, 31), Direction.NORTH, axis, y, 1303, 64);
                }
                placeExteriorLeaf(level, center.offset(-31, y, axis), Direction.EAST, axis, y, 1307, 64);
                placeExteriorLeaf(level, center.offset(31, y, axis), Direction.WEST, axis, y, 1319, 64);
            }
        }
        // Keep: one block outside its walls (±16), y 3–29, about 58% of cells. The south face
        // keeps the door clear (|axis| up to 3, y up to 7).
        for (int axis = -14; axis <= 14; axis++) {
            for (int y = 3; y <= 29; y++) {
                placeExteriorLeaf(level, center.offset(axis, y, -16), Direction.SOUTH, axis, y, 1321, 58);
                if (Math.abs(axis) > 3 || y > 7) {
                    placeExteriorLeaf(level, center.offset(axis, y, 16), Direction.NORTH, axis, y, 1327, 58);
                }
                placeExteriorLeaf(level, center.offset(-16, y, axis), Direction.EAST, axis, y, 1361, 58);
                placeExteriorLeaf(level, center.offset(16, y, axis), Direction.WEST, axis, y, 1367, 58);
            }
        }
        // Patches on four sides of each tower at y 6, 12 and 18, with the salt stepping by 11.
        int towerSalt = 1373;
        for (int towerX : new int[] {-26, 26}) {
            for (int towerZ : new int[] {-26, 26}) {
                for (int y : new int[] {6, 12, 18}) {
                    buildWallLeafPatch(level, center.offset(towerX - 9, y, towerZ), Direction.EAST, towerSalt, 4);
                    buildWallLeafPatch(level, center.offset(towerX + 9, y, towerZ), Direction.WEST, towerSalt + 3, 4);
                    buildWallLeafPatch(level, center.offset(towerX, y, towerZ - 9), Direction.SOUTH, towerSalt + 5, 4);
                    buildWallLeafPatch(level, center.offset(towerX, y, towerZ + 9), Direction.NORTH, towerSalt + 7, 4);
                    towerSalt += 11;
                }
            }
        }
        // Leaves on the gatehouse's outer side at z 33, skipping the arch area.
        for (int x = -12; x <= 12; x++) {
            for (int y = 4; y <= 19; y++) {
                if (Math.abs(x) > 4 || y > 11) {
                    placeExteriorLeaf(level, center.offset(x, y, 33), Direction.NORTH, x, y, 1451, 62);
                }
            }
        }
    }

    /**
     * Adds one persistent leaf only if the hash falls below coveragePercent, the cell is air, and
     * the neighbour in supportDirection is not air.
     */
    private static void placeExteriorLeaf(ServerLevel level, BlockPos leaf, Direction supportDirection,
                                          int horizontal, int y, int salt, int coveragePercent) {
        if (Math.floorMod(hash(horizontal, y, salt), 100) >= coveragePercent
                || !level.getBlockState(leaf).isAir()
                || level.getBlockState(leaf.relative(supportDirection)).isAir()) return;
        // 1 in 11 flowering azalea, 3 in 11 azalea, 7 in 11 oak.
        int leafRoll = Math.floorMod(hash(y, horizontal, salt + 17), 11);
        BlockState leaves = leafRoll == 0 ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                : leafRoll <= 3 ? Blocks.AZALEA_LEAVES.defaultBlockState()
                : Blocks.OAK_LEAVES.defaultBlockState();
        set(level, leaf, leaves.setValue(LeavesBlock.PERSISTENT, true));
    }
    /**
     * Opens the tower's outer corner for the oak with a split that widens with height and a
     * shattered band near the outer edge, then scatters rubble on the ground around it.
     */
    private static void tearOpenTowerForGiantOak(ServerLevel level, BlockPos towerCenter) {
        for (int y = 4; y <= 22; y++) {
            for (int x = -9; x <= 2; x++) {
                for (int z = -9; z <= 2; z++) {
                    int outwardReach = Math.max(0, -x) + Math.max(0, -z);
                    // The threshold falls with height: y 4 gives 11, y 12 gives 8, y 21 gives 5.
                    // Example at y 12: (-4, -4) has reach 8 and is cut, while (-3, -4) has reach 7
                    // and stays.
                    int damageThreshold = 12 - y / 3;
                    boolean splitFace = x <= -2 && z <= -2 && outwardReach >= damageThreshold;
                    // Cells with x or z at -5 or less are lost about 42% of the time from y 9 up.
                    boolean shatteredEdge = (x <= -5 || z <= -5) && y >= 9
                            && broken(x, y, z, 1151, 42);
                    if (splitFace || shatteredEdge) {
                        set(level, towerCenter.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        for (int x = -10; x <= 3; x++) {
            for (int z = -10; z <= 3; z++) {
                int distance = x * x + z * z;
                // Rubble ring at squared distance 35..125 (about 6 to 11 blocks), on about 28% of
                // cells.
                if (distance < 35 || distance > 125 || !broken(x, 0, z, 1163, 28)) continue;
                // Piles are 1 to 3 high, capped with mossy cobblestone.
                int rubbleHeight = 1 + Math.floorMod(hash(x, z, 1169), 3);
                for (int y = 1; y <= rubbleHeight; y++) {
                    set(level, towerCenter.offset(x, y, z), y == rubbleHeight
                            ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                            : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
                }
            }
        }
    }

    /**
     * Giant oak on a rooted moss disc: four roots, a leaning trunk from y 2 to 24, four branches,
     * an ellipsoid canopy and hanging vines.
     */
    private static void buildGiantTowerOak(ServerLevel level, BlockPos rootCenter, int salt) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Disc of squared radius 11 at y 1, about a quarter rooted dirt and the rest moss.
                if (x * x + z * z <= 11) {
                    set(level, rootCenter.offset(x, 1, z), Math.floorMod(hash(x, z, salt), 4) == 0
                            ? Blocks.ROOTED_DIRT.defaultBlockState()
                            : Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Roots are 5–7 long and sink one block every three steps: steps 1–2 at y 2, 3–5 at y
            // 1, 6–7 at y 0, with moss under the first three.
            int rootLength = 5 + Math.floorMod(hash(direction.ordinal(), salt, 1181), 3);
            for (int step = 1; step <= rootLength; step++) {
                BlockPos root = rootCenter.relative(direction, step)
                        .offset(0, 2 - step / 3, 0);
                set(level, root, Blocks.OAK_LOG.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, direction.getAxis()));
                if (step <= 3) {
                    set(level, root.below(), Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }

        int trunkHeight = 24;
        for (int y = 2; y <= trunkHeight; y++) {
            // Lean: x shifts -1 from y 9 and -2 from y 17; z shifts -1 from y 13.
            int leanX = y < 9 ? 0 : y < 17 ? -1 : -2;
            int leanZ = y < 13 ? 0 : -1;
            // Thick below y 12: radius 2 with x²+z² at most 5, 21 logs per layer. Above that,
            // radius 1 with corners missing about 35% of the time.
            int radius = y < 12 ? 2 : 1;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z > radius * radius + 1) continue;
                    if (radius == 1 && x != 0 && z != 0 && broken(x, y, z, salt, 35)) continue;
                    set(level, rootCenter.offset(leanX + x, y, leanZ + z),
                            Blocks.OAK_LOG.defaultBlockState());
                }
            }
        }

        // The crown sits on the trunk top at the full lean of (-2, -1).
        BlockPos crown = rootCenter.offset(-2, trunkHeight, -1);
        Direction[] branchDirections = {
                Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
        };
        for (int index = 0; index < branchDirections.length; index++) {
            Direction direction = branchDirections[index];
            // Branch starts below the crown are -5, -3, -1 and -5 for north, south, west and east.
            // Branches are 6–8 long and rise one block every four steps.
            int branchY = -5 + index % 3 * 2;
            int branchLength = 6 + Math.floorMod(hash(index, salt, 1193), 3);
            for (int step = 1; step <= branchLength; step++) {
                BlockPos branch = crown.above(branchY + step / 4).relative(direction, step);
                set(level, branch, Blocks.OAK_LOG.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, direction.getAxis()));
            }
        }

        for (int x = -8; x <= 8; x++) {
            for (int y = -5; y <= 5; y++) {
                for (int z = -8; z <= 8; z++) {
                    // Ellipsoid over ±8 horizontally and ±5 vertically with a 1.35 cutoff and 16%
                    // gaps. Leaves go only into air, so logs stay.
                    double shape = (x * x) / 58.0 + (y * y) / 20.0 + (z * z) / 58.0;
                    if (shape > 1.35 || broken(x, y, z, salt, 16)) continue;
                    BlockPos leaf = crown.offset(x, y, z);
                    if (!level.getBlockState(leaf).isAir()) continue;
                    // 1 in 17 flowering azalea, 3 in 17 azalea, the rest oak.
                    int leafRoll = Math.floorMod(hash(x, y * 17 + z, salt), 17);
                    BlockState leaves = leafRoll == 0 ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                            : leafRoll <= 3 ? Blocks.AZALEA_LEAVES.defaultBlockState()
                            : Blocks.OAK_LEAVES.defaultBlockState();
                    set(level, leaf, leaves.setValue(LeavesBlock.PERSISTENT, true));
                }
            }
        }

        // Vine strands from a 3-block grid under the canopy. About a third are used, each 4–7
        // long, starting two below the crown and filling only air.
        for (int x = -6; x <= 6; x += 3) {
            for (int z = -6; z <= 6; z += 3) {
                if (Math.floorMod(hash(x, z, salt), 3) != 0) continue;
                BlockPos vineTop = crown.offset(x, -2, z);
                for (int drop = 1; drop <= 4 + Math.floorMod(hash(z, x, salt), 4); drop++) {
                    placeIfAir(level, vineTop.below(drop), Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.NORTH, true));
                }
            }
        }
    }
    /**
     * Round patch of clinging leaves centred on anchor: shape at most 1.25, about 18% gaps, only
     * in air with a block in supportDirection; 1 in 6 is flowering.
     */
    private static void buildWallLeafPatch(ServerLevel level, BlockPos anchor, Direction supportDirection,
                                           int salt, int radius) {
        for (int side = -radius; side <= radius; side++) {
            for (int y = -radius; y <= radius; y++) {
                Direction lateral = supportDirection.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
                BlockPos leaf = anchor.relative(lateral, side).offset(0, y, 0);
                double shape = ((double) (side * side)) / (radius * radius) + ((double) (y * y)) / (radius * radius);
                if (shape > 1.25 || broken(side, y, 0, salt, 18) || !level.getBlockState(leaf).isAir()
                        || level.getBlockState(leaf.relative(supportDirection)).isAir()) continue;
                BlockState leaves = Math.floorMod(hash(side, y, salt), 6) == 0
                        ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                        : Blocks.OAK_LEAVES.defaultBlockState();
                set(level, leaf, leaves.setValue(LeavesBlock.PERSISTENT, true));
            }
        }
    }

    /**
     * Hangs a curtain of vine columns across 2·halfWidth+1 positions.
     */
    private static void buildIvyCurtain(ServerLevel level, BlockPos topCenter, Direction lateral,
                                        Direction supportDirection, int halfWidth, int length, int salt) {
        for (int side = -halfWidth; side <= halfWidth; side++) {
            // Each column is length minus 0 to 3, never under 3. Example: length 8 with hash
            // remainder 2 gives 6 cells.
            int columnLength = Math.max(3, length - Math.floorMod(hash(side, salt, 991), 4));
            for (int drop = 0; drop < columnLength; drop++) {
                BlockPos vine = topCenter.relative(lateral, side).below(drop);
                // Denser at the top: 28% chance in the first two cells and 14% below. A vine also
                // needs air and a block on its support side.
                int density = drop < 2 ? 28 : 14;
                if (Math.floorMod(hash(side, drop, salt), 100) < density && level.getBlockState(vine).isAir()
                        && !level.getBlockState(vine.relative(supportDirection)).isAir()) {
                    set(level, vine, Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.getPropertyForFace(supportDirection), true));
                }
            }
        }
    }

    /**
     * Small azalea bush on the ground at the given offset, skipped when that ground lies more than
     * 12 blocks above or below the foundation.
     */
    private static void buildExteriorBush(
            ServerLevel level,
            BlockPos around,
            int dx,
            int dz,
            int seed
    ) {
        int x = around.getX() + dx;
        int z = around.getZ() + dz;
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        if (Math.abs(ground - around.getY()) > 12) return;

        BlockPos base = new BlockPos(x, ground, z);
        set(level, base, Blocks.MOSS_BLOCK.defaultBlockState());

        for (int px = -2; px <= 2; px++) {
        for (int py = 1; py <= 3; py++) {
        for (int pz = -2; pz <= 2; pz++) {
            // Low ellipsoid three layers tall with 22% gaps, only into air; 1 in 7 is flowering.
            double shape = (px * px + pz * pz) / 5.0 + (py * py) / 12.0;
            if (shape > 1.35 || broken(px, py, pz, seed, 22)) continue;
            BlockPos leaf = base.offset(px, py, pz);
            if (!level.getBlockState(leaf).isAir()) continue;
            BlockState block = Math.floorMod(hash(px, py * 7 + pz, seed), 7) == 0
                    ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                    : Blocks.AZALEA_LEAVES.defaultBlockState();
            set(level, leaf, block.setValue(LeavesBlock.PERSISTENT, true));
        }}}
    }

    /**
     * Reclaims the keep's top floor at y 22 with soil, plants, shrubs, small trees and vine
     * strands.
     */
    private static void buildReclaimedTopFloor(ServerLevel level, BlockPos mapCenter) {
        int ground = 22;

        // Living soil and plants, with sparser cover along the central routes.
        for (int x = -13; x <= 13; x++) {
            for (int z = -13; z <= 13; z++) {
                BlockPos floor = mapCenter.offset(x, ground, z);
                BlockPos above = floor.above();
                // Only cells with a floor block and air above are touched, so holes in the floor
                // stay open.
                if (level.getBlockState(floor).isAir() || !level.getBlockState(above).isAir()) continue;

                int selector = Math.floorMod(hash(x, z, 797), 100);
                boolean circulation = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                // Routes along the centre cross (|x| or |z| at most 1) are 28% covered and
                // everything else 78%. Since 28 is below 43, route cells always get moss.
                int threshold = circulation ? 28 : 78;
                if (selector >= threshold) continue;

                // Selector below 43 gives moss, 43–65 grass, 66–71 rooted dirt and 72–77 coarse
                // dirt.
                BlockState living = selector < 43
                        ? Blocks.MOSS_BLOCK.defaultBlockState()
                        : selector < 66
                        ? Blocks.GRASS_BLOCK.defaultBlockState()
                        : selector < 72
                        ? Blocks.ROOTED_DIRT.defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState();
                set(level, floor, living);
                // The plant roll is independent of the soil. A plant placed here turns the soil
                // under it into moss, because placePlantOnMoss writes moss below.
                int plant = Math.floorMod(hash(z, x, 809), 100);
                if (plant < 24) placePlantOnMoss(level, above, Blocks.FERN.defaultBlockState());
                else if (plant < 43) placePlantOnMoss(level, above, Blocks.SHORT_GRASS.defaultBlockState());
                else if (plant < 49 && !circulation) placePlantOnMoss(level, above, Blocks.AZALEA.defaultBlockState());
                else if (plant < 53 && !circulation) placePlantOnMoss(level, above, Blocks.FLOWERING_AZALEA.defaultBlockState());
                else if (plant < 57) placePlantOnMoss(level, above, Blocks.BLUE_ORCHID.defaultBlockState());
                else if (plant < 61) placePlantOnMoss(level, above, Blocks.ALLIUM.defaultBlockState());
                else if (plant < 65) placePlantOnMoss(level, above, Blocks.OXEYE_DAISY.defaultBlockState());
            }
        }

        // Twelve shrub spots, each seeded 823 + 11·index.
        int[][] upperShrubs = {{-11, -5}, {-10, 5}, {-6, 11}, {5, 11}, {11, 5}, {10, -5}, {6, -11}, {-5, -11}, {-5, 6}, {6, 5}, {-7, -3}, {7, -4}};
        int seed = 823;
        for (int i = 0; i < upperShrubs.length; i++) {
            buildTopFloorShrub(level, mapCenter.offset(upperShrubs[i][0], ground, upperShrubs[i][1]), seed + i * 11);
        }

        buildUpperTree(level, mapCenter.offset(-10, ground, 5), 839, 5, 2);
        buildUpperTree(level, mapCenter.offset(9, ground, 4), 853, 5, 2);
        buildUpperTree(level, mapCenter.offset(4, ground, -10), 857, 4, 2);

        // Short vine strands hanging down the outer walls.
        hangUpperVine(level, mapCenter.offset(14, ground + 6, -5), Direction.EAST, 6);
        hangUpperVine(level, mapCenter.offset(14, ground + 5, 5), Direction.EAST, 5);
        hangUpperVine(level, mapCenter.offset(-14, ground + 6, 5), Direction.WEST, 6);
        hangUpperVine(level, mapCenter.offset(-14, ground + 5, -5), Direction.WEST, 5);
        hangUpperVine(level, mapCenter.offset(5, ground + 6, 14), Direction.SOUTH, 6);
        hangUpperVine(level, mapCenter.offset(-5, ground + 5, -14), Direction.NORTH, 5);
    }

    /**
     * Greens all four keep floors (y 1, 8, 15 and 22) with wall leaf patches, shrubs, floor cover
     * and vines, giving each floor its own seed.
     */
    private static void buildDenseKeepOvergrowth(ServerLevel level, BlockPos mapCenter) {
        int[] floors = {1, 8, 15, 22};
        for (int i = 0; i < floors.length; i++) {
            int ground = floors[i];
            int seed = 1213 + i * 101;

            // Leaf patches on each wall face.
            buildWallLeafPatch(level, mapCenter.offset(14, ground + 4, -7), Direction.EAST, seed, 3);
            // Patches at x ±14 and z ±14 cling to the keep walls at ±15.
            buildWallLeafPatch(level, mapCenter.offset(14, ground + 3, 7), Direction.EAST, seed + 7, 3);
            buildWallLeafPatch(level, mapCenter.offset(-14, ground + 4, 6), Direction.WEST, seed + 13, 3);
            buildWallLeafPatch(level, mapCenter.offset(-14, ground + 3, -7), Direction.WEST, seed + 19, 3);
            buildWallLeafPatch(level, mapCenter.offset(7, ground + 4, 14), Direction.SOUTH, seed + 23, 3);
            buildWallLeafPatch(level, mapCenter.offset(-7, ground + 3, 14), Direction.SOUTH, seed + 29, 3);
            buildWallLeafPatch(level, mapCenter.offset(-6, ground + 4, -14), Direction.NORTH, seed + 31, 3);
            buildWallLeafPatch(level, mapCenter.offset(7, ground + 3, -14), Direction.NORTH, seed + 37, 3);

            // Small shrubs on every floor where the space above is clear.
            int[][] shrubs = {{-12, -7}, {-12, 7}, {12, -7}, {12, 7}, {-7, -12}, {7, -12}, {-7, 12}, {7, 12}, {-9, -4}, {9, 4}, {-4, 9}, {4, -9}};
            // Shrubs are skipped where the cell above the floor is taken, for example by
            // furniture.
            for (int s = 0; s < shrubs.length; s++) {
                buildFloorShrubIfClear(level, mapCenter.offset(shrubs[s][0], ground, shrubs[s][1]), seed + 43 + s * 5);
            }

            // Cover most of the floor, leaving the central routes sparser.
            for (int x = -13; x <= 13; x++) {
                for (int z = -13; z <= 13; z++) {
                    BlockPos floor = mapCenter.offset(x, ground, z);
                    BlockPos above = floor.above();
                    // Cells under furniture or walls fail the air-above test and keep their stone.
                    if (level.getBlockState(floor).isAir() || !level.getBlockState(above).isAir()) continue;
                    boolean circulation = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                    int cover = Math.floorMod(hash(x, z, seed), 100);
                    // Routes are 52% covered and everything else 90%.
                    if (cover >= (circulation ? 52 : 90)) continue;

                    // Soil: 68% moss, 20% grass, 7% rooted dirt, 5% coarse dirt.
                    int soil = Math.floorMod(hash(z, x, seed + 47), 100);
                    set(level, floor, soil < 68 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : soil < 88 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : soil < 95 ? Blocks.ROOTED_DIRT.defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState());

                    // Azaleas are kept off the routes, and any placed plant turns its soil to
                    // moss.
                    int plant = Math.floorMod(hash(x * 3, z * 5, seed + 53), 100);
                    if (plant < 29) placePlantOnMoss(level, above, Blocks.FERN.defaultBlockState());
                    else if (plant < 55) placePlantOnMoss(level, above, Blocks.SHORT_GRASS.defaultBlockState());
                    else if (plant < 65 && !circulation) placePlantOnMoss(level, above, Blocks.AZALEA.defaultBlockState());
                    else if (plant < 73 && !circulation) placePlantOnMoss(level, above, Blocks.FLOWERING_AZALEA.defaultBlockState());
                    else if (plant < 79) placePlantOnMoss(level, above, Blocks.BLUE_ORCHID.defaultBlockState());
                    else if (plant < 85) placePlantOnMoss(level, above, Blocks.ALLIUM.defaultBlockState());
                    else if (plant < 90) placePlantOnMoss(level, above, Blocks.OXEYE_DAISY.defaultBlockState());
                }
            }

            // Short wall-side vine strands.
            hangUpperVine(level, mapCenter.offset(14, ground + 5, -3), Direction.EAST, 3);
            hangUpperVine(level, mapCenter.offset(-14, ground + 5, 3), Direction.WEST, 3);
        }
    }

    /**
     * Small azalea bush on a floor block, built only when the cell above is free.
     */
    private static void buildFloorShrubIfClear(ServerLevel level, BlockPos base, int seed) {
        if (!level.getBlockState(base.above()).isAir()) return;
        set(level, base, Blocks.MOSS_BLOCK.defaultBlockState());
        for (int x = -2; x <= 2; x++) {
        for (int y = 1; y <= 3; y++) {
        for (int z = -2; z <= 2; z++) {
            double shape = (x * x + z * z) / 6.0 + (y * y) / 13.0;
            if (shape > 1.35 || broken(x, y, z, seed, 20)) continue;
            BlockPos pos = base.offset(x, y, z);
            if (!level.getBlockState(pos).isAir()) continue;
            BlockState leaves = Math.floorMod(hash(x, y * 11 + z, seed), 8) == 0
                    ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                    : Blocks.AZALEA_LEAVES.defaultBlockState();
            set(level, pos, leaves.setValue(LeavesBlock.PERSISTENT, true));
        }}}
    }

    /**
     * Compact shrub: a moss base, a 3x3 first layer and a plus-shaped second layer with about 18%
     * gaps, topped by a flowering leaf if that cell is air.
     */
    private static void buildTopFloorShrub(ServerLevel level, BlockPos base, int seed) {
        set(level, base, Blocks.MOSS_BLOCK.defaultBlockState());
        set(level, base.above(), Blocks.AIR.defaultBlockState());
        for (int x = -1; x <= 1; x++) {
        for (int y = 1; y <= 2; y++) {
        for (int z = -1; z <= 1; z++) {
            if (y == 2 && Math.abs(x) + Math.abs(z) > 1) continue;
            if (broken(x, y, z, seed, 18)) continue;
            BlockPos pos = base.offset(x, y, z);
            if (level.getBlockState(pos).isAir()) {
                BlockState leaves = Math.floorMod(hash(x, z + y * 7, seed), 5) == 0
                        ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                        : Blocks.AZALEA_LEAVES.defaultBlockState();
                set(level, pos, leaves.setValue(LeavesBlock.PERSISTENT, true));
            }
        }}}
        placeIfAir(level, base.above(3), Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
    }

    /**
     * Small dark-oak tree: moss soil, stub roots, a trunk of the given height, short branches, an
     * ellipsoid canopy of the given radius and ferns round the foot.
     */
    private static void buildUpperTree(
            ServerLevel level,
            BlockPos soilPos,
            int seed,
            int height,
            int radius
    ) {
        set(level, soilPos, Blocks.MOSS_BLOCK.defaultBlockState());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // A root is skipped when the hash mod 3 is 0. Otherwise it becomes a horizontal log in
            // air, or turns the block already there into moss.
            if (Math.floorMod(hash(direction.ordinal(), seed, 743), 3) == 0) continue;
            BlockPos root = soilPos.relative(direction);
            if (level.getBlockState(root).isAir()) {
                set(level, root, Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, direction.getAxis()));
            } else {
                set(level, root, Blocks.MOSS_BLOCK.defaultBlockState());
            }
        }

        for (int y = 1; y <= height; y++) {
            set(level, soilPos.above(y), Blocks.DARK_OAK_LOG.defaultBlockState());
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // One branch in four is skipped; the rest sit at height-2 or height-1 and replace only
            // air.
            if (Math.floorMod(hash(seed, direction.ordinal(), 751), 4) == 0) continue;
            int branchY = height - 2 + Math.floorMod(hash(direction.ordinal(), seed, 757), 2);
            BlockPos branch = soilPos.above(branchY).relative(direction);
            if (level.getBlockState(branch).isAir()) {
                set(level, branch, Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, direction.getAxis()));
            }
        }

        BlockPos canopy = soilPos.above(height);
        for (int x = -radius; x <= radius; x++) {
        for (int y = -2; y <= 2; y++) {
        for (int z = -radius; z <= radius; z++) {
            // Example radius 3: (3, 0, 0) gives 1.0 and is kept, (3, ±2, 0) gives 1.8 and is
            // dropped; 19% gaps.
            double horizontal = (double) (x * x + z * z) / (radius * radius);
            double shape = horizontal + (y * y) / 5.0;
            if (shape > 1.35 || broken(x, y, z, seed, 19)) continue;
            BlockPos leaf = canopy.offset(x, y, z);
            if (!level.getBlockState(leaf).isAir()) continue;
            // 1 in 13 flowering azalea, 3 in 13 azalea, the rest oak.
            int variant = Math.floorMod(hash(x, y * 13 + z, seed), 13);
            BlockState block = variant == 0
                    ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                    : variant <= 3
                    ? Blocks.AZALEA_LEAVES.defaultBlockState()
                    : Blocks.OAK_LEAVES.defaultBlockState();
            set(level, leaf, block.setValue(LeavesBlock.PERSISTENT, true));
        }}}

        // Ferns around the foot of the tree.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos ground = soilPos.relative(direction).above();
            // About half the sides get a fern. placePlantOnMoss then writes moss into the root
            // cell beneath it, replacing a root log there.
            if (Math.floorMod(hash(ground.getX(), ground.getZ(), seed), 2) == 0) {
                placePlantOnMoss(level, ground, Blocks.FERN.defaultBlockState());
            }
        }
    }

    /**
     * Vine strand down from start. Cells that are taken or have no block in the wall direction are
     * skipped without ending the strand, so a strand can have gaps.
     */
    private static void hangUpperVine(ServerLevel level, BlockPos start, Direction wall, int length) {
        for (int i = 0; i < length; i++) {
            BlockPos pos = start.below(i);
            if (!level.getBlockState(pos).isAir()) continue;
            if (level.getBlockState(pos.relative(wall)).isAir()) continue;
            set(level, pos, Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(wall), true));
        }
    }

    /**
     * Never overwrites an existing block.
     */
    private static void placeIfAir(ServerLevel level, BlockPos pos, BlockState block) {
        if (level.getBlockState(pos).isAir()) set(level, pos, block);
    }

    /**
     * Needs the plant cell to be air. The block below is replaced with moss whatever it was.
     */
    private static void placePlantOnMoss(ServerLevel level, BlockPos plantPos, BlockState plant) {
        if (!level.getBlockState(plantPos).isAir()) return;
        set(level, plantPos.below(), Blocks.MOSS_BLOCK.defaultBlockState());
        set(level, plantPos, plant);
    }

    /**
     * Sweeps an 81x30x81 box above the foundation (about 197,000 cells) and puts moss under each
     * listed plant.
     */
    private static void repairCastlePlantSupports(ServerLevel level, BlockPos mapCenter) {
        for (int x = -40; x <= 40; x++) {
        for (int y = 1; y <= 30; y++) {
        for (int z = -40; z <= 40; z++) {
            BlockPos plantPos = mapCenter.offset(x, y, z);
            BlockState plant = level.getBlockState(plantPos);
            if (!(
                    plant.is(Blocks.FERN)
                    || plant.is(Blocks.SHORT_GRASS)
                    || plant.is(Blocks.AZALEA)
                    || plant.is(Blocks.FLOWERING_AZALEA)
                    || plant.is(Blocks.BLUE_ORCHID)
                    || plant.is(Blocks.AZURE_BLUET)
                    || plant.is(Blocks.ALLIUM)
                    || plant.is(Blocks.CORNFLOWER)
                    || plant.is(Blocks.PINK_TULIP)
                    || plant.is(Blocks.OXEYE_DAISY)
            )) continue;

            // Make every ground-rooted plant sit directly on moss.
            set(level, plantPos.below(), Blocks.MOSS_BLOCK.defaultBlockState());
        }}}
    }

    /**
     * Four round lawns in the side wards at x ±22, z ±10, plus a tree in each. It draws from the
     * level random, so each build differs.
     */
    private static void buildGrassyCourtyards(ServerLevel level, BlockPos castleCenter) {
        RandomSource random = level.getRandom();
        BlockPos[] courtyards = {
                castleCenter.offset(-22, 0, -10),
                castleCenter.offset(22, 0, -10),
                castleCenter.offset(-22, 0, 10),
                castleCenter.offset(22, 0, 10)
        };

        for (int courtyardIndex = 0; courtyardIndex < courtyards.length; courtyardIndex++) {
            BlockPos center = courtyards[courtyardIndex];
            // The west lawns (index 0 and 2) have radius 7 and the east ones radius 6.
            int radius = courtyardIndex % 2 == 0 ? 7 : 6;

            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    int distance = x * x + z * z;
                    if (distance > radius * radius) continue;

                    // Randomly skip rim cells for a loose lawn edge.
                    if (distance > (radius - 1) * (radius - 1) && random.nextFloat() < 0.38F) continue;

                    BlockPos ground = center.offset(x, 0, z);
                    // 13% moss, 6% coarse dirt, 81% grass.
                    float groundVariation = random.nextFloat();
                    BlockState groundState = groundVariation < 0.13F
                            ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : groundVariation < 0.19F
                            ? Blocks.COARSE_DIRT.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                    set(level, ground, groundState);

                    BlockPos plantPos = ground.above();
                    // Plants go only into air or onto a moss carpet, which they replace; cells
                    // holding hedges or stone are left alone.
                    if (!level.getBlockState(plantPos).isAir()
                            && !level.getBlockState(plantPos).is(Blocks.MOSS_CARPET)) {
                        continue;
                    }

                    // 26% of cells get a plant: 16% grass, 5% fern, 2.5% bluet, 1.5% daisy and 1%
                    // allium.
                    float plantKind = random.nextFloat();
                    if (plantKind < 0.16F) {
                        set(level, plantPos, Blocks.SHORT_GRASS.defaultBlockState());
                    } else if (plantKind < 0.21F) {
                        set(level, plantPos, Blocks.FERN.defaultBlockState());
                    } else if (plantKind < 0.235F) {
                        set(level, plantPos, Blocks.AZURE_BLUET.defaultBlockState());
                    } else if (plantKind < 0.25F) {
                        set(level, plantPos, Blocks.OXEYE_DAISY.defaultBlockState());
                    } else if (plantKind < 0.26F) {
                        set(level, plantPos, Blocks.ALLIUM.defaultBlockState());
                    }
                }
            }
        }

        buildCourtyardTree(level, castleCenter.offset(-23, 1, -10), 401);
        buildCourtyardTree(level, castleCenter.offset(23, 1, -9), 409);
        buildCourtyardTree(level, castleCenter.offset(-23, 1, 11), 419);
        buildCourtyardTree(level, castleCenter.offset(23, 1, 10), 431);

        Ghostworks.LOGGER.info(
                "Added grassy wards and mature trees to the ruined castle at {}, {}",
                castleCenter.getX(),
                castleCenter.getZ()
        );
    }

    /**
     * Dark-oak tree with 7 to 9 trunk logs (y 0 to trunkHeight, where trunkHeight is 6 + 0..2),
     * stub roots on moss, short branches and an oak canopy.
     */
    private static void buildCourtyardTree(ServerLevel level, BlockPos base, int seed) {
        int trunkHeight = 6 + Math.floorMod(hash(base.getX(), base.getZ(), seed), 3);

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos rootColumn = base.relative(direction);
            set(level, rootColumn.below(), Blocks.MOSS_BLOCK.defaultBlockState());
            // Two roots in three become logs; moss goes under every side either way.
            if (Math.floorMod(hash(rootColumn.getX(), rootColumn.getZ(), seed), 3) != 0) {
                set(level, rootColumn, Blocks.DARK_OAK_LOG.defaultBlockState());
            }
        }

        for (int y = 0; y <= trunkHeight; y++) {
            set(level, base.above(y), Blocks.DARK_OAK_LOG.defaultBlockState());
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Branches start at trunkHeight-2 or trunkHeight-1 and run 1 or 2 blocks.
            int branchY = trunkHeight - 2 + Math.floorMod(hash(direction.ordinal(), seed, 17), 2);
            int branchLength = 1 + Math.floorMod(hash(seed, direction.ordinal(), 23), 2);
            for (int step = 1; step <= branchLength; step++) {
                BlockPos branch = base.above(branchY).relative(direction, step);
                set(
                        level,
                        branch,
                        Blocks.DARK_OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, direction.getAxis())
                );
            }
        }

        BlockPos canopyCenter = base.above(trunkHeight);
        for (int x = -4; x <= 4; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -4; z <= 4; z++) {
                    // Ellipsoid over ±4, ±3 and ±4 with a 1.35 cutoff and 13% gaps; 1 in 11 is
                    // flowering.
                    double ellipsoid = x * x / 12.0 + y * y / 7.0 + z * z / 12.0;
                    if (ellipsoid > 1.35 || broken(x, y, z, seed, 13)) continue;
                    BlockPos leaf = canopyCenter.offset(x, y, z);
                    if (!level.getBlockState(leaf).isAir()) continue;
                    int variant = Math.floorMod(hash(x, y * 11 + z, seed), 11);
                    BlockState leaves = variant == 0
                            ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                            : Blocks.OAK_LEAVES.defaultBlockState();
                    set(level, leaf, leaves.setValue(LeavesBlock.PERSISTENT, true));
                }
            }
        }
    }

    /**
     * Stage 2: four keep floors, the designed shell, quartz pillars, a broken north parapet and
     * the roof greenery.
     */
    private static void buildKeep(ServerLevel level, BlockPos center) {
        RandomSource random = level.getRandom();
        int r = 15;
        for (int y : new int[]{1, 8, 15, 22}) {
            // Floors at y 1, 8, 15 and 22 over the 31x31 keep, with the top floor losing about 30%
            // of its cells. The stone comes from the level random and includes quartz bricks.
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) if (y < 22 || !broken(x, y, z, 101, 30)) set(level, center.offset(x, y, z), courtyardStone(random));
        }
        rebuildDesignedKeepShell(level, center);
        // Eight pillars from y 2 to 22, each cell missing about 13% of the time.
        for (int x : new int[]{-10, -5, 5, 10}) for (int z : new int[]{-10, 10}) for (int y = 2; y <= 22; y++) if (!broken(x, y, z, 107, 13)) set(level, center.offset(x, y, z), Blocks.QUARTZ_PILLAR.defaultBlockState());
        // Parapet along the north wall top at y 29, about 40% missing.
        for (int x = -14; x <= 14; x++) if (!broken(x, 29, -15, 109, 40)) set(level, center.offset(x, 29, -15), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        // The roof greenery is placed again now that the keep floors exist.
        buildUpperOvergrowth(level, center);
    }

    /**
     * Rebuilds the 31x31 keep walls from y 2 to 29. They are cleared first so doors, windows and
     * collapsed corners end up empty, then the blocks, belt-course slabs and buttresses are
     * placed.
     */
    private static void rebuildDesignedKeepShell(ServerLevel level, BlockPos center) {
        int r = 15;
        // Clear the four wall planes before the designed shell is placed.
        for (int a = -r; a <= r; a++) for (int y = 2; y <= 29; y++) {
            set(level, center.offset(a, y, -r), Blocks.AIR.defaultBlockState());
            set(level, center.offset(a, y, r), Blocks.AIR.defaultBlockState());
            set(level, center.offset(-r, y, a), Blocks.AIR.defaultBlockState());
            set(level, center.offset(r, y, a), Blocks.AIR.defaultBlockState());
        }

        // Corner columns are visited by two faces; both compute the same result for a corner cell.
        for (int a = -r; a <= r; a++) for (int y = 2; y <= 29; y++) {
            placeDesignedKeepBlock(level, center, a, y, -r, Direction.NORTH);
            placeDesignedKeepBlock(level, center, a, y, r, Direction.SOUTH);
            placeDesignedKeepBlock(level, center, -r, y, a, Direction.WEST);
            placeDesignedKeepBlock(level, center, r, y, a, Direction.EAST);
        }
        // Slab ledges one block outside the walls at each storey line (y 8, 15 and 22).
        for (int y : new int[]{8, 15, 22}) for (int a = -14; a <= 14; a++) {
            set(level, center.offset(a, y, -16), Blocks.STONE_BRICK_SLAB.defaultBlockState());
            set(level, center.offset(a, y, 16), Blocks.STONE_BRICK_SLAB.defaultBlockState());
            set(level, center.offset(-16, y, a), Blocks.STONE_BRICK_SLAB.defaultBlockState());
            set(level, center.offset(16, y, a), Blocks.STONE_BRICK_SLAB.defaultBlockState());
        }
        // Two buttresses per face, at ±10.
        for (int a : new int[]{-10, 10}) {
            buildKeepButtress(level, center, a, -15, 0, -1);
            buildKeepButtress(level, center, a, 15, 0, 1);
            buildKeepButtress(level, center, -15, a, -1, 0);
            buildKeepButtress(level, center, 15, a, 1, 0);
        }
    }

    /**
     * Decides one keep wall cell, where along is the position along the face.
     */
    private static void placeDesignedKeepBlock(ServerLevel level, BlockPos center, int x, int y,
                                               int z, Direction outward) {
        int along = outward.getAxis() == Direction.Axis.Z ? x : z;
        // Main door in the south face: 5 wide (along -2..2), from y 2 to 6.
        boolean front = outward == Direction.SOUTH && Math.abs(along) <= 2 && y <= 6;
        // Two-high windows on each storey (y 4–5, 11–12, 18–19 and 25–26) at along -8, 0 and 8.
        boolean window = (y == 4 || y == 5 || y == 11 || y == 12 || y == 18 || y == 19 || y == 25 || y == 26)
                && (along == -8 || along == 0 || along == 8);
        // Collapsed corners: the northeast from y 22 (north face along at least 8, east face along
        // at most -8) and the southwest from y 26 (south face along at most -10, west face along
        // at least 10).
        boolean collapse = (y >= 22 && ((outward == Direction.NORTH && along >= 8)
                || (outward == Direction.EAST && along <= -8)))
                || (y >= 26 && ((outward == Direction.SOUTH && along <= -10)
                || (outward == Direction.WEST && along >= 10)));
        if (front || window || collapse) return;
        // Chiseled bands at storey lines, andesite pilasters at along ±12, and the
        // world-coordinate mix elsewhere.
        BlockState state = y == 8 || y == 15 || y == 22 || y == 29
                ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                : (along == -12 || along == 12 ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                : designedExteriorStone(center.getX() + x, center.getY() + y, center.getZ() + z));
        set(level, center.offset(x, y, z), state);
    }

    private static void buildKeepButtress(ServerLevel level, BlockPos center, int x, int z,
                                          int stepX, int stepZ) {
        for (int step = 1; step <= 3; step++) {
            // Heights 13, 9 and 5 stepping outward, each topped with a chiseled block.
            int height = 17 - step * 4;
            for (int y = 1; y <= height; y++) set(level, center.offset(x + stepX * step, y, z + stepZ * step),
                    y == height ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
        }
    }

    /**
     * Builds one 45x45 dungeon tier with its floor at topY and ceiling at topY+7, carving the
     * inside to air except the outer wall and a cross of partitions.
     */
    private static void buildDungeonTier(ServerLevel level, BlockPos center, int topY, int tier) {
        RandomSource random = level.getRandom();
        BlockPos base = center.offset(0, topY, 0);
        int r = 22;
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            set(level, base.offset(x, 0, z), dungeonStone(random, tier));
            set(level, base.offset(x, 7, z), dungeonStone(random, tier));
            for (int y = 1; y <= 6; y++) {
                boolean outer = Math.abs(x) == r || Math.abs(z) == r;
                boolean cross = x == 0 || z == 0;
                // Partition cells on x = 0 or z = 0 stay solid except where the other coordinate
                // is 2 to 4 from the centre, which gives four 3-wide doorways. Example: (0, 3) is
                // open, while (0, 1) and (0, 6) are walls.
                if (outer || (cross && (Math.abs(x) < 2 || Math.abs(x) > 4) && (Math.abs(z) < 2 || Math.abs(z) > 4)))
                    set(level, base.offset(x, y, z), dungeonStone(random, tier));
                else set(level, base.offset(x, y, z), Blocks.AIR.defaultBlockState());
            }
        }
        // Sixteen quartz pillars on a grid at ±8 and ±16, each with a lantern replacing its top
        // cell at y 6; tier 2 uses soul lanterns.
        for (int x : new int[]{-16, -8, 8, 16}) for (int z : new int[]{-16, -8, 8, 16}) {
            for (int y = 1; y <= 6; y++) set(level, base.offset(x, y, z), Blocks.QUARTZ_PILLAR.defaultBlockState());
            set(level, base.offset(x, 6, z), tier == 2 ? Blocks.SOUL_LANTERN.defaultBlockState() : Blocks.LANTERN.defaultBlockState());
        }
        // Per-tier accents: moss in tier 0, cobwebs in tier 1, soul soil and sculk in tier 2.
        if (tier == 0) {
            for (int x = -20; x <= 20; x += 5) set(level, base.offset(x, 1, -20), Blocks.MOSS_BLOCK.defaultBlockState());
        } else if (tier == 1) {
            for (int z = -18; z <= 18; z += 6) {
                set(level, base.offset(-20, 1, z), Blocks.COBWEB.defaultBlockState());
                set(level, base.offset(20, 2, z), Blocks.COBWEB.defaultBlockState());
            }
        } else {
            for (int x = -18; x <= 18; x += 6) {
                set(level, base.offset(x, 1, -20), Blocks.SOUL_SOIL.defaultBlockState());
                set(level, base.offset(x, 1, 20), Blocks.SCULK.defaultBlockState());
            }
        }
        // Each tier's furnishing follows its shell.
        decorateDungeonTier(level, base, tier);
    }

    /**
     * Stage 6: rooms in the keep, loot chests, spawners, the first guard set, stairs between tiers
     * and the keep greenery.
     */
    private static void furnishCastle(ServerLevel level, BlockPos center) {
        RandomSource random = level.getRandom();
        // Rooms go first so that the later keep overgrowth finds furniture in place and leaves
        // those cells alone.
        buildLivedInRooms(level, center);
        // Upper chests go on the keep's first two floors and in tier 0, vault chests in tier 1,
        // and deep chests in tier 2, one at its centre.
        placeChest(level, random, center.offset(-11, 2, -11), UPPER_LOOT);
        placeChest(level, random, center.offset(11, 9, -11), UPPER_LOOT);
        placeChest(level, random, center.offset(-17, -7, 17), UPPER_LOOT);
        placeChest(level, random, center.offset(-17, -15, -17), VAULT_LOOT);
        placeChest(level, random, center.offset(17, -15, 17), VAULT_LOOT);
        placeChest(level, random, center.offset(-17, -23, 17), DEEP_LOOT);
        placeChest(level, random, center.offset(17, -23, -17), DEEP_LOOT);
        placeChest(level, random, center.offset(0, -23, 0), DEEP_LOOT);
        // Spawners: zombies in tier 0, skeletons and cave spiders in tier 1, and the two custom
        // mobs in tier 2.
        placeSpawner(level, random, center.offset(14, -7, 14), EntityTypes.ZOMBIE);
        placeSpawner(level, random, center.offset(-14, -15, 14), EntityTypes.SKELETON);
        placeSpawner(level, random, center.offset(14, -15, -14), EntityTypes.CAVE_SPIDER);
        placeSpawner(level, random, center.offset(-14, -23, -14), Ghostworks.MOSSROT_SKELETON.get());
        placeSpawner(level, random, center.offset(14, -23, 14), Ghostworks.EBON_ROTMAW.get());
        for (BlockPos offset : SENTINEL_SPAWN_OFFSETS) {
            spawnSentinel(level, random, center.offset(offset.getX(), offset.getY(), offset.getZ()));
        }
        // The stairs are built after the rooms and chests.
        buildDungeonStairs(level, center);
        buildDenseKeepOvergrowth(level, center);
        repairCastlePlantSupports(level, center);
    }

    /**
     * Brings an existing castle's dungeon up to date: removes the old ladder shaft, replaces the
     * leftover quartz markers, redecorates the three tiers and builds the stairs. Chests and
     * sentinels are left untouched.
     */
    private static void upgradeDungeon(ServerLevel level, BlockPos center) {
        // Changes only ladders in column (0, y, 1) and quartz bricks in column (0, y, 2), between
        // y -23 and 2.
        for (int y = -23; y <= 2; y++) {
            BlockPos old = center.offset(0, y, 1);
            if (level.getBlockState(old).is(Blocks.LADDER)) set(level, old, Blocks.AIR.defaultBlockState());
            BlockPos doorway = center.offset(0, y, 2);
            if (level.getBlockState(doorway).is(Blocks.QUARTZ_BRICKS)) {
                set(level, doorway, Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            }
        }
        if (level.getBlockState(center.offset(0, -24, 0)).is(Blocks.QUARTZ_BRICKS)) {
            // Replaces the old quartz marker in the deepest floor.
            set(level, center.offset(0, -24, 0), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
        decorateDungeonTier(level, center.offset(0, -8, 0), 0);
        decorateDungeonTier(level, center.offset(0, -16, 0), 1);
        decorateDungeonTier(level, center.offset(0, -24, 0), 2);
        buildDungeonStairs(level, center);
        Ghostworks.LOGGER.info("Rebuilt the ruined castle dungeon with stairs and themed lower floors at {}, {}",
                center.getX(), center.getZ());
    }

    /**
     * Tier 0 gets barracks, tier 1 a prison, and any other value the sanctum.
     */
    private static void decorateDungeonTier(ServerLevel level, BlockPos base, int tier) {
        if (tier == 0) buildSentinelBarracks(level, base);
        else if (tier == 1) buildRuinedPrison(level, base);
        else buildDeepSanctum(level, base);
    }

    /**
     * Barracks furnishing for tier 0.
     */
    private static void buildSentinelBarracks(ServerLevel level, BlockPos base) {
        // Bunks along the west wall, each with a barrel and bars.
        for (int z : new int[]{-16, -10, 8, 14}) {
            set(level, base.offset(-19, 1, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-18, 1, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-19, 3, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-18, 3, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            set(level, base.offset(-20, 1, z), Blocks.BARREL.defaultBlockState());
            set(level, base.offset(-20, 2, z), Blocks.IRON_BARS.defaultBlockState());
        }
        // Mess table along x 5–12 at z -8, with benches on both sides at even x.
        for (int x = 5; x <= 12; x++) {
            set(level, base.offset(x, 1, -8), Blocks.SPRUCE_SLAB.defaultBlockState());
            if (x % 2 == 0) {
                set(level, base.offset(x, 1, -10), Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
                set(level, base.offset(x, 1, -6), Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
            }
        }
        set(level, base.offset(7, 2, -8), Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        set(level, base.offset(10, 2, -8), Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
        set(level, base.offset(7, 1, 8), Blocks.SMITHING_TABLE.defaultBlockState());
        set(level, base.offset(9, 1, 8), Blocks.GRINDSTONE.defaultBlockState());
        set(level, base.offset(11, 1, 8), Blocks.ANVIL.defaultBlockState());
        // Storage barrels along the east side at z 5, 7, 9 and 11.
        for (int z = 5; z <= 11; z += 2) set(level, base.offset(19, 1, z), Blocks.BARREL.defaultBlockState());
        for (int x = 5; x <= 11; x += 2) {
            set(level, base.offset(x, 1, 18), Blocks.IRON_BARS.defaultBlockState());
            set(level, base.offset(x, 2, 18), Blocks.IRON_BARS.defaultBlockState());
        }
        set(level, base.offset(-6, 1, -7), Blocks.MOSS_BLOCK.defaultBlockState());
        set(level, base.offset(-6, 2, -7), Blocks.POTTED_FERN.defaultBlockState());
        set(level, base.offset(-8, 1, -7), Blocks.CRAFTING_TABLE.defaultBlockState());
    }

    /**
     * Prison furnishing for tier 1.
     */
    private static void buildRuinedPrison(ServerLevel level, BlockPos base) {
        // Two cell-bar walls across the tier at z ±11. floorMod(x+20, 7) at most 1 leaves gaps at
        // x -20/-19, -13/-12, -6/-5, 1/2, 8/9 and 15/16.
        for (int z : new int[]{-11, 11}) for (int x = -20; x <= 20; x++) {
            // Leave a two-block doorway every seven blocks of the bar walls.
            boolean door = Math.floorMod(x + 20, 7) <= 1;
            if (door) continue;
            // Bars four high, with the top two rows losing about 15%.
            for (int y = 1; y <= 4; y++) if (y < 3 || !broken(x, y, z, 307, 15)) set(level, base.offset(x, y, z), Blocks.IRON_BARS.defaultBlockState());
        }
        // Shackle posts: a slab with a chain on it, and a lantern hanging from a chain at y 5.
        for (int x : new int[]{-18, -7, 7, 18}) for (int z : new int[]{-17, 17}) {
            set(level, base.offset(x, 1, z), Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            set(level, base.offset(x, 2, z), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, base.offset(x, 5, z), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, base.offset(x, 4, z), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        set(level, base.offset(-7, 1, 5), Blocks.HEAVY_WEIGHTED_PRESSURE_PLATE.defaultBlockState());
        set(level, base.offset(-7, 2, 5), Blocks.IRON_CHAIN.defaultBlockState());
        set(level, base.offset(-10, 1, 5), Blocks.CAULDRON.defaultBlockState());
        set(level, base.offset(-4, 1, 5), Blocks.IRON_TRAPDOOR.defaultBlockState());
        set(level, base.offset(6, 1, 5), Blocks.LECTERN.defaultBlockState());
        set(level, base.offset(8, 1, 5), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        set(level, base.offset(10, 1, 5), Blocks.BARREL.defaultBlockState());
        // Bone blocks near the four corners.
        for (BlockPos bone : new BlockPos[]{new BlockPos(-19, 1, -18), new BlockPos(-9, 1, 17), new BlockPos(9, 1, -17), new BlockPos(19, 1, 18)}) {
            set(level, base.offset(bone.getX(), bone.getY(), bone.getZ()), Blocks.BONE_BLOCK.defaultBlockState());
        }
    }

    /**
     * Sanctum furnishing for tier 2.
     */
    private static void buildDeepSanctum(ServerLevel level, BlockPos base) {
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
            int distance = x * x + z * z;
            // Ring at squared distance 43–72 (radius about 6.6 to 8.5) at y 1, chiseled where
            // (x+z) mod 3 is 0.
            if (distance >= 43 && distance <= 72) set(level, base.offset(x, 1, z), Math.floorMod(x + z, 3) == 0
                    ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        }
        // Four braziers at (±7, ±7), outside the ring: soul soil, soul fire and bars above.
        for (int[] point : new int[][]{{-7, -7}, {-7, 7}, {7, -7}, {7, 7}}) {
            set(level, base.offset(point[0], 1, point[1]), Blocks.SOUL_SOIL.defaultBlockState());
            set(level, base.offset(point[0], 2, point[1]), Blocks.SOUL_FIRE.defaultBlockState());
            set(level, base.offset(point[0], 3, point[1]), Blocks.IRON_BARS.defaultBlockState());
        }
        // Altars 17 out on the axes, each with sculk one block to the side: (-17, 0) gets it at
        // (-17, 1), and (0, -17) at (1, -17).
        for (int[] altar : new int[][]{{-17, 0}, {17, 0}, {0, -17}, {0, 17}}) {
            int x = altar[0], z = altar[1];
            set(level, base.offset(x, 1, z), Blocks.CHISELED_DEEPSLATE.defaultBlockState());
            set(level, base.offset(x, 2, z), Blocks.DEEPSLATE_BRICK_SLAB.defaultBlockState());
            set(level, base.offset(x + (z == 0 ? 0 : 1), 1, z + (x == 0 ? 0 : 1)), Blocks.SCULK.defaultBlockState());
        }
        // Six posts per side at x ±19, z -15..15 step 6. The hanging lantern replaces each
        // column's fourth block, under a chain.
        for (int x : new int[]{-19, 19}) for (int z = -15; z <= 15; z += 6) {
            for (int y = 1; y <= 4; y++) set(level, base.offset(x, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            set(level, base.offset(x, 5, z), Blocks.IRON_CHAIN.defaultBlockState());
            set(level, base.offset(x, 4, z), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        // Sculk on the west edge and soul soil on the east, every 4 blocks.
        for (int z = -18; z <= 18; z += 4) {
            set(level, base.offset(-20, 1, z), Blocks.SCULK.defaultBlockState());
            set(level, base.offset(20, 1, z), Blocks.SOUL_SOIL.defaultBlockState());
        }
    }

    /**
     * Three flights: foundation to tier 0's floor, tier 0 to tier 1, and tier 1 to tier 2, at x 4,
     * -10 and 10.
     */
    private static void buildDungeonStairs(ServerLevel level, BlockPos center) {
        buildStairRun(level, center, 0, 4, 12);
        buildStairRun(level, center, -8, -10, -4);
        buildStairRun(level, center, -16, 10, 12);
    }

    /**
     * Nine positions, each one block lower and one z further north (startZ down to startZ-8),
     * three wide with wall rails and three cells of headroom. The stairs face south because the
     * flight climbs toward +z.
     */
    private static void buildStairRun(ServerLevel level, BlockPos center, int topY, int x, int startZ) {
        for (int step = 0; step <= 8; step++) {
            BlockPos centre = center.offset(x, topY - step, startZ - step);
            for (int across = -1; across <= 1; across++) {
                BlockPos stair = centre.offset(across, 0, 0);
                set(level, stair, Blocks.POLISHED_DEEPSLATE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
                set(level, stair.below(), step % 3 == 0 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                for (int above = 1; above <= 3; above++) set(level, stair.above(above), Blocks.AIR.defaultBlockState());
            }
            for (int side : new int[]{-2, 2}) set(level, centre.offset(side, 0, 0), Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState());
            // The top and bottom positions become flat landings. Example: topY -8 puts the top
            // landing on tier 0's floor (y -8) and the bottom one on tier 1's floor (y -16).
            if (step == 0 || step == 8) for (int across = -1; across <= 1; across++) {
                set(level, centre.offset(across, 0, 0), Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            }
        }
    }

	/**
	 * Half width of the keep's interior, inside its walls at ±15.
	 */
	private static final int HALL_HALF_WIDTH = 14;

	/**
	 * Splits keep floors 2, 9 and 16 into quadrants with two crossing walls, furnishes the rooms
	 * and hangs paintings. The parameter is the castle centre.
	 */
	private static void buildLivedInRooms(ServerLevel level, BlockPos pits) {
		for (int floorY : new int[] {2, 9, 16}) {
			for (int lane = -HALL_HALF_WIDTH; lane <= HALL_HALF_WIDTH; lane++) {
				for (int y = floorY; y <= floorY + 4; y++) {
					// The wall along x (at z 0) has a 5-wide door in the middle, and the wall
					// along z (at x 0) has two 3-wide doors around z ±9. All doors are three high.
					boolean northSouthDoor = Math.abs(lane) <= 2;
					boolean eastWestDoor = Math.abs(lane - 9) <= 1 || Math.abs(lane + 9) <= 1;
					// About 12% of wall cells are missing, salted by floor height so that the
					// floors differ.
					if (!(northSouthDoor && y <= floorY + 2) && !broken(lane, y, 0, floorY * 17, 12)) {
						set(level, pits.offset(lane, y, 0), Blocks.STONE_BRICKS.defaultBlockState());
					}
					if (!(eastWestDoor && y <= floorY + 2) && !broken(0, y, lane, floorY * 19, 12)) {
						set(level, pits.offset(0, y, lane), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
					}
				}
			}
		}
		// Hall and kitchen are on floor 2; bedrooms, library and armoury on floor 9; the chapel on
		// floor 16; the retreat on the top floor at 23.
		buildGreatHall(level, pits);
		buildKitchen(level, pits);
		buildBedrooms(level, pits);
		buildLibrary(level, pits);
		buildArmory(level, pits);
		buildChapel(level, pits);
		buildUpperRetreat(level, pits);
		// Each painting goes in the cell in front of the given wall cell, facing out from it.
		placePainting(level, pits.offset(-6, 4, 0), Direction.NORTH);
		placePainting(level, pits.offset(7, 11, 0), Direction.SOUTH);
		placePainting(level, pits.offset(0, 12, -7), Direction.WEST);
		placePainting(level, pits.offset(0, 19, 7), Direction.EAST);
		placePainting(level, pits.offset(-7, 25, -15), Direction.SOUTH);
	}

	/**
	 * Nine-long table along x 7 from z 3 to 11, with chairs on both sides on odd z, candles,
	 * barrels, a grated campfire and banners.
	 */
	private static void buildGreatHall(ServerLevel level, BlockPos pits) {
		for (int z = 3; z <= 11; z++) {
			set(level, pits.offset(7, 2, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
			if (z % 2 == 1) {
				set(level, pits.offset(6, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST));
				set(level, pits.offset(8, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));
			}
		}
		set(level, pits.offset(7, 3, 5), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(7, 3, 9), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(12, 2, 3), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(12, 2, 4), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(13, 2, 10), Blocks.CAMPFIRE.defaultBlockState());
		set(level, pits.offset(13, 3, 10), Blocks.IRON_BARS.defaultBlockState());
		set(level, pits.offset(11, 2, 13), Blocks.BANNER.red().defaultBlockState());
		set(level, pits.offset(3, 2, 13), Blocks.BANNER.white().defaultBlockState());
	}

	/**
	 * Re-applies the hall chair facings; it is called from the stage 1 exterior pass.
	 */
	private static void fixGreatHallChairFacings(ServerLevel level, BlockPos pits) {
		// Table runs north/south at x=7, so chairs sit on either side facing the table edge.
		for (int z = 3; z <= 11; z += 2) {
			set(level, pits.offset(6, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST));
			set(level, pits.offset(8, 2, z), Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));
		}
	}

	/**
	 * Kitchen in the keep's southwest ground-floor quadrant.
	 */
	private static void buildKitchen(ServerLevel level, BlockPos pits) {
		set(level, pits.offset(-12, 2, 3), Blocks.SMOKER.defaultBlockState());
		set(level, pits.offset(-11, 2, 3), Blocks.FURNACE.defaultBlockState());
		set(level, pits.offset(-10, 2, 3), Blocks.BLAST_FURNACE.defaultBlockState());
		set(level, pits.offset(-13, 2, 7), Blocks.CAULDRON.defaultBlockState());
		set(level, pits.offset(-13, 2, 9), Blocks.COMPOSTER.defaultBlockState());
		set(level, pits.offset(-9, 2, 10), Blocks.CRAFTING_TABLE.defaultBlockState());
		set(level, pits.offset(-8, 2, 10), Blocks.CUT_COPPER_SLAB.weathering().unaffected().defaultBlockState());
		set(level, pits.offset(-12, 2, 12), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(-11, 2, 12), Blocks.BARREL.defaultBlockState());
		set(level, pits.offset(-10, 2, 12), Blocks.HAY_BLOCK.defaultBlockState());
		set(level, pits.offset(-5, 2, 5), Blocks.FLOWER_POT.defaultBlockState());
	}

	/**
	 * Beds on floor 9's southern half, each given by its foot cell; the head goes one step in the
	 * facing direction, e.g. (-12, 9, 5) facing south puts the head at (-12, 9, 6).
	 */
	private static void buildBedrooms(ServerLevel level, BlockPos pits) {
		placeBed(level, pits.offset(-12, 9, 5), Direction.SOUTH, Blocks.BED.blue().defaultBlockState());
		placeBed(level, pits.offset(-7, 9, 11), Direction.EAST, Blocks.BED.green().defaultBlockState());
		placeBed(level, pits.offset(6, 9, 11), Direction.EAST, Blocks.BED.red().defaultBlockState());
		placeBed(level, pits.offset(11, 9, 5), Direction.SOUTH, Blocks.BED.white().defaultBlockState());
		// Barrels act as dressers beside the beds.
		for (BlockPos dresser : new BlockPos[] {new BlockPos(-10, 9, 13), new BlockPos(-13, 9, 8), new BlockPos(10, 9, 13), new BlockPos(13, 9, 8)}) {
			set(level, pits.offset(dresser.getX(), dresser.getY(), dresser.getZ()), Blocks.BARREL.defaultBlockState());
		}
		set(level, pits.offset(-5, 9, 13), Blocks.POTTED_AZURE_BLUET.defaultBlockState());
		set(level, pits.offset(5, 9, 13), Blocks.POTTED_BLUE_ORCHID.defaultBlockState());
		set(level, pits.offset(-13, 9, 13), Blocks.DARK_OAK_SLAB.defaultBlockState());
		set(level, pits.offset(13, 9, 13), Blocks.DARK_OAK_SLAB.defaultBlockState());
		set(level, pits.offset(-13, 10, 13), Blocks.LANTERN.defaultBlockState());
		set(level, pits.offset(13, 10, 13), Blocks.LANTERN.defaultBlockState());
	}

	/**
	 * Library in floor 9's northwest quadrant.
	 */
	private static void buildLibrary(ServerLevel level, BlockPos pits) {
		// Shelves along the north wall at z -13 with a gap at x -8; the upper row is chiseled at x
		// -12, -9, -6 and -3.
		for (int x = -13; x <= -3; x++) {
			if (x != -8) {
				set(level, pits.offset(x, 9, -13), Blocks.BOOKSHELF.defaultBlockState());
				set(level, pits.offset(x, 10, -13), Math.floorMod(x, 3) == 0 ? Blocks.CHISELED_BOOKSHELF.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState());
			}
		}
		// Shelves on the west wall with a gap at z -7.
		for (int z = -12; z <= -3; z++) {
			if (z != -7) {
				set(level, pits.offset(-13, 9, z), Blocks.BOOKSHELF.defaultBlockState());
			}
		}
		set(level, pits.offset(-8, 9, -8), Blocks.LECTERN.defaultBlockState());
		set(level, pits.offset(-6, 9, -8), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
		set(level, pits.offset(-10, 9, -6), Blocks.OAK_SLAB.defaultBlockState());
		set(level, pits.offset(-10, 10, -6), Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(-4, 9, -4), Blocks.POTTED_FERN.defaultBlockState());
	}

	/**
	 * Armoury in floor 9's northeast quadrant.
	 */
	private static void buildArmory(ServerLevel level, BlockPos pits) {
		set(level, pits.offset(10, 9, -11), Blocks.ANVIL.defaultBlockState());
		set(level, pits.offset(12, 9, -11), Blocks.GRINDSTONE.defaultBlockState());
		set(level, pits.offset(11, 9, -7), Blocks.SMITHING_TABLE.defaultBlockState());
		set(level, pits.offset(8, 9, -4), Blocks.IRON_BARS.defaultBlockState());
		set(level, pits.offset(9, 9, -4), Blocks.IRON_BARS.defaultBlockState());
		set(level, pits.offset(10, 9, -4), Blocks.IRON_BARS.defaultBlockState());
		// A light chainmail stand and a heavy iron stand.
		spawnArmorStand(level, pits.offset(5, 9, -10), false);
		spawnArmorStand(level, pits.offset(8, 9, -10), true);
	}

	/**
	 * Chapel on floor 16's north side: a quartz altar row with a chiseled centre and candles, a
	 * lit pedestal behind it, and pews facing the aisle.
	 */
	private static void buildChapel(ServerLevel level, BlockPos pits) {
		for (int x = -4; x <= 4; x++) {
			set(level, pits.offset(x, 16, -12), Blocks.QUARTZ_BRICKS.defaultBlockState());
		}
		set(level, pits.offset(0, 17, -12), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
		set(level, pits.offset(-2, 17, -12), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(2, 17, -12), Blocks.DYED_CANDLE.white().defaultBlockState().setValue(CandleBlock.LIT, true));
		set(level, pits.offset(0, 17, -14), Blocks.QUARTZ_BRICKS.defaultBlockState());
		set(level, pits.offset(0, 18, -14), Blocks.LANTERN.defaultBlockState());
		// Pews at x ±5 on z -9, -6 and -3, facing inward.
		for (int x : new int[] {-5, 5}) {
			for (int z = -9; z <= -3; z += 3) {
				set(level, pits.offset(x, 16, z), Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, x < 0 ? Direction.EAST : Direction.WEST));
			}
		}
	}

	/**
	 * Dressing for the top floor at y 23. The chest here is plain, with no loot table set.
	 */
	private static void buildUpperRetreat(ServerLevel level, BlockPos pits) {
		set(level, pits.offset(-8, 23, -8), Blocks.ENCHANTING_TABLE.defaultBlockState());
		set(level, pits.offset(-10, 23, -8), Blocks.BOOKSHELF.defaultBlockState());
		set(level, pits.offset(-8, 23, -10), Blocks.BOOKSHELF.defaultBlockState());
		set(level, pits.offset(8, 23, -8), Blocks.BREWING_STAND.defaultBlockState());
		set(level, pits.offset(10, 23, -8), Blocks.CAULDRON.defaultBlockState());
		set(level, pits.offset(8, 23, -10), Blocks.POTTED_RED_MUSHROOM.defaultBlockState());
		set(level, pits.offset(-8, 23, 8), Blocks.LOOM.defaultBlockState());
		set(level, pits.offset(-10, 23, 8), Blocks.CHEST.defaultBlockState());
		set(level, pits.offset(8, 23, 8), Blocks.JUKEBOX.defaultBlockState());
		set(level, pits.offset(10, 23, 8), Blocks.NOTE_BLOCK.defaultBlockState());
		set(level, pits.offset(0, 23, 10), Blocks.POTTED_WITHER_ROSE.defaultBlockState());
		set(level, pits.offset(0, 23, 13), Blocks.DARK_OAK_SLAB.defaultBlockState());
		set(level, pits.offset(0, 24, 13), Blocks.SOUL_LANTERN.defaultBlockState());
	}

	/**
	 * Writes the foot first, then the head one cell in the facing direction.
	 */
	private static void placeBed(ServerLevel level, BlockPos foot, Direction facing, BlockState bed) {
		set(level, foot, bed.setValue(BedBlock.PART, BedPart.FOOT).setValue(BedBlock.FACING, facing));
		set(level, foot.relative(facing), bed.setValue(BedBlock.PART, BedPart.HEAD).setValue(BedBlock.FACING, facing));
	}

	private static void placePainting(ServerLevel level, BlockPos pos, Direction facing) {
		// Painting.create returns an Optional, and nothing is added when no painting fits.
		Painting.create(level, pos.relative(facing), facing).ifPresent(level::addFreshEntity);
	}

	/**
	 * Armor stand centred on the block. Heavy stands wear iron and hold a sword; light ones wear
	 * chainmail and hold a shield.
	 */
	private static void spawnArmorStand(ServerLevel level, BlockPos pos, boolean heavy) {
		ArmorStand stand = new ArmorStand(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
		stand.setYRot(heavy ? 25.0F : -20.0F);
		stand.setShowArms(true);
		if (heavy) {
			stand.setItemSlot(EquipmentSlot.HEAD, Items.IRON_HELMET.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.MAINHAND, Items.IRON_SWORD.getDefaultInstance());
		} else {
			stand.setItemSlot(EquipmentSlot.HEAD, Items.CHAINMAIL_HELMET.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.CHEST, Items.CHAINMAIL_CHESTPLATE.getDefaultInstance());
			stand.setItemSlot(EquipmentSlot.MAINHAND, Items.SHIELD.getDefaultInstance());
		}
		level.addFreshEntity(stand);
	}

	private static void spawnSentinel(ServerLevel level, RandomSource random, BlockPos pos) {
		// Creation can return null, in which case the spawn is skipped without notice.
		MoldswornSentinelEntity sentinel = Ghostworks.MOLDSWORN_SENTINEL.get().create(level, EntitySpawnReason.STRUCTURE);
		if (sentinel == null) {
			return;
		}
		// Centred on the block with a random yaw.
		sentinel.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
		// Equipment is chosen using the local difficulty at the post.
		sentinel.populateDefaultEquipmentSlots(random, level.getCurrentDifficultyAt(pos));
		// Marked persistent so the guard is not despawned.
		sentinel.setPersistenceRequired();
		level.addFreshEntity(sentinel);
	}

	/**
	 * Returns true when the saved flags changed or duplicates were removed, so the caller knows
	 * the data is dirty. If no boss is found on Peaceful after one was placed, it is marked as not
	 * placed so it can be spawned again; otherwise a missing boss changes nothing.
	 */
	private boolean reconcileSentinelBosses(ServerLevel level, BlockPos pits) {
		// Searches the foundation block grown by 64 horizontally and 40 vertically.
		AABB search = new AABB(pits).inflate(64.0, 40.0, 64.0);
		List<SentinelOverlordEntity> bosses = level.getEntitiesOfClass(SentinelOverlordEntity.class, search);
		if (bosses.isEmpty()) {
			if (bossPlaced && !bossDefeated && level.getDifficulty() == Difficulty.PEACEFUL) {
				bossPlaced = false;
				return true;
			}
			return false;
		}

		// Keeps the boss nearest its post at (0, 1, -21) and discards the rest. Example: with
		// bosses 3 and 20 blocks away, the first one stays.
		BlockPos keepPos = pits.offset(0, 1, -21);
		SentinelOverlordEntity keep = bosses.get(0);
		double bestDistance = keep.distanceToSqr(keepPos.getX() + 0.5, keepPos.getY(), keepPos.getZ() + 0.5);
		for (int index = 1; index < bosses.size(); index++) {
			SentinelOverlordEntity candidate = bosses.get(index);
			double distance = candidate.distanceToSqr(keepPos.getX() + 0.5, keepPos.getY(), keepPos.getZ() + 0.5);
			if (distance < bestDistance) {
				keep = candidate;
				bestDistance = distance;
			}
		}

		for (SentinelOverlordEntity boss : bosses) {
			if (boss != keep) {
				boss.discard();
			}
		}

		// Reports a change when the flag was false (a boss found without a record) or when
		// duplicates were removed.
		boolean changed = !bossPlaced || bosses.size() > 1;
		bossPlaced = true;
		if (bosses.size() > 1) {
			Ghostworks.LOGGER.warn("Removed {} duplicate Sentinel Overlords from the ruined castle", bosses.size() - 1);
		}
		return changed;
	}

	/**
	 * Tops up regular guards to one per post (8), counting within the foundation block grown by
	 * 48, 36 and 48; overlords are not counted.
	 */
	private static void restoreCastleSentinels(ServerLevel level, BlockPos pits) {
		AABB search = new AABB(pits).inflate(48.0, 36.0, 48.0);
		int regularCount = (int) level.getEntitiesOfClass(MoldswornSentinelEntity.class, search).stream()
			.filter(sentinel -> !(sentinel instanceof SentinelOverlordEntity))
			.count();
		RandomSource random = level.getRandom();
		for (BlockPos offset : SENTINEL_SPAWN_OFFSETS) {
			// Stops once the count reaches the number of posts. Example: with 5 guards alive, at
			// most 3 are spawned.
			if (regularCount >= SENTINEL_SPAWN_OFFSETS.length) {
				break;
			}
			BlockPos spawnPos = pits.offset(offset.getX(), offset.getY(), offset.getZ());
			// A post counts as taken when a regular guard is inside the post's block grown by 2.5
			// in every direction.
			boolean occupied = level.getEntitiesOfClass(MoldswornSentinelEntity.class, new AABB(spawnPos).inflate(2.5))
				.stream()
				.anyMatch(sentinel -> !(sentinel instanceof SentinelOverlordEntity));
			if (occupied) {
				continue;
			}
			spawnSentinel(level, random, spawnPos);
			regularCount++;
		}
		Ghostworks.LOGGER.info("Restored the ruined castle regular Sentinel guard population to {}", regularCount);
	}

	/**
	 * Spawns the overlord at (0, 1, -21) with yaw 180, facing north. Returns whether the level
	 * accepted it, and false when creation fails.
	 */
	private static boolean spawnSentinelBoss(ServerLevel level, BlockPos pits) {
		BlockPos pos = pits.offset(0, 1, -21);
		SentinelOverlordEntity boss = Ghostworks.SENTINEL_OVERLORD.get().create(level, EntitySpawnReason.STRUCTURE);
		if (boss == null) {
			return false;
		}
		boss.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
		boss.populateDefaultEquipmentSlots(level.getRandom(), level.getCurrentDifficultyAt(pos));
		boss.setPersistenceRequired();
		return level.addFreshEntity(boss);
	}

	/**
	 * The block is placed first so its block entity exists when the spawner is configured.
	 */
	private static void placeSpawner(ServerLevel level, RandomSource random, BlockPos pos, EntityType<?> type) {
		set(level, pos, Blocks.SPAWNER.defaultBlockState());
		if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
			spawner.setEntityId(type, random);
		}
	}

	/**
	 * Places the chest first, then sets its loot table and a seed from the level random.
	 */
	private static void placeChest(ServerLevel level, RandomSource random, BlockPos pos, ResourceKey<LootTable> table) {
		set(level, pos, Blocks.CHEST.defaultBlockState());
		if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
			chest.setLootTable(table);
			chest.setLootTableSeed(random.nextLong());
		}
	}

	/**
	 * 24% mossy, 18% cracked, 8% moss, 12% quartz bricks, 38% stone bricks.
	 */
	private static BlockState courtyardStone(RandomSource random) {
		float roll = random.nextFloat();
		if (roll < 0.24F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.42F) {
			return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.50F) {
			return Blocks.MOSS_BLOCK.defaultBlockState();
		}
		if (roll < 0.62F) {
			return Blocks.QUARTZ_BRICKS.defaultBlockState();
		}
		return Blocks.STONE_BRICKS.defaultBlockState();
	}

	/**
	 * 25% mossy, 20% cracked, 9% chiseled, 46% plain stone bricks.
	 */
	private static BlockState wallStone(RandomSource random) {
		float roll = random.nextFloat();
		if (roll < 0.25F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.45F) {
			return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.54F) {
			return Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
		}
		return Blocks.STONE_BRICKS.defaultBlockState();
	}

	/**
	 * The int parameter is the tier. Tier 0: 30% mossy, 18% cracked, 10% polished deepslate, 42%
	 * stone bricks. Tier 1: 48% cracked, 10% polished deepslate, 42% stone bricks. Tier 2: 48%
	 * cracked, 10% polished deepslate, 10% deepslate bricks, 32% stone bricks.
	 */
	private static BlockState dungeonStone(RandomSource random, int level) {
		float roll = random.nextFloat();
		if (level == 0 && roll < 0.30F) {
			return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.48F) {
			return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
		}
		if (roll < 0.58F) {
			return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
		}
		if (level == 2 && roll < 0.68F) {
			return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
		}
		return Blocks.STONE_BRICKS.defaultBlockState();
	}

	/**
	 * Deterministic gap test: true for roughly percent in 100 coordinates. The same inputs always
	 * give the same answer, so a rebuilt structure keeps the same holes.
	 */
	private static boolean broken(int x, int y, int z, int salt, int percent) {
		return Math.floorMod(hash(x, y * 31 + z, salt), 100) < percent;
	}

	/**
	 * Mixes three ints with multiplies, xors and shifts. Overflow wraps and the result can be
	 * negative, which is why callers use Math.floorMod.
	 */
	private static int hash(int x, int y, int z) {
		int value = x * 73_428_767 ^ y * 912_931 ^ z * 438_289;
		value ^= value >>> 13;
		value *= 1_274_126_177;
		return value ^ (value >>> 16);
	}

	private static void set(ServerLevel level, BlockPos pos, BlockState state) {
		// Flag 3 notifies neighbours and sends the change to clients, so each write causes block
		// updates.
		level.setBlock(pos, state, 3);
	}

	/**
	 * Key in the loot-table registry of the form ghostworks:chests/<name>.
	 */
	private static ResourceKey<LootTable> loot(String name) {
		return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("ghostworks", "chests/" + name));
	}
}
