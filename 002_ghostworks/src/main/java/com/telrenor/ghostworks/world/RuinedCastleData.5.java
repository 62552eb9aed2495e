package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

public final class RuinedCastleData extends SavedData {

    private static void buildExteriorBush(
            ServerLevel level,
            BlockPos around,
            int dx,
            int dz,
            int seed
    ) {
        int x = around.getX() + dx;
        int z = around.getZ() + dz;
        // The heightmap gives the first free y above the surface, so subtracting one puts the base
        // on the top solid block, ignoring leaves so bushes do not stack on foliage.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        // Columns more than 12 blocks above or below the anchor are skipped, keeping bushes off
        // cliffs and out of pits far from the castle.
        if (Math.abs(ground - around.getY()) > 12) return;

        BlockPos base = new BlockPos(x, ground, z);
        set(level, base, Blocks.MOSS_BLOCK.defaultBlockState());

        for (int px = -2; px <= 2; px++) {
        for (int py = 1; py <= 3; py++) {
        for (int pz = -2; pz <= 2; pz++) {
            // Ellipsoid test: horizontal radius near sqrt(5) and vertical near sqrt(12); a cell at
            // (2,1,1) scores 5/5 + 1/12, about 1.08, and is kept.
            double shape = (px * px + pz * pz) / 5.0 + (py * py) / 12.0;
            if (shape > 1.35 || broken(px, py, pz, seed, 22)) continue;
            BlockPos leaf = base.offset(px, py, pz);
            // Only air is filled, so existing walls, blocks and other foliage are never
            // overwritten.
            if (!level.getBlockState(leaf).isAir()) continue;
            // Roughly one leaf in seven flowers; the hash mixes y and z as py*7+pz so different
            // layers do not repeat the same pattern.
            BlockState block = Math.floorMod(hash(px, py * 7 + pz, seed), 7) == 0
                    ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                    : Blocks.AZALEA_LEAVES.defaultBlockState();
            set(level, leaf, block.setValue(LeavesBlock.PERSISTENT, true));
        }}}
    }

