/*
 * Keeps the saved state for building a mountain landmark with a cavern boss arena in the
 * overworld, and advances that build one piece per tick call. Each pass first settles a center: an
 * asynchronous search for untouched chunks, or the fixed default for older saves. It then waits
 * until every chunk in the build radius is loaded, fixes a base height once, runs one numbered
 * stage and bumps the stage counter. Stage order matters because later stages carve into or
 * overwrite blocks the earlier ones placed. After the last stage the tick releases the chunk
 * ticket and keeps the boss flags in line with the entities actually found.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.MoonEaterEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;

/**
 * Only stage, base height, boss flags, layout version and center go through the codec. The three
 * transient fields hold in-memory work that starts again after a restart.
 */
public final class MoonEaterKeepData extends SavedData {
    /**
     * Origin for the fresh-placement search, and the center assumed for saves that were built
     * before the center was stored.
     */
    public static final int CENTER_X = 2000;
    public static final int CENTER_Z = -2000;
    /**
     * Radius in blocks of the chunk area that must be loaded before building. It exceeds the
     * 50-block footprint so that the entrance tunnel, which runs out to z offset 56, also falls
     * inside.
     */
    private static final int BUILD_RADIUS = 58;
    /**
     * Stages 0 to 9 each do one step, so the stage value reaches 10 after ten successful passes
     * and the build counts as finished.
     */
    private static final int COMPLETE_STAGE = 10;
    /**
     * A save whose stored layout version is lower than this only has its number raised in tick. No
     * blocks are rebuilt.
     */
    private static final int CURRENT_LAYOUT_VERSION = 5;
    /**
     * Height above the base where the cavern floor sits. The arena floor layer is one block above
     * it, at offset 10.
     */
    private static final int CAVERN_FLOOR_OFFSET = 9;

