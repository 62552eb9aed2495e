/*
 * Describes a fixed underground tomb as a block lookup. Each column of a 101 by 271 grid gets a
 * floor and a ceiling carved from overlapping ellipses, rectangles and straight passages. These
 * are computed once for the cavity and once at 1.13 times the size for the rock shell around it. A
 * map of hand-placed blocks sits on top, filled by builder methods that the constructor runs in a
 * fixed order, and a later placement replaces an earlier one at the same position. blockAt checks
 * that map first, then returns air or water inside the cavity, a noise-picked shell block between
 * the two profiles, and null elsewhere. All variation comes from a deterministic coordinate hash,
 * so each construction yields the same layout.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.SkeletonBurials;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class BoneCarverLayout {
    /**
     * Bounds are inclusive. MIN_X..MAX_X spans 101 columns and MIN_Z..MAX_Z spans 271, which
     * matches the dimensions of the four profile arrays.
     */
    public static final int MIN_X = -50;
    public static final int MAX_X = 50;
    public static final int MIN_Z = -76;
    public static final int MAX_Z = 194;
    /**
     * blockAt and put accept only y from 0 to HEIGHT - 1, so nothing is ever stored or returned at
     * y 48 or above.
     */
    public static final int HEIGHT = 48;
    public static final int BOTTOM_Y = 30;

    public static final int SHAFT_X = 0;
    public static final int SHAFT_Z = -47;
    /**
     * Only the z of this position is read in the layout code; it is the centre of the round arena
     * that ossuaryCove builds, matching the last ellipse in ROOMS.
     */
    public static final BlockPos BOSS_POS = new BlockPos(0, 14, 164);
    /**
     * royalMemorial reads only the z of this position and centres the quartz tomb on it,
     * overwriting the arena floor there.
     */
    public static final BlockPos ROYAL_GRAVE = new BlockPos(0, 14, 184);
    /**
     * The lectern is placed exactly here, on a fixed base at y 13 directly below, with two blocks
     * of air cleared above.
     */
    public static final BlockPos COURT_RECORD = new BlockPos(5, 14, 182);
    public static final int BOSS_HEIGHT = 6;
    public static final int SHOCKWAVE_RADIUS = 15;

    /**
     * Elliptical rooms, each with its own floor and ceiling height.
     */
    private record Chamber(int x, int z, int rx, int rz, int floor, int ceiling) {}
    /**
     * Order matters: profile lowers the floor of index 0 to the lake bed and the floor of index 2
     * to the pit bottom. Moving an entry changes which room gets those cut-outs.
     */
    private static final Chamber[] ROOMS = {
            new Chamber(0, -47, 29, 25, 7, 43),
            new Chamber(0, -3, 45, 34, 9, 47),
            new Chamber(0, 118, 42, 31, 4, 43),
            new Chamber(0, 164, 26, 26, 13, 38)
    };

    /**
     * Axis-aligned boxes with inclusive min and max on both axes, a flat floor and a flat ceiling.
     */
    private record Crypt(int minX, int maxX, int minZ, int maxZ, int floor, int ceiling) {}
    private static final Crypt[] CRYPTS = {
            new Crypt(-13, 13, 31, 47, 6, 23),
            new Crypt(13, 38, 55, 75, 5, 24),
            new Crypt(-31, -9, 65, 85, 5, 22)
    };
    /**
     * Corridors joining the crypts and the routes around them. They use the same box test as
     * CRYPTS, so an overlap simply merges the two spaces.
     */
    private static final Crypt[] HALLS = {
            new Crypt(-4, 4, 21, 32, 7, 20),
            new Crypt(11, 27, 40, 44, 6, 19),
            new Crypt(23, 29, 43, 56, 5, 19),
            new Crypt(-10, 14, 65, 69, 5, 18),
            new Crypt(-20, -14, 83, 99, 5, 19)
    };

    /**
     * Built eagerly when the class loads, so the whole profile and decoration pass runs once,
     * before the first lookup.
     */
    public static final BoneCarverLayout INSTANCE = new BoneCarverLayout();

    /**
     * Sparse overrides keyed by position. BlockPos compares by coordinates, so lookups with
     * freshly created positions find the stored entry.
     */
    private final Map<BlockPos, BlockState> decor = new HashMap<>();
    /**
     * Indexed as [x - MIN_X][z - MIN_Z]. A floor value of 100 (or ceiling -1) is the sentinel for
     * a column with no cave, and builders test floor >= 100 to skip such columns.
     */
    private final short[][] floors = new short[101][271];
    private final short[][] ceilings = new short[101][271];
    /**
     * The shell profile, computed with the rooms scaled by 1.13 and the boxes widened by 2. The
     * gap between it and the inner profile is the rock that shell() fills.
     */
    private final short[][] outerFloors = new short[101][271];
    private final short[][] outerCeilings = new short[101][271];

    /**
     * Every column must be profiled before any builder runs, because builders read floors and
     * ceilings, and brazier() calls blockAt, which needs the outer arrays.
     */
    private BoneCarverLayout() {
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int z = MIN_Z; z <= MAX_Z; z++) {
                int[] inner = profile(x, z, 1.0);
                int[] outer = profile(x, z, 1.13);
                floors[x - MIN_X][z - MIN_Z] = (short) inner[0];
                ceilings[x - MIN_X][z - MIN_Z] = (short) inner[1];
                outerFloors[x - MIN_X][z - MIN_Z] = (short) outer[0];
                outerCeilings[x - MIN_X][z - MIN_Z] = (short) outer[1];
            }
        }
        // Order decides which block wins at shared positions. frozenCavernDetails checks decor to
        // avoid covering flowers, trees and braziers, so it must follow them. royalMemorial runs
        // last so its air entries clear arena bones and snow over the tomb.
        arrivalGarden();
        castle();
        catacombs();
        cove();
        ossuaryCove();
        flowersAndHazards();
        frozenCavernDetails();
        royalMemorial();
    }

    /**
     * Returns {floor, ceiling} as the union of all shapes containing the column: the lowest floor
     * and highest ceiling among them. A column outside every shape keeps 100 and -1. Scale grows
     * the ellipse radii and the width of the entry passage.
     */
    private static int[] profile(int x, int z, double scale) {
        int floor = 100;
        int ceiling = -1;
        for (int i = 0; i < ROOMS.length; i++) {
            Chamber room = ROOMS[i];
            double dx = (x - room.x) / (room.rx * scale);
            double dz = (z - room.z) / (room.rz * scale);
            double edge = dx * dx + dz * dz;
            // A small wobble of at most about ±0.06 on the ellipse boundary, derived from x and z
            // only, so the inner and outer profiles share the same ragged outline.
            double erosion = 0.035 * Math.sin(x * 0.43 + z * 0.17)
                    + 0.025 * Math.cos(z * 0.37 - x * 0.21);
            // Outside this room's eroded ellipse; the next room is tried.
            if (edge > 1.0 + erosion) continue;
            // Inside the entry lake, room 0 drops its floor to 3. Inside the pit ellipse, room 2
            // drops to 2. Other points use the room's own floor.
            int roomFloor = i == 0 && entryLake(x, z) ? 3
                    : i == 2 && bossPit(x, z) ? 2 : room.floor;
            int roomCeiling = room.ceiling;
            // Near the rim the ceiling sags more steeply outward, plus a jitter of 0 to 2 shared
            // by 3 by 3 cells. For example, edge 0.9 gives 2 + (int)(0.18 × 18) = 5, so room 1's
            // ceiling of 47 becomes 40 to 42.
            if (edge > 0.72) {
                roomCeiling -= 2 + (int)((edge - 0.72) * 18)
                        + Math.floorMod(hash(Math.floorDiv(x, 3), i, Math.floorDiv(z, 3)), 3);
            }
            // Taking min and max rather than overwriting lets overlapping rooms merge without one
            // cutting the other off.
            floor = Math.min(floor, roomFloor);
            ceiling = Math.max(ceiling, roomCeiling);
        }

        // Fixed passages are carved regardless of the room shapes.
        if (Math.abs(x) <= 9.0 * scale && z >= -47 && z <= -22) {
            // The floor rises linearly from 7 at z = -47 to 9 at z = -22. At z = -35 the value is
            // round(24 / 25) = 1, giving 8. The shell version is wider, |x| ≤ 10.17.
            floor = Math.min(floor, 7 + (int)Math.round(2.0 * (z - (-47)) / 25.0));
            ceiling = Math.max(ceiling, 42);
        }
        if (Math.abs(x) <= 6.0 * scale && z >= 134 && z <= 151) {
            // The floor steps 11, 12, then 13 from z = 136 onward, meeting the arena floor of 13.
            // ossuaryCove fills the same heights solid.
            floor = Math.min(floor, 11 + Math.clamp(z - 136, 0, 2));
            ceiling = Math.max(ceiling, 27);
        }
        // The inner pass (scale 1.0) uses the exact boxes. The outer pass widens each box by 2 on
        // every side to leave room for walls.
        int margin = scale > 1.0 ? 2 : 0;
        for (Crypt room : CRYPTS) {
            if (inRect(x, z, room, margin)) {
                floor = Math.min(floor, room.floor);
                ceiling = Math.max(ceiling, room.ceiling);
            }
        }
        for (Crypt hall : HALLS) {
            if (inRect(x, z, hall, margin)) {
                floor = Math.min(floor, hall.floor);
                ceiling = Math.max(ceiling, hall.ceiling);
            }
        }
        return new int[]{floor, ceiling};
    }

    /**
     * Inclusive on both ends after widening. With margin 2, a box -4..4 accepts x from -6 to 6.
     */
    private static boolean inRect(int x, int z, Crypt room, int margin) {
        return x >= room.minX - margin && x <= room.maxX + margin
                && z >= room.minZ - margin && z <= room.maxZ + margin;
    }

    /**
     * Returns null outside the grid, outside the height range, or outside the outer profile band.
     * Callers such as brazier() treat null as a place to stop.
     */
    public BlockState blockAt(int x, int y, int z) {
        if (x < MIN_X || x > MAX_X || z < MIN_Z || z > MAX_Z || y < 0 || y >= HEIGHT) {
            return null;
        }
        // Placed blocks take priority over everything, including positions the profiles would
        // leave empty.
        BlockState detail = decor.get(new BlockPos(x, y, z));
        if (detail != null) return detail;
        int ix = x - MIN_X, iz = z - MIN_Z;
        int outerFloor = outerFloors[ix][iz];
        int outerCeiling = outerCeilings[ix][iz];
        // Columns with no outer cave keep 100 and -1, so every y in range fails this test and
        // yields null.
        if (y < outerFloor || y > outerCeiling) return null;
        int floor = floors[ix][iz];
        int ceiling = ceilings[ix][iz];
        // Strictly between floor and ceiling, so the floor and ceiling levels themselves are shell
        // blocks.
        if (y > floor && y < ceiling) {
            // The lake bed is at 3, so water fills y 4 through 7 over the lake ellipse, with air
            // above.
            if (entryLake(x, z) && y <= 7) return Blocks.WATER.defaultBlockState();
            return Blocks.CAVE_AIR.defaultBlockState();
        }
        // Covers both the inner floor and ceiling levels and the band between the inner and outer
        // profiles.
        return shell(x, y, z);
    }

    /**
     * Returns the outer ceiling, which can sit higher than the carved inner ceiling. Gives -1 both
     * outside the grid and for columns that have no cave.
     */
    public int roofAt(int x, int z) {
        if (x < MIN_X || x > MAX_X || z < MIN_Z || z > MAX_Z) return -1;
        return outerCeilings[x - MIN_X][z - MIN_Z];
    }

    /**
     * Ellipse centred on (0, -47) with half-widths 10 in x and 9 in z, the middle of room 0 and
     * the top of the entry passage.
     */
    private static boolean entryLake(int x, int z) {
        return x * x / 100.0 + (z + 47) * (z + 47) / 81.0 < 1.0;
    }

    /**
     * Ellipse centred on (0, 119) with half-widths 24 in x and 18 in z, so it spans z 102 to 136
     * inside room 2.
     */
    private static boolean bossPit(int x, int z) {
        return x * x / 576.0 + (z - 119) * (z - 119) / 324.0 < 1.0;
    }

    /**
     * Picks rock by zone: ice and deepslate before z 27, crypt bricks from 27 to 93, and a bluer
     * ice mix from 94 on.
     */
    private static BlockState shell(int x, int y, int z) {
        // Hashing 4 by 3 by 4 cells gives blotches instead of single-block speckle. floorDiv keeps
        // negative coordinates in their own cells; x = -1 maps to cell -1, not 0.
        int roll = Math.floorMod(hash(Math.floorDiv(x, 4), Math.floorDiv(y, 3), Math.floorDiv(z, 4)), 19);
        // With 19 outcomes, this zone is 4/19 packed ice, 1/19 calcite, 2/19 blue ice and 12/19
        // deepslate.
        if (z < 27) {
            if (roll < 4) return Blocks.PACKED_ICE.defaultBlockState();
            if (roll < 5) return Blocks.CALCITE.defaultBlockState();
            if (roll < 7) return Blocks.BLUE_ICE.defaultBlockState();
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        if (z < 94) {
            if (roll < 5) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            if (roll < 10) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
            return Blocks.TUFF_BRICKS.defaultBlockState();
        }
        if (roll < 4) return Blocks.BLUE_ICE.defaultBlockState();
        if (roll < 9) return Blocks.PACKED_ICE.defaultBlockState();
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    /**
     * Surfaces room 0 outside the lake, builds the stepped ramp and adds frozen trees and
     * braziers. Every surface block is placed at the profiled floor height.
     */
    private void arrivalGarden() {
        for (int x = -37; x <= 37; x++) {
            for (int z = -68; z <= -25; z++) {
                int floor = floors[x - MIN_X][z - MIN_Z];
                // Skips columns with no cave, and the lake, whose bed stays as profiled shell
                // under water.
                if (floor >= 100 || entryLake(x, z)) continue;
                // The floor height feeds the hash, so cells at different levels differ. Of 23
                // outcomes, 0 to 2 give moss, 3 to 7 gravel and 8 to 22 snow block.
                int roll = Math.floorMod(hash(Math.floorDiv(x, 3), floor, Math.floorDiv(z, 3)), 23);
                put(x, floor, z, roll < 3 ? Blocks.MOSS_BLOCK : roll < 8 ? Blocks.GRAVEL : Blocks.SNOW_BLOCK);
                // Roll 4 always falls on a gravel cell, so carpet only sits on gravel, and never
                // within 7 of the centre line where the ramp runs.
                if (roll == 4 && Math.abs(x) > 7) put(x, floor + 1, z, Blocks.MOSS_CARPET);
            }
        }

        // A stepped ramp rises out of the lake.
        for (int z = -38; z <= -23; z++) {
            // The step height climbs with z: 7 up to z = -33, 8 up to -28, 9 up to -25, then 10
            // for z = -24 and -23.
            int step = z <= -33 ? 7 : z <= -28 ? 8 : z <= -25 ? 9 : 10;
            for (int x = -4; x <= 4; x++) {
                put(x, step, z, Math.abs(x) == 4 ? Blocks.PACKED_ICE
                        : Math.floorMod(z, 5) == 0 ? Blocks.CRACKED_DEEPSLATE_BRICKS : Blocks.DEEPSLATE_TILES);
                // Glass rails are one block above the packed-ice edges, only from z -35 to -25.
                if (Math.abs(x) == 4 && z > -36 && z < -24) put(x, step + 1, z, Blocks.GLASS);
            }
            // Braziers stand two blocks outside the ramp edge, at height 7 for z = -35 and 9 for z
            // = -25.
            if (z == -35 || z == -25) {
                for (int x : new int[]{-6, 6}) brazier(x, step, z);
            }
        }
        for (int[] tree : new int[][]{{-21, -55}, {22, -51}, {-23, -36}, {25, -32}, {-16, -64}, {17, -62}}) {
            frozenTree(tree[0], tree[1]);
        }
        for (int x : new int[]{-12, 12}) {
            for (int z : new int[]{-38, -29}) {
                int floor = floors[x - MIN_X][z - MIN_Z];
                // A brazier is placed only where the column has a floor, since the floor sentinel
                // 100 is not a height.
                if (floor < 100) brazier(x, floor, z);
            }
        }
    }

    /**
     * Grows a spruce trunk with a tapering cone of persistent leaves and occasional ice, then tops
     * each column with snow. Nothing is built if the column has no cave.
     */
    private void frozenTree(int x, int z) {
        int floor = floors[x - MIN_X][z - MIN_Z];
        if (floor >= 100) return;
        // Height is 9 to 12, fixed per tree position.
        int height = 9 + Math.floorMod(hash(x, 0, z), 4);
        for (int y = floor + 1; y <= floor + height; y++) put(x, y, z, Blocks.SPRUCE_LOG);
        for (int dy = 3; dy <= height + 1; dy++) {
            // Radius shrinks toward the top and bulges on even layers. With height 9, dy 3 gives
            // (10 − 3) / 3 = 2, dy 4 gives 2 + 1 = 3, and the top layer dy 10 gives 0 + 1 = 1. The
            // largest possible radius is 4, which the snow scan's ±4 square covers.
            int radius = Math.max(0, (height + 1 - dy) / 3) + (dy % 2 == 0 ? 1 : 0);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The distance cut trims the square's corners. The centre is skipped wherever
                    // the trunk stands; the top layer sits above the trunk and keeps its centre
                    // leaf.
                    if (Math.abs(dx) + Math.abs(dz) > radius + 1 || (dx == 0 && dz == 0 && dy <= height)) continue;
                    put(x + dx, floor + dy, z + dz, Math.floorMod(hash(x + dx, dy, z + dz), 7) == 0
                            ? Blocks.PACKED_ICE.defaultBlockState()
                            : Blocks.SPRUCE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
                }
            }
        }
        // Snow settles on the topmost leaf or ice block of each column.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // Scans from the top layer down and stops at the first leaf or ice block. Logs
                // don't count, so the trunk itself never takes snow.
                for (int y = floor + height + 1; y >= floor + 3; y--) {
                    BlockState branch = decor.get(new BlockPos(x + dx, y, z + dz));
                    if (branch != null && (branch.is(Blocks.SPRUCE_LEAVES) || branch.is(Blocks.PACKED_ICE))) {
                        if (!decor.containsKey(new BlockPos(x + dx, y + 1, z + dz))) {
                            put(x + dx, y + 1, z + dz, Blocks.SNOW.defaultBlockState()
                                    .setValue(SnowLayerBlock.LAYERS, 2));
                        }
                        // Breaks even when the space above is already used, so snow never lands on
                        // a lower branch of that column.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every sixth y is a polished band. Otherwise 2/13 cracked bricks, 1/13 tuff bricks and 10/13
     * plain deepslate bricks, fixed per block position.
     */
    private static Block castleWall(int x, int y, int z) {
        int roll = Math.floorMod(hash(x, y, z), 13);
        return y % 6 == 0 ? Blocks.POLISHED_DEEPSLATE
                : roll < 2 ? Blocks.CRACKED_DEEPSLATE_BRICKS
                : roll < 3 ? Blocks.TUFF_BRICKS : Blocks.DEEPSLATE_BRICKS;
    }

    /**
     * Builds the castle in room 1: a floor at y 10 over x ±28 and z ±23, outer walls with gates
     * and windows, inner walls, the roof, towers and a rear stair. Later puts overwrite earlier
     * ones, so towers cut through the roof where they overlap.
     */
    private void castle() {
        for (int x = -28; x <= 28; x++) {
            for (int z = -23; z <= 23; z++) {
                int roll = Math.floorMod(hash(x, 10, z), 17);
                put(x, 10, z, Math.abs(x) <= 4 ? roll < 3 ? Blocks.BLUE_ICE : Blocks.DEEPSLATE_TILES
                        : roll < 2 ? Blocks.PACKED_ICE : roll < 6 ? Blocks.CRACKED_DEEPSLATE_TILES : Blocks.POLISHED_DEEPSLATE);
                // Only perimeter columns receive walls; interior columns keep just the floor
                // block.
                boolean edge = Math.abs(x) == 28 || Math.abs(z) == 23;
                if (!edge) continue;
                for (int y = 11; y <= 27; y++) {
                    // Stepped arch opening in both end walls: 7 wide up to y 17, 5 wide up to 20
                    // and 3 wide up to 22.
                    boolean gate = Math.abs(x) <= 3 && (z == -23 || z == 23)
                            && (y <= 17 || (y <= 20 && Math.abs(x) <= 2) || (y <= 22 && Math.abs(x) <= 1));
                    if (gate) continue;
                    // Windows are 2 wide and 6 tall. On the x = ±28 walls they fall where (z + 22)
                    // mod 9 is 0 or 1, for example z -22, -21, -13 and -12.
                    boolean window = y >= 16 && y <= 21
                            && ((Math.abs(x) == 28 && Math.floorMod(z + 22, 9) <= 1)
                            || ((z == -23 || z == 23) && Math.floorMod(x + 26, 10) <= 1));
                    put(x, y, z, window ? Blocks.STAINED_GLASS.pick(DyeColor.CYAN) : castleWall(x, y, z));
                }
            }
        }
        // Buttresses along the outer walls.
        for (int z = -20; z <= 20; z += 8) {
            // Buttresses stand just outside the walls, every 8 blocks: at z -20 to 20 on x = ±29,
            // and at x -24 to 24 on z = ±24.
            for (int side : new int[]{-1, 1}) for (int y = 11; y <= 29; y++)
                put(side * 29, y, z, y % 6 == 0 ? Blocks.BLUE_ICE : Blocks.POLISHED_DEEPSLATE);
        }
        for (int x = -24; x <= 24; x += 8) {
            for (int z : new int[]{-24, 24}) for (int y = 11; y <= 28; y++)
                put(x, y, z, y % 6 == 0 ? Blocks.BLUE_ICE : Blocks.POLISHED_DEEPSLATE);
        }

        for (int side : new int[]{-1, 1}) {
            for (int z = -20; z <= 20; z++) {
                for (int y = 11; y <= 21; y++) {
                    // Three 5-, 5- and 4-wide doorways, each 6 tall (y 11 to 16), in both inner
                    // walls at x = ±9.
                    boolean door = (z >= -14 && z <= -10) || (z >= 5 && z <= 9) || (z >= 15 && z <= 18);
                    if (door && y <= 16) continue;
                    put(side * 9, y, z, y == 21 ? Blocks.PACKED_ICE : castleWall(side * 9, y, z));
                }
            }
        }
        // A single cross wall along z = 0.
        for (int z : new int[]{0}) {
            for (int x = -27; x <= 27; x++) for (int y = 11; y <= 19; y++) {
                // The wall is open full height for |x| ≤ 3, with lower doorways for |x| from 16 to
                // 19.
                if (Math.abs(x) <= 3 || (Math.abs(x) >= 16 && Math.abs(x) <= 19 && y <= 15)) continue;
                put(x, y, z, y == 19 ? Blocks.PACKED_ICE : castleWall(x, y, z));
            }
        }

        // Paired columns with ice lintels, braziers and a flower garden in the west wing.
        for (int x : new int[]{-6, -5, 5, 6}) {
            for (int z : new int[]{-17, -7, 8, 17}) for (int y = 11; y <= 22; y++)
                put(x, y, z, y == 11 || y == 22 ? Blocks.CHISELED_DEEPSLATE : Blocks.POLISHED_DEEPSLATE);
        }
        for (int z : new int[]{-17, -7, 8, 17}) {
            for (int x = -5; x <= 5; x++) put(x, 23, z, Blocks.PACKED_ICE);
        }
        // Braziers sit on the castle floor at y 10 beside the x = ±7 columns.
        for (int z : new int[]{-15, -5, 9, 18}) for (int x : new int[]{-7, 7}) brazier(x, 10, z);
        for (int x = -26; x <= -12; x++) for (int z = -20; z <= -2; z++) {
            // Leaving out every fifth x and every sixth z cuts the moss bed into plots with stone
            // paths between them.
            if (Math.floorMod(x, 5) == 0 || Math.floorMod(z, 6) == 0) continue;
            put(x, 10, z, Blocks.MOSS_BLOCK);
        }
        for (int x : new int[]{-24, -20, -16}) for (int z : new int[]{-17, -11, -5}) {
            put(x, 10, z, Blocks.SNOW_BLOCK);
            // The flower is chosen by (x + z) mod 3, then mod 2. At x -24, z -17 the sum is -41,
            // floorMod 3 gives 1 and floorMod 2 gives 1, so a frozen rose is placed.
            put(x, 11, z, Math.floorMod(x + z, 3) == 0 ? BoneCarversTomb.FROSTBELL.get()
                    : Math.floorMod(x + z, 2) == 0 ? BoneCarversTomb.FROZEN_POPPY.get()
                    : BoneCarversTomb.FROZEN_ROSE.get());
        }
        // An ice trunk topped with azalea leaves.
        for (int y = 11; y <= 17; y++) put(-21, y, -9, Blocks.PACKED_ICE);
        for (int x = -23; x <= -19; x++) for (int z = -11; z <= -7; z++) {
            // A diamond of radius 3 at y 18 around the trunk top.
            if (Math.abs(x + 21) + Math.abs(z + 9) < 4) put(x, 18, z, Blocks.AZALEA_LEAVES.defaultBlockState()
                    .setValue(LeavesBlock.PERSISTENT, true));
        }

        // Bookshelves, lantern pedestals, a plank table, graves and the roof.
        for (int z = -18; z <= -4; z += 3) for (int y = 11; y <= 14; y++) put(26, y, z, Blocks.BOOKSHELF);
        for (int z : new int[]{-16, -8}) for (int x : new int[]{14, 21}) {
            put(x, 11, z, Blocks.CHISELED_QUARTZ_BLOCK); put(x, 12, z, Blocks.AMETHYST_BLOCK);
            put(x, 13, z, Blocks.SOUL_LANTERN);
        }
        for (int x = 17; x <= 21; x++) for (int z = -13; z <= -11; z++) put(x, 11, z, Blocks.SPRUCE_PLANKS);
        for (int z : new int[]{6, 12, 18}) for (int x : new int[]{-24, -18}) {
            put(x, 11, z, SkeletonBurials.GRAVE.get());
            put(x, 10, z - 2, Blocks.MOSS_BLOCK);
            put(x, 11, z - 2, Blocks.COBWEB);
        }
        for (int x : new int[]{15, 22}) for (int z : new int[]{7, 14}) {
            put(x, 11, z, Blocks.CHISELED_QUARTZ_BLOCK);
            for (int y = 12; y <= 15; y++) put(x, y, z, Blocks.BLUE_ICE);
            put(x, 16, z, Blocks.SOUL_LANTERN);
        }
        for (int x = -2; x <= 2; x++) for (int z = 13; z <= 16; z++) put(x, 11, z, Blocks.PACKED_ICE);
        put(0, 12, 14, Blocks.CHISELED_QUARTZ_BLOCK); put(0, 13, 14, Blocks.SOUL_LANTERN);
        // Lays a single-layer roof whose height depends only on |x|, and fills the gable ends on z
        // = ±23 up to it.
        for (int x = -29; x <= 29; x++) for (int z = -24; z <= 24; z++) {
            int ax = Math.abs(x);
            // Height peaks at 38 over the centre, falling to 29 at |x| 9, then rises to a second
            // ridge of 34 at |x| 19. Values below 27 clamp to 27, so |x| 10 (34 − 9 = 25) and 28
            // both give 27.
            int height = ax <= 9 ? 38 - ax : ax <= 28 ? 34 - Math.abs(ax - 19) : 27;
            if (height < 27) height = 27;
            put(x, height, z, ax % 9 == 0 ? Blocks.BLUE_ICE : Blocks.DEEPSLATE_TILES);
            // The end walls are extended from y 28 up to just under the roof line, with a cyan
            // glass panel at |x| ≤ 2, y 29 to 32.
            if (z == -23 || z == 23) for (int y = 28; y < height; y++)
                put(x, y, z, ax <= 2 && y >= 29 && y <= 32
                        ? Blocks.STAINED_GLASS.pick(DyeColor.CYAN) : castleWall(x, y, z));
        }

        // Corner towers with glass slits, stepped caps and a brazier inside.
        for (int sx : new int[]{-24, 24}) for (int sz : new int[]{-18, 18}) {
            // Only the 7 by 7 ring is walled, so the tower interior stays open.
            for (int x = sx - 3; x <= sx + 3; x++) for (int z = sz - 3; z <= sz + 3; z++) {
                if (Math.abs(x - sx) != 3 && Math.abs(z - sz) != 3) continue;
                for (int y = 11; y <= 36; y++) {
                    // Slits sit in the middle column of each face, from y 23 to 32.
                    boolean slit = (x == sx || z == sz) && y >= 23 && y <= 32;
                    put(x, y, z, slit ? Blocks.STAINED_GLASS.pick(DyeColor.CYAN)
                            : y % 5 == 0 ? Blocks.POLISHED_DEEPSLATE : castleWall(x, y, z));
                }
            }
            // Each cap layer shrinks by one per two levels: 7 by 7 for dy 0 and 1, 5 by 5 for 2
            // and 3, 3 by 3 for 4 and 5. The upper three layers are packed ice.
            for (int dy = 0; dy <= 5; dy++) {
                for (int x = sx - 3 + dy / 2; x <= sx + 3 - dy / 2; x++) {
                    for (int z = sz - 3 + dy / 2; z <= sz + 3 - dy / 2; z++) {
                        put(x, 37 + dy, z, dy >= 3 ? Blocks.PACKED_ICE : Blocks.DEEPSLATE_TILES);
                    }
                }
            }
            put(sx, 43, sz, Blocks.SOUL_LANTERN);
            // brazier() fills air below the brazier with bricks down to the first non-air block,
            // which may be the roof or the floor.
            brazier(sx, 32, sz);
        }
        // A spire stands on the roof's centre peak at y 38.
        for (int y = 39; y <= 43; y++) put(0, y, 0, y == 43 ? Blocks.SOUL_LANTERN : Blocks.BLUE_ICE);

        for (int x : new int[]{-6, 6}) for (int z : new int[]{-10, 12}) {
            for (int y = 26; y <= 31; y++) put(x, y, z, Blocks.IRON_BARS);
            // Hangs just below the iron bars, which run from y 26 to 31.
            hangingLantern(x, 25, z);
        }

        // Braziers and gabled arches along the front wall.
        for (int x : new int[]{-16, -7, 7, 16}) brazier(x, 10, -26);
        for (int side : new int[]{-1, 1}) {
            for (int center : new int[]{14, 23}) {
                int cx = side * center;
                for (int dx = -3; dx <= 3; dx++) {
                    // Each gable rises one block per step toward its centre: the top is 25 at dx 0
                    // and 22 at dx ±3, where columns from y 12 hold it up.
                    int top = 25 - Math.abs(dx);
                    put(cx + dx, top, -24, Blocks.POLISHED_DEEPSLATE);
                    if (Math.abs(dx) == 3) {
                        for (int y = 12; y < top; y++) put(cx + dx, y, -24, Blocks.DEEPSLATE_BRICKS);
                    }
                }
            }
        }

        // Steps down from the rear gate, with a gap in the middle.
        for (int z = 24; z <= 31; z++) {
            for (int x = -4; x <= 4; x++) {
                if (z >= 25 && z <= 27 && Math.abs(x) <= 2) continue;
                // Descends one block every two z: z 24 gives 10, z 25 and 26 give 9, and so on
                // down to 6 at z 31.
                int y = 10 - ((z - 23) / 2);
                // Roughly one block in four is cracked stone bricks, fixed per position.
                put(x, y, z, Math.floorMod(hash(x, y, z), 4) == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.CALCITE);
                if (Math.abs(x) >= 3 && z >= 27 && z <= 29) put(x, y + 1, z, Blocks.COBWEB);
            }
        }
    }

    /**
     * Floors every crypt and hall, then fills the three crypts with pillars, walls, graves and
     * spawners, and floors the passages between them.
     */
    private void catacombs() {
        // Crypts are floored first, then halls, so where they overlap the hall's floor pattern
        // wins.
        for (Crypt room : CRYPTS) cryptFloor(room);
        for (Crypt hall : HALLS) cryptFloor(hall);

        // First crypt: pillars, beams and partition walls with doorways.
        for (int z : new int[]{34, 40, 46}) for (int x : new int[]{-11, -7, 7, 11}) {
            cryptPillar(x, z, 6, 18);
            put(x, 19, z, Blocks.CHISELED_STONE_BRICKS);
        }
        for (int z : new int[]{34, 40, 46}) for (int x = -10; x <= 10; x++)
            put(x, 20, z, Math.abs(x) <= 2 ? Blocks.CRACKED_STONE_BRICKS : Blocks.TUFF_BRICKS);
        // Two partition walls from y 7 to 13 cross the first crypt. Each has a 3-wide doorway up
        // to y 10, offset to opposite sides.
        for (int z : new int[]{36, 40}) for (int x = -13; x <= 13; x++) for (int y = 7; y <= 13; y++) {
            boolean opening = (z == 36 && x >= -7 && x <= -5) || (z == 40 && x >= 3 && x <= 5);
            if (opening && y <= 10) continue;
            put(x, y, z, y == 11 ? Blocks.CHISELED_STONE_BRICKS
                    : Math.floorMod(x + y, 4) == 0 ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS);
        }
        for (int z : new int[]{34, 42}) for (int x : new int[]{-10, -7, 7, 10}) {
            put(x, 7, z, SkeletonBurials.GRAVE.get());
            put(x, 7, z + 2, SkeletonBurials.BONES.get());
            put(x, 7, z - 1, Blocks.COBWEB);
        }
        // Vines on the side walls.
        for (int z = 33; z <= 46; z += 3) for (int x : new int[]{-12, 12}) {
            // The vine face follows the wall side: WEST for x -12 and EAST for x 12.
            put(x, 11, z, Blocks.VINE.defaultBlockState().setValue(x < 0
                    ? VineBlock.WEST : VineBlock.EAST, true));
            put(x, 12, z, Blocks.VINE.defaultBlockState().setValue(x < 0
                    ? VineBlock.WEST : VineBlock.EAST, true));
        }
        put(-9, 7, 44, Blocks.SPAWNER);

        // Raised walkway and floor of the passage into the second crypt.
        for (int x = 13; x <= 26; x++) for (int z = 40; z <= 44; z++) put(x, 7, z, Blocks.MOSSY_STONE_BRICKS);
        // The hall is profiled with floor 5, but this strip is laid at y 6, one level above.
        for (int z = 44; z <= 56; z++) for (int x = 24; x <= 28; x++) put(x, 6, z, Blocks.CRACKED_STONE_BRICKS);

        // Second crypt: graves, vines, pillars and a dividing wall.
        for (int x : new int[]{17, 23, 30, 35}) for (int z : new int[]{58, 64, 71}) {
            // Only x = 23 meets this condition among the listed x values, so no grave is placed at
            // (23, 58).
            if (x >= 23 && x <= 29 && z == 58) continue;
            put(x, 5, z, Blocks.MOSS_BLOCK);
            put(x, 6, z, SkeletonBurials.GRAVE.get());
            put(x + 1, 6, z, SkeletonBurials.BONES.get());
            put(x - 1, 6, z + 1, Blocks.COBWEB);
        }
        for (int x : new int[]{15, 37}) for (int z = 57; z <= 74; z += 4) {
            put(x, 9, z, Blocks.VINE.defaultBlockState().setValue(x < 20
                    ? VineBlock.WEST : VineBlock.EAST, true));
            put(x, 10, z, Blocks.VINE.defaultBlockState().setValue(x < 20
                    ? VineBlock.WEST : VineBlock.EAST, true));
        }
        for (int x : new int[]{18, 33}) for (int z : new int[]{60, 72}) cryptPillar(x, z, 5, 17);
        // A dividing wall along x = 23 from y 6 to 13, with a doorway at z 70 to 72 up to y 9.
        for (int z = 55; z <= 73; z++) for (int y = 6; y <= 13; y++) {
            if (z >= 70 && z <= 72 && y <= 9) continue;
            put(23, y, z, y == 10 ? Blocks.CHISELED_STONE_BRICKS : Blocks.MOSSY_STONE_BRICKS);
        }
        // Pillared beams with hanging lanterns and skulls on the side walls.
        for (int z : new int[]{60, 68, 74}) {
            cryptPillar(15, z, 5, 17);
            cryptPillar(36, z, 5, 17);
            // The beam spans between the two pillars at x 15 and 36, one block above their tops at
            // y 17.
            for (int x = 16; x <= 35; x++) put(x, 18, z,
                    Math.floorMod(x, 4) == 0 ? Blocks.CHISELED_STONE_BRICKS : Blocks.MOSSY_STONE_BRICKS);
            hangingLantern(25, 17, z);
        }
        for (int x : new int[]{16, 37}) for (int z = 58; z <= 73; z += 5) {
            put(x, 11, z, Blocks.MOSSY_STONE_BRICK_STAIRS);
            put(x, 12, z, Blocks.SKELETON_SKULL);
        }
        put(34, 6, 72, Blocks.SPAWNER);

        // Floor of the passage to the third crypt.
        for (int x = -10; x <= 13; x++) for (int z = 65; z <= 69; z++) {
            put(x, 6, z, Math.floorMod(x, 5) == 0 ? Blocks.CHISELED_STONE_BRICKS : Blocks.MOSSY_STONE_BRICKS);
        }

        // Third crypt: graves, beams, pillars and partition walls with doorways.
        for (int z : new int[]{68, 74, 81}) for (int x : new int[]{-29, -26, -12}) {
            put(x, 6, z, SkeletonBurials.GRAVE.get());
            put(x + 1, 6, z, Blocks.BONE_BLOCK);
            put(x, 7, z, Blocks.SKELETON_SKULL);
            put(x, 8, z, Blocks.COBWEB);
        }
        for (int x = -28; x <= -12; x++) for (int z : new int[]{71, 79}) {
            put(x, 13, z, Blocks.MOSSY_STONE_BRICKS);
            if (x == -24 || x == -16) hangingLantern(x, 12, z);
        }
        for (int x : new int[]{-24, -16}) for (int z : new int[]{71, 80}) cryptPillar(x, z, 5, 15);
        // Two partition walls from y 6 to 13, each with a 3-wide doorway up to y 9.
        for (int z : new int[]{73, 80}) for (int x = -31; x <= -9; x++) for (int y = 6; y <= 13; y++) {
            boolean opening = (z == 73 && x >= -26 && x <= -24) || (z == 80 && x >= -18 && x <= -16);
            if (opening && y <= 9) continue;
            put(x, y, z, y == 10 ? Blocks.CHISELED_STONE_BRICKS
                    : Math.floorMod(x + y, 3) == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS);
        }
        for (int z : new int[]{71, 77, 83}) {
            cryptPillar(-29, z, 5, 16);
            cryptPillar(-11, z, 5, 16);
            for (int x = -28; x <= -12; x++) put(x, 17, z,
                    Math.floorMod(x, 4) == 0 ? Blocks.CHISELED_STONE_BRICKS : Blocks.STONE_BRICKS);
            hangingLantern(-20, 16, z);
        }
        for (int z : new int[]{69, 75, 81}) for (int x = -27; x <= -13; x += 4) {
            put(x, 9, z, Blocks.BONE_BLOCK); put(x, 10, z, Blocks.SKELETON_SKULL);
        }
        put(-27, 6, 81, Blocks.SPAWNER);
        for (int z = 84; z <= 99; z++) for (int x = -19; x <= -15; x++) {
            // The stairway to the cove rises from y 5 to 6 at z 90 and to 7 at z 95.
            int y = z < 90 ? 5 : z < 95 ? 6 : 7;
            put(x, y, z, Math.floorMod(hash(x, y, z), 4) == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.TUFF_BRICKS);
            if ((x == -19 || x == -15) && z % 4 == 0) put(x, y + 1, z, Blocks.MOSSY_STONE_BRICK_WALL);
        }
        for (int z : new int[]{86, 92, 97}) {
            put(-19, 8, z, Blocks.COBWEB);
            put(-15, 9, z, Blocks.VINE.defaultBlockState()
                    .setValue(VineBlock.EAST, true));
        }

        // Braziers placed after all floors, so the fill-down in brazier() sees the finished
        // floors.
        for (int z : new int[]{34, 44}) for (int x : new int[]{-12, 12}) brazier(x, 6, z);
        brazier(31, 5, 57); brazier(35, 5, 74); brazier(-29, 5, 69); brazier(-12, 5, 83);
    }

    /**
     * Rims the box with plain stone bricks. The interior is 3/11 mossy, 2/11 cracked and 6/11 tuff
     * bricks, all at the box's floor height.
     */
    private void cryptFloor(Crypt room) {
        for (int x = room.minX; x <= room.maxX; x++) for (int z = room.minZ; z <= room.maxZ; z++) {
            boolean edge = x == room.minX || x == room.maxX || z == room.minZ || z == room.maxZ;
            int roll = Math.floorMod(hash(x, room.floor, z), 11);
            put(x, room.floor, z, edge ? Blocks.STONE_BRICKS
                    : roll < 3 ? Blocks.MOSSY_STONE_BRICKS : roll < 5 ? Blocks.CRACKED_STONE_BRICKS : Blocks.TUFF_BRICKS);
        }
    }

    /**
     * A column from floor + 1 to top with chiseled ends, plus default-state stairs on both x sides
     * at the top.
     */
    private void cryptPillar(int x, int z, int floor, int top) {
        for (int y = floor + 1; y <= top; y++) put(x, y, z, y == floor + 1 || y == top
                ? Blocks.CHISELED_STONE_BRICKS : Blocks.STONE_BRICKS);
        for (int dx : new int[]{-1, 1}) put(x + dx, top, z, Blocks.STONE_BRICK_STAIRS);
    }

    /**
     * Surfaces the pit in room 2, adds ice columns and side pillars, and builds the terrace and
     * the bridge over the pit at deck level 11.
     */
    private void cove() {
        for (int x = -26; x <= 26; x++) for (int z = 100; z <= 138; z++) {
            // Only pit columns get the y 2 surface; the rest of the room keeps its profiled floor.
            if (!bossPit(x, z)) continue;
            int roll = Math.floorMod(hash(x, 2, z), 19);
            put(x, 2, z, roll < 3 ? Blocks.BLUE_ICE : roll < 6 ? Blocks.SNOW_BLOCK : Blocks.DEEPSLATE);
            // Powder snow needs roll 0 (1 in 19), |x| > 7 and z a multiple of 5, so it is sparse
            // and off the bridge line.
            if (roll == 0 && Math.abs(x) > 7 && z % 5 == 0) put(x, 3, z, Blocks.POWDER_SNOW);
        }
        // Ice columns rising from the pit floor.
        for (int x : new int[]{-18, -12, 12, 18}) for (int z : new int[]{109, 119, 128}) {
            // The top varies from 7 to 10 with (x + z) mod 4, with calcite one block above.
            for (int y = 3; y <= 7 + Math.floorMod(x + z, 4); y++)
                put(x, y, z, y % 3 == 0 ? Blocks.BLUE_ICE : Blocks.PACKED_ICE);
            put(x, 8 + Math.floorMod(x + z, 4), z, Blocks.CALCITE);
        }
        // Steps up to a terrace in front of the bridge.
        for (int x = -21; x <= -14; x++) for (int z = 96; z <= 99; z++) put(x, 8, z, Blocks.PACKED_ICE);
        for (int x = -21; x <= -14; x++) put(x, 9, 100, Blocks.POLISHED_DIORITE);
        for (int x = -21; x <= -13; x++) put(x, 10, 101, Blocks.CALCITE);
        // The terrace at y 11 meets the bridge deck at z 106. Stairs at y 8, 9 and 10 climb to it
        // from z 96.
        for (int x = -22; x <= 8; x++) for (int z = 102; z <= 106; z++) {
            put(x, 11, z, Math.floorMod(x, 6) == 0 ? Blocks.BLUE_ICE : Blocks.POLISHED_DIORITE);
            // These braziers replace the terrace block beneath them with their own base.
            if (z == 102 && (x == -20 || x == 5)) brazier(x, 11, z);
        }
        for (int x : new int[]{-22, 8}) for (int z = 102; z <= 106; z++) put(x, 12, z, Blocks.PACKED_ICE);

        // Bridge across the pit with glass railings.
        for (int z = 106; z <= 135; z++) for (int x = -4; x <= 4; x++) {
            // Polished edges at |x| 4, blue ice stripes at |x| 2 and on every sixth z, and tiles
            // elsewhere.
            Block deck = Math.abs(x) == 4 ? Blocks.POLISHED_DEEPSLATE
                    : Math.abs(x) == 2 || z % 6 == 0 ? Blocks.BLUE_ICE : Blocks.DEEPSLATE_TILES;
            put(x, 11, z, deck);
            if (Math.abs(x) <= 3) put(x, 10, z, Blocks.PACKED_ICE);
        }
        for (int z = 106; z <= 135; z++) for (int side : new int[]{-1, 1}) {
            put(side * 5, 11, z, Blocks.PACKED_ICE);
            put(side * 5, 12, z, Blocks.GLASS_PANE);
        }
        // Ice supports under the bridge, lantern posts beside it and arches over it.
        for (int z : new int[]{109, 117, 125, 133}) {
            for (int side : new int[]{-1, 1}) {
                // Supports on x = ±4 reach y 10, under the deck edge, where no packed-ice
                // underside is laid.
                for (int y = 3; y <= 10; y++)
                    put(side * 4, y, z, y % 3 == 0 ? Blocks.BLUE_ICE : Blocks.PACKED_ICE);
                // Lantern posts at x = ±5 replace the glass pane at y 12 on these four z rows.
                for (int y = 12; y <= 17; y++)
                    put(side * 5, y, z, y % 4 == 0 ? Blocks.BLUE_ICE : Blocks.DEEPSLATE_BRICKS);
                put(side * 5, 18, z, Blocks.SOUL_LANTERN);
            }
            for (int x = -4; x <= 4; x++) {
                // The arch drops one block per two steps out: y 20 at |x| 0 to 1, 19 at 2 to 3 and
                // 18 at 4, level with the post lanterns.
                int arch = 20 - Math.abs(x) / 2;
                put(x, arch, z, Math.abs(x) <= 1 ? Blocks.BLUE_ICE : Blocks.POLISHED_DEEPSLATE);
                if (x == 0 && (z == 109 || z == 133)) hangingLantern(x, arch - 1, z);
            }
        }
        // Ice-capped pillars along both sides of the pit.
        for (int side : new int[]{-1, 1}) for (int z : new int[]{107, 116, 125, 134}) {
            // Pillars at x = ±33 run from y 5 to 31, banded with blue ice every fifth y and capped
            // with ice.
            int x = side * 33;
            for (int y = 5; y <= 25; y++) put(x, y, z, y % 5 == 0 ? Blocks.BLUE_ICE : Blocks.DEEPSLATE);
            for (int y = 26; y <= 30; y++) put(x, y, z, Blocks.PACKED_ICE);
            put(x, 31, z, Blocks.BLUE_ICE);
        }
    }

    /**
     * Builds the raised approach and the round arena around BOSS_POS: a floor at y 13, bone
     * scatter, arches, skull shelves, braziers and an entrance frame.
     */
    private void ossuaryCove() {
        int center = BOSS_POS.getZ();
        for (int z = 136; z <= 151; z++) for (int x = -5; x <= 5; x++) {
            // Uses the same 11, 12, 13 rise as the second passage in profile, filled solid from y
            // 4 so the approach is raised ground, not a bridge.
            int top = 11 + Math.clamp(z - 136, 0, 2);
            for (int y = 4; y <= top; y++) put(x, y, z, y == top ? Blocks.DEEPSLATE_TILES : Blocks.DEEPSLATE);
            if (Math.abs(x) == 5 && z < 145) put(x, top + 1, z, Blocks.POLISHED_DEEPSLATE_WALL);
        }

        // Round arena floor with scattered bones and snow near the rim.
        for (int x = -23; x <= 23; x++) for (int dz = -23; dz <= 23; dz++) {
            int r2 = x * x + dz * dz;
            // Radius 23 (23² = 529). Columns without a cave are skipped.
            if (r2 > 529 || floors[x - MIN_X][center + dz - MIN_Z] >= 100) continue;
            int patch = Math.floorMod(hash(Math.floorDiv(x, 3), 13, Math.floorDiv(center + dz, 3)), 13);
            Block floor = patch < 2 ? Blocks.PACKED_ICE
                    : patch < 4 ? Blocks.CRACKED_DEEPSLATE_TILES : Blocks.DEEPSLATE;
            if (r2 <= 9) floor = Blocks.CHISELED_DEEPSLATE;
            // Fills from the profiled floor, or from 13 if that is higher, up to y 13, so any
            // lower ground becomes a solid level arena.
            for (int y = Math.min(13, floors[x - MIN_X][center + dz - MIN_Z]); y <= 13; y++)
                put(x, y, center + dz, y == 13 ? floor : Blocks.DEEPSLATE);
            // Bones fall in a ring with r² from 325 to 483 (radius about 18 to 22). One in 7 gets
            // bones, and a third of those become a bone block under a randomly turned skull.
            if (r2 > 324 && r2 < 484 && Math.floorMod(hash(x, 14, center + dz), 7) == 0) {
                put(x, 14, center + dz, SkeletonBurials.BONES.get());
                if (Math.floorMod(hash(x, 15, center + dz), 3) == 0) {
                    put(x, 14, center + dz, Blocks.BONE_BLOCK);
                    skull(x, 15, center + dz, Math.floorMod(hash(x, 16, center + dz), 16));
                }
            }
            // Past radius 21, one column in 6 gets snow. This replaces any bones at y 14 and any
            // skull at y 15.
            if (r2 > 441 && Math.floorMod(hash(x, 17, center + dz), 6) == 0) {
                put(x, 14, center + dz, Blocks.SNOW_BLOCK);
                put(x, 15, center + dz,
                        Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 3));
            }
        }

        // Bone arches on both sides of the arena.
        for (int side : new int[]{-1, 1}) for (int dz : new int[]{-9, 0, 10}) {
            int z = center + dz;
            // Arch bases sit at |x| 21, or 23 on the middle arch.
            int base = side * (dz == 0 ? 23 : 21);
            for (int y = 13; y <= 20; y++) put(base, y, z, Blocks.BONE_BLOCK);
            for (int step = 1; step <= 6; step++) {
                int x = base - side * step;
                // The arm climbs inward, one block per two steps: y 20 at step 1, 21 at 2 and 3,
                // 22 at 4 and 5, and 23 at step 6.
                int y = 20 + step / 2;
                put(x, y, z, Blocks.BONE_BLOCK.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
                if (step <= 3) put(x, y + 1, z, Blocks.PACKED_ICE);
            }
            for (int dx = -2; dx <= 2; dx++) {
                put(base + dx, 13, z, Blocks.BONE_BLOCK);
                // Skulls on the west side use rotation 12 and on the east side 4, so the two rows
                // are mirrored.
                if (dx != 0) skull(base + dx, 14, z, side < 0 ? 12 : 4);
            }
        }

        // Tiered shelves with skulls along the far end of the arena.
        for (int y : new int[]{15, 18, 21}) for (int x = -9; x <= 9; x++) {
            // Shelves curve inward at the ends: z is centre + 23 for |x| up to 3, + 22 for 4 to 7
            // and + 21 for 8 and 9.
            int z = center + 23 - Math.abs(x) / 4;
            put(x, y, z, Math.floorMod(x + y, 4) == 0 ? Blocks.BONE_BLOCK : Blocks.POLISHED_DEEPSLATE);
            for (int back = 1; back <= 2; back++) put(x, y + 1, z + back, Blocks.DEEPSLATE);
            if (x % 2 == 0) skull(x, y + 1, z, 0);
        }
        for (int[] spot : new int[][]{{-13, -15}, {14, -14}, {-18, 5}, {18, 7}, {-11, 17}, {10, 18}}) {
            brazier(spot[0], 13, center + spot[1]);
        }
        // Bone posts over the approach, with braziers beside it.
        for (int side : new int[]{-1, 1}) {
            for (int y = 14; y <= 21; y++) put(side * 6, y, 143, Blocks.BONE_BLOCK);
            // The lintel steps inward from x ±6 to ±3 at y 22, 22, 23 and 23, leaving a gap over
            // the centre.
            for (int step = 0; step < 4; step++) put(side * (6 - step), 22 + step / 2, 143,
                    Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
            brazier(side * 7, 13, 147);
        }
    }

    /**
     * Rotation is the skull's 16-step facing, 0 to 15. ossuaryCove passes hash-derived values
     * reduced with floorMod 16.
     */
    private void skull(int x, int y, int z, int rotation) {
        put(x, y, z, Blocks.SKELETON_SKULL.defaultBlockState()
                .setValue(SkullBlock.ROTATION, rotation));
    }

    /**
     * Sets a tomb over the arena floor at ROYAL_GRAVE. The CAVE_AIR entries clear anything placed
     * there earlier, and later puts in this method overwrite parts of that air.
     */
    private void royalMemorial() {
        int z = ROYAL_GRAVE.getZ();
        // Gold-crowned quartz tomb with flanking posts and a lectern beside it.
        for (int x = -2; x <= 2; x++) for (int dz = -2; dz <= 1; dz++) {
            put(x, 13, z + dz, Blocks.POLISHED_DEEPSLATE);
            put(x, 14, z + dz, Blocks.SMOOTH_STONE_SLAB);
            // CAVE_AIR is stored in decor, so it hides earlier bones, snow and icicles, and
            // frozenCavernDetails would treat these positions as taken.
            for (int y = 15; y <= 18; y++) put(x, y, z + dz, Blocks.CAVE_AIR);
        }
        for (int x = -1; x <= 1; x++) for (int y = 14; y <= 16; y++) put(x, y, z, Blocks.SMOOTH_QUARTZ);
        for (int x = -2; x <= 2; x++) put(x, 17, z, Blocks.GOLD_BLOCK);
        // A crenelated top: gold at x -2, 0 and 2 replaces the air placed at y 18.
        for (int x : new int[]{-2, 0, 2}) put(x, 18, z, Blocks.GOLD_BLOCK);
        for (int x : new int[]{-7, 7}) {
            put(x, 13, z - 2, Blocks.POLISHED_DEEPSLATE);
            put(x, 14, z - 2, Blocks.CHISELED_STONE_BRICKS);
            put(x, 15, z - 2, Blocks.CHISELED_STONE_BRICKS);
            put(x, 16, z - 2, Blocks.STONE_BRICK_SLAB);
        }
        put(COURT_RECORD.getX(), 13, COURT_RECORD.getZ(), Blocks.POLISHED_DEEPSLATE);
        // FACING and HAS_BOOK are set on the state only. Any book contents would have to come from
        // a block entity, which this layout never touches.
        put(COURT_RECORD.getX(), COURT_RECORD.getY(), COURT_RECORD.getZ(), Blocks.LECTERN.defaultBlockState()
                .setValue(LecternBlock.FACING, Direction.NORTH)
                .setValue(LecternBlock.HAS_BOOK, true));
        for (int y = 15; y <= 17; y++) put(COURT_RECORD.getX(), y, COURT_RECORD.getZ(), Blocks.CAVE_AIR);
    }

    /**
     * Builds a five-part soul-fire brazier whose base is at floor. Any open space beneath it is
     * filled first, so it never floats.
     */
    private void brazier(int x, int floor, int z) {
        // Fill any air below the brazier down to solid ground.
        for (int y = floor - 1; y >= 0; y--) {
            // Reads through blockAt, so earlier decor counts as ground and CAVE_AIR entries count
            // as open space.
            BlockState support = blockAt(x, y, z);
            // Stops at the first solid block, at water (which is not air) or at null. With ground
            // at y 7 and floor 10, it fills y 9 and 8.
            if (support == null || !support.isAir()) break;
            put(x, y, z, Blocks.DEEPSLATE_BRICKS);
        }
        put(x, floor, z, Blocks.POLISHED_DEEPSLATE);
        put(x, floor + 1, z, Blocks.CHISELED_DEEPSLATE);
        put(x, floor + 2, z, Blocks.SOUL_SOIL);
        for (int[] side : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
            put(x + side[0], floor + 2, z + side[1], Blocks.POLISHED_BLACKSTONE_SLAB);
        }
        put(x, floor + 3, z, Blocks.SOUL_FIRE);
    }

    /**
     * The HANGING state draws the lantern suspended from the block above.
     */
    private void hangingLantern(int x, int y, int z) {
        put(x, y, z, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /**
     * Snow patches, rubble and icicles in the frozen caverns outside the crypts.
     */
    private void frozenCavernDetails() {
        // Scans the whole grid except a 2-block border on each side.
        for (int x = -48; x <= 48; x++) for (int z = -74; z <= 192; z++) {
            int floor = floors[x - MIN_X][z - MIN_Z];
            int roof = ceilings[x - MIN_X][z - MIN_Z];
            // Skips columns with no cave, and the crypt band from z 27 to 99, whose decoration
            // comes from catacombs.
            if (floor >= 100 || z >= 27 && z < 100) continue;
            // Snow and rubble go only outside the central strips (|x| > 11, 31 or 26, depending on
            // the zone), leaving the ramp, castle and bridge clear.
            boolean lampGallery = z < -25 ? Math.abs(x) > 11 : z < 27 ? Math.abs(x) > 31 : Math.abs(x) > 26;
            // Skips any column whose space above the floor already holds decor, so trees, flowers
            // and braziers are never buried.
            if (lampGallery && !entryLake(x, z) && !decor.containsKey(new BlockPos(x, floor + 1, z))) {
                // In 3 by 3 cells, patch values 0 to 3 (4/9) give a snow block with 1 to 5 snow
                // layers, 5 (1/9) gives rubble with a third of those topped by ice, and the rest
                // stay bare.
                int patch = Math.floorMod(hash(Math.floorDiv(x, 3), 0, Math.floorDiv(z, 3)), 9);
                if (patch < 4) {
                    put(x, floor, z, Blocks.SNOW_BLOCK);
                    put(x, floor + 1, z, Blocks.SNOW.defaultBlockState()
                            .setValue(SnowLayerBlock.LAYERS, 1 + Math.floorMod(hash(x, 1, z), 5)));
                } else if (patch == 5) {
                    put(x, floor + 1, z, Blocks.COBBLED_DEEPSLATE);
                    if (Math.floorMod(hash(x, 2, z), 3) == 0) put(x, floor + 2, z, Blocks.PACKED_ICE);
                }
            }

            // Icicles hanging from the roof, kept well above the floor.
            boolean aboveCave = z < -28 ? Math.abs(x) > 11 : z < 27 ? Math.abs(x) > 32 : Math.abs(x) > 8;
            // Roughly one column in 67 grows an icicle. The roof height feeds the hash, so columns
            // at different heights differ.
            if (aboveCave && Math.floorMod(hash(x, roof, z), 67) == 0) {
                int length = 3 + Math.floorMod(hash(x, 3, z), 6);
                for (int dy = 1; dy <= length; dy++) {
                    // The first two levels below the roof are a 3 by 3 block; below that only the
                    // centre continues, ending in a blue ice tip at dy = length (3 to 8).
                    int radius = dy <= 2 ? 1 : 0;
                    for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                        int y = roof - dy;
                        BlockState existing = blockAt(x + dx, y, z + dz);
                        // Each block is placed only if it is more than 5 above this column's
                        // floor, is air in the current layout and holds no decor yet.
                        if (y > floor + 5 && existing != null && existing.isAir()
                                && !decor.containsKey(new BlockPos(x + dx, y, z + dz))) {
                            put(x + dx, y, z + dz, dy == length ? Blocks.BLUE_ICE : Blocks.PACKED_ICE);
                        }
                    }
                }
            }
        }

        // Short ice columns hanging beside the castle's side walls.
        for (int side : new int[]{-1, 1}) for (int z : new int[]{-20, -4, 12}) {
            // Each column is 2 to 5 blocks long, hanging down from y 28 just outside the castle
            // walls at x = ±30.
            int length = 2 + Math.floorMod(hash(side, 0, z), 4);
            for (int dy = 0; dy < length; dy++) put(side * 30, 28 - dy, z,
                    Blocks.PACKED_ICE);
        }
    }

    /**
     * Frozen flowers along the paths and powder snow traps.
     */
    private void flowersAndHazards() {
        // Arrival garden verges.
        for (int z = -59; z <= -29; z += 5) for (int x : new int[]{-19, -15, 15, 19}) {
            // Columns with no cave or in the lake are skipped. Each flower gets a snow block
            // directly beneath it at the profiled floor.
            if (floors[x - MIN_X][z - MIN_Z] >= 100 || entryLake(x, z)) continue;
            int y = floors[x - MIN_X][z - MIN_Z];
            put(x, y, z, Blocks.SNOW_BLOCK);
            int kind = Math.floorMod(hash(x, 1, z), 3);
            put(x, y + 1, z, kind == 0 ? BoneCarversTomb.FROSTBELL.get()
                    : kind == 1 ? BoneCarversTomb.FROZEN_POPPY.get() : BoneCarversTomb.FROZEN_ROSE.get());
        }
        for (int z = -14; z <= 15; z += 7) for (int x : new int[]{-25, -22, 22, 25}) {
            if (floors[x - MIN_X][z - MIN_Z] >= 100) continue;
            int y = floors[x - MIN_X][z - MIN_Z];
            put(x, y, z, Blocks.SNOW_BLOCK);
            put(x, y + 1, z, Math.floorMod(hash(x, 1, z), 2) == 0
                    ? BoneCarversTomb.FROZEN_POPPY.get() : BoneCarversTomb.FROZEN_ROSE.get());
        }
        for (int z = 104; z <= 135; z += 6) for (int x : new int[]{-33, -29, 29, 33}) {
            if (floors[x - MIN_X][z - MIN_Z] >= 100) continue;
            int y = floors[x - MIN_X][z - MIN_Z];
            put(x, y, z, Blocks.SNOW_BLOCK);
            put(x, y + 1, z, BoneCarversTomb.FROSTBELL.get());
        }

        // Powder snow traps on the main routes.
        for (int z : new int[]{34, 42}) for (int x : new int[]{-5, 5}) {
            // 6 is the first crypt's floor level, so the trap replaces floor blocks.
            int floor = 6;
            put(x, floor, z, Blocks.POWDER_SNOW);
            // Each trap is 2 wide, extending outward away from the centre line: x 5 and 6, or -5
            // and -6.
            put(x + Integer.signum(x), floor, z, Blocks.POWDER_SNOW);
        }
        for (int z : new int[]{60, 72}) for (int x : new int[]{18, 33}) {
            put(x, 5, z, Blocks.POWDER_SNOW);
        }
        for (int z : new int[]{70, 82}) for (int x : new int[]{-27, -12}) {
            put(x, 5, z, Blocks.POWDER_SNOW);
        }
        // Traps are laid in the castle floor at y 10, just beside the inner walls at x = ±9.
        for (int z : new int[]{-12, 1, 14}) for (int x : new int[]{-9, 9}) {
            put(x, 10, z, Blocks.POWDER_SNOW);
        }
        for (int z : new int[]{113, 122, 131}) for (int x : new int[]{-4, 4}) {
            put(x, 11, z, Blocks.POWDER_SNOW);
        }
    }

    /**
     * Convenience overload that stores the block's default state.
     */
    private void put(int x, int y, int z, Block block) {
        put(x, y, z, block.defaultBlockState());
    }

    /**
     * Stores or replaces the state at a position, so the last put wins. That is why the
     * constructor's call order and the order within each builder matter.
     */
    private void put(int x, int y, int z, BlockState state) {
        // Positions outside the grid or height range are dropped silently, so builders may sweep
        // past the edges without checks.
        if (x < MIN_X || x > MAX_X || z < MIN_Z || z > MAX_Z || y < 0 || y >= HEIGHT) return;
        decor.put(new BlockPos(x, y, z), state);
    }

    /**
     * Deterministic 32-bit mix of three coordinates. Overflow wraps by Java int rules, and the
     * result can be negative, so callers reduce it with floorMod.
     */
    private static int hash(int x, int y, int z) {
        int h = x * 73428767 ^ y * 912931 ^ z * 4382897;
        // The xor-shift and multiply steps spread nearby inputs, so neighbouring positions get
        // unrelated rolls.
        h ^= h >>> 16;
        h *= 0x7feb352d;
        h ^= h >>> 15;
        return h;
    }
}
