package com.telrenor.ghostworks.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

public final class RuinedCastleData extends SavedData {

    /**
     * Swaps only quartz bricks inside the tower's ring for the replacement, from y+1 up to height;
     * every other block in the ring is left as it stands.
     */
    private static void replaceTowerShellQuartz(ServerLevel level, BlockPos towerCenter, int radius, int height,
                                                BlockState replacement) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int distance = x * x + z * z;
                // Shell is the ring of columns whose squared distance lies between (radius-2)^2
                // and radius^2; for radius 8 that is 36..64, a band roughly two to three blocks
                // thick.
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
        if (level.getBlockState(pos).is(Blocks.QUARTZ_BRICKS)) {
            set(level, pos, replacement);
        }
    }

    private static void buildFootingColumn(ServerLevel level, BlockPos center, int x, int z, int terrainY,
                                           boolean retainingWall) {
        // Clamps the footing so it never goes below one block above the world's minimum Y, even
        // when the heightmap reports a lower terrain.
        int lowestY = Math.max(terrainY, level.getMinY() + 1);
        BlockState stone = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState deep = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState cracked = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        // Fills downward from one below the center's Y; if the terrain is at or above that level
        // the loop does nothing.
        for (int y = center.getY() - 1; y >= lowestY; y--) {
            int depth = center.getY() - y;
            // Below 18 blocks under the castle floor the footing turns to deepslate bricks; above
            // that, retaining-wall columns get cracked bricks on a scattered pattern that hits
            // about one block in nine.
            BlockState state = depth > 18 ? deep : retainingWall && Math.floorMod(x * 5 + z * 3 + y, 9) == 0 ? cracked : stone;
            set(level, new BlockPos(center.getX() + x, y, center.getZ() + z), state);
        }
    }

    private static void buildButtress(ServerLevel level, BlockPos center, int x, int z, int outwardX, int outwardZ) {
        for (int step = 1; step <= 3; step++) {
            int buttressX = x + outwardX * step;
            int buttressZ = z + outwardZ * step;
            // The heightmap gives the first free Y above the surface, so subtracting 1 lands on
            // the top solid block and the support meets the ground.
            int terrainY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    center.getX() + buttressX, center.getZ() + buttressZ) - 1;
            // Each step outward starts one block lower (step 1 at center Y, step 3 at center Y -
            // 2), so the buttress slopes down away from the wall.
            int topY = center.getY() - step + 1;
            for (int y = topY; y >= Math.max(terrainY, level.getMinY() + 1); y--) {
                BlockState support = y < center.getY() - 18
                        ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                        : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
                set(level, new BlockPos(center.getX() + buttressX, y, center.getZ() + buttressZ), support);
            }
        }
    }

    private static void buildCurtainWallAndTowers(ServerLevel level, BlockPos center) {
        rebuildCastleExterior(level, center);
    }
    /**
     * Order matters: the old shell and vines are cleared first so the new keep, walls and
     * decoration are not removed afterwards or mixed with leftover blocks.
     */
    private static void rebuildCastleExterior(ServerLevel level, BlockPos center) {
        clearLegacyOuterShell(level, center);
        clearCastleVines(level, center);
        rebuildDesignedKeepShell(level, center);
        buildStructuredCurtainWall(level, center);
        buildBeautifulExterior(level, center);
    }

    private static void clearCastleVines(ServerLevel level, BlockPos center) {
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

    private static void clearLegacyOuterShell(ServerLevel level, BlockPos center) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = -36; x <= 36; x++) {
            for (int z = -36; z <= 36; z++) {
                // Clears a square ring from 28 to 36 blocks out, a gatehouse band to the south (z
                // >= 26, |x| <= 18), and a radius-10 circle around each ±26 corner tower, for y
                // 1..30.
                boolean perimeter = Math.abs(x) >= 28 || Math.abs(z) >= 28;
                boolean gatehouse = Math.abs(x) <= 18 && z >= 26;
                boolean cornerTower = false;
                for (int cornerX : new int[] {-26, 26}) {
                    for (int cornerZ : new int[] {-26, 26}) {
                        int dx = x - cornerX;
                        int dz = z - cornerZ;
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
        // Also removes a 33x33 block above the keep from y 30 to 44, clearing any old roof or
        // spire.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                for (int y = 30; y <= 44; y++) {
                    set(level, center.offset(x, y, z), air);
                }
            }
        }
    }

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
        boolean alongX = side.getAxis() == Direction.Axis.Z;
        // Walls sit at ±30 from the center; depth 0 is the outer face and depth 2 is two blocks
        // inward, so the wall is three blocks thick.
        int fixed = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 30 : -30;
        for (int axis = -29; axis <= 29; axis++) {
            int columnHeight = designedWallHeight(side, axis);
            // Only the south wall has a gate: nine columns (axis -4..4) kept open up to y 10.
            boolean gateOpening = side == Direction.SOUTH && Math.abs(axis) <= 4;
            for (int depth = 0; depth <= 2; depth++) {
                int inward = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? -depth : depth;
                int x = alongX ? axis : fixed + inward;
                int z = alongX ? fixed + inward : axis;
                for (int y = 1; y <= columnHeight; y++) {
                    // Arrow slits fall at axis -20, -10, 0, 10 and 20, at y 5..7, on every side.
                    // On the south wall the one at axis 0 sits inside the gate opening.
                    boolean slit = Math.floorMod(axis + 20, 10) == 0 && y >= 5 && y <= 7;
                    if ((gateOpening && y <= 10) || slit) {
                        set(level, center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    BlockState state = y == 1
                            ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                            : Math.floorMod(axis + 30, 10) == 0 && depth == 0
                            ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : designedExteriorStone(x, y, z);
                    set(level, center.offset(x, y, z), state);
                }
            }
            // Battlements are added only where the wall reaches its full 10 blocks, so the
            // collapsed stretches and the gate stay open at the top.
            if (columnHeight >= 10 && !gateOpening) {
                for (int depth = 0; depth <= 2; depth++) {
                    int inward = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? -depth : depth;
                    int x = alongX ? axis : fixed + inward;
                    int z = alongX ? fixed + inward : axis;
                    set(level, center.offset(x, 11, z), Blocks.STONE_BRICKS.defaultBlockState());
                    if (depth == 0 || depth == 2) {
                        set(level, center.offset(x, 12, z), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
                        // floorMod(axis, 4) <= 1 raises two of every four merlons by one more wall
                        // block, giving an uneven crenellation.
                        if (Math.floorMod(axis, 4) <= 1) {
                            set(level, center.offset(x, 13, z), Blocks.STONE_BRICK_WALL.defaultBlockState());
                        }
                    }
                }
            }
        }
        // The outer buttresses step out 1..3 blocks with heights 8, 6 and 4, each topped with
        // chiseled brick; the one at the gate is skipped.
        for (int axis : new int[] {-20, -10, 0, 10, 20}) {
            if (side == Direction.SOUTH && Math.abs(axis) <= 4) {
                continue;
            }
            for (int step = 1; step <= 3; step++) {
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

    private static int designedWallHeight(Direction side, int axis) {
        if (side == Direction.NORTH && axis >= 13 && axis <= 21) {
            // A V-shaped breach: height is 2 at axis 17 and climbs 2 per block to the full 10 at
            // axis 13 and 21. The west wall breach has the same shape, centred on axis -4.
            return Math.min(10, 2 + Math.abs(axis - 17) * 2);
        }
        if (side == Direction.WEST && axis >= -8 && axis <= 0) {
            return Math.min(10, 2 + Math.abs(axis + 4) * 2);
        }
        return 10;
    }

    private static BlockState designedExteriorStone(int x, int y, int z) {
        // Weights 29 buckets: values 0-1 give cracked bricks (about 7%), 2-5 mossy (about 14%),
        // and the rest plain. For example (1,2,3) gives 7+22+39 = 68, and 68 mod 29 = 10, so plain
        // stone bricks.
        int pattern = Math.floorMod(x * 7 + y * 11 + z * 13, 29);
        return pattern == 0 || pattern == 1
                ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : pattern <= 5
                ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static void buildDesignedCornerTower(ServerLevel level, BlockPos towerCenter, int radius, int height,
                                                 int collapseX, int collapseZ, int collapseStartY) {
        int outerRadiusSqr = radius * radius;
        int innerRadiusSqr = (radius - 2) * (radius - 2);
        for (int y = 1; y <= height; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    int distance = x * x + z * z;
                    boolean shell = distance >= innerRadiusSqr && distance <= outerRadiusSqr;
                    // Floors at y 1, 8 and 15 fill the inside of the ring; towers shorter than 15
                    // blocks get only the lower two.
                    boolean floor = (y == 1 || y == 8 || y == 15) && distance < innerRadiusSqr;
                    // The collapse removes the quadrant facing outward (x*collapseX >= 3 and
                    // z*collapseZ >= 3) from collapseStartY up, so each corner tower is broken on
                    // its far side.
                    boolean plannedCollapse = y >= collapseStartY && x * collapseX >= 3 && z * collapseZ >= 3;
                    // Slits are cut only in the outermost two rings of the shell on the four
                    // cardinal axes, at y 6-7.
                    boolean arrowSlit = shell && (y == 6 || y == 7)
                            && ((x == 0 && Math.abs(z) >= radius - 1) || (z == 0 && Math.abs(x) >= radius - 1));
                    if ((!shell && !floor) || plannedCollapse || arrowSlit) {
                        continue;
                    }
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
                // Parapet ring one block thick, skipping one column in three and the collapsed
                // quadrant.
                boolean rim = distance >= (radius - 1) * (radius - 1) && distance <= radius * radius;
                boolean plannedCollapse = x * collapseX >= 3 && z * collapseZ >= 3;
                if (!rim || plannedCollapse || Math.floorMod(x + z, 3) == 1) {
                    continue;
                }
                set(level, towerCenter.offset(x, height + 1, z), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
            }
        }
    }

    private static void buildBeautifulExterior(ServerLevel level, BlockPos center) {
        for (int z = 31; z <= 40; z++) {
            // Approach steps drop one block every three rows: z 31-33 at drop 0, through z 40 at
            // drop 3.
            int drop = (z - 31) / 3;
            for (int x = -4; x <= 4; x++) {
                BlockPos step = center.offset(x, -drop, z);
                BlockState state = Math.abs(x) == 4
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : Blocks.POLISHED_ANDESITE.defaultBlockState();
                set(level, step, state);
                int terrainY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        step.getX(), step.getZ()) - 1;
                // Each step is propped down to the terrain, but at most 18 blocks, so a step over
                // a deep ravine can be left hanging.
                for (int y = step.getY() - 1; y >= Math.max(terrainY, step.getY() - 18); y--) {
                    set(level, new BlockPos(step.getX(), y, step.getZ()), Blocks.STONE_BRICKS.defaultBlockState());
                }
            }
        }

        buildTerrainAwareBridgeAccess(level, center);

        BlockPos fountain = center.offset(0, 1, 20);
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                int distance = x * x + z * z;
                // The basin rim is the ring with squared distance 9..18; inside it, water.
                if (distance >= 9 && distance <= 18) {
                    set(level, fountain.offset(x, 0, z), Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState());
                } else if (distance < 9) {
                    set(level, fountain.offset(x, 0, z), Blocks.WATER.defaultBlockState());
                }
            }
        }
        for (int y = 0; y <= 4; y++) {
            set(level, fountain.offset(0, y, 0), y == 4
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICK_WALL.defaultBlockState());
        }
        set(level, fountain.offset(1, 1, 0), Blocks.WATER.defaultBlockState());
        set(level, fountain.offset(-1, 1, 0), Blocks.WATER.defaultBlockState());
        set(level, fountain.offset(0, 1, 1), Blocks.WATER.defaultBlockState());
        set(level, fountain.offset(0, 1, -1), Blocks.WATER.defaultBlockState());

        for (int side : new int[] {-1, 1}) {
            int gardenX = side * 21;
            for (int z = -15; z <= 15; z++) {
                // Leaves a five-block gap at z -2..2 as a path through each garden hedge.
                if (Math.abs(z) <= 2) {
                    continue;
                }
                set(level, center.offset(gardenX, 1, z), z % 5 == 0
                        ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true)
                        : Blocks.AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
                // z % 6 == 0 puts moss on the castle side of the hedge at z ±6 and ±12; alliums
                // grow only at ±12 and ferns at ±6.
                if (z % 6 == 0) {
                    set(level, center.offset(gardenX - side, 1, z), Blocks.MOSS_BLOCK.defaultBlockState());
                    set(level, center.offset(gardenX - side, 2, z), z % 12 == 0
                            ? Blocks.ALLIUM.defaultBlockState()
                            : Blocks.FERN.defaultBlockState());
                }
            }
        }

        // The benches face each other across the path: the west ones face east and the east ones
        // face west.
        for (int x : new int[] {-10, 10}) {
            set(level, center.offset(x, 1, 19), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, x < 0 ? Direction.EAST : Direction.WEST));
            set(level, center.offset(x, 1, 21), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, x < 0 ? Direction.EAST : Direction.WEST));
        }
        for (int x : new int[] {-12, 12}) {
            for (int y = 1; y <= 4; y++) {
                set(level, center.offset(x, y, 25), Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState());
            }
            set(level, center.offset(x, 5, 25), Blocks.SOUL_LANTERN.defaultBlockState());
        }

        buildGrandGatehouse(level, center);
        buildUpperOvergrowth(level, center);
        buildDenseKeepOvergrowth(level, center);
        buildExteriorWallOvergrowth(level, center);
        buildLeafboundPouncerNests(level, center);
        buildGrassyCourtyards(level, center);
        buildDecorativeCastleDetails(level, center);
        // Chair facings and plant supports are fixed last, after everything that could have
        // overwritten them.
        fixGreatHallChairFacings(level, center);
        repairCastlePlantSupports(level, center);
    }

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

        BlockState[] flowers = {
                Blocks.ALLIUM.defaultBlockState(),
                Blocks.AZURE_BLUET.defaultBlockState(),
                Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.PINK_TULIP.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(),
                Blocks.BLUE_ORCHID.defaultBlockState()
        };
        for (int side : new int[] {-1, 1}) {
            int innerX = side * 18;
            int outerX = side * 24;
            for (int z = -16; z <= 16; z += 2) {
                // floorMod keeps the index at 0..5 for negative z; the side offset shifts the two
                // gardens so they do not mirror each other.
                int flowerIndex = Math.floorMod(z / 2 + side * 3, flowers.length);
                placePlantOnMoss(level, center.offset(innerX, 1, z), flowers[flowerIndex]);
                // The outer flower row uses every other position (z not a multiple of 4) and is
                // two colours ahead of the inner row.
                if (Math.floorMod(z, 4) != 0) {
                    placePlantOnMoss(level, center.offset(outerX, 1, z), flowers[(flowerIndex + 2) % flowers.length]);
                }
            }
        }
    }

    private static void buildGardenArch(ServerLevel level, BlockPos base, Direction.Axis spanAxis, int lightStyle) {
        // The arch always spans along the positive axis; columns stand 4 blocks each side of the
        // base.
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
            // Stairs face inward so the two sides form a pointed arch closing under the keystone
            // row at y+8.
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

        // Hanging leaves are added only into air so they never replace the arch stone. The seed
        // changes with lightStyle so each arch looks different.
        placeIfAir(level, base.relative(span, -4).above(6), walkwayLeaves(-4, 6, 3181 + lightStyle));
        placeIfAir(level, base.relative(span, 4).above(6), walkwayLeaves(4, 6, 3191 + lightStyle));
    }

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

        for (int offset : new int[] {-4, 4}) {
            BlockPos growth = base.offset(offset, 5, 0);
            placeIfAir(level, growth, walkwayLeaves(offset, salt, 3251));
            placeIfAir(level, growth.below(), walkwayLeaves(offset, salt, 3259));
        }
    }

    private static BlockState decorativeFroglight(int style) {
        // floorMod maps negative styles into 0..2 as well.
        return switch (Math.floorMod(style, 3)) {
            case 1 -> Blocks.OCHRE_FROGLIGHT.defaultBlockState();
            case 2 -> Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
            default -> Blocks.VERDANT_FROGLIGHT.defaultBlockState();
        };
    }

}