    /**
     * Every field is optional. A save missing a field gets stage 0, unset base and center, boss
     * flags false, and layout version 0, so tick later raises that version.
     */
    public static final Codec<MoonEaterKeepData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("stage", 0).forGetter(data -> data.stage),
            Codec.INT.optionalFieldOf("base_y", Integer.MIN_VALUE).forGetter(data -> data.baseY),
            Codec.BOOL.optionalFieldOf("boss_placed", false).forGetter(data -> data.bossPlaced),
            Codec.BOOL.optionalFieldOf("boss_defeated", false).forGetter(data -> data.bossDefeated),
            Codec.INT.optionalFieldOf("layout_version", 0).forGetter(data -> data.layoutVersion),
            Codec.INT.optionalFieldOf("center_x", Integer.MIN_VALUE).forGetter(data -> data.centerX),
            Codec.INT.optionalFieldOf("center_z", Integer.MIN_VALUE).forGetter(data -> data.centerZ)
    ).apply(instance, (stage, baseY, bossPlaced, bossDefeated, layoutVersion, centerX, centerZ) ->
            new MoonEaterKeepData(stage, baseY, bossPlaced, bossDefeated, layoutVersion, centerX, centerZ)));

    /**
     * computeIfAbsent in get uses the no-argument constructor when the level has no stored entry
     * under this id.
     */
    public static final SavedDataType<MoonEaterKeepData> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("ghostworks", "moon_eater_keep"),
                    MoonEaterKeepData::new, CODEC);

    private int stage;
    private int baseY;
    private boolean bossPlaced;
    private boolean bossDefeated;
    private int layoutVersion;
    private int centerX;
    private int centerZ;
    /**
     * Pending search for a fresh center. It is null until the first pass without a center, and it
     * is reset to null after a failure so the next pass retries.
     */
    private transient CompletableFuture<BlockPos> placementSearch;
    /**
     * Pending load of the build area. It is replaced when it completed exceptionally and cleared
     * once the ticket is released.
     */
    private transient CompletableFuture<?> buildAreaLoad;
    /**
     * Set when a load is requested and cleared on release. While true, tick keeps loading even
     * after no chunk in the radius is loaded anymore.
     */
    private transient boolean buildTicketHeld;

    public MoonEaterKeepData() {
        // A brand-new record starts at the current layout version with no center, so it goes
        // through the fresh-center search instead of the fixed default.
        this(0, Integer.MIN_VALUE, false, false, 5, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private MoonEaterKeepData(int stage, int baseY, boolean bossPlaced, boolean bossDefeated,
                              int layoutVersion, int savedCenterX, int savedCenterZ) {
        this.stage = stage; this.baseY = baseY; this.bossPlaced = bossPlaced; this.bossDefeated = bossDefeated;
        this.layoutVersion = layoutVersion;
        // A decoded record with progress but no stored center was placed at the fixed default, so
        // it keeps that spot. A record with no progress keeps MIN_VALUE and triggers a search.
        boolean existingPlacement = stage > 0 || baseY != Integer.MIN_VALUE;
        this.centerX = savedCenterX != Integer.MIN_VALUE ? savedCenterX
                : existingPlacement ? CENTER_X : Integer.MIN_VALUE;
        this.centerZ = savedCenterZ != Integer.MIN_VALUE ? savedCenterZ
                : existingPlacement ? CENTER_Z : Integer.MIN_VALUE;
    }

    /**
     * Returns the record held by this level's data storage, creating an empty one when none exists
     * yet.
     */
    public static MoonEaterKeepData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isBossDefeated() { return bossDefeated; }
    /**
     * Before a center is chosen these report the default coordinates, even though tick treats
     * MIN_VALUE as unresolved.
     */
    public int getCenterX() { return centerX == Integer.MIN_VALUE ? CENTER_X : centerX; }
    public int getCenterZ() { return centerZ == Integer.MIN_VALUE ? CENTER_Z : centerZ; }

    /**
     * Setting bossPlaced too means neither the stage-9 branch nor the completed branch will spawn
     * another boss. The early check avoids marking the data dirty twice.
     */
    public void markBossDefeated() {
        if (!bossDefeated) {
            bossDefeated = true;
            bossPlaced = true;
            setDirty();
        }
    }

    public void tick(ServerLevel level) {
        // Runs only in the overworld and only on game times divisible by 10, so a stage is built
        // at most once every 10 ticks.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % 10L != 0L) return;
        // Returns true only once both center coordinates are set. The pass on which a search
        // result arrives still returns here, so building starts on the following pass.
        if (!resolveFreshPlacement(level)) return;
        // Building waits until all 64 chunks around the default center are present. With center
        // 2000, -2000 that is chunks 121 to 128 on x and -129 to -122 on z.
        if (!isBuildAreaLoaded(level, centerX, centerZ)) {
            BlockPos horizontalCenter = new BlockPos(centerX, 0, centerZ);
            // A load is requested only for an unfinished build, and only while a ticket is already
            // held or some chunk in the radius is loaded for other reasons.
            if (stage < COMPLETE_STAGE && (buildTicketHeld || FreshLandmarkPlacement
                    .hasAnyLoadedChunk(level, horizontalCenter, BUILD_RADIUS))) {
                ensureBuildAreaLoading(level);
            }
            return;
        }
        // The base height is computed once, from the loaded terrain, and then persisted. Every
        // stage offsets from it.
        if (baseY == Integer.MIN_VALUE) {
            baseY = findFoundationY(level, centerX, centerZ);
            setDirty();
        }
        // Only the record is advanced here. Existing blocks stay as they are, as the log line
        // states.
        if (layoutVersion < CURRENT_LAYOUT_VERSION) {
            layoutVersion = CURRENT_LAYOUT_VERSION;
            setDirty();
            Ghostworks.LOGGER.info("Preserved the existing Moon-Eater landmark while advancing its layout record");
        }
        BlockPos center = new BlockPos(centerX, baseY, centerZ);

        // Finished build: the chunk ticket is dropped on the first such pass, then each pass
        // reconciles and, if needed, retries the boss spawn.
        if (stage >= COMPLETE_STAGE) {
            releaseBuildTicket(level);
            boolean changed = reconcileBoss(level, center);
            // No spawn on peaceful difficulty. A spawn that fails at stage 9 is retried here on
            // later passes because bossPlaced stays false.
            if (!bossPlaced && !bossDefeated && level.getDifficulty() != Difficulty.PEACEFUL) {
                bossPlaced = spawnBoss(level, center);
                changed |= bossPlaced;
            }
            if (changed) setDirty();
            return;
        }

        // Stages 0 and 1 split the foundation at x = 0, and stages 2 and 3 split the mountain at y
        // = 22, so each pass does about half of a large fill.
        switch (stage) {
            case 0 -> buildFoundationSlice(level, center, -50, 0);
            case 1 -> buildFoundationSlice(level, center, 1, 50);
            case 2 -> buildMountainSlice(level, center, 0, 22);
            case 3 -> buildMountainSlice(level, center, 23, 52);
            case 4 -> carveLivingCavern(level, center);
            case 5 -> buildDryArena(level, center);
            case 6 -> growNaturalFeatures(level, center);
            case 7 -> polishArenaFloor(level, center);
            case 8 -> buildArenaStructures(level, center);
            // Stage 9 is the only case that may spawn the boss. It advances the stage whether or
            // not the spawn worked.
            case 9 -> {
                if (!bossPlaced && !bossDefeated && level.getDifficulty() != Difficulty.PEACEFUL) {
                    bossPlaced = spawnBoss(level, center);
                }
            }
        }
        // The stage always advances after a case ran, so a stage is never repeated, even after a
        // restart.
        stage++;
        setDirty();
        Ghostworks.LOGGER.info("Built Moon-Eater mountain stage {}/{} at {}, {}",
                stage, COMPLETE_STAGE, centerX, centerZ);
    }

    /**
     * Fills under the disc of radius 50 for the given x range only. Each column is filled from one
     * block below the base down to just above the first block that is neither air nor fluid, which
     * lets the mountain rest on uneven ground.
     */
    private static void buildFoundationSlice(ServerLevel level, BlockPos center, int minimumX, int maximumX) {
        for (int x = minimumX; x <= maximumX; x++) {
            for (int z = -50; z <= 50; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > 50.0) continue;
                int worldX = center.getX() + x;
                int worldZ = center.getZ() + z;
                // Fill down from the base to the first solid, non-fluid block.
                int groundY = findSolidGroundBelow(level, worldX, center.getY() - 1, worldZ);
                // Nothing is placed when ground already reaches the base height, because the loop
                // starts at or below groundY.
                for (int worldY = center.getY() - 1; worldY > groundY; worldY--) {
                    int depth = center.getY() - worldY;
                    // Blocks more than 20 below the base are always deepslate. Example: base 70
                    // makes y 49 and lower deepslate. Mossy cobblestone can appear only near the
                    // rim, beyond distance 42.
                    BlockState footing = depth > 20 ? Blocks.DEEPSLATE.defaultBlockState()
                            : distance > 42.0 && Math.floorMod(hash(x + worldY, z), 7) == 0
                            ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                            : Math.floorMod(hash(x, z - worldY), 9) == 0
                            ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                            : Blocks.TUFF.defaultBlockState();
                    set(level, new BlockPos(worldX, worldY, worldZ), footing);
                }
            }
        }
    }

    /**
     * Plants, leaves and other non-air blocks count as ground here. Waterlogged blocks do not,
     * because their fluid state is not empty.
     */
    private static int findSolidGroundBelow(ServerLevel level, int x, int startY, int z) {
        int minimumY = level.getMinY() + 1;
        for (int y = startY; y >= minimumY; y--) {
            BlockState state = level.getBlockState(new BlockPos(x, y, z));
            if (!state.isAir() && state.getFluidState().isEmpty()) return y;
        }
        // With no ground found, the caller fills down to two above the world minimum.
        return minimumY;
    }

    /**
     * Builds the mountain layers whose offsets lie between lower and upper. Each column rises to a
     * cone height with hashed bumps, and the call with upper 52 also adds the spires.
     */
    private static void buildMountainSlice(ServerLevel level, BlockPos center, int lower, int upper) {
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > 50.0) continue;
                // Halving x and z makes the roughness cover blocks in pairs, and it ranges from -4
                // to +4. Because hash(0,0) is 0, the center column gets -4 here and a ridge of +5
                // below.
                int roughness = Math.floorMod(hash(x / 2, z / 2), 9) - 4;
                int ridges = Math.floorMod(hash(x * 3, z * 3), 13) == 0 ? 5 : 0;
                // Example: at the center this gives 44 - 4 + 5 = 45. At distance 50 the cone part
                // is floor(7.5) = 7 before the hashed terms.
                int targetHeight = (int) Math.floor(44.0 - distance * 0.73) + roughness + ridges;
                // The highest possible target, 53, is clipped to 52 by upper. A column no taller
                // than 22 gets nothing in stage 3.
                for (int y = Math.max(0, lower); y <= Math.min(upper, targetHeight); y++) {
                    set(level, center.offset(x, y, z), mountainStone(x, y, z));
                }
            }
        }

        // Tapering ruined spires in a ring around the summit.
        if (upper >= 52) {
            // Eighteen spires are spaced 20 degrees apart, at a hashed radius of 15 to 23 and a
            // height of 7 to 18 blocks from offset 34.
            for (int i = 0; i < 18; i++) {
                double angle = Math.PI * 2.0 * i / 18.0;
                int radius = 15 + Math.floorMod(hash(i, 91), 9);
                int x = (int) Math.round(Math.cos(angle) * radius);
                int z = (int) Math.round(Math.sin(angle) * radius);
                int height = 7 + Math.floorMod(hash(i, -47), 12);
                for (int y = 34; y <= 34 + height; y++) {
                    // Layers 34 to 37 are 5 by 5, 38 to 41 are 3 by 3, and 42 and up are a single
                    // block. The stone is chosen from the spire's own x and z, so every block in a
                    // layer is the same.
                    int taper = Math.min(2, Math.max(0, (y - 34) / 4));
                    for (int dx = -2 + taper; dx <= 2 - taper; dx++) {
                        for (int dz = -2 + taper; dz <= 2 - taper; dz++) {
                            set(level, center.offset(x + dx, y, z + dz), mountainStone(x, y, z));
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces mountain blocks with air in three overlapping volumes: the chamber, a vertical
     * shaft and a tunnel that exits south at positive z.
     */
    private static void carveLivingCavern(ServerLevel level, BlockPos center) {
        // Main ellipsoid chamber with an uneven floor.
        for (int x = -35; x <= 35; x++) {
            for (int z = -35; z <= 35; z++) {
                for (int y = 7; y <= 39; y++) {
                    // Semi-axes of 34 blocks across and 17 blocks up, centered at offset 21. The
                    // loop's y range of 7 to 39 trims the bottom tip.
                    double horizontal = x * x / 1156.0 + z * z / 1156.0;
                    double vertical = (y - 21.0) * (y - 21.0) / 289.0;
                    int floorNoise = Math.floorMod(hash(x, z), 3);
                    // Air starts above offset 9 plus a hashed 0 to 2, so the chamber bottom is
                    // left at heights 9 to 11.
                    if (horizontal + vertical < 1.0 && y > CAVERN_FLOOR_OFFSET + floorNoise) {
                        set(level, center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // A widening shaft up through the peak, then a long southern entrance tunnel.
        for (int y = 29; y <= 55; y++) {
            // The shaft radius grows by 1 every 3 layers, from 8 at offset 29 to 16 at offset 55,
            // above the tallest mountain column.
            int radius = 8 + (y - 29) / 3;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z <= radius * radius) {
                        set(level, center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        for (int z = 25; z <= 56; z++) {
            int local = z - 25;
            // Half-width 8 for the first 10 blocks of the tunnel, then 7, then 6, and 5 for the
            // last two. Its end at z 56 lies past the 50-block footprint.
            int halfWidth = 8 - Math.min(3, local / 10);
            for (int x = -halfWidth; x <= halfWidth; x++) {
                // The roof drops by 1 for every 2 blocks from the middle. Example: height 22 at x
                // 0 and 18 at x 8, over a floor at offset 9.
                for (int y = 9; y <= 22 - Math.abs(x) / 2; y++) {
                    set(level, center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    private static void buildDryArena(ServerLevel level, BlockPos center) {
        // Removes water blocks from the mountain area, then lays a solid floor disc of radius 32
        // two blocks thick under a surface layer, with six layers of headroom cleared above.
        int floorY = CAVERN_FLOOR_OFFSET + 1;
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                if (x * x + z * z <= 2500) {
                    for (int y = 0; y <= 48; y++) {
                        BlockPos pos = center.offset(x, y, z);
                        // Only the plain water block is matched. Waterlogged blocks of other types
                        // keep their water.
                        if (level.getBlockState(pos).is(Blocks.WATER)) {
                            set(level, pos, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
            }
        }
        // This disc flattens the hashed cavern bottom: the surface is at offset 10 everywhere
        // inside radius 32.
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance <= 32.0) {
                    set(level, center.offset(x, floorY - 2, z), Blocks.DEEPSLATE.defaultBlockState());
                    set(level, center.offset(x, floorY - 1, z), Blocks.DEEPSLATE.defaultBlockState());
                    BlockState surface = Math.floorMod(hash(x, z), 19) == 0
                            ? Blocks.TUFF.defaultBlockState()
                            : Math.floorMod(hash(x, z), 13) == 0
                            ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                            : Blocks.DEEPSLATE.defaultBlockState();
                    set(level, center.offset(x, floorY, z), surface);
                    // Clears offsets 11 to 16, removing leftover stone wherever the chamber bottom
                    // was higher.
                    for (int y = 1; y <= 6; y++) {
                        set(level, center.offset(x, floorY + y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * Adds eight stone columns at fixed spots, 28 dripstone strands near the ceiling with a few
     * amethyst clusters, and moss carpets at floor height toward the rim.
     */
    private static void growNaturalFeatures(ServerLevel level, BlockPos center) {
        int floorY = CAVERN_FLOOR_OFFSET + 1;
        int[][] columns = {
                {-29, -13}, {-27, 18}, {28, -16}, {29, 17}, {-18, -28}, {18, 28}, {-19, 26}, {21, -26}
        };
        for (int i = 0; i < columns.length; i++) {
            int x = columns[i][0];
            int z = columns[i][1];
            int height = 5 + Math.floorMod(hash(x, z), 8);
            for (int y = floorY; y <= floorY + height - 1; y++) {
                // The two lowest layers use radius 2. With the test below, that gives a 5 by 5
                // square without its corners, and radius 1 above gives a full 3 by 3.
                int radius = y < floorY + 2 ? 2 : 1;
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // The +1 admits diagonal neighbours: with radius 1, dx and dz of 1 give 2,
                        // which is still within 1 + 1.
                        if (dx * dx + dz * dz <= radius * radius + 1) {
                            set(level, center.offset(x + dx, y, z + dz),
                                    Math.floorMod(i + y, 5) == 0
                                            ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                                            : Blocks.COBBLED_DEEPSLATE.defaultBlockState());
                        }
                    }
                }
            }
        }
        // Dripstone hangs from just below the cavern ceiling.
        for (int i = 0; i < 28; i++) {
            // Steps by about 2.4 radians, the golden angle, so the 28 points spread around the
            // circle without lining up in spokes.
            double angle = i * 2.399963;
            int radius = 15 + Math.floorMod(hash(i, 71), 17);
            int x = (int) Math.round(Math.cos(angle) * radius);
            int z = (int) Math.round(Math.sin(angle) * radius);
            // Strands start 29 to 33 above the base and hang 2 to 7 blocks down. Even the lowest
            // reaches only offset 23, well above the cleared arena space.
            int ceiling = 33 - Math.floorMod(hash(x, z), 5);
            int length = 2 + Math.floorMod(hash(z, x), 6);
            for (int y = ceiling; y > ceiling - length; y--) {
                set(level, center.offset(x, y, z), Blocks.POINTED_DRIPSTONE.defaultBlockState());
            }
            // Only indices divisible by 4 whose radius is at least 29 get a cluster, placed two
            // blocks east of the strand at one above the floor.
            if (i % 4 == 0 && radius >= 29) {
                set(level, center.offset(x + 2, floorY + 1, z), Blocks.AMETHYST_CLUSTER.defaultBlockState());
            }
        }
        // Scattered moss carpets on the outer floor ring.
        for (int x = -33; x <= 33; x++) {
            for (int z = -33; z <= 33; z++) {
                // Radius 30 and outward inside the square, with about one in 37 positions picked
                // by hash. The square's corners reach past the 32-block floor disc.
                if (x * x + z * z >= 900 && Math.floorMod(hash(x * 5, z * 7), 37) == 0) {
                    set(level, center.offset(x, floorY, z), Blocks.MOSS_CARPET.defaultBlockState());
                }
            }
        }
    }

    /**
     * Resets the surface inside radius 29 to deepslate with hashed polished blocks on the ring
     * between radii 22 and 24, and clears five layers above it. Every column from the previous
     * stage lies outside radius 29, so this clearing does not cut them.
     */
    private static void polishArenaFloor(ServerLevel level, BlockPos center) {
        int floorY = CAVERN_FLOOR_OFFSET + 1;
        for (int x = -29; x <= 29; x++) {
            for (int z = -29; z <= 29; z++) {
                int distanceSqr = x * x + z * z;
                if (distanceSqr > 841) continue;
                // 484 and 576 are 22 squared and 24 squared.
                boolean patrolRing = distanceSqr >= 484 && distanceSqr <= 576;
                set(level, center.offset(x, floorY, z),
                        patrolRing && Math.floorMod(hash(x, z), 5) == 0
                                ? Blocks.POLISHED_DEEPSLATE.defaultBlockState()
                                : Blocks.DEEPSLATE.defaultBlockState());
                // Clears offsets 11 to 15, repeating part of the earlier clearing because this
                // runs as a separate pass after the features stage.
                for (int clear = 1; clear <= 5; clear++) {
                    set(level, center.offset(x, floorY + clear, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /**
     * Places four obelisks at the diagonals, two crescents north and south, two shrines east and
     * west, and a broken ring of radius 5 to 6 around the center.
     */
    private static void buildArenaStructures(ServerLevel level, BlockPos center) {
        int floorY = CAVERN_FLOOR_OFFSET + 1;
        int[][] obelisks = {{-13, -13}, {13, -13}, {-13, 13}, {13, 13}};
        for (int index = 0; index < obelisks.length; index++) {
            buildMoonObelisk(level, center.offset(obelisks[index][0], floorY, obelisks[index][1]), index);
        }
        buildCrescentRuin(level, center, floorY, -1);
        buildCrescentRuin(level, center, floorY, 1);
        buildRiverShrine(level, center.offset(-17, floorY, 0), 1);
        buildRiverShrine(level, center.offset(17, floorY, 0), -1);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                int distanceSqr = x * x + z * z;
                // Squared distances 25 to 38 give radii 5 to about 6.2. The x and z test leaves a
                // gap where x is above 2 and z is within 2 of the middle.
                if (distanceSqr >= 25 && distanceSqr <= 38 && (x <= 2 || Math.abs(z) > 2)) {
                    set(level, center.offset(x, floorY, z),
                            Math.floorMod(hash(x, z), 4) == 0
                                    ? Blocks.CALCITE.defaultBlockState()
                                    : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
                }
            }
        }
    }

    /**
     * Builds a stepped base, a six-block spine topped by a cluster, paired bricks beside the lower
     * spine and crying obsidian at both x ends of the base.
     */
    private static void buildMoonObelisk(ServerLevel level, BlockPos base, int rotation) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Inside the 5 by 5 square this drops only the four positions where both |x| and
                // |z| are 2.
                if (Math.abs(x) + Math.abs(z) <= 3) {
                    set(level, base.offset(x, 0, z), Math.abs(x) == 2 || Math.abs(z) == 2
                            ? Blocks.DEEPSLATE_TILES.defaultBlockState()
                            : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
                }
            }
        }
        for (int y = 1; y <= 6; y++) {
            BlockState spine = y == 3 ? Blocks.SEA_LANTERN.defaultBlockState()
                    : y == 6 ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                    : Blocks.CHISELED_DEEPSLATE.defaultBlockState();
            set(level, base.offset(0, y, 0), spine);
            if (y <= 3) {
                // Even rotation indices place the side bricks on the x axis, and odd ones on the z
                // axis. The four obelisks therefore alternate.
                int axisX = rotation % 2 == 0 ? 1 : 0;
                int axisZ = rotation % 2 == 0 ? 0 : 1;
                set(level, base.offset(axisX, y, axisZ), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                set(level, base.offset(-axisX, y, -axisZ), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
            }
        }
        set(level, base.offset(0, 7, 0), Blocks.AMETHYST_CLUSTER.defaultBlockState());
        set(level, base.offset(2, 1, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        set(level, base.offset(-2, 1, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
    }

    /**
     * Builds a low wall arc near z = 10 * side, with gaps at |x| up to 2 and at |x| 7, and taller
     * ends.
     */
    private static void buildCrescentRuin(ServerLevel level, BlockPos center, int floorY, int side) {
        int centerZ = side * 10;
        for (int x = -10; x <= 10; x++) {
            if (Math.abs(x) <= 2 || Math.abs(x) == 7) continue;
            // Example: x 3 gives sqrt(91) * 0.24, about 2.29, so the curve is 0.71 and z ends up
            // 11 * side. At x 10 the root is 0, the curve is 3 and z is 13 * side, so the ends
            // bend away from the center.
            double curve = 3.0 - Math.sqrt(Math.max(0.0, 100.0 - x * x)) * 0.24;
            int z = centerZ + side * (int) Math.round(curve);
            int height = Math.abs(x) >= 8 ? 3 : 2;
            for (int y = 1; y <= height; y++) {
                set(level, center.offset(x, floorY + y, z), y == height && Math.floorMod(x, 3) == 0
                        ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                        : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
            }
        }
    }

    /**
     * facing is the x offset left open in the lintel. The callers pass +1 and -1, which puts the
     * opening on the side nearer the arena center.
     */
    private static void buildRiverShrine(ServerLevel level, BlockPos base, int facing) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                // Within the 7 by 5 platform this drops only the four corners, where |x| + |z| is
                // 5.
                if (Math.abs(x) + Math.abs(z) <= 4) {
                    set(level, base.offset(x, 0, z), Blocks.TUFF_BRICKS.defaultBlockState());
                }
            }
        }
        for (int x : new int[]{-3, 3}) {
            for (int y = 1; y <= 4; y++) {
                set(level, base.offset(x, y, 0), y == 2 ? Blocks.PRISMARINE.defaultBlockState()
                        : Blocks.MOSSY_COBBLESTONE.defaultBlockState());
            }
        }
        // The lintel at height 4 also replaces both pillar tops, since facing is never ±3.
        for (int x = -3; x <= 3; x++) {
            if (x == facing) continue;
            set(level, base.offset(x, 4, 0), Blocks.COBBLED_DEEPSLATE.defaultBlockState());
        }
        set(level, base.offset(0, 1, 0), Blocks.CHISELED_DEEPSLATE.defaultBlockState());
        set(level, base.offset(0, 2, 0), Blocks.SEA_LANTERN.defaultBlockState());
    }

    /**
     * Returns whether a saved field changed. The search box is centered at the cavern floor, 75
     * blocks out on each horizontal side and 45 up and down.
     */
    private boolean reconcileBoss(ServerLevel level, BlockPos center) {
        // The box reaches well past the boss's home radius of 34.
        AABB area = new AABB(center.offset(0, CAVERN_FLOOR_OFFSET, 0)).inflate(75.0, 45.0, 75.0);
        List<MoonEaterEntity> bosses = level.getEntitiesOfClass(MoonEaterEntity.class, area);
        // A placed boss that is no longer found in the area, once its entities have loaded,
        // counts as defeated, so it is not spawned again.
        if (bosses.isEmpty()) {
            if (bossPlaced && !bossDefeated && entitiesLoaded(level, area)) {
                bossDefeated = true;
                return true;
            }
            return false;
        }
        // Keeps the first boss found and discards the rest, so duplicates from repeated spawns do
        // not persist.
        for (int index = 1; index < bosses.size(); index++) bosses.get(index).discard();
        // A change is reported when the boss was not yet recorded as placed, or when duplicates
        // were removed.
        boolean changed = !bossPlaced || bosses.size() > 1;
        bossPlaced = true;
        return changed;
    }

    /**
     * Every chunk column under the box must have entities loaded. Otherwise an empty list could
     * only mean the boss was not loaded yet.
     */
    private static boolean entitiesLoaded(ServerLevel level, AABB area) {
        for (int chunkX = (int) Math.floor(area.minX) >> 4; chunkX <= (int) Math.floor(area.maxX) >> 4; chunkX++) {
            for (int chunkZ = (int) Math.floor(area.minZ) >> 4; chunkZ <= (int) Math.floor(area.maxZ) >> 4; chunkZ++) {
                if (!level.areEntitiesLoaded(ChunkPos.pack(chunkX, chunkZ))) return false;
            }
        }
        return true;
    }

    /**
     * Returns false when the entity type cannot create an instance or the level refuses to add it,
     * which leaves bossPlaced false so a later pass tries again.
     */
    private static boolean spawnBoss(ServerLevel level, BlockPos center) {
        MoonEaterEntity boss = Ghostworks.MOON_EATER.get().create(level, EntitySpawnReason.STRUCTURE);
        if (boss == null) return false;
        // Fifteen blocks toward negative z from the center, one block above the arena floor layer
        // at offset 10.
        BlockPos position = center.offset(0, CAVERN_FLOOR_OFFSET + 2, -15);
        boss.snapTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5, 180.0F, 0.0F);
        boss.setHomeTo(center.offset(0, CAVERN_FLOOR_OFFSET + 1, 0), 34);
        // Without this the mob could despawn, and reconcileBoss would then record it as defeated.
        boss.setPersistenceRequired();
        return level.addFreshEntity(boss);
    }

    /**
     * Averages 49 samples taken on a 7 by 7 grid every 4 blocks within 12 of the center.
     */
    private static int findFoundationY(ServerLevel level, int centerX, int centerZ) {
        int total = 0;
        int samples = 0;
        for (int x = -12; x <= 12; x += 4) {
            for (int z = -12; z <= 12; z += 4) {
                // The heightmap gives the y above the highest motion-blocking non-leaf block, so
                // subtracting 1 gives that block's own y.
                total += level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX + x, centerZ + z) - 1;
                samples++;
            }
        }
        // Integer division truncates the average. The result is at least 32 above the world
        // minimum, so -32 in a world starting at -64.
        return Math.max(level.getMinY() + 32, total / Math.max(1, samples));
    }

    /**
     * Checks only whether the server has each chunk, without loading anything.
     */
    private static boolean isBuildAreaLoaded(ServerLevel level, int centerX, int centerZ) {
        // >> 4 floors toward negative infinity, so negative coordinates map to the correct chunk.
        // Example: -2058 >> 4 is -129.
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
     * Nonblocking: the first call starts the search and later calls poll it. It returns false on
     * every pass until a center is stored.
     */
    private boolean resolveFreshPlacement(ServerLevel level) {
        if (centerX != Integer.MIN_VALUE && centerZ != Integer.MIN_VALUE) return true;
        if (placementSearch == null) {
            placementSearch = FreshLandmarkPlacement.findFreshCenter(
                    level, CENTER_X, CENTER_Z, BUILD_RADIUS);
            return false;
        }
        // Once isDone is true, join below returns at once instead of blocking the server thread.
        if (!placementSearch.isDone()) return false;
        // A failed or cancelled search throws a RuntimeException from join, caught here.
        try {
            BlockPos selected = placementSearch.join();
            centerX = selected.getX();
            centerZ = selected.getZ();
            setDirty();
            Ghostworks.LOGGER.info("Reserved untouched chunks for the Moon-Eater mountain at {}, {}",
                    centerX, centerZ);
        } catch (RuntimeException error) {
            // After a failure the center stays unset and the search is started again on the next
            // pass.
            Ghostworks.LOGGER.error("Unable to find untouched chunks for the Moon-Eater mountain", error);
            placementSearch = null;
        }
        // Returns false even on success, so tick starts building on the next pass.
        return false;
    }

    /**
     * Starts a new load only when none is pending or the last one failed. While a load is still
     * running, repeated calls do nothing.
     */
    private void ensureBuildAreaLoading(ServerLevel level) {
        if (buildAreaLoad == null || buildAreaLoad.isCompletedExceptionally()) {
            BlockPos center = new BlockPos(centerX, 0, centerZ);
            buildAreaLoad = FreshLandmarkPlacement.loadBuildArea(level, center, BUILD_RADIUS);
            buildTicketHeld = true;
        }
    }

    /**
     * Only releases a ticket this instance requested. After a restart the flag is false, so
     * nothing is released.
     */
    private void releaseBuildTicket(ServerLevel level) {
        if (!buildTicketHeld) return;
        FreshLandmarkPlacement.releaseBuildArea(
                level, new BlockPos(centerX, 0, centerZ), BUILD_RADIUS);
        buildTicketHeld = false;
        buildAreaLoad = null;
    }

    /**
     * Rolls 0 to 22: one value gives prismarine, two mossy cobblestone, four cobbled deepslate,
     * one tuff, and the remaining fifteen deepslate.
     */
    private static BlockState mountainStone(int x, int y, int z) {
        int roll = Math.floorMod(hash(x + y, z - y), 23);
        if (roll == 0) return Blocks.PRISMARINE.defaultBlockState();
        if (roll <= 2) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        if (roll <= 6) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (roll == 7) return Blocks.TUFF.defaultBlockState();
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    /**
     * Deterministic integer mix, so a given position always gets the same variation.
     * Multiplication may overflow and the result may be negative, which is why callers use
     * floorMod.
     */
    private static int hash(int x, int z) {
        int value = x * 73428767 ^ z * 912931;
        value ^= value >>> 13;
        return value;
    }

    /**
     * Positions outside the world border are skipped. Flag 2 sends the change to clients without
     * setting the neighbour-update flag.
     */
    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.getWorldBorder().isWithinBounds(pos)) level.setBlock(pos, state, 2);
    }
}
