/*
 * Precomputes, once at class load, a sparse map of local block positions to block states that
 * dresses a hull supplied by HollowbackLayout with maze walls, moss and grass patches, spawners,
 * nether growth, lava basins, two vertical drop shafts and a den floor. The static initializer
 * walks the rooms in index order, and later passes read the map through getOrDefault, so what an
 * earlier pass placed blocks a later one. Queries through blockAt return a map entry first;
 * otherwise they return the hull block passed through a depth-based material swap. Separate entry
 * points write the recorded lava sources into a live level and tune spawner block entities from
 * the recorded specs.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Decoration layered over the hollowback hull: maze walls, lush patches,
 * spawners, nether features, lava basins, drop traps and the den floor.
 */
public final class GraveboundLayout {
    /**
     * Bounds and levels exposed for callers; nothing in this class reads them.
     */
    public static final int MIN_X = -64;
    public static final int MAX_X = 64;
    public static final int MIN_Z = -70;
    public static final int MAX_Z = 56;
    public static final int HEIGHT = 120;
    public static final int SURFACE = 110;

    /**
     * Spawner recorded at a local position; tier is the owning room's tier and decides the deep or
     * shallow timing in configureSpawner.
     */
    public record SpawnerSpec(BlockPos pos, EntityType<? extends Mob> type, int tier) {
    }

    /**
     * Both positions sit on the shaft's minimum x/z corner: entrance at the upper room's ground
     * level, landing at the lower room's ground level.
     */
    public record DropTrap(BlockPos entrance, BlockPos landing) {
    }

    /**
     * Local position to overriding block state; insertion order kept, and a later put at the same
     * position replaces the earlier entry.
     */
    private static final Map<BlockPos, BlockState> DECOR = new LinkedHashMap<>();
    /**
     * Keys equal the spec's own pos, so spawnerAt can look a spec up by local position.
     */
    private static final Map<BlockPos, SpawnerSpec> SPAWNERS = new LinkedHashMap<>();
    /**
     * Centres of the lava basins, in local coordinates, replayed by placeReadyLava.
     */
    private static final List<BlockPos> LAVA_SOURCES = new ArrayList<>();
    public static final List<BlockPos> COW_SPAWNS = new ArrayList<>();
    public static final List<DropTrap> DROP_TRAPS = new ArrayList<>();

    /**
     * Tallies built up only during static initialization and read back through the accessors
     * below.
     */
    private static int mazeWallBlocks;
    private static int lushBlocks;
    private static int netherDecorBlocks;
    private static int lavaSources;

    static {
        // Room index i drives the modulo patterns below, for example the spawner check lets i = 1,
        // 4, 7, 10 and so on through when the tier is above 0.
        for (int i = 0; i < HollowbackLayout.ROOMS.length; i++) {
            HollowbackLayout.Room room = HollowbackLayout.ROOMS[i];
            int floor = HollowbackLayout.ground(room, room.x(), room.z());
            // The last room gets no per-room decoration; its ground height is read, then skipped.
            if (i == HollowbackLayout.ROOMS.length - 1) {
                continue;
            }
            // Lantern placed before the maze pass, so putMazeColumn finds that cell occupied and
            // leaves its column out.
            put(room.x() + 3, floor + 1, room.z() + 2, Blocks.SOUL_LANTERN);
            // Bone block only in rooms 5, 9, 13 and so on; index 1 passes i % 4 == 1 but fails i >
            // 4.
            if (i > 4 && i % 4 == 1) {
                put(room.x() - 4, floor + 1, room.z() - 2, Blocks.BONE_BLOCK);
            }
            decorateMaze(room, i);
            if (room.tier() <= 1) decorateLush(room, i);
            if (room.tier() > 0 && (i % 6 == 1 || i % 6 == 4)) {
                decorateSpawner(room, i);
            }
            if (room.tier() >= 8) decorateNether(room, i);
            if (i > 5 && i % 5 == 2) {
                // Runs after the other passes for this room because findCowSpot only consults
                // DECOR, so it needs the room's walls and plants already in place. Rooms 7, 12, 17
                // and so on qualify; a null result just leaves no pen.
                BlockPos pen = findCowSpot(room);
                if (pen != null) COW_SPAWNS.add(pen);
            }
        }
        // Drop traps and den run after every room, so their puts overwrite any room decoration at
        // the same positions.
        decorateDropTraps();
        decorateDen();
    }

