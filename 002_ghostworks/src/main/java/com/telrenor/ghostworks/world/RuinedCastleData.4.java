package com.telrenor.ghostworks.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class RuinedCastleData extends SavedData {

    /**
     * Cuts a breach three blocks deep (depth 0..2) and widens the scan by 3 on every side, so a
     * rim of damaged masonry surrounds the opening. halfWidth and halfHeight must be positive: at
     * zero the ellipse term divides by zero and gives Infinity or NaN.
     */
    private static void carveOrganicWallBreach(ServerLevel level, BlockPos outerFace,
                                               Direction inward, int halfWidth, int halfHeight, int salt) {
        Direction lateral = inward.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        for (int depth = 0; depth <= 2; depth++) {
            for (int side = -halfWidth - 3; side <= halfWidth + 3; side++) {
                for (int y = -halfHeight - 3; y <= halfHeight + 3; y++) {
                    BlockPos pos = outerFace.relative(inward, depth).relative(lateral, side).offset(0, y, 0);
                    BlockState existing = level.getBlockState(pos);
                    // Normalised ellipse: 1.0 lies on the nominal edge. With halfWidth 4 and
                    // halfHeight 3, side 4 at y 0 gives 1.0, and side 4 at y 3 gives 2.0, which
                    // falls in the outer rim band.
                    double ellipse = ((double) (side * side)) / (halfWidth * halfWidth) +
                            ((double) (y * y)) / (halfHeight * halfHeight);
                    // The strict rectangle is always cleared, so the hole stays open whatever
                    // broken() returns. Only the area outside it inside the 1.15 ellipse gets a
                    // ragged edge.
                    boolean solidCore = Math.abs(side) < halfWidth && Math.abs(y) < halfHeight;
                    boolean jaggedOpening = ellipse <= 1.15 && !broken(side, y, depth, salt, 18);
                    if (solidCore || jaggedOpening) {
                        // Only castle stone and castle foliage are removed, so terrain or other
                        // blocks inside the breach stay in place.
                        if (isCastleMasonry(existing) || isCastleFoliage(existing)) {
                            set(level, pos, Blocks.AIR.defaultBlockState());
                        }
                        continue;
                    }
                    if (isCastleMasonry(existing)) {
                        // Rim bands: up to 1.85 every masonry block becomes mossy or cracked; up
                        // to 2.75 some stay plain stone bricks. Beyond 2.75 masonry is left
                        // untouched.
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

    private static boolean isCastleMasonry(BlockState state) {
        return state.is(Blocks.STONE_BRICKS) || state.is(Blocks.MOSSY_STONE_BRICKS)
                || state.is(Blocks.CRACKED_STONE_BRICKS) || state.is(Blocks.CHISELED_STONE_BRICKS)
                || state.is(Blocks.POLISHED_ANDESITE) || state.is(Blocks.STONE_BRICK_SLAB)
                || state.is(Blocks.MOSSY_STONE_BRICK_SLAB) || state.is(Blocks.STONE_BRICK_WALL)
                || state.is(Blocks.MOSSY_STONE_BRICK_WALL);
    }

    private static boolean isCastleFoliage(BlockState state) {
        return state.is(Blocks.OAK_LEAVES) || state.is(Blocks.AZALEA_LEAVES)
                || state.is(Blocks.FLOWERING_AZALEA_LEAVES) || state.is(Blocks.VINE);
    }

    /**
     * Clears twelve 9x43x9 boxes (y -12..30 from center) of leaves and vines, persistent or not.
     * Stone is left alone.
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
     * Walks 41 samples (step 0..40) from the ground under startHorizontal up to target,
     * interpolating X and Z by rounding. Y is interpolated by integer division done after the
     * multiply, so it truncates toward zero.
     */
    private static void buildSerpentineLeafWalkway(ServerLevel level, BlockPos startHorizontal,
                                                   BlockPos target, Direction lateral, int salt) {
        // Ground is probed at the start column, but the scan window is taken from target's Y.
        int startY = findWalkwayGroundY(level, target, startHorizontal.getX(), startHorizontal.getZ());
        int steps = 40;
        for (int step = 0; step <= steps; step++) {
            double progress = ((double) step) / steps;
            int baseX = (int) Math.round(startHorizontal.getX() + (target.getX() - startHorizontal.getX()) * progress);
            int baseZ = (int) Math.round(startHorizontal.getZ() + (target.getZ() - startHorizontal.getZ()) * progress);
            int y = startY + ((target.getY() - startY) * step / steps);

            // Switch-back bends along the path, tapered to zero at both ends.
            int phase = Math.floorMod(step, 16);
            // Triangle wave over a 16-step period: 0,1,2,3,4,3,...,-4 at phase 12, then -3,-2,-1.
            // Phase 15 is -1 and phase 0 is 0, so the path has no jump between periods.
            int rawTurn = phase <= 4 ? phase : phase <= 12 ? 8 - phase : phase - 16;
            // endTaper ramps 0..4 over the first and last four steps. For example, at step 2 a
            // rawTurn of 2 becomes 2*2/4 = 1, and steps 0 and 40 always sit on the straight line.
            int endTaper = Math.min(4, Math.min(step, steps - step));
            int turn = rawTurn * endTaper / 4;
            BlockPos spine = new BlockPos(baseX, y, baseZ).relative(lateral, turn);
            // Steps where step%8 is 0 or 1 are one block wider. Platforms land on steps 4, 12, 20,
            // 28 and 36, plus one at the target.
            int width = step % 8 <= 1 ? 3 : 2;
            placeLeafWalkwayBody(level, spine, lateral, width, salt + step);
            if (step % 8 == 4) {
                placeLeafPlatform(level, spine, 3, salt + step * 3);
            }
        }
        placeLeafPlatform(level, target, 3, salt + 211);
    }

    /**
     * Returns one above the first block that is neither air nor leaves or vine, scanning from
     * center+14 down to center-30. Walkway leaves from earlier passes are therefore never taken as
     * ground. If nothing is found, it falls back to center-20.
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

    private static void buildSpiralKeepWalkway(ServerLevel level, BlockPos center, int salt) {
        // radius 17 gives sides of 34 and 136 steps per lap. Y climbs from +2 to +27: 25*step/135
        // reaches 25 only at step 135.
        int radius = 17;
        int sideLength = radius * 2;
        int totalSteps = sideLength * 4;
        for (int step = 0; step < totalSteps; step++) {
            int x;
            int z;
            Direction widthDirection;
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
            int y = center.getY() + 2 + (25 * step / (totalSteps - 1));
            // The wobble is -1, 0 or +1 and changes only every 5 steps, so the path shifts
            // sideways in short runs instead of jittering per block.
            int wobble = Math.floorMod(hash(step / 5, salt, 1657), 3) - 1;
            BlockPos spine = new BlockPos(center.getX() + x + widthDirection.getStepX() * wobble,
                    y, center.getZ() + z + widthDirection.getStepZ() * wobble);
            placeLeafWalkwayBody(level, spine, widthDirection, 2, salt + step);
            // Mid-lap platforms fall on steps 8, 25, 42, 59, 76, 93, 110 and 127.
            if (step % 17 == 8) {
                placeLeafPlatform(level, spine, 3, salt + step * 5);
            }
        }
        // These repeat the lap position maths above without wobble. Step 44, for example, is on
        // the second side: x = 17, z = -17 + 10 = -7, and y = +2 + 1100/135 = +10.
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
     * bodyRadius is halfWidth+1. With halfWidth 2, side ±3 is filled at thickness 0 (1.0) and 1
     * (1.1) but skipped at 2 (1.4 > 1.30), so the underside narrows. Only air is filled, so
     * existing blocks are never replaced.
     */
    private static void placeLeafWalkwayBody(ServerLevel level, BlockPos spine, Direction widthDirection,
                                             int halfWidth, int salt) {
        Direction cross = widthDirection.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        int bodyRadius = halfWidth + 1;
        for (int side = -bodyRadius; side <= bodyRadius; side++) {
            for (int thickness = 0; thickness <= 3; thickness++) {
                double bodyShape = ((double) (side * side)) / (bodyRadius * bodyRadius)
                        + (thickness * thickness / 10.0);
                if (bodyShape > 1.30 || (thickness >= 2 && broken(side, thickness, 0, salt, 12))) continue;
                BlockPos leaf = spine.relative(cross, side).below(thickness);
                if (level.getBlockState(leaf).isAir()) {
                    set(level, leaf, walkwayLeaves(side, thickness, salt));
                }
            }
            // The shoulder row one block above the spine forms a low rail on the outer columns.
            if (Math.abs(side) >= halfWidth && !broken(side, 1, 0, salt + 19, 28)) {
                BlockPos shoulder = spine.relative(cross, side).above();
                if (level.getBlockState(shoulder).isAir()) {
                    set(level, shoulder, walkwayLeaves(side, 1, salt + 23));
                }
            }
        }
    }

    /**
     * The disk extends to radius+1. With radius 3 the divisor is 16, so a corner (4,4) scores 2.0
     * and is dropped. The rim above is placed where x²+z² is between 9 and 16.
     */
    private static void placeLeafPlatform(ServerLevel level, BlockPos center, int radius, int salt) {
        for (int x = -radius - 1; x <= radius + 1; x++) {
            for (int z = -radius - 1; z <= radius + 1; z++) {
                int horizontalDistance = x * x + z * z;
                for (int thickness = 0; thickness <= 3; thickness++) {
                    double shape = ((double) horizontalDistance) / ((radius + 1) * (radius + 1))
                            + (thickness * thickness / 11.0);
                    if (shape > 1.35 || broken(x, thickness, z, salt, 8)) continue;
                    BlockPos leaf = center.offset(x, -thickness, z);
                    if (level.getBlockState(leaf).isAir()) {
                        set(level, leaf, walkwayLeaves(x, z - thickness, salt));
                    }
                }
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

    private static BlockState walkwayLeaves(int first, int second, int salt) {
        // Roll 0 of 12 gives flowering azalea, 1..3 gives azalea, and the rest give oak.
        int roll = Math.floorMod(hash(first, second, salt), 12);
        BlockState leaves = roll == 0 ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                : roll <= 3 ? Blocks.AZALEA_LEAVES.defaultBlockState()
                : Blocks.OAK_LEAVES.defaultBlockState();
        // PERSISTENT stops vanilla leaf decay, which would otherwise remove these leaves because
        // no log is nearby.
        return leaves.setValue(LeavesBlock.PERSISTENT, true);
    }

    /**
     * Must run after the masonry exists: placeExteriorLeaf only fills air that has a non-air block
     * on its support side. On the +z faces, the low centre (|axis| <= 5 and y <= 10 on the outer
     * face, |axis| <= 3 and y <= 7 on the inner face) is never skinned.
     */
    private static void buildDenseExteriorLeafSkin(ServerLevel level, BlockPos center) {
        for (int axis = -29; axis <= 29; axis++) {
            for (int y = 2; y <= 11; y++) {
                placeExteriorLeaf(level, center.offset(axis, y, -31), Direction.SOUTH, axis, y, 1301, 64);
                if (Math.abs(axis) > 5 || y > 10) {
                    placeExteriorLeaf(level, center.offset(axis, y, 31), Direction.NORTH, axis, y, 1303, 64);
                }
                placeExteriorLeaf(level, center.offset(-31, y, axis), Direction.EAST, axis, y, 1307, 64);
                placeExteriorLeaf(level, center.offset(31, y, axis), Direction.WEST, axis, y, 1319, 64);
            }
        }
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
        // The salt advances by 11 per tower and height, so each of the 12 patch groups gets a
        // different pattern.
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
        for (int x = -12; x <= 12; x++) {
            for (int y = 4; y <= 19; y++) {
                if (Math.abs(x) > 4 || y > 11) {
                    placeExteriorLeaf(level, center.offset(x, y, 33), Direction.NORTH, x, y, 1451, 62);
                }
            }
        }
    }

    private static void placeExteriorLeaf(ServerLevel level, BlockPos leaf, Direction supportDirection,
                                          int horizontal, int y, int salt, int coveragePercent) {
        // coveragePercent is the rough share of hash values that pass: 64 covers about 64 of every
        // 100 columns.
        if (Math.floorMod(hash(horizontal, y, salt), 100) >= coveragePercent
                || !level.getBlockState(leaf).isAir()
                || level.getBlockState(leaf.relative(supportDirection)).isAir()) return;
        int leafRoll = Math.floorMod(hash(y, horizontal, salt + 17), 11);
        BlockState leaves = leafRoll == 0 ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                : leafRoll <= 3 ? Blocks.AZALEA_LEAVES.defaultBlockState()
                : Blocks.OAK_LEAVES.defaultBlockState();
        set(level, leaf, leaves.setValue(LeavesBlock.PERSISTENT, true));
    }
    /**
     * The split widens with height: damageThreshold is 11 at y 4 and 5 at y 22, while outwardReach
     * peaks at 18 at (-9,-9).
     */
    private static void tearOpenTowerForGiantOak(ServerLevel level, BlockPos towerCenter) {
        for (int y = 4; y <= 22; y++) {
            for (int x = -9; x <= 2; x++) {
                for (int z = -9; z <= 2; z++) {
                    int outwardReach = Math.max(0, -x) + Math.max(0, -z);
                    int damageThreshold = 12 - y / 3;
                    boolean splitFace = x <= -2 && z <= -2 && outwardReach >= damageThreshold;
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
                // Rubble only lands in the ring where 35 <= x²+z² <= 125, roughly radius 6 to 11.
                // Each pile is 1..3 tall with a mossy cobblestone cap.
                if (distance < 35 || distance > 125 || !broken(x, 0, z, 1163, 28)) continue;
                int rubbleHeight = 1 + Math.floorMod(hash(x, z, 1169), 3);
                for (int y = 1; y <= rubbleHeight; y++) {
                    set(level, towerCenter.offset(x, y, z), y == rubbleHeight
                            ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                            : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
                }
            }
        }
    }

    private static void buildGiantTowerOak(ServerLevel level, BlockPos rootCenter, int salt) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // x²+z² <= 11 keeps (3,1) at 10 but drops (3,2) at 13, giving a rounded base.
                if (x * x + z * z <= 11) {
                    set(level, rootCenter.offset(x, 1, z), Math.floorMod(hash(x, z, salt), 4) == 0
                            ? Blocks.ROOTED_DIRT.defaultBlockState()
                            : Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            int rootLength = 5 + Math.floorMod(hash(direction.ordinal(), salt, 1181), 3);
            for (int step = 1; step <= rootLength; step++) {
                // Roots sink one block every three steps: steps 1..2 at +2, steps 3..5 at +1, and
                // steps 6..7 at 0.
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
            int leanX = y < 9 ? 0 : y < 17 ? -1 : -2;
            int leanZ = y < 13 ? 0 : -1;
            int radius = y < 12 ? 2 : 1;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // The +1 slack rounds the square. At radius 2 this keeps (2,1) at 5 and drops
                    // (2,2) at 8.
                    if (x * x + z * z > radius * radius + 1) continue;
                    if (radius == 1 && x != 0 && z != 0 && broken(x, y, z, salt, 35)) continue;
                    set(level, rootCenter.offset(leanX + x, y, leanZ + z),
                            Blocks.OAK_LOG.defaultBlockState());
                }
            }
        }

        // The offset matches the trunk's lean at y 24 (leanX -2, leanZ -1), so the crown sits on
        // the top of the trunk.
        BlockPos crown = rootCenter.offset(-2, trunkHeight, -1);
        Direction[] branchDirections = {
                Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
        };
        for (int index = 0; index < branchDirections.length; index++) {
            Direction direction = branchDirections[index];
            // index%3 gives branch heights -5, -3, -1 and -5 again for the fourth branch.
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
                    double shape = (x * x) / 58.0 + (y * y) / 20.0 + (z * z) / 58.0;
                    if (shape > 1.35 || broken(x, y, z, salt, 16)) continue;
                    BlockPos leaf = crown.offset(x, y, z);
                    // Leaves fill only air, so the branches placed first remain logs.
                    if (!level.getBlockState(leaf).isAir()) continue;
                    int leafRoll = Math.floorMod(hash(x, y * 17 + z, salt), 17);
                    BlockState leaves = leafRoll == 0 ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                            : leafRoll <= 3 ? Blocks.AZALEA_LEAVES.defaultBlockState()
                            : Blocks.OAK_LEAVES.defaultBlockState();
                    set(level, leaf, leaves.setValue(LeavesBlock.PERSISTENT, true));
                }
            }
        }

        for (int x = -6; x <= 6; x += 3) {
            for (int z = -6; z <= 6; z += 3) {
                if (Math.floorMod(hash(x, z, salt), 3) != 0) continue;
                BlockPos vineTop = crown.offset(x, -2, z);
                // Each chosen column hangs 4..7 vines; placeIfAir leaves occupied blocks alone.
                for (int drop = 1; drop <= 4 + Math.floorMod(hash(z, x, salt), 4); drop++) {
                    placeIfAir(level, vineTop.below(drop), Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.NORTH, true));
                }
            }
        }
    }
    private static void buildWallLeafPatch(ServerLevel level, BlockPos anchor, Direction supportDirection,
                                           int salt, int radius) {
        for (int side = -radius; side <= radius; side++) {
            for (int y = -radius; y <= radius; y++) {
                Direction lateral = supportDirection.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
                BlockPos leaf = anchor.relative(lateral, side).offset(0, y, 0);
                double shape = ((double) (side * side)) / (radius * radius) + ((double) (y * y)) / (radius * radius);
                // A leaf is placed only on an air block whose neighbour toward supportDirection is
                // solid, so patches cling to the wall face.
                if (shape > 1.25 || broken(side, y, 0, salt, 18) || !level.getBlockState(leaf).isAir()
                        || level.getBlockState(leaf.relative(supportDirection)).isAir()) continue;
                BlockState leaves = Math.floorMod(hash(side, y, salt), 6) == 0
                        ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                        : Blocks.OAK_LEAVES.defaultBlockState();
                set(level, leaf, leaves.setValue(LeavesBlock.PERSISTENT, true));
            }
        }
    }

    private static void buildIvyCurtain(ServerLevel level, BlockPos topCenter, Direction lateral,
                                        Direction supportDirection, int halfWidth, int length, int salt) {
        for (int side = -halfWidth; side <= halfWidth; side++) {
            // Columns vary by up to 3 blocks shorter than length, but never below 3.
            int columnLength = Math.max(3, length - Math.floorMod(hash(side, salt, 991), 4));
            for (int drop = 0; drop < columnLength; drop++) {
                BlockPos vine = topCenter.relative(lateral, side).below(drop);
                // The top two rows are filled about twice as densely (28 of 100) as the rest (14
                // of 100).
                int density = drop < 2 ? 28 : 14;
                if (Math.floorMod(hash(side, drop, salt), 100) < density && level.getBlockState(vine).isAir()
                        && !level.getBlockState(vine.relative(supportDirection)).isAir()) {
                    set(level, vine, Blocks.VINE.defaultBlockState()
                            .setValue(VineBlock.getPropertyForFace(supportDirection), true));
                }
            }
        }
    }

}
