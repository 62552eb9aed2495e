/*
 * Builds, once per theme, a fixed map of a bounded cavern volume: eleven elliptical chambers
 * joined by fifteen straight passages and an entrance ramp, plus decoration, spawners, barrels and
 * fauna placements. The constructor runs the decoration passes in a set order, each writing into
 * one position-keyed map where a later write to the same position replaces an earlier one. blockAt
 * answers per-block queries by checking that map first and otherwise carving the column from the
 * merged chamber, passage and ramp shapes into water, cave air or a themed shell. All variation
 * comes from the integer hash of coordinates, so both instances come out identical on every run.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.RegionalCaverns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fixed chamber layout shared by the two regional caverns.  Both themes
 * use the same chambers and passages, then differ in materials, mobs,
 * water and light.
 */
public final class RegionalCavernLayout {
    /**
     * Inclusive x and z bounds of the layout; y runs from 0 to HEIGHT - 1. blockAt returns null
     * and put drops the write for anything outside them.
     */
    public static final int MIN_X = -96;
    public static final int MAX_X = 96;
    public static final int MIN_Z = -64;
    public static final int MAX_Z = 64;
    public static final int HEIGHT = 48;
    /**
     * Floor height of the entrance ramp at z = MIN_Z, where the ramp starts.
     */
    public static final int SURFACE = 42;
    /**
     * Index of the last chamber. The general decoration passes skip it, it gets its own arena
     * treatment, and in RUINED_DUNES its floor is forced to 3 instead of its listed floor.
     */
    public static final int ARENA_INDEX = 10;

    /**
     * Each theme carries a loot table name, returned by lootTable().
     */
    public enum Theme { RUINED_DUNES("ruined_dunes_cache"), FORSAKEN_DEEP("forsaken_deep_cache");
        private final String lootTable; Theme(String lootTable) { this.lootTable = lootTable; }
        public String lootTable() { return lootTable; }
    }

    /**
     * x and z give the ellipse centre, rx and rz its half-axes, floor the base height, height the
     * headroom used for the ceiling, and lake marks chambers that hold a lake.
     */
    public record Chamber(int x, int z, int rx, int rz, int floor, int height, boolean lake) {}
    /**
     * from and to are indices into CHAMBERS. width is used as the radius of the tube around the
     * centre line, so a passage is about twice this wide.
     */
    private record Passage(int from, int to, int width) {}
    /**
     * Lowest floor and highest ceiling of every shape covering one column.
     */
    private record Profile(int floor, int ceiling) {}
    /**
     * danger is index / 3 for the ordinary sites (0 to 3) and 3 for the extra arena spawners.
     */
    public record SpawnerSpec(BlockPos pos, EntityType<? extends Mob> type, int danger) {}
    public record FaunaSpec(BlockPos pos, EntityType<? extends Mob> type) {}

    /**
     * Chamber indices are referenced by PASSAGES, ARENA_INDEX, the spawner sites, the container
     * room list, the relief list and the floating islands. Reordering this list changes all of
     * them.
     */
    public static final List<Chamber> CHAMBERS = List.of(
            new Chamber(0, -48, 18, 14, 30, 10, false),
            new Chamber(-38, -38, 23, 17, 27, 12, true),
            new Chamber(36, -36, 24, 18, 27, 12, true),
            new Chamber(-76, -10, 19, 18, 24, 11, false),
            new Chamber(-22, -7, 29, 21, 23, 13, true),
            new Chamber(40, -5, 25, 18, 23, 12, false),
            new Chamber(77, 7, 17, 18, 21, 11, true),
            new Chamber(-70, 34, 23, 19, 21, 12, true),
            new Chamber(-16, 36, 28, 20, 20, 13, true),
            new Chamber(39, 37, 25, 19, 19, 13, true),
            new Chamber(79, 43, 17, 16, 18, 13, false));
    /**
     * Undirected links between chamber indices. Each one produces carved space, its ceiling and a
     * three-wide floor path.
     */
    private static final List<Passage> PASSAGES = List.of(
            new Passage(0, 1, 5), new Passage(0, 2, 5), new Passage(1, 3, 5), new Passage(1, 4, 6),
            new Passage(2, 4, 6), new Passage(2, 5, 5), new Passage(3, 7, 5), new Passage(4, 7, 5),
            new Passage(4, 8, 6), new Passage(5, 6, 5), new Passage(5, 9, 6), new Passage(6, 10, 5),
            new Passage(7, 8, 5), new Passage(8, 9, 6), new Passage(9, 10, 6));

    /**
     * Both instances are built when the class initializes, so the first access pays for every
     * decoration pass of both themes.
     */
    public static final RegionalCavernLayout RUINED_DUNES = new RegionalCavernLayout(Theme.RUINED_DUNES);
    public static final RegionalCavernLayout FORSAKEN_DEEP = new RegionalCavernLayout(Theme.FORSAKEN_DEEP);

    private final Theme theme;
    /**
     * Insertion-ordered overrides consulted before the carved shape. Because a later put at the
     * same position replaces the block, the order of the constructor passes decides which block
     * wins.
     */
    private final Map<BlockPos, BlockState> decor = new LinkedHashMap<>();
    private final Map<BlockPos, SpawnerSpec> spawners = new LinkedHashMap<>();
    private final List<FaunaSpec> fauna = new ArrayList<>();
    private final List<BlockPos> containers = new ArrayList<>();
    /**
     * These sets count distinct positions, so a tile written twice is counted once by its count
     * accessor.
     */
    private final Set<BlockPos> walkwayTiles = new HashSet<>();
    private final Set<BlockPos> shorelineBlocks = new HashSet<>();
    private final Set<BlockPos> islandBlocks = new HashSet<>();
    /**
     * These counters count put calls rather than distinct stored positions, so an overwritten or
     * out-of-range write is still counted.
     */
    private int villagerReliefs;
    private int netherDecorations;
    private int lavaBlocks;
    private int hangingVines;

    /**
     * The order matters. Spawners and containers come after the habitat passes so their plinths
     * replace vegetation at the same spot. Fauna comes last because addAquaticFauna queries
     * blockAt, which must already see every decor override.
     */
    private RegionalCavernLayout(Theme theme) {
        this.theme = theme;
        decorateArchitecture();
        decorateHabitats();
        addSpawners();
        addContainers();
        addFauna();
    }

    /**
     * Any theme other than RUINED_DUNES, including null, yields the FORSAKEN_DEEP instance.
     */
    public static RegionalCavernLayout of(Theme theme) {
        return theme == Theme.RUINED_DUNES ? RUINED_DUNES : FORSAKEN_DEEP;
    }

    public Theme theme() { return theme; }
    /**
     * spawners() returns a snapshot copy, while spawnerAt reads the live map directly.
     */
    public Map<BlockPos, SpawnerSpec> spawners() { return Map.copyOf(spawners); }
    public SpawnerSpec spawnerAt(BlockPos pos) { return spawners.get(pos); }
    public List<FaunaSpec> fauna() { return List.copyOf(fauna); }
    public List<BlockPos> containers() { return List.copyOf(containers); }
    public int walkwayTileCount() { return walkwayTiles.size(); }
    public int shorelineBlockCount() { return shorelineBlocks.size(); }
    public int islandBlockCount() { return islandBlocks.size(); }
    public int villagerReliefCount() { return villagerReliefs; }
    public int netherDecorationCount() { return netherDecorations; }
    public int lavaBlockCount() { return lavaBlocks; }
    public int hangingVineCount() { return hangingVines; }