    /**
     * The top floor sits 22 blocks above the map centre; every offset here is relative to that
     * level and the 27 by 27 interior from -13 to 13.
     */
    private static void buildReclaimedTopFloor(ServerLevel level, BlockPos mapCenter) {
        int ground = 22;

        // Living soil and plants, with sparser cover along the central routes.
        for (int x = -13; x <= 13; x++) {
            for (int z = -13; z <= 13; z++) {
                BlockPos floor = mapCenter.offset(x, ground, z);
                BlockPos above = floor.above();
                // Only solid floor cells with open air above are changed, so walls, stairs and
                // already-filled spots keep their blocks.
                if (level.getBlockState(floor).isAir() || !level.getBlockState(above).isAir()) continue;

                int selector = Math.floorMod(hash(x, z, 797), 100);
                // The central cross three blocks wide on each axis is treated as a walkway and
                // gets less cover and no azaleas.
                boolean circulation = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                // About 28% of walkway cells and 78% of other cells get living soil, since the
                // hash selector is spread over 0 to 99.
                int threshold = circulation ? 28 : 78;
                if (selector >= threshold) continue;

                // The soil kinds reuse the same selector that passed the threshold, so on walkway
                // cells (selector below 28) only moss can appear.
                BlockState living = selector < 43
                        ? Blocks.MOSS_BLOCK.defaultBlockState()
                        : selector < 66
                        ? Blocks.GRASS_BLOCK.defaultBlockState()
                        : selector < 72
                        ? Blocks.ROOTED_DIRT.defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState();
                set(level, floor, living);
                // A second hash with x and z swapped decides the plant separately from the soil
                // kind.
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

        // Fixed x,z offsets from the centre; each shrub gets its own seed, 11 apart, so no two
        // share a leaf pattern.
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

    private static void buildDenseKeepOvergrowth(ServerLevel level, BlockPos mapCenter) {
        // Floor heights for the four storeys, seven blocks apart, matching the top floor at 22.
        int[] floors = {1, 8, 15, 22};
        for (int i = 0; i < floors.length; i++) {
            int ground = floors[i];
            // Each storey gets a seed 101 apart so the same offsets still produce different
            // patches on every floor.
            int seed = 1213 + i * 101;

            // Leaf patches on each wall face.
            buildWallLeafPatch(level, mapCenter.offset(14, ground + 4, -7), Direction.EAST, seed, 3);
            buildWallLeafPatch(level, mapCenter.offset(14, ground + 3, 7), Direction.EAST, seed + 7, 3);
            buildWallLeafPatch(level, mapCenter.offset(-14, ground + 4, 6), Direction.WEST, seed + 13, 3);
            buildWallLeafPatch(level, mapCenter.offset(-14, ground + 3, -7), Direction.WEST, seed + 19, 3);
            buildWallLeafPatch(level, mapCenter.offset(7, ground + 4, 14), Direction.SOUTH, seed + 23, 3);
            buildWallLeafPatch(level, mapCenter.offset(-7, ground + 3, 14), Direction.SOUTH, seed + 29, 3);
            buildWallLeafPatch(level, mapCenter.offset(-6, ground + 4, -14), Direction.NORTH, seed + 31, 3);
            buildWallLeafPatch(level, mapCenter.offset(7, ground + 3, -14), Direction.NORTH, seed + 37, 3);

            // Small shrubs on every floor where the space above is clear.
            int[][] shrubs = {{-12, -7}, {-12, 7}, {12, -7}, {12, 7}, {-7, -12}, {7, -12}, {-7, 12}, {7, 12}, {-9, -4}, {9, 4}, {-4, 9}, {4, -9}};
            for (int s = 0; s < shrubs.length; s++) {
                buildFloorShrubIfClear(level, mapCenter.offset(shrubs[s][0], ground, shrubs[s][1]), seed + 43 + s * 5);
            }

            // Cover most of the floor, leaving the central routes sparser.
            for (int x = -13; x <= 13; x++) {
                for (int z = -13; z <= 13; z++) {
                    BlockPos floor = mapCenter.offset(x, ground, z);
                    BlockPos above = floor.above();
                    if (level.getBlockState(floor).isAir() || !level.getBlockState(above).isAir()) continue;
                    boolean circulation = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                    int cover = Math.floorMod(hash(x, z, seed), 100);
                    // Cover is denser here than on the top floor: about 52% of walkway cells and
                    // 90% of the rest.
                    if (cover >= (circulation ? 52 : 90)) continue;

                    int soil = Math.floorMod(hash(z, x, seed + 47), 100);
                    set(level, floor, soil < 68 ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : soil < 88 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : soil < 95 ? Blocks.ROOTED_DIRT.defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState());

                    // Scaling x and z by 3 and 5 decorrelates the plant roll from the cover and
                    // soil rolls that share this seed.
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

    private static void buildFloorShrubIfClear(ServerLevel level, BlockPos base, int seed) {
        // Unlike the top-floor shrub, this one is skipped entirely when the cell above is
        // occupied, so it never clears anything.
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
     * Clears the block directly above the moss first so the leaf layer has room even where the
     * floor was not empty.
     */
    private static void buildTopFloorShrub(ServerLevel level, BlockPos base, int seed) {
        set(level, base, Blocks.MOSS_BLOCK.defaultBlockState());
        set(level, base.above(), Blocks.AIR.defaultBlockState());
        for (int x = -1; x <= 1; x++) {
        for (int y = 1; y <= 2; y++) {
        for (int z = -1; z <= 1; z++) {
            // The upper layer keeps only the centre and four side cells, giving a plus-shaped top
            // over a 3 by 3 base.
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
        // A single flowering leaf caps the shrub three blocks above the base when that spot is
        // free.
        placeIfAir(level, base.above(3), Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
    }

    private static void buildUpperTree(
            ServerLevel level,
            BlockPos soilPos,
            int seed,
            int height,
            int radius
    ) {
        set(level, soilPos, Blocks.MOSS_BLOCK.defaultBlockState());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Roughly one in three directions gets no root, so trees differ from each other while
            // staying repeatable for the same seed.
            if (Math.floorMod(hash(direction.ordinal(), seed, 743), 3) == 0) continue;
            BlockPos root = soilPos.relative(direction);
            // A root is a sideways log only where it sticks out into air; if it runs into floor or
            // wall, that block turns to moss instead so the tree looks rooted in it.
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
            if (Math.floorMod(hash(seed, direction.ordinal(), 751), 4) == 0) continue;
            // Branch sits one or two blocks below the trunk top: with height 5 it lands at y 3 or
            // 4, inside the canopy's vertical span of height-2 to height+2.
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
            // Normalised by radius squared so the same 1.35 cut scales with the radius argument;
            // for radius 2, (2,0,1) gives 5/4 = 1.25 and is kept, (2,0,2) gives 2.0 and is
            // skipped.
            double horizontal = (double) (x * x + z * z) / (radius * radius);
            double shape = horizontal + (y * y) / 5.0;
            // A unit-circle sphere would give shape <= 1.0; the 1.35 cut lets the canopy bulge
            // past radius so edges look fuller, with broken() thinning it back out.
            if (shape > 1.35 || broken(x, y, z, seed, 19)) continue;
            BlockPos leaf = canopy.offset(x, y, z);
            if (!level.getBlockState(leaf).isAir()) continue;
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
            // About half the foot spots get a fern, decided by position so reruns give the same
            // result.
            if (Math.floorMod(hash(ground.getX(), ground.getZ(), seed), 2) == 0) {
                placePlantOnMoss(level, ground, Blocks.FERN.defaultBlockState());
            }
        }
    }

    private static void hangUpperVine(ServerLevel level, BlockPos start, Direction wall, int length) {
        for (int i = 0; i < length; i++) {
            BlockPos pos = start.below(i);
            // Vines go only into air cells that have a solid block on the wall side; otherwise the
            // step is skipped and the strand can have gaps.
            if (!level.getBlockState(pos).isAir()) continue;
            if (level.getBlockState(pos.relative(wall)).isAir()) continue;
            set(level, pos, Blocks.VINE.defaultBlockState().setValue(VineBlock.getPropertyForFace(wall), true));
        }
    }

    private static void placeIfAir(ServerLevel level, BlockPos pos, BlockState block) {
        if (level.getBlockState(pos).isAir()) set(level, pos, block);
    }

    private static void placePlantOnMoss(ServerLevel level, BlockPos plantPos, BlockState plant) {
        // The block below is turned to moss only when the plant can actually be placed.
        if (!level.getBlockState(plantPos).isAir()) return;
        set(level, plantPos.below(), Blocks.MOSS_BLOCK.defaultBlockState());
        set(level, plantPos, plant);
    }

    private static void repairCastlePlantSupports(ServerLevel level, BlockPos mapCenter) {
        // Scans an 81 by 81 area 1 to 30 blocks above the centre, covering every storey and the
        // courtyards, so this is costly and must run after all plants are placed.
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

    private static void buildGrassyCourtyards(ServerLevel level, BlockPos castleCenter) {
        // Courtyard lawns use the level's random source, so unlike the hashed floors they differ
        // each time they are built.
        RandomSource random = level.getRandom();
        BlockPos[] courtyards = {
                castleCenter.offset(-22, 0, -10),
                castleCenter.offset(22, 0, -10),
                castleCenter.offset(-22, 0, 10),
                castleCenter.offset(22, 0, 10)
        };

        for (int courtyardIndex = 0; courtyardIndex < courtyards.length; courtyardIndex++) {
            BlockPos center = courtyards[courtyardIndex];
            // The first and third courtyards are one block wider than the others.
            int radius = courtyardIndex % 2 == 0 ? 7 : 6;

            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    int distance = x * x + z * z;
                    if (distance > radius * radius) continue;

                    // Randomly skip rim cells for a loose lawn edge.
                    if (distance > (radius - 1) * (radius - 1) && random.nextFloat() < 0.38F) continue;

                    BlockPos ground = center.offset(x, 0, z);
                    float groundVariation = random.nextFloat();
                    BlockState groundState = groundVariation < 0.13F
                            ? Blocks.MOSS_BLOCK.defaultBlockState()
                            : groundVariation < 0.19F
                            ? Blocks.COARSE_DIRT.defaultBlockState()
                            : Blocks.GRASS_BLOCK.defaultBlockState();
                    set(level, ground, groundState);

                    BlockPos plantPos = ground.above();
                    // Moss carpet counts as free so plants may replace it; any other block above
                    // the ground is kept.
                    if (!level.getBlockState(plantPos).isAir()
                            && !level.getBlockState(plantPos).is(Blocks.MOSS_CARPET)) {
                        continue;
                    }

                    float plantKind = random.nextFloat();
                    // About 26% of lawn cells get a plant; grass is most common and allium rarest
                    // at about 1%.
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

    private static void buildCourtyardTree(ServerLevel level, BlockPos base, int seed) {
        // Trunk height is 6 to 8 and the loop below places height plus one logs, starting at the
        // base block.
        int trunkHeight = 6 + Math.floorMod(hash(base.getX(), base.getZ(), seed), 3);

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos rootColumn = base.relative(direction);
            set(level, rootColumn.below(), Blocks.MOSS_BLOCK.defaultBlockState());
            // About a third of root columns stay bare moss so trunks do not all have four roots.
            if (Math.floorMod(hash(rootColumn.getX(), rootColumn.getZ(), seed), 3) != 0) {
                set(level, rootColumn, Blocks.DARK_OAK_LOG.defaultBlockState());
            }
        }

        for (int y = 0; y <= trunkHeight; y++) {
            set(level, base.above(y), Blocks.DARK_OAK_LOG.defaultBlockState());
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            int branchY = trunkHeight - 2 + Math.floorMod(hash(direction.ordinal(), seed, 17), 2);
            // Branches are one or two logs long and start two or one blocks below the trunk top.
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
                    // Canopy spans about 3.5 blocks sideways and 2.6 up and down before the 1.35
                    // slack is applied.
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
}