    private GraveboundLayout() {
    }

    /**
     * Decoration wins over the hull; a hull null stays null, and any other hull state goes through
     * corrupt.
     */
    public static BlockState blockAt(int x, int y, int z) {
        BlockState decorated = DECOR.get(new BlockPos(x, y, z));
        if (decorated != null) return decorated;
        BlockState base = HollowbackLayout.blockAt(x, y, z);
        return base == null ? null : corrupt(base, x, y, z);
    }

    public static boolean interior(int x, int y, int z) {
        return HollowbackLayout.interior(x, y, z);
    }

    /**
     * Converts the den's local centre at its floor height into world coordinates by offsetting
     * origin.
     */
    public static BlockPos denHome(BlockPos origin) {
        HollowbackLayout.Room den = HollowbackLayout.DEN;
        return origin.offset(den.x(), den.floor(), den.z());
    }

    public static int roomAt(int x, int y, int z) {
        return HollowbackLayout.roomAt(x, y, z);
    }

    /**
     * Den and tier 0 rooms get 0, tiers 1 to 4 get 1, tier 5 and up get 2.
     */
    public static int roomPopulation(HollowbackLayout.Room room) {
        if (room == HollowbackLayout.DEN || room.tier() == 0) return 0;
        return room.tier() < 5 ? 1 : 2;
    }

    public static int mazeWallBlocks() {
        return mazeWallBlocks;
    }

    public static int lushBlocks() {
        return lushBlocks;
    }

    public static int netherDecorBlocks() {
        return netherDecorBlocks;
    }

    public static int lavaSources() {
        return lavaSources;
    }

    public static Map<BlockPos, SpawnerSpec> spawners() {
        // Map.copyOf hands out an unmodifiable snapshot, so callers cannot alter the recorded
        // specs.
        return Map.copyOf(SPAWNERS);
    }

    public static SpawnerSpec spawnerAt(BlockPos local) {
        return SPAWNERS.get(local);
    }

    /**
     * World-generation variant: places only sources whose world position falls inside the chunk
     * being generated and whose cup is closed. Flag 2 is passed without the neighbour-update flag
     * 1.
     */
    public static void placeReadyLava(WorldGenLevel level, BlockPos origin, BoundingBox chunk) {
        for (BlockPos local : LAVA_SOURCES) {
            BlockPos world = origin.offset(local);
            if (chunk.isInside(world) && contained(level, world)) {
                level.setBlock(world, Blocks.LAVA.defaultBlockState(), 2);
            }
        }
    }

    /**
     * Runtime variant: skips positions in unloaded chunks and any position that is not currently
     * air, so a filled cell is never overwritten.
     */
    public static void placeReadyLava(ServerLevel level, BlockPos origin) {
        for (BlockPos local : LAVA_SOURCES) {
            BlockPos world = origin.offset(local);
            if (!level.hasChunkAt(world) || !level.getBlockState(world).isAir() || !contained(level, world)) {
                continue;
            }
            level.setBlock(world, Blocks.LAVA.defaultBlockState(), 2);
        }
    }