    /**
     * Height is one above the floor in the deep theme, which keeps the centre dry. In the dunes
     * theme it is two above the floor, clearing the central plate that decorateDunesUnderworld
     * lays at floor + 1.
     */
    public BlockPos arenaCenter() {
        Chamber arena = CHAMBERS.get(ARENA_INDEX);
        return new BlockPos(arena.x(), floorAt(arena.x(), arena.z()) + (theme == Theme.RUINED_DUNES ? 2 : 1), arena.z());
    }

    /**
     * Null means the position is not part of the layout: out of bounds, outside every outer shape,
     * or above or below the outer span. The comparisons against the inner span are strict, so the
     * inner floor and ceiling layers themselves fall through to the solid shell.
     */
    public BlockState blockAt(int x, int y, int z) {
        if (x < MIN_X || x > MAX_X || z < MIN_Z || z > MAX_Z || y < 0 || y >= HEIGHT) return null;
        BlockState furnishing = decor.get(new BlockPos(x, y, z));
        if (furnishing != null) return furnishing;
        Profile outer = profile(x, z, false);
        if (outer == null || y < outer.floor() || y > outer.ceiling()) return null;
        Profile inner = profile(x, z, true);
        if (inner != null && y > inner.floor() && y < inner.ceiling()) {
            // In the deep theme, every cavity cell in the strip z ≤ -48, |x| ≤ 8 becomes water
            // whatever the lake map says. That strip is the inner ramp's footprint and also
            // overlaps the north part of chamber 0.
            if (theme == Theme.FORSAKEN_DEEP && z <= -48 && Math.abs(x) <= 8) return Blocks.WATER.defaultBlockState();
            // -1 means no lake covers this column. y is at least 0 here, so such columns never
            // turn into water through this test.
            int water = waterSurfaceAt(x, z);
            if (water >= y) return Blocks.WATER.defaultBlockState();
            return Blocks.CAVE_AIR.defaultBlockState();
        }
        return shell(x, y, z);
    }

    /**
     * Returns -1 when no chamber, passage or ramp covers the column. Every caller treats a
     * negative value as "skip this spot".
     */
    public int floorAt(int x, int z) { Profile profile = profile(x, z, true); return profile == null ? -1 : profile.floor(); }

    /**
     * Takes the highest surface among the lake chambers whose lake outline contains the column.
     * The surface is floor + 3 in dunes and floor + 4 in deep; for example, chamber 1 with floor
     * 27 gives 30 or 31.
     */
    public int waterSurfaceAt(int x, int z) {
        int water = -1;
        for (int roomIndex = 0; roomIndex < CHAMBERS.size(); roomIndex++) {
            Chamber room = CHAMBERS.get(roomIndex);
            if (room.lake() && insideLake(room, x, z)) water = Math.max(water, room.floor() + (theme == Theme.RUINED_DUNES ? 3 : 4));
        }
        return water;
    }

    /**
     * Uses coordinates normalized to the chamber's ellipse. The squared radius must stay under a
     * base of 0.43 (dunes) or 0.49 (deep), wobbled by a three-lobe term (±0.025) and a five-lobe
     * term (±0.015) whose phases depend on the chamber centre. With rx = 23 along the x axis in
     * dunes, the lake reaches about 14 to 16 blocks from the centre.
     */
    private boolean insideLake(Chamber room, int x, int z) {
        double dx = (double) (x - room.x()) / room.rx();
        double dz = (double) (z - room.z()) / room.rz();
        double angle = Math.atan2(dz, dx);
        double irregularEdge = (theme == Theme.RUINED_DUNES ? 0.43 : 0.49)
                + Math.sin(angle * 3.0 + room.x() * 0.07) * 0.025
                + Math.cos(angle * 5.0 + room.z() * 0.09) * 0.015;
        return dx * dx + dz * dz <= irregularEdge;
    }