    /**
     * Closed means the block below and all four horizontal neighbours render solid; the block
     * above is not checked.
     */
    private static boolean contained(BlockGetter level, BlockPos pos) {
        if (!level.getBlockState(pos.below()).isSolidRender()) return false;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!level.getBlockState(pos.relative(direction)).isSolidRender()) return false;
        }
        return true;
    }

    /**
     * Points the cage at the spec's mob, then writes timings into its saved tag and loads the tag
     * back into the same block entity. For example, tier 8 or above gives an initial delay of 80,
     * re-spawn 160 to 360 ticks, 3 per cycle and a cap of 7 nearby; lower tiers give 140, 240 to
     * 520, 2 and 5.
     */
    public static void configureSpawner(WorldGenLevel level, SpawnerBlockEntity cage,
            SpawnerSpec spec, RandomSource random) {
        cage.setEntityId(spec.type(), random);
        CompoundTag data = cage.saveCustomOnly(level.registryAccess());
        boolean deep = spec.tier() >= 8;
        data.putShort("Delay", (short) (deep ? 80 : 140));
        data.putInt("MinSpawnDelay", deep ? 160 : 240);
        data.putInt("MaxSpawnDelay", deep ? 360 : 520);
        data.putInt("SpawnCount", deep ? 3 : 2);
        data.putInt("MaxNearbyEntities", deep ? 7 : 5);
        data.putInt("RequiredPlayerRange", 18);
        data.putInt("SpawnRange", 5);
        // ProblemReporter.DISCARDING drops any problems reported while the tag loads; setChanged
        // then marks the entity as needing a save.
        cage.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data));
        cage.setChanged();
    }

    /**
     * Lays out one long wall with a three-wide gap and one short cross wall, oriented by tier
     * parity. Tier 2 (even): rail at z+2, opening centred at x-1 so x offsets -2..0 are skipped,
     * cross wall at x-4 from -halfZ to z+1 with a gap at z-2. Tier 3 (odd): file at x-2, opening
     * at z+2, rail at z-4.
     */
    private static void decorateMaze(HollowbackLayout.Room room, int serial) {
        MazePalette palette = mazePalette(room.floor());
        // Half-extents stay at least 3 blocks inside the room radius, capped at 7 by 6.
        int halfX = Math.min(7, room.rx() - 3);
        int halfZ = Math.min(6, room.rz() - 3);
        int phase = room.tier();
        if ((phase & 1) == 0) {
            int rail = room.z() + ((phase % 3) - 1) * 2;
            int opening = room.x() + (Math.floorMod(phase * 3, 5) - 2);
            for (int x = -halfX; x <= halfX; x++) {
                if (Math.abs(room.x() + x - opening) <= 1) continue;
                putMazeColumn(room, room.x() + x, rail, palette);
            }
            int cross = room.x() + (phase % 3 == 0 ? 4 : -4);
            for (int z = -halfZ; z <= 1; z++) {
                if (z == -2) continue;
                putMazeColumn(room, cross, room.z() + z, palette);
            }
            return;
        }
        int file = room.x() + ((phase % 3) - 1) * 2;
        int opening = room.z() + (Math.floorMod(phase * 3, 5) - 2);
        for (int z = -halfZ; z <= halfZ; z++) {
            if (Math.abs(room.z() + z - opening) <= 1) continue;
            putMazeColumn(room, file, room.z() + z, palette);
        }
        int rail = room.z() + (phase % 3 == 1 ? 4 : -4);
        for (int x = -halfX; x <= 1; x++) {
            if (x == -2) continue;
            putMazeColumn(room, room.x() + x, rail, palette);
        }
    }

    /**
     * The column is placed only if all four cells from floor+1 to floor+4 are air and interior,
     * looking at DECOR first and then the raw hull state; one blocked cell drops the whole column.
     */
    private static void putMazeColumn(HollowbackLayout.Room room, int x, int z, MazePalette palette) {
        int floor = HollowbackLayout.ground(room, x, z);
        for (int v = 1; v <= 4; v++) {
            BlockPos pos = new BlockPos(x, floor + v, z);
            BlockState state = DECOR.getOrDefault(pos, HollowbackLayout.blockAt(x, floor + v, z));
            if (state == null || !state.isAir() || !HollowbackLayout.interior(x, floor + v, z)) return;
        }
        for (int v = 1; v <= 3; v++) {
            // The accent test depends only on x, z and floor, so a column is either entirely
            // accent or entirely wall, about one column in nine.
            Block block = Math.floorMod(x * 11 + z * 7 + floor, 9) == 0 ? palette.accent() : palette.wall();
            put(x, floor + v, z, block);
            mazeWallBlocks++;
        }
        // The cap is not added to mazeWallBlocks, so each column counts 3.
        put(x, floor + 4, z, palette.cap());
    }

    /**
     * Floor heights up to 38 get nether bricks, up to 74 deepslate bricks, anything higher stone
     * bricks; the accent is the cracked variant and the cap a slab.
     */
    private static MazePalette mazePalette(int floor) {
        if (floor <= 38) {
            return new MazePalette(Blocks.NETHER_BRICKS, Blocks.CRACKED_NETHER_BRICKS,
                    Blocks.NETHER_BRICK_SLAB);
        }
        if (floor <= 74) {
            return new MazePalette(Blocks.DEEPSLATE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS,
                    Blocks.DEEPSLATE_BRICK_SLAB);
        }
        return new MazePalette(Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS,
                Blocks.STONE_BRICK_SLAB);
    }

    /**
     * Called from corrupt with the block's y as floor and a coordinate hash as phase. Example at y
     * 30 with phase 13: 13 mod 5 is 3 and 13 mod 3 is 1, so plain nether bricks.
     */
    private static Block labyrinthBrick(int floor, int phase) {
        if (floor <= 38) {
            return Math.floorMod(phase, 5) == 0
                    ? Blocks.RED_NETHER_BRICKS
                    : Math.floorMod(phase, 3) == 0 ? Blocks.CRACKED_NETHER_BRICKS : Blocks.NETHER_BRICKS;
        }
        if (floor <= 74) {
            return Math.floorMod(phase, 4) == 0
                    ? Blocks.CRACKED_DEEPSLATE_BRICKS : Blocks.DEEPSLATE_BRICKS;
        }
        return Math.floorMod(phase, 4) == 0
                ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS;
    }

    /**
     * The second parameter is the room index; index mod 6 equal to 1 picks the first mob of each
     * tier band, otherwise the second.
     */
    private static void decorateSpawner(HollowbackLayout.Room room, int phase) {
        EntityType<? extends Mob> type = room.tier() >= 8
                ? (phase % 6 == 1 ? EntityTypes.BLAZE : EntityTypes.WITHER_SKELETON)
                : room.tier() >= 5
                        ? (phase % 6 == 1 ? EntityTypes.CAVE_SPIDER : EntityTypes.SKELETON)
                        : (phase % 6 == 1 ? EntityTypes.ZOMBIE : EntityTypes.SKELETON);
        int maxDistance = Math.max(room.rx(), room.rz()) - 2;
        // Searches square rings around the centre from distance 3 outward, so the chosen cell is
        // the nearest qualifying one. Ring 3 alone holds 24 cells, dx and dz in -3..3 with one of
        // them at plus or minus 3.
        for (int distance = 3; distance <= maxDistance; distance++) {
            for (int dx = -distance; dx <= distance; dx++) {
                for (int dz = -distance; dz <= distance; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != distance) continue;
                    int x = room.x() + dx;
                    int z = room.z() + dz;
                    int floor = HollowbackLayout.ground(room, x, z);
                    BlockPos pos = new BlockPos(x, floor + 1, z);
                    BlockState cell = DECOR.getOrDefault(pos, HollowbackLayout.blockAt(x, floor + 1, z));
                    BlockState under = DECOR.getOrDefault(pos.below(), HollowbackLayout.blockAt(x, floor, z));
                    // Needs empty air at floor+1, a solid-render block under it and interior space
                    // at floor+2; the first match places the spawner and ends the search, and no
                    // match places none.
                    if (cell == null || !cell.isAir() || under == null || !under.isSolidRender()
                            || !HollowbackLayout.interior(x, floor + 2, z)) continue;
                    put(x, floor + 1, z, Blocks.SPAWNER);
                    SPAWNERS.put(pos, new SpawnerSpec(pos, type, room.tier()));
                    return;
                }
            }
        }
    }

    /**
     * Covers the room inset by 2 but leaves out the centre cross where |dx| or |dz| is at most 1.
     * roll is 0..16 and only 0..6 qualify, about 7 cells in 17.
     */
    private static void decorateLush(HollowbackLayout.Room room, int phase) {
        for (int dx = -room.rx() + 2; dx <= room.rx() - 2; dx++) {
            for (int dz = -room.rz() + 2; dz <= room.rz() - 2; dz++) {
                int x = room.x() + dx;
                int z = room.z() + dz;
                int roll = Math.floorMod(x * 17 + z * 31 + phase * 13, 17);
                if (roll > 6 || Math.abs(dx) <= 1 || Math.abs(dz) <= 1) continue;
                int floor = HollowbackLayout.ground(room, x, z);
                // The ground check reads the raw hull, while the space above also consults DECOR,
                // so maze walls and lanterns block a patch.
                BlockState base = HollowbackLayout.blockAt(x, floor, z);
                BlockPos above = new BlockPos(x, floor + 1, z);
                BlockState air = DECOR.getOrDefault(above, HollowbackLayout.blockAt(x, floor + 1, z));
                if (base == null || !base.isSolidRender() || air == null || !air.isAir()
                        || !HollowbackLayout.interior(x, floor + 2, z)) continue;
                // Rolls 0 and 6 give moss ground; the plant is moss carpet for 0, fern for 1,
                // flowering azalea for 2, short grass for 3 to 6. Each patch adds 2 to lushBlocks.
                put(x, floor, z, roll == 0 || roll == 6 ? Blocks.MOSS_BLOCK : Blocks.GRASS_BLOCK);
                Block plant;
                if (roll == 0) plant = Blocks.MOSS_CARPET;
                else if (roll == 1) plant = Blocks.FERN;
                else if (roll == 2) plant = Blocks.FLOWERING_AZALEA;
                else plant = Blocks.SHORT_GRASS;
                put(x, floor + 1, z, plant);
                lushBlocks += 2;
            }
        }
    }

    /**
     * Even phase puts the stem on the +x side and the roots on the -x side; odd phase flips both.
     * Example phase 9: xSign -1, stem at x - min(6, rx-3), z-3, warped.
     */
    private static void decorateNether(HollowbackLayout.Room room, int phase) {
        int xSign = (phase & 1) == 0 ? 1 : -1;
        int x = room.x() + xSign * Math.min(6, room.rx() - 3);
        int z = room.z() + ((phase % 3) - 1) * 3;
        int floor = HollowbackLayout.ground(room, x, z);
        Block stem = phase % 3 == 0 ? Blocks.WARPED_STEM : Blocks.CRIMSON_STEM;
        for (int y = 1; y <= 4; y++) {
            // Each stem or shroomlight cell counts only when putIfOpen actually placed it.
            if (putIfOpen(x, floor + y, z, stem)) netherDecorBlocks++;
        }
        if (putIfOpen(x, floor + 5, z, Blocks.SHROOMLIGHT)) netherDecorBlocks++;
        int groundX = room.x() - xSign * 4;
        int groundZ = room.z() + (phase % 2 == 0 ? 3 : -3);
        int groundFloor = HollowbackLayout.ground(room, groundX, groundZ);
        Block nylium = phase % 3 == 0 ? Blocks.WARPED_NYLIUM : Blocks.CRIMSON_NYLIUM;
        Block roots = phase % 3 == 0 ? Blocks.WARPED_ROOTS : Blocks.CRIMSON_ROOTS;
        // The nylium replaces ground unconditionally; its 2 counts are added only if the roots
        // above went in.
        put(groundX, groundFloor, groundZ, nylium);
        if (putIfOpen(groundX, groundFloor + 1, groundZ, roots)) netherDecorBlocks += 2;
        if (phase % 3 == 0) {
            put(groundX + 1, groundFloor, groundZ, Blocks.WARPED_NYLIUM);
            if (putIfOpen(groundX + 1, groundFloor + 1, groundZ, Blocks.TWISTING_VINES)) {
                netherDecorBlocks += 2;
            }
        }
        int cx = room.x() + xSign * 2;
        int cz = room.z() - 4;
        int cFloor = HollowbackLayout.ground(room, cx, cz);
        // Scans upward from cFloor+5 for the first non-air hull block with interior space below,
        // swaps it for a wart block and hangs vines under it; nothing is placed if the range ends
        // first.
        for (int y = cFloor + 5; y <= cFloor + room.height() + 3; y++) {
            BlockState under = HollowbackLayout.blockAt(cx, y, cz);
            if (under == null || under.isAir() || !HollowbackLayout.interior(cx, y - 1, cz)) continue;
            put(cx, y, cz, Blocks.NETHER_WART_BLOCK);
            put(cx, y - 1, cz, Blocks.WEEPING_VINES_PLANT);
            if (HollowbackLayout.interior(cx, y - 2, cz)) put(cx, y - 2, cz, Blocks.WEEPING_VINES);
            netherDecorBlocks += 3;
            break;
        }
        // Only even phases get a basin, so rooms of odd index keep just stem, roots and ceiling
        // growth.
        if ((phase & 1) == 0) decorateLavaBasin(room, phase);
    }

    /**
     * Basin centre sits at x+5 when phase mod 4 is 0, otherwise x-5, and at z-4, z or z+4 by phase
     * mod 3.
     */
    private static void decorateLavaBasin(HollowbackLayout.Room room, int phase) {
        int bx = room.x() + (phase % 4 == 0 ? 5 : -5);
        int bz = room.z() + ((phase % 3) - 1) * 4;
        int floor = HollowbackLayout.ground(room, bx, bz);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Any cell of the 3x3 footprint lacking two interior levels aborts before anything
                // is placed.
                if (!HollowbackLayout.interior(bx + dx, floor + 1, bz + dz)
                        || !HollowbackLayout.interior(bx + dx, floor + 2, bz + dz)) return;
            }
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                put(bx + dx, floor, bz + dz, Blocks.NETHER_BRICKS);
                if (dx == 0 && dz == 0) continue;
                // Corner dams (|dx| equal to |dz|) are red nether bricks, edge dams plain; the
                // centre is skipped so the lava can go there.
                Block dam = Math.abs(dx) == Math.abs(dz)
                        ? Blocks.RED_NETHER_BRICKS : Blocks.NETHER_BRICKS;
                put(bx + dx, floor + 1, bz + dz, dam);
            }
        }
        put(bx, floor + 1, bz, Blocks.LAVA);
        // Recorded so placeReadyLava can re-place this source later, checking the cup before
        // writing.
        LAVA_SOURCES.add(new BlockPos(bx, floor + 1, bz));
        lavaSources++;
    }

    /**
     * Fixed room indices and columns; ROOMS needs at least 55 entries or class initialization
     * fails with an index error.
     */
    private static void decorateDropTraps() {
        dropTrap(HollowbackLayout.ROOMS[12], HollowbackLayout.ROOMS[30], 38, -10,
                EntityTypes.SKELETON);
        dropTrap(HollowbackLayout.ROOMS[40], HollowbackLayout.ROOMS[54], 3, -23,
                EntityTypes.WITHER_SKELETON);
    }

    private static void dropTrap(HollowbackLayout.Room upper, HollowbackLayout.Room lower, int x,
            int z, EntityType<? extends Mob> type) {
        int upperFloor = HollowbackLayout.ground(upper, x, z);
        int lowerFloor = HollowbackLayout.ground(lower, x, z);
        // Shafts are only cut when the drop is at least 18 blocks; otherwise no blocks, spawner or
        // DropTrap record are added.
        if (upperFloor - lowerFloor < 18) return;
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                // The 2x2 shaft runs from lowerFloor+1 up to and including upperFloor, opening a
                // hole in the upper floor.
                for (int y = lowerFloor + 1; y <= upperFloor; y++) {
                    put(x + dx, y, z + dz, Blocks.CAVE_AIR);
                }
                put(x + dx, lowerFloor, z + dz, Blocks.HAY_BLOCK);
                // Placed after the shaft air, so at lowerFloor+4 the cobweb replaces the air put
                // there a step earlier.
                put(x + dx, lowerFloor + 4, z + dz, Blocks.COBWEB);
            }
        }
        MazePalette palette = mazePalette(upperFloor);
        for (int dx = -1; dx <= 2; dx++) {
            for (int dz = -1; dz <= 2; dz++) {
                // Keeps only the border of the 4x4 square from -1 to 2, 12 blocks around the 2x2
                // hole, drawn in the upper floor's accent.
                if (dx != -1 && dx != 2 && dz != -1 && dz != 2) continue;
                put(x + dx, upperFloor, z + dz, palette.accent());
            }
        }
        // Four blocks along +x from the landing, written without any open-space check and given
        // the lower room's tier.
        BlockPos spawnerPos = new BlockPos(x + 4, lowerFloor + 1, z);
        put(spawnerPos.getX(), spawnerPos.getY(), spawnerPos.getZ(), Blocks.SPAWNER);
        SPAWNERS.put(spawnerPos, new SpawnerSpec(spawnerPos, type, lower.tier()));
        DROP_TRAPS.add(new DropTrap(new BlockPos(x, upperFloor, z), new BlockPos(x, lowerFloor, z)));
    }

    /**
     * Writes only into air, reading DECOR first and then the hull, that is also interior; the
     * boolean lets callers count real placements.
     */
    private static boolean putIfOpen(int x, int y, int z, Block block) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = DECOR.getOrDefault(pos, HollowbackLayout.blockAt(x, y, z));
        if (state == null || !state.isAir() || !HollowbackLayout.interior(x, y, z)) return false;
        put(x, y, z, block);
        return true;
    }

    /**
     * Tries five fixed offsets in order and returns the first with two free interior blocks, null
     * if none. Free is judged from DECOR alone, so hull blocks at those cells do not reject a
     * spot.
     */
    private static BlockPos findCowSpot(HollowbackLayout.Room room) {
        int[][] offsets = {{-2, 2}, {2, -2}, {-3, -1}, {3, 1}, {0, 3}};
        for (int[] offset : offsets) {
            int x = room.x() + offset[0];
            int z = room.z() + offset[1];
            int floor = HollowbackLayout.ground(room, x, z);
            BlockPos pos = new BlockPos(x, floor + 1, z);
            BlockState feet = DECOR.get(pos);
            BlockState head = DECOR.get(pos.above());
            if ((feet == null || feet.isAir()) && (head == null || head.isAir())
                    && HollowbackLayout.interior(x, floor + 1, z) && HollowbackLayout.interior(x, floor + 2, z)) {
                return pos;
            }
        }
        return null;
    }

    private static void decorateDen() {
        HollowbackLayout.Room den = HollowbackLayout.DEN;
        int y = den.floor();
        for (int x = -6; x <= 6; x++) {
            for (int z = -5; z <= 5; z++) {
                // Ellipse with semi-axes 6.5 and 5.5 (6.5 squared is 42.25). Example: (6,0) gives
                // 0.85, inside; (5,3) gives 0.59 + 0.30 = 0.89, inside; (6,3) gives 1.15, outside.
                double area = x * x / 42.25 + z * z / 30.25;
                if (area > 1.0) continue;
                // Even-distance cells on the two axes get red nether bricks; elsewhere the outer
                // band above 0.72 gets plain bricks and the inside cracked ones.
                Block floor = (x == 0 || z == 0) && (Math.abs(x) + Math.abs(z)) % 2 == 0
                        ? Blocks.RED_NETHER_BRICKS
                        : (area > 0.72 ? Blocks.NETHER_BRICKS : Blocks.CRACKED_NETHER_BRICKS);
                put(den.x() + x, y, den.z() + z, floor);
            }
        }
        // Put after the loop so it replaces the red brick the loop put at the centre.
        put(den.x(), y, den.z(), Blocks.CHISELED_POLISHED_BLACKSTONE);
        // Posts at the (plus or minus 7, plus or minus 5) corners, just outside the ellipse.
        for (int[] post : new int[][]{{-7, -5}, {7, -5}, {-7, 5}, {7, 5}}) {
            int px = den.x() + post[0];
            int pz = den.z() + post[1];
            put(px, y + 1, pz, Blocks.CHISELED_POLISHED_BLACKSTONE);
            put(px, y + 2, pz, Blocks.RED_NETHER_BRICKS);
            put(px, y + 3, pz, Blocks.SOUL_LANTERN);
        }
        // Five bar-and-chain pairs at x offsets -4, -2, 0, 2 and 4, two blocks beyond the floor's
        // -z edge.
        for (int x = -4; x <= 4; x += 2) {
            put(den.x() + x, y + 1, den.z() - 7, Blocks.IRON_BARS);
            put(den.x() + x, y + 2, den.z() - 7, Blocks.IRON_CHAIN);
        }
    }

    /**
     * Swaps hull materials by height band: y up to 38 nether-themed, 39 to 74 deepslate or dark
     * wood, 88 and up mostly left as is. Unlisted states, and air, come back unchanged.
     */
    private static BlockState corrupt(BlockState state, int x, int y, int z) {
        Block block = state.getBlock();
        if (state.isAir()) return state;
        if (state.is(Blocks.BOOKSHELF) || state.is(Blocks.CHISELED_BOOKSHELF)
                || state.is(Blocks.LECTERN) || state.is(Blocks.CRYING_OBSIDIAN)) {
            return labyrinthBrick(y, x * 13 + z * 7).defaultBlockState();
        }
        // Leaves and small plants survive only from y 88 up; lower down they become cave air.
        if (block instanceof LeavesBlock) {
            return y >= 88 ? state : Blocks.CAVE_AIR.defaultBlockState();
        }
        if (state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.MOSS_CARPET)
                || state.is(Blocks.AZALEA) || state.is(Blocks.FLOWERING_AZALEA)) {
            return y >= 88 ? state : Blocks.CAVE_AIR.defaultBlockState();
        }
        if (block instanceof CropBlock || state.is(Blocks.WATER) || state.is(Blocks.CAVE_VINES)
                || state.is(Blocks.CAVE_VINES_PLANT) || state.is(Blocks.RED_MUSHROOM)
                || state.is(Blocks.BROWN_MUSHROOM)) {
            return Blocks.CAVE_AIR.defaultBlockState();
        }
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.FARMLAND) || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.MUD)
                || state.is(Blocks.CLAY) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL) || state.is(Blocks.DIRT_PATH)) {
            // From y 88 up, columns where (17x + 11z) mod 5 is 0 get moss, the rest grass; lower
            // soil becomes soul soil up to 38 and packed mud above.
            if (y >= 88) {
                return (Math.floorMod(x * 17 + z * 11, 5) == 0 ? Blocks.MOSS_BLOCK : Blocks.GRASS_BLOCK)
                        .defaultBlockState();
            }
            return (y <= 38 ? Blocks.SOUL_SOIL : Blocks.PACKED_MUD).defaultBlockState();
        }
        if (state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.ANDESITE)
                || state.is(Blocks.CALCITE) || state.is(Blocks.SMOOTH_BASALT) || state.is(Blocks.TUFF)
                || state.is(Blocks.DEEPSLATE) || state.is(Blocks.COBBLED_DEEPSLATE)) {
            // pick is 0..18 from a coordinate hash. Example (0, 80, 0): 1360 mod 19 is 11, which
            // in the upper band is 7 or more, giving stone bricks.
            int pick = Math.floorMod(x * 31 + y * 17 + z * 13, 19);
            Block replacement;
            if (y <= 38) {
                replacement = pick < 3 ? Blocks.RED_NETHER_BRICKS
                        : pick < 7 ? Blocks.CRACKED_NETHER_BRICKS : Blocks.NETHER_BRICKS;
            } else if (y <= 74) {
                replacement = pick < 4 ? Blocks.CRACKED_DEEPSLATE_BRICKS
                        : pick == 18 ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.DEEPSLATE_BRICKS;
            } else {
                replacement = pick < 3 ? Blocks.BRICKS
                        : pick < 7 ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS;
            }
            return replacement.defaultBlockState();
        }
        if (state.is(Blocks.OAK_LOG) || state.is(Blocks.STRIPPED_OAK_LOG)) {
            // Logs become crimson stem up to 38, stay oak from 88 and become stripped dark oak
            // between.
            return (y <= 38 ? Blocks.CRIMSON_STEM : y >= 88 ? Blocks.OAK_LOG : Blocks.STRIPPED_DARK_OAK_LOG)
                    .defaultBlockState();
        }
        if (state.is(Blocks.OAK_PLANKS)) {
            Block wood = y <= 38 ? Blocks.CRIMSON_PLANKS
                    : y >= 88 ? Blocks.OAK_PLANKS : Blocks.DARK_OAK_PLANKS;
            return wood.defaultBlockState();
        }
        if (state.is(Blocks.MUSHROOM_STEM)) return Blocks.BONE_BLOCK.defaultBlockState();
        if (state.is(Blocks.RED_MUSHROOM_BLOCK)) return Blocks.NETHER_WART_BLOCK.defaultBlockState();
        if (state.is(Blocks.BROWN_MUSHROOM_BLOCK)) return Blocks.WARPED_WART_BLOCK.defaultBlockState();
        if (state.is(Blocks.QUARTZ_BLOCK) || state.is(Blocks.QUARTZ_BRICKS)
                || state.is(Blocks.SMOOTH_QUARTZ)) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (state.is(Blocks.QUARTZ_PILLAR)) return Blocks.POLISHED_BASALT.defaultBlockState();
        if (state.is(Blocks.GLOWSTONE) || state.is(Blocks.SEA_LANTERN)
                || state.is(Blocks.SHROOMLIGHT)) {
            return Blocks.SHROOMLIGHT.defaultBlockState();
        }
        return state;
    }

    private static void put(int x, int y, int z, Block block) {
        // Stores the default state, so no orientation or other property is carried into DECOR.
        DECOR.put(new BlockPos(x, y, z), block.defaultBlockState());
    }

    /**
     * accent is used both for occasional maze columns and for drop-trap rims.
     */
    private record MazePalette(Block wall, Block accent, Block cap) {}
}