    /**
     * Merges every covering shape by taking the minimum floor and maximum ceiling, so overlapping
     * shapes become one continuous span per column. The outer variant widens chambers by a factor
     * of 1.18, passages by 2 blocks and the ramp from 8 to 10, which leaves a solid band between
     * the inner and outer spans for the shell.
     */
    private Profile profile(int x, int z, boolean inner) {
        int floor = Integer.MAX_VALUE;
        int ceiling = Integer.MIN_VALUE;
        double edge = inner ? 1.0 : 1.18;
        for (int roomIndex = 0; roomIndex < CHAMBERS.size(); roomIndex++) {
            Chamber room = CHAMBERS.get(roomIndex);
            double dx = (x - room.x()) / (room.rx() * edge);
            double dz = (z - room.z()) / (room.rz() * edge);
            double radial = dx * dx + dz * dz;
            if (radial > 1.0) continue;
            // The shoreline rise is measured on the unscaled ellipse, so inner and outer profiles
            // agree on it. Beyond shoreStart, a lake floor climbs one block per 1/8 of squared
            // radius, capped at 4; for example, dunes at 0.6 gives floor((0.6 - 0.34) * 8) = 2.
            double trueRadial = Math.pow((double) (x - room.x()) / room.rx(), 2)
                    + Math.pow((double) (z - room.z()) / room.rz(), 2);
            double shoreStart = theme == Theme.RUINED_DUNES ? 0.34 : 0.39;
            int rise = room.lake() && trueRadial > shoreStart
                    ? Math.min(4, (int) Math.floor((trueRadial - shoreStart) * 8.0)) : 0;
            // Non-lake chambers lift about one column in five by a block. The hash ignores the
            // chamber, so the same columns are lifted wherever chambers overlap.
            int rough = room.lake() ? 0 : (Math.floorMod(hash(x, 0, z), 5) == 0 ? 1 : 0);
            // Sinks the dunes arena to floor 3. Passages touching the arena use the same override
            // below, so their slopes meet it.
            int roomFloor = theme == Theme.RUINED_DUNES && roomIndex == ARENA_INDEX ? 3 : room.floor();
            int localFloor = roomFloor + rise + rough;
            floor = Math.min(floor, localFloor);
            // The ceiling is the floor plus height, lowered by one on about one column in seven to
            // roughen it.
            ceiling = Math.max(ceiling, roomFloor + room.height()
                    - (Math.floorMod(hash(x, roomFloor, z), 7) == 0 ? 1 : 0));
        }
        // Projects the column onto the segment between the two chamber centres, clamping t to [0,
        // 1], and tests the distance to the nearest point against the radius. The floor is
        // interpolated along t and the ceiling sits 8 above it. For example, at the midpoint of
        // passage 0→1 the floor is round(30 - 3 * 0.5) = 29.
        for (Passage passage : PASSAGES) {
            Chamber a = CHAMBERS.get(passage.from()), b = CHAMBERS.get(passage.to());
            double vx = b.x() - a.x(), vz = b.z() - a.z();
            double length = vx * vx + vz * vz;
            // The zero-length check prevents a division by zero if both ends share a centre.
            double t = length == 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0,
                    ((x - a.x()) * vx + (z - a.z()) * vz) / length));
            double px = a.x() + vx * t, pz = a.z() + vz * t;
            double radius = passage.width() + (inner ? 0 : 2);
            if ((x - px) * (x - px) + (z - pz) * (z - pz) <= radius * radius) {
                int aFloor = theme == Theme.RUINED_DUNES && passage.from() == ARENA_INDEX ? 3 : a.floor();
                int bFloor = theme == Theme.RUINED_DUNES && passage.to() == ARENA_INDEX ? 3 : b.floor();
                int localFloor = (int) Math.round(aFloor + (bFloor - aFloor) * t);
                floor = Math.min(floor, localFloor); ceiling = Math.max(ceiling, localFloor + 8);
            }
        }
        // Entrance ramp sloping down from the surface to the first chamber.
        if (z >= MIN_Z && z <= -48 && Math.abs(x) <= (inner ? 8 : 10)) {
            // t goes from 0 at z = -64 to 1 at z = -48, so the floor drops from 42 to 30, matching
            // chamber 0's floor. At z = -56 it is 36. The ceiling is capped at 47, the top layer
            // of HEIGHT.
            double t = (z - MIN_Z) / 16.0;
            int localFloor = SURFACE - (int) Math.round(12.0 * t);
            floor = Math.min(floor, localFloor); ceiling = Math.max(ceiling, Math.min(47, localFloor + 8));
        }
        // Null when nothing covers the column; floorAt turns this into -1.
        return floor == Integer.MAX_VALUE ? null : new Profile(floor, ceiling);
    }

    /**
     * A hash modulo 17 picks the material. In dunes, y below 17 gives 3/17 polished blackstone
     * bricks, 4/17 nether bricks, 4/17 blackstone and 6/17 netherrack. Then y 17 to 21 uses
     * terracotta tones and higher y uses sandstone. In deep, 3, 5 and 5 of 17 go to prismarine
     * variants and the remaining 4 are tuff below 23, stone above.
     */
    private BlockState shell(int x, int y, int z) {
        int choice = Math.floorMod(hash(x, y, z), 17);
        if (theme == Theme.RUINED_DUNES) {
            if (y < 17) return choice < 3 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() :
                    choice < 7 ? Blocks.NETHER_BRICKS.defaultBlockState() :
                    choice < 11 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.NETHERRACK.defaultBlockState();
            if (y < 22) return (choice < 5 ? Blocks.DYED_TERRACOTTA.red()
                    : choice < 9 ? Blocks.DYED_TERRACOTTA.orange() : Blocks.TERRACOTTA).defaultBlockState();
            return choice < 3 ? Blocks.CUT_SANDSTONE.defaultBlockState()
                    : choice < 6 ? Blocks.SMOOTH_SANDSTONE.defaultBlockState() : Blocks.SANDSTONE.defaultBlockState();
        }
        if (choice < 3) return Blocks.DARK_PRISMARINE.defaultBlockState();
        if (choice < 8) return Blocks.PRISMARINE_BRICKS.defaultBlockState();
        if (choice < 13) return Blocks.PRISMARINE.defaultBlockState();
        return (y < 23 ? Blocks.TUFF : Blocks.STONE).defaultBlockState();
    }

    /**
     * Paths go in first, so anything later placed on the same floor position replaces the path
     * block. The arena-specific pass runs after the ring and rewrites the arena floor layer.
     */
    private void decorateArchitecture() {
        decoratePassagePaths();
        for (int i = 0; i < CHAMBERS.size(); i++) {
            if (i == ARENA_INDEX) continue;
            Chamber room = CHAMBERS.get(i);
            Block column = theme == Theme.RUINED_DUNES ? Blocks.CUT_SANDSTONE : Blocks.PRISMARINE_BRICKS;
            Block cap = theme == Theme.RUINED_DUNES ? Blocks.CHISELED_SANDSTONE : Blocks.DARK_PRISMARINE;
            // Even chamber indices place their features toward +z and odd ones toward -z.
            // decorateBunkerGallery and decorateVillagerRelief repeat this rule, so a chamber's
            // features share one side.
            int side = (i & 1) == 0 ? 1 : -1;
            int z = room.z() + side * Math.max(5, room.rz() - 5);
            // Two columns stand at ±rx/2 (at least 5) from the centre. A column is skipped when
            // its spot lies outside the cavity, where floorAt is -1.
            for (int sx : new int[]{-Math.max(5, room.rx() / 2), Math.max(5, room.rx() / 2)}) {
                int x = room.x() + sx, floor = floorAt(x, z);
                if (floor < 0) continue;
                for (int y = floor + 1; y <= floor + 4; y++) put(x, y, z, column);
                put(x, floor + 5, z, cap);
                if (theme == Theme.RUINED_DUNES) put(x, floor + 6, z, Blocks.LANTERN);
            }
            if (theme == Theme.RUINED_DUNES) {
                decorateBunkerGallery(room, i);
            } else if (i == 1 || i == 2 || i == 4 || i == 7 || i == 8 || i == 9) {
                decorateVillagerRelief(room, i);
            }
        }
        Chamber arena = CHAMBERS.get(ARENA_INDEX);
        // The arena centre's floor is the base for the ring and every arena feature, even where
        // rough or sloped floor differs nearby.
        int floor = floorAt(arena.x(), arena.z());
        Block ring = theme == Theme.RUINED_DUNES ? Blocks.CHISELED_SANDSTONE : Blocks.DARK_PRISMARINE;
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) {
            int distance = Math.max(Math.abs(dx), Math.abs(dz));
            // This draws the square ring at Chebyshev distance 8. Positions with either |dx| or
            // |dz| at most 3 are left out, which leaves a 7-block gap in the middle of each side.
            if (distance == 8 && Math.abs(dx) > 3 && Math.abs(dz) > 3) put(arena.x() + dx, floor, arena.z() + dz, ring);
        }
        if (theme == Theme.RUINED_DUNES) decorateDunesUnderworld(arena, floor);
        else decorateDeepArena(arena, floor);
    }

    /**
     * The foundation covers the ellipse with half-axes 15 and 13 up to 0.92 and replaces the floor
     * layer. The lava lines at |dx| = 9 and |dz| = 8 leave gaps for |dz| ≤ 2 and |dx| ≤ 3, so the
     * three-wide cross walkways laid next never run over lava. Fire appears only on roll 0 away
     * from the centre.
     */
    private void decorateDunesUnderworld(Chamber arena, int floor) {
        for (int dx = -15; dx <= 15; dx++) for (int dz = -13; dz <= 13; dz++) {
            double radial = dx * dx / 225.0 + dz * dz / 169.0;
            if (radial > 0.92) continue;
            int roll = Math.floorMod(hash(arena.x() + dx, floor, arena.z() + dz), 19);
            Block foundation = roll < 5 ? Blocks.NETHER_BRICKS
                    : roll < 8 ? Blocks.CRACKED_NETHER_BRICKS
                    : roll < 11 ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.NETHERRACK;
            put(arena.x() + dx, floor, arena.z() + dz, foundation); netherDecorations++;
            boolean lavaChannel = (Math.abs(dx) == 9 && Math.abs(dz) > 2) || (Math.abs(dz) == 8 && Math.abs(dx) > 3);
            if (lavaChannel) { put(arena.x() + dx, floor + 1, arena.z() + dz, Blocks.LAVA); lavaBlocks++; }
            else if (roll == 0 && Math.abs(dx) > 5 && Math.abs(dz) > 4) { put(arena.x() + dx, floor + 1, arena.z() + dz, Blocks.FIRE); netherDecorations++; }
        }
        // Two three-wide walkways at floor + 1 cross at the centre, from -12 to 12 on each axis.
        // Shared cells are written by both, and walkwayTiles still counts each once.
        for (int axis = -12; axis <= 12; axis++) for (int lane = -1; lane <= 1; lane++) {
            putWalkway(new BlockPos(arena.x() + axis, floor + 1, arena.z() + lane), Blocks.NETHER_BRICKS);
            putWalkway(new BlockPos(arena.x() + lane, floor + 1, arena.z() + axis), Blocks.POLISHED_BLACKSTONE_BRICKS);
        }
        // A central disc of squared radius up to 11 covers offsets such as (3, 1) (10) but not (3,
        // 2) (13). It replaces the walkway blocks there and uses chiseled blocks where |dx| + |dz|
        // is a multiple of 3.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            if (dx * dx + dz * dz <= 11)
                put(arena.x() + dx, floor + 1, arena.z() + dz,
                        (Math.abs(dx) + Math.abs(dz)) % 3 == 0 ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.NETHER_BRICKS);
        }
        // Every chamber covers its own centre, so this profile is not null.
        int ceiling = profile(arena.x(), arena.z(), true).ceiling();
        // Eight pillars stand symmetric about the centre, six blocks tall with a chiseled layer at
        // floor + 3. Their tops alternate shroomlight and soul lantern by index.
        int[][] pillars = {{-12, -9}, {12, -9}, {-12, 9}, {12, 9}, {-6, -11}, {6, -11}, {-6, 11}, {6, 11}};
        for (int i = 0; i < pillars.length; i++) {
            int x = arena.x() + pillars[i][0], z = arena.z() + pillars[i][1];
            for (int y = floor + 1; y <= floor + 6; y++) { put(x, y, z, y == floor + 3 ? Blocks.CHISELED_NETHER_BRICKS : Blocks.NETHER_BRICKS); netherDecorations++; }
            put(x, floor + 7, z, i % 2 == 0 ? Blocks.SHROOMLIGHT : Blocks.SOUL_LANTERN);
        }
        // i * 11 mod 29 gives 18 distinct x offsets because 29 is prime, so no two vines share a
        // column. With length L from 3 to 7, the wart sits at ceiling - 1, plants fill down to
        // ceiling - (L - 1), and the tip is at ceiling - L, adding L - 1 to hangingVines.
        for (int i = 0; i < 18; i++) {
            int x = arena.x() - 14 + Math.floorMod(i * 11, 29), z = arena.z() - 11 + Math.floorMod(i * 17, 23);
            int length = 3 + Math.floorMod(hash(x, i, z), 5);
            put(x, ceiling - 1, z, Blocks.NETHER_WART_BLOCK); netherDecorations++;
            for (int dy = 2; dy < length; dy++) { put(x, ceiling - dy, z, Blocks.WEEPING_VINES_PLANT); hangingVines++; }
            put(x, ceiling - length, z, Blocks.WEEPING_VINES); hangingVines++;
        }
        // Columns within |dx| < 4 or |dz| < 3 of the centre are skipped, keeping the cross
        // walkways and central disc clear. Each fungus or root uses that column's own floor, which
        // it replaces with nylium.
        for (int i = 0; i < 24; i++) {
            int x = arena.x() - 14 + Math.floorMod(i * 13, 29), z = arena.z() - 11 + Math.floorMod(i * 7, 23);
            if (Math.abs(x - arena.x()) < 4 || Math.abs(z - arena.z()) < 3) continue;
            int y = floorAt(x, z); if (y < 0) continue;
            put(x, y, z, i % 3 == 0 ? Blocks.WARPED_NYLIUM : Blocks.CRIMSON_NYLIUM); netherDecorations++;
            put(x, y + 1, z, i % 4 == 0 ? Blocks.WARPED_FUNGUS : i % 4 == 1 ? Blocks.CRIMSON_FUNGUS
                    : i % 4 == 2 ? Blocks.WARPED_ROOTS : Blocks.CRIMSON_ROOTS); netherDecorations++;
        }
    }

    /**
     * The arena ellipse has half-axes 14 and 12 up to 0.90. One block of water sits above the
     * relaid floor everywhere except a dry cross (|dx| ≤ 2 or |dz| ≤ 2) and a dry centre disc of
     * squared radius up to 18.
     */
    private void decorateDeepArena(Chamber arena, int floor) {
        for (int dx = -14; dx <= 14; dx++) for (int dz = -12; dz <= 12; dz++) {
            double radial = dx * dx / 196.0 + dz * dz / 144.0;
            if (radial > 0.90) continue;
            boolean dry = Math.abs(dx) <= 2 || Math.abs(dz) <= 2 || dx * dx + dz * dz <= 18;
            put(arena.x() + dx, floor, arena.z() + dz,
                    Math.floorMod(hash(dx, floor, dz), 5) == 0 ? Blocks.DARK_PRISMARINE : Blocks.PRISMARINE_BRICKS);
            if (!dry) put(arena.x() + dx, floor + 1, arena.z() + dz, Blocks.WATER);
        }
        // Four corner shrines stand at (±10, ±7), each four blocks tall with a sea lantern on top.
        // Each gets its own coral on its four horizontal sides at floor + 2.
        int[][] shrines = {{-10, -7}, {10, -7}, {-10, 7}, {10, 7}};
        Block[] corals = {Blocks.TUBE_CORAL_BLOCK, Blocks.BRAIN_CORAL_BLOCK, Blocks.FIRE_CORAL_BLOCK, Blocks.HORN_CORAL_BLOCK};
        for (int i = 0; i < shrines.length; i++) {
            int x = arena.x() + shrines[i][0], z = arena.z() + shrines[i][1];
            for (int y = floor + 1; y <= floor + 4; y++) put(x, y, z, i % 2 == 0 ? Blocks.PRISMARINE : Blocks.DARK_PRISMARINE);
            put(x, floor + 5, z, Blocks.SEA_LANTERN);
            for (Direction direction : Direction.Plane.HORIZONTAL)
                put(x + direction.getStepX(), floor + 2, z + direction.getStepZ(), corals[i]);
        }
    }

    /**
     * Walks each passage's centre line with as many steps as the larger axis distance, so each
     * step moves at most one block per axis and the path has no gaps. Three lanes run across the
     * dominant axis. Passage 0→1 (dx -38, dz 10), for example, takes 38 steps with lanes spread
     * along z. Tiles replace the floor block, and flooded columns are skipped.
     */
    private void decoratePassagePaths() {
        Block path = theme == Theme.RUINED_DUNES ? Blocks.SMOOTH_SANDSTONE : Blocks.PRISMARINE_BRICKS;
        for (Passage passage : PASSAGES) {
            Chamber a = CHAMBERS.get(passage.from()), b = CHAMBERS.get(passage.to());
            int steps = Math.max(Math.abs(b.x() - a.x()), Math.abs(b.z() - a.z()));
            for (int step = 0; step <= steps; step++) {
                double t = steps == 0 ? 0.0 : step / (double) steps;
                int centerX = (int) Math.round(a.x() + (b.x() - a.x()) * t);
                int centerZ = (int) Math.round(a.z() + (b.z() - a.z()) * t);
                boolean mostlyEastWest = Math.abs(b.x() - a.x()) >= Math.abs(b.z() - a.z());
                for (int lane = -1; lane <= 1; lane++) {
                    int x = centerX + (mostlyEastWest ? 0 : lane);
                    int z = centerZ + (mostlyEastWest ? lane : 0);
                    int floor = floorAt(x, z);
                    if (floor < 0 || waterSurfaceAt(x, z) >= floor + 1) continue;
                    putWalkway(new BlockPos(x, floor, z), path);
                }
            }
        }
    }

    /**
     * The back wall sits rz - 6 (at least 5) from the centre. It has solid four-high ends at |dx|
     * ≥ 4, chiseled blocks above the middle, iron bars at |dx| = 2 and a lintel at floor + 5.
     * Short side walls at x ± 5 reach three blocks toward the centre, and two lanterns hang one
     * block in front.
     */
    private void decorateBunkerGallery(Chamber room, int id) {
        int side = (id & 1) == 0 ? 1 : -1;
        int backZ = room.z() + side * Math.max(5, room.rz() - 6);
        int floor = floorAt(room.x(), backZ);
        if (floor < 0) return;
        for (int dx = -5; dx <= 5; dx++) {
            if (Math.abs(dx) >= 4) for (int dy = 1; dy <= 4; dy++) put(room.x() + dx, floor + dy, backZ, Blocks.CUT_SANDSTONE);
            else if (dx == 0) { put(room.x(), floor + 3, backZ, Blocks.CHISELED_SANDSTONE); put(room.x(), floor + 4, backZ, Blocks.CHISELED_SANDSTONE); }
            else if (Math.abs(dx) == 2) { put(room.x() + dx, floor + 2, backZ, Blocks.IRON_BARS); put(room.x() + dx, floor + 3, backZ, Blocks.IRON_BARS); }
            put(room.x() + dx, floor + 5, backZ, dx % 3 == 0 ? Blocks.CHISELED_SANDSTONE : Blocks.SMOOTH_SANDSTONE);
        }
        for (int depth = 0; depth <= 3; depth++) {
            int z = backZ - side * depth;
            put(room.x() - 5, floor + 1, z, Blocks.CUT_SANDSTONE); put(room.x() + 5, floor + 1, z, Blocks.CUT_SANDSTONE);
            put(room.x() - 5, floor + 5, z, Blocks.SMOOTH_SANDSTONE); put(room.x() + 5, floor + 5, z, Blocks.SMOOTH_SANDSTONE);
        }
        put(room.x() - 3, floor + 4, backZ - side, Blocks.LANTERN);
        put(room.x() + 3, floor + 4, backZ - side, Blocks.LANTERN);
    }

    /**
     * A wall at rz - 4 (at least 6) from the centre, eight rows tall: half-width 3 on the bottom
     * row, 2 on the top and 4 between, framed in dark prismarine. Further blocks stand one and two
     * blocks toward the chamber centre. The counter goes up only when the wall's column lies
     * inside the cavity.
     */
    private void decorateVillagerRelief(Chamber room, int id) {
        int side = (id & 1) == 0 ? 1 : -1;
        int wallZ = room.z() + side * Math.max(6, room.rz() - 4);
        int floor = floorAt(room.x(), wallZ);
        if (floor < 0) return;
        for (int dy = 1; dy <= 8; dy++) {
            int halfWidth = dy == 8 ? 2 : (dy == 1 ? 3 : 4);
            for (int dx = -halfWidth; dx <= halfWidth; dx++) {
                Block material = Math.abs(dx) == halfWidth || dy == 1 || dy == 8 ? Blocks.DARK_PRISMARINE : Blocks.PRISMARINE_BRICKS;
                put(room.x() + dx, floor + dy, wallZ, material);
            }
        }
        for (int dx = -3; dx <= 3; dx++) put(room.x() + dx, floor + 6, wallZ - side, Blocks.DARK_PRISMARINE);
        put(room.x() - 2, floor + 5, wallZ - side, Blocks.SEA_LANTERN);
        put(room.x() + 2, floor + 5, wallZ - side, Blocks.SEA_LANTERN);
        put(room.x(), floor + 5, wallZ - side, Blocks.PRISMARINE_BRICKS);
        put(room.x(), floor + 4, wallZ - side * 2, Blocks.PRISMARINE_BRICKS);
        put(room.x(), floor + 3, wallZ - side * 2, Blocks.PRISMARINE_BRICKS);
        for (int dx = -2; dx <= 2; dx++) put(room.x() + dx, floor + 2, wallZ - side, Blocks.DARK_PRISMARINE);
        put(room.x() - 4, floor + 4, wallZ - side, id % 2 == 0 ? Blocks.LAPIS_BLOCK : Blocks.EMERALD_BLOCK);
        put(room.x() + 4, floor + 4, wallZ - side, id % 2 == 0 ? Blocks.EMERALD_BLOCK : Blocks.LAPIS_BLOCK);
        villagerReliefs++;
    }

    /**
     * In dunes, floating islands go into chambers 3, 4 and 5 only.
     */
    private void decorateHabitats() {
        for (int i = 0; i < CHAMBERS.size(); i++) {
            Chamber room = CHAMBERS.get(i);
            if (i == ARENA_INDEX) continue;
            if (room.lake()) decorateLakePromenade(room, i);
            if (theme == Theme.RUINED_DUNES) decorateOasis(room, i);
            else decorateCoralLake(room, i);
        }
        if (theme == Theme.RUINED_DUNES) {
            floatingOasisIsland(CHAMBERS.get(3), 5, -3, 3, true);
            floatingOasisIsland(CHAMBERS.get(4), -8, 5, 3, false);
            floatingOasisIsland(CHAMBERS.get(5), 6, 2, 3, true);
        }
    }

    /**
     * The surface uses the same formula as waterSurfaceAt. Shore tiles are the non-lake cells with
     * a lake cell among their four neighbours, about one in five in the accent block. Bridge tiles
     * sit at the surface height and replace the top water layer. Even ids bridge east–west along
     * |dz| ≤ 1, odd ids north–south.
     */
    private void decorateLakePromenade(Chamber room, int id) {
        int surface = room.floor() + (theme == Theme.RUINED_DUNES ? 3 : 4);
        Block paving = theme == Theme.RUINED_DUNES ? Blocks.SMOOTH_SANDSTONE : Blocks.PRISMARINE_BRICKS;
        Block retaining = theme == Theme.RUINED_DUNES ? Blocks.CHISELED_SANDSTONE : Blocks.DARK_PRISMARINE;
        boolean bridgeEastWest = (id & 1) == 0;
        for (int dx = -room.rx() + 2; dx <= room.rx() - 2; dx++) for (int dz = -room.rz() + 2; dz <= room.rz() - 2; dz++) {
            int x = room.x() + dx, z = room.z() + dz;
            boolean water = insideLake(room, x, z);
            boolean edge = !water && (insideLake(room, x + 1, z) || insideLake(room, x - 1, z)
                    || insideLake(room, x, z + 1) || insideLake(room, x, z - 1));
            if (edge) {
                BlockPos pos = new BlockPos(x, surface, z);
                putWalkway(pos, Math.floorMod(hash(x, id, z), 5) == 0 ? retaining : paving);
                shorelineBlocks.add(pos);
            }
            boolean bridge = water && (bridgeEastWest ? Math.abs(dz) <= 1 : Math.abs(dx) <= 1);
            if (bridge) putWalkway(new BlockPos(x, surface, z), paving);
        }
        // 0.69 squared is about 0.48, close to the base lake thresholds, so the posts stand near
        // the shore at each bridge end. For example, rx = 23 gives round(15.87) = 16.
        int endX = bridgeEastWest ? Math.max(4, (int) Math.round(room.rx() * 0.69)) : 0;
        int endZ = bridgeEastWest ? 0 : Math.max(4, (int) Math.round(room.rz() * 0.69));
        for (int sign : new int[]{-1, 1}) {
            int x = room.x() + sign * endX, z = room.z() + sign * endZ;
            Block post = theme == Theme.RUINED_DUNES ? Blocks.CUT_SANDSTONE : Blocks.PRISMARINE_BRICKS;
            put(x, surface + 1, z, post);
            put(x, surface + 2, z, theme == Theme.RUINED_DUNES ? Blocks.LANTERN : Blocks.SEA_LANTERN);
        }
    }

    /**
     * Samples every second column inset by 3 and skips flooded ones. Roll 0 to 6 of 13 places
     * ground and a plant: rolls 0–1 grass, 2–4 moss, 5–6 rooted dirt. The plants go flowering
     * azalea, azalea, fern (2–3), short grass (4–5) and moss carpet (6).
     */
    private void decorateOasis(Chamber room, int id) {
        for (int dx = -room.rx() + 3; dx <= room.rx() - 3; dx += 2) for (int dz = -room.rz() + 3; dz <= room.rz() - 3; dz += 2) {
            int x = room.x() + dx, z = room.z() + dz, floor = floorAt(x, z), water = waterSurfaceAt(x, z);
            if (floor < 0 || water >= floor + 1) continue;
            int roll = Math.floorMod(hash(x, id, z), 13);
            if (roll > 6) continue;
            put(x, floor, z, roll < 2 ? Blocks.GRASS_BLOCK : roll < 5 ? Blocks.MOSS_BLOCK : Blocks.ROOTED_DIRT);
            Block plant = roll == 0 ? Blocks.FLOWERING_AZALEA : roll == 1 ? Blocks.AZALEA
                    : roll < 4 ? Blocks.FERN : roll < 6 ? Blocks.SHORT_GRASS : Blocks.MOSS_CARPET;
            put(x, floor + 1, z, plant);
        }
        if (room.lake()) {
            // floor + 3 is the dunes lake surface. This method runs only for RUINED_DUNES, so it
            // matches waterSurfaceAt.
            int water = room.floor() + 3;
            for (int offset : new int[]{-7, 0, 7}) {
                int lightX = room.x() + offset, lightZ = room.z();
                if (insideLake(room, lightX, lightZ)) put(lightX, room.floor(), lightZ, Blocks.GLOWSTONE);
            }
            // Twelve lily pads at 30° steps sit on 0.45 of the half-axes, a squared radius of
            // about 0.20 and well inside the lake. Each is placed only where the column's surface
            // reaches this lake's height.
            for (int angle = 0; angle < 12; angle++) {
                double radians = angle * Math.PI / 6.0;
                int x = room.x() + (int) Math.round(Math.cos(radians) * room.rx() * 0.45);
                int z = room.z() + (int) Math.round(Math.sin(radians) * room.rz() * 0.45);
                if (waterSurfaceAt(x, z) >= water) put(x, water + 1, z, Blocks.LILY_PAD);
            }
            // Different seeds give the two trees different canopy gaps. Non-lake chambers with an
            // even id get a single tree instead.
            oasisTree(room.x() + room.rx() * 3 / 4, room.z() + room.rz() / 5, id);
            oasisTree(room.x() - room.rx() * 3 / 4, room.z() - room.rz() / 6, id + 31);
        } else if (id % 2 == 0) {
            oasisTree(room.x() + room.rx() / 3, room.z(), id + 71);
        }
        // A room centre is always covered by its own chamber, so this profile is not null.
        int ceiling = profile(room.x(), room.z(), true).ceiling();
        put(room.x(), ceiling - 1, room.z() + Math.min(5, room.rz() / 2), Blocks.SPORE_BLOSSOM);
        if (id % 2 == 0) put(room.x() + 3, ceiling - 1, room.z() - 3, Blocks.GLOWSTONE);
    }

    /**
     * The trunk fills floor + 1 to floor + 5. The canopy covers squared radius up to 10, with the
     * trunk's four neighbours and the centre raised to floor + 6 and about one cell in seven
     * dropped by the seeded hash. That leaves floor + 5 beside the trunk free for the shroomlight.
     */
    private void oasisTree(int x, int z, int seed) {
        int floor = floorAt(x, z);
        if (floor < 0 || waterSurfaceAt(x, z) >= floor + 1) return;
        put(x, floor, z, Blocks.GRASS_BLOCK);
        for (int y = 1; y <= 5; y++) put(x, floor + y, z, Blocks.JUNGLE_LOG);
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            if (dx * dx + dz * dz <= 10 && Math.floorMod(hash(dx, seed, dz), 7) != 0)
                put(x + dx, floor + 5 + (Math.abs(dx) + Math.abs(dz) < 2 ? 1 : 0), z + dz, Blocks.JUNGLE_LEAVES);
        }
        put(x + (seed % 2 == 0 ? 1 : -1), floor + 5, z, Blocks.SHROOMLIGHT);
    }

    /**
     * The top sits at floor + 7. Thickness is max(1, ceil((radius - distance) * 0.9) + 1): for
     * radius 3 the centre gets 4 layers and the rim 1. Odd depths are sandstone and even depths
     * terracotta, ending in a downward-pointing dripstone at the last layer. Moss covers the top
     * inside radius - 0.5, with rooted dirt at the rim.
     */
    private void floatingOasisIsland(Chamber room, int offsetX, int offsetZ, int radius, boolean tree) {
        int centerX = room.x() + offsetX, centerZ = room.z() + offsetZ, top = room.floor() + 7;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance > radius + 0.2) continue;
            int thickness = Math.max(1, (int) Math.ceil((radius - distance) * 0.9) + 1);
            BlockPos topPos = new BlockPos(centerX + dx, top, centerZ + dz);
            putIsland(topPos, distance < radius - 0.5 ? Blocks.MOSS_BLOCK : Blocks.ROOTED_DIRT);
            for (int depth = 1; depth <= thickness; depth++) {
                if (depth == thickness) putIsland(topPos.below(depth), Blocks.POINTED_DRIPSTONE.defaultBlockState()
                        .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN));
                else putIsland(topPos.below(depth), (depth % 2 == 0 ? Blocks.TERRACOTTA : Blocks.SANDSTONE).defaultBlockState());
            }
        }
        // Three logs and a leaf disc of squared radius up to 5 at top + 4, with a shroomlight
        // replacing the centre leaf.
        if (tree) {
            for (int dy = 1; dy <= 3; dy++) put(centerX, top + dy, centerZ, Blocks.JUNGLE_LOG);
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) if (dx * dx + dz * dz <= 5)
                put(centerX + dx, top + 4, centerZ + dz, Blocks.JUNGLE_LEAVES);
            put(centerX, top + 4, centerZ, Blocks.SHROOMLIGHT);
        } else { put(centerX, top + 1, centerZ, Blocks.FLOWERING_AZALEA); put(centerX + 1, top + 1, centerZ, Blocks.LANTERN); }
    }

    /**
     * Samples every second column. Where the surface is at least two above the floor, coral (or
     * wet sponge on roll 16) replaces the floor. Above it go fans on rolls 0–6, sea pickles 7–9,
     * seagrass 10–12, kelp 13–14 and a coral block 15–16, with a second kelp on roll 14 when the
     * water is three deep. Shallower columns get moss on rolls 0–2.
     */
    private void decorateCoralLake(Chamber room, int id) {
        Block[] coral = {Blocks.TUBE_CORAL_BLOCK, Blocks.BRAIN_CORAL_BLOCK, Blocks.BUBBLE_CORAL_BLOCK,
                Blocks.FIRE_CORAL_BLOCK, Blocks.HORN_CORAL_BLOCK};
        Block[] fans = {Blocks.TUBE_CORAL_FAN, Blocks.BRAIN_CORAL_FAN, Blocks.BUBBLE_CORAL_FAN,
                Blocks.FIRE_CORAL_FAN, Blocks.HORN_CORAL_FAN};
        for (int dx = -room.rx() + 3; dx <= room.rx() - 3; dx += 2) for (int dz = -room.rz() + 3; dz <= room.rz() - 3; dz += 2) {
            int x = room.x() + dx, z = room.z() + dz, floor = floorAt(x, z), water = waterSurfaceAt(x, z);
            if (floor < 0) continue;
            int roll = Math.floorMod(hash(x, id, z), 17);
            if (water >= floor + 2) {
                Block coralBlock = coral[Math.floorMod(hash(x, floor, z), coral.length)];
                put(x, floor, z, roll == 16 ? Blocks.WET_SPONGE : coralBlock);
                Block growth = roll < 7 ? fans[Math.floorMod(hash(z, id, x), fans.length)]
                        : roll < 10 ? Blocks.SEA_PICKLE
                        : roll < 13 ? Blocks.SEAGRASS
                        : roll < 15 ? Blocks.KELP : coral[Math.floorMod(hash(x + 1, floor, z - 1), coral.length)];
                put(x, floor + 1, z, growth);
                if (roll == 14 && water >= floor + 3) put(x, floor + 2, z, Blocks.KELP);
            } else if (roll < 3) { put(x, floor, z, Blocks.MOSS_BLOCK); put(x, floor + 1, z, roll == 0 ? Blocks.FERN : Blocks.MOSS_CARPET); }
        }
        if (room.lake()) {
            // The magma block sits rx/3 toward -x and rz/4 toward +z, only where there are at
            // least two blocks of water above the floor.
            int x = room.x() - room.rx() / 3, z = room.z() + room.rz() / 4;
            int floor = floorAt(x, z);
            if (waterSurfaceAt(x, z) >= floor + 2) put(x, floor, z, Blocks.MAGMA_BLOCK);
            for (int offset : new int[]{-7, 0, 7}) {
                int lightX = room.x() + offset, lightZ = room.z();
                if (insideLake(room, lightX, lightZ)) put(lightX, room.floor(), lightZ, Blocks.SEA_LANTERN);
            }
            // Each lake gets two islands; the second has radius 4 when the id is divisible by 3,
            // otherwise 2.
            coralIsland(room, -room.rx() / 4, -room.rz() / 6, 3, id);
            coralIsland(room, room.rx() / 4, room.rz() / 5, id % 3 == 0 ? 4 : 2, id + 19);
        }
    }

    private void coralIsland(Chamber room, int offsetX, int offsetZ, int radius, int seed) {
        // floor + 4 is the deep lake surface. Only cells inside this lake are built, and each is
        // filled from the chamber floor up to its top.
        int centerX = room.x() + offsetX, centerZ = room.z() + offsetZ, water = room.floor() + 4;
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance > radius + 0.15) continue;
            int x = centerX + dx, z = centerZ + dz;
            if (!insideLake(room, x, z)) continue;
            // Cells within 0.52 of the radius rise one above the surface and take a moss top; the
            // rest end flush with the surface in sand. For radius 3 this raises offsets up to (1,
            // 1).
            int top = distance <= radius * 0.52 ? water + 1 : water;
            for (int y = room.floor(); y <= top; y++) {
                Block material = y == top ? (top > water ? Blocks.MOSS_BLOCK : Blocks.SAND)
                        : (Math.floorMod(hash(x, y + seed, z), 4) == 0 ? Blocks.GRAVEL : Blocks.CALCITE);
                putIsland(new BlockPos(x, y, z), material);
            }
            if (top > water && Math.floorMod(hash(x, seed, z), 7) == 0)
                put(x, top + 1, z, Math.floorMod(hash(z, seed, x), 2) == 0 ? Blocks.FLOWERING_AZALEA : Blocks.MOSS_CARPET);
        }
        put(centerX, water + 2, centerZ, Blocks.SEA_LANTERN);
    }

    /**
     * Each site is {chamber, dx, dz}. danger = i / 3 gives 0 for sites 0–2, 1 for 3–5, 2 for 6–8
     * and 3 for site 9. A skipped site still uses up its index, so types and danger stay tied to
     * the site. Dunes uses husks for 0–3, skeletons 4–6 and spiders 7–9; deep uses drowned 0–4 and
     * guardians 5–9.
     */
    private void addSpawners() {
        int[][] sites = {{0,7,-2},{1,-16,0},{2,16,1},{3,9,0},{4,-20,7},
                {5,16,-5},{6,-8,3},{7,15,-4},{8,-18,6},{9,15,5}};
        for (int i = 0; i < sites.length; i++) {
            Chamber room = CHAMBERS.get(sites[i][0]);
            int x = room.x() + sites[i][1], z = room.z() + sites[i][2];
            int floor = floorAt(x, z); if (floor < 0) continue;
            EntityType<? extends Mob> type;
            if (theme == Theme.RUINED_DUNES) type = i < 4 ? EntityTypes.HUSK : i < 7 ? EntityTypes.SKELETON : EntityTypes.SPIDER;
            else type = i < 5 ? EntityTypes.DROWNED : EntityTypes.GUARDIAN;
            BlockPos pos = new BlockPos(x, floor + 1, z);
            put(x, floor, z, theme == Theme.RUINED_DUNES ? Blocks.CHISELED_SANDSTONE : Blocks.DARK_PRISMARINE);
            put(pos, Blocks.SPAWNER); spawners.put(pos, new SpawnerSpec(pos, type, i / 3));
        }
        // Six more dunes spawners stand at the arena, all at danger 3. Their height comes from the
        // centre floor, so each sits one above the floor + 1 layer of the arena decoration.
        if (theme == Theme.RUINED_DUNES) {
            Chamber arena = CHAMBERS.get(ARENA_INDEX);
            int floor = floorAt(arena.x(), arena.z());
            addSpawner(arena.x() - 13, floor + 2, arena.z() - 5, EntityTypes.BLAZE, 3);
            addSpawner(arena.x() + 13, floor + 2, arena.z() + 5, EntityTypes.BLAZE, 3);
            addSpawner(arena.x() - 12, floor + 2, arena.z() + 7, RegionalCaverns.DIAMOND_DUNE_SKELETON.get(), 3);
            addSpawner(arena.x() + 12, floor + 2, arena.z() - 7, RegionalCaverns.DIAMOND_DUNE_SKELETON.get(), 3);
            addSpawner(arena.x() - 6, floor + 2, arena.z() + 10, EntityTypes.ENDERMAN, 3);
            addSpawner(arena.x() + 6, floor + 2, arena.z() - 10, EntityTypes.ENDERMAN, 3);
        }
    }

    /**
     * The plinth goes directly under the spawner. A second spawner at the same position would
     * replace the first entry in the map.
     */
    private void addSpawner(int x, int y, int z, EntityType<? extends Mob> type, int danger) {
        BlockPos pos = new BlockPos(x, y, z);
        put(x, y - 1, z, Blocks.CHISELED_NETHER_BRICKS);
        put(pos, Blocks.SPAWNER); spawners.put(pos, new SpawnerSpec(pos, type, danger));
    }

    /**
     * Chambers 4, 6 and 10 get no barrel. Even i puts the barrel at rx - 5 east of centre and odd
     * i the same distance west, while z cycles -3, 0, +3 by i % 3. For example, i = 0 in chamber 0
     * gives (13, -51).
     */
    private void addContainers() {
        int[] roomIds = {0, 1, 2, 3, 5, 7, 8, 9};
        for (int i = 0; i < roomIds.length; i++) {
            Chamber room = CHAMBERS.get(roomIds[i]);
            int x = room.x() + (i % 2 == 0 ? room.rx() - 5 : -room.rx() + 5);
            int z = room.z() + (i % 3 - 1) * 3;
            int floor = floorAt(x, z); if (floor < 0) continue;
            BlockPos pos = new BlockPos(x, floor + 1, z);
            put(x, floor, z, theme == Theme.RUINED_DUNES ? Blocks.SMOOTH_SANDSTONE : Blocks.PRISMARINE_BRICKS);
            put(pos, Blocks.BARREL); containers.add(pos);
        }
    }

    /**
     * Lake chambers request three aquatic mobs in dunes and four in deep. Dry chambers get one
     * rabbit or frog beside the centre in dunes and nothing in deep.
     */
    private void addFauna() {
        for (int i = 0; i < CHAMBERS.size(); i++) {
            if (i == ARENA_INDEX) continue;
            Chamber room = CHAMBERS.get(i);
            if (room.lake()) {
                addAquaticFauna(room, EntityTypes.TROPICAL_FISH, -2, 0, 0);
                addAquaticFauna(room, theme == Theme.RUINED_DUNES ? EntityTypes.AXOLOTL
                        : (i % 3 == 0 ? EntityTypes.PUFFERFISH : EntityTypes.TROPICAL_FISH), 2, 1, 0);
                if (theme == Theme.FORSAKEN_DEEP) {
                    addAquaticFauna(room, EntityTypes.GLOW_SQUID, 0, -3, 1);
                    addAquaticFauna(room, i % 2 == 0 ? EntityTypes.COD : EntityTypes.PUFFERFISH, 4, -2, 0);
                } else addAquaticFauna(room, i % 2 == 0 ? EntityTypes.AXOLOTL : EntityTypes.TROPICAL_FISH, -4, 2, 0);
            } else if (theme == Theme.RUINED_DUNES) {
                int x = room.x() + 3, z = room.z(); fauna.add(new FaunaSpec(new BlockPos(x, floorAt(x, z) + 1, z),
                        i % 2 == 0 ? EntityTypes.RABBIT : EntityTypes.FROG));
            }
        }
    }

    /**
     * Searches square rings of growing Chebyshev radius around the preferred point at the fixed
     * height floor + 2 + yOffset, up to half the smaller half-axis (8 rings beyond the centre for
     * chamber 1). The first cell blockAt reports as water wins. If none is found, no fauna is
     * added.
     */
    private void addAquaticFauna(Chamber room, EntityType<? extends Mob> type, int preferredX,
                                 int preferredZ, int yOffset) {
        int y = room.floor() + 2 + yOffset;
        for (int radius = 0; radius <= Math.min(room.rx(), room.rz()) / 2; radius++) {
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                if (radius > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                int x = room.x() + preferredX + dx, z = room.z() + preferredZ + dz;
                BlockState state = blockAt(x, y, z);
                if (state != null && state.is(Blocks.WATER)) {
                    fauna.add(new FaunaSpec(new BlockPos(x, y, z), type));
                    return;
                }
            }
        }
    }

    /**
     * The position is recorded even when put drops it as out of range.
     */
    private void putWalkway(BlockPos pos, Block block) {
        put(pos, block);
        walkwayTiles.add(pos.immutable());
    }

    private void putIsland(BlockPos pos, Block block) {
        put(pos, block);
        islandBlocks.add(pos.immutable());
    }

    /**
     * Takes a full state, so property values such as the dripstone tip direction are kept.
     */
    private void putIsland(BlockPos pos, BlockState state) {
        put(pos, state);
        islandBlocks.add(pos.immutable());
    }

    private void put(int x, int y, int z, Block block) { put(new BlockPos(x, y, z), block); }

    private void put(BlockPos pos, Block block) { put(pos, block.defaultBlockState()); }

    /**
     * Silently ignores writes outside the layout bounds. The immutable copy keeps a mutable
     * position passed in from changing the map key later.
     */
    private void put(BlockPos pos, BlockState state) {
        if (pos.getX() >= MIN_X && pos.getX() <= MAX_X && pos.getZ() >= MIN_Z
                && pos.getZ() <= MAX_Z && pos.getY() >= 0 && pos.getY() < HEIGHT)
            decor.put(pos.immutable(), state);
    }

    /**
     * Mixes the coordinates with multiplications that wrap on overflow, then folds the high bits
     * down with a shift. The result may be negative, which is why callers reduce it with floorMod.
     */
    private static int hash(int x, int y, int z) {
        int value = x * 73428767 ^ y * 912931 ^ z * 42317861;
        value ^= value >>> 13;
        return value * 1274126177;
    }
}
