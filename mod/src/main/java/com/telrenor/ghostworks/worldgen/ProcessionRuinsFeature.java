/*
 * Builds a pair of bell ruins joined by a short road stub, in two stages. During generation, place
 * only chooses a horizontal direction, a distance of 56 to 72 blocks and a seed, then hands them
 * to the server thread to enqueue in ProcessionPlacementQueue; it returns true whether or not
 * ruins are later built. placeLoadedPair later snaps both ends to the surface and checks height
 * bounds, registration and terrain along the route. It then rebuilds both ruins from the stored
 * seed: the start ruin gets a road, and the destination ruin gets a barred, named, emptied chest.
 * The pair is registered in BellBoundProcessionData with that chest.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.world.BellBoundProcessionData;
import com.telrenor.ghostworks.world.ProcessionPlacementQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

public class ProcessionRuinsFeature extends SimpleFeature {

    @Override
    public boolean place(Context context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        int distance = 56 + random.nextInt(17);
        // The seed is drawn now so that the deferred placement depends only on the queued values
        // and not on the generation random.
        long placementSeed = random.nextLong();
        // The position is made immutable because the lambda below captures it and uses it only
        // after this method returns.
        BlockPos anchor = context.origin().immutable();

        ServerLevel serverLevel = level.getLevel();
        // Nothing is written to the world here; enqueuing runs as a task on the server thread.
        serverLevel.getServer().execute(() -> ProcessionPlacementQueue.get(serverLevel)
                .enqueue(anchor, direction, distance, placementSeed));
        return true;
    }

    public static void placeLoadedPair(
            ServerLevel level,
            BlockPos anchor,
            Direction direction,
            int distance,
            long placementSeed
    ) {
        // The destination lies distance blocks from the anchor along direction, and both ends are
        // then snapped to the top block of their columns.
        BlockPos destinationAnchor = anchor.relative(direction, distance);
        BlockPos start = surface(level, anchor);
        BlockPos destination = surface(level, destinationAnchor);
        if (!isValidSurface(level, start) || !isValidSurface(level, destination)) {
            return;
        }

        BellBoundProcessionData data = BellBoundProcessionData.get(level);
        // A start that BellBoundProcessionData refuses to register is rejected before the more
        // costly route sampling.
        if (!data.canRegister(start) || !isRouteSuitable(level, start, destination)) {
            return;
        }

        // Recreating the random from the stored seed makes the layout repeatable; the start ruin
        // is built first and consumes values before the destination ruin, so swapping the two
        // calls changes both layouts.
        RandomSource random = RandomSource.create(placementSeed);
        placeBellRuin(level, random, start, false, direction);
        BlockPos chest = placeBellRuin(level, random, destination, true, direction.getOpposite());
        if (chest != null) {
            data.registerPair(start, destination, chest);
        }
    }

    private static boolean isValidSurface(ServerLevel level, BlockPos pos) {
        return pos.getY() >= level.getMinY() && pos.getY() <= level.getMaxY() - 4;
    }

    /**
     * Samples 9 evenly spaced columns on the straight line from start to destination, at progress
     * 0, 0.125 and so on up to 1. The route is rejected if any sample has fluid in its top block
     * or the block above, if two consecutive samples differ by more than 5 in height, or if the
     * overall height range exceeds 14. For example, ends at 64 and 70 with one sample at 76 give a
     * range of 12, which passes.
     */
    private static boolean isRouteSuitable(WorldGenLevel level, BlockPos start, BlockPos destination) {
        int previousY = start.getY();
        int minimumY = Math.min(start.getY(), destination.getY());
        int maximumY = Math.max(start.getY(), destination.getY());

        for (int step = 0; step <= 8; step++) {
            double progress = step / 8.0D;
            // Math.round snaps each sample to the nearest block; with start x 0 and destination x
            // 60, step 3 gives 22.5, which rounds to 23.
            int x = (int) Math.round(start.getX() + (destination.getX() - start.getX()) * progress);
            int z = (int) Math.round(start.getZ() + (destination.getZ() - start.getZ()) * progress);
            BlockPos sample = surface(level, new BlockPos(x, start.getY(), z));
            if (!level.getFluidState(sample).isEmpty() || !level.getFluidState(sample.above()).isEmpty()) {
                return false;
            }
            // previousY starts at the start height, so the first sample, which is the start column
            // itself, compares against its own height.
            if (Math.abs(sample.getY() - previousY) > 5) {
                return false;
            }

            minimumY = Math.min(minimumY, sample.getY());
            maximumY = Math.max(maximumY, sample.getY());
            previousY = sample.getY();
        }

        return maximumY - minimumY <= 14;
    }

    /**
     * Returns the center for a start ruin and the chest position for a destination ruin, and draws
     * every random choice from the shared random in a fixed order.
     */
    private static BlockPos placeBellRuin(
            WorldGenLevel level,
            RandomSource random,
            BlockPos center,
            boolean destination,
            Direction roadDirection
    ) {
        // Weathered foundation.
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                int distanceSqr = x * x + z * z;
                // Because && binds tighter than ||, tiles with a squared distance up to 18 are
                // always kept, while tiles from 19 to 36 are skipped 35% of the time; for example,
                // (3,3) at 18 is always kept, and (4,3) at 25 may be dropped.
                if (distanceSqr > 36 || distanceSqr > 18 && random.nextFloat() < 0.35F) {
                    continue;
                }

                // Each tile is snapped to its own column's surface, so the floor follows the
                // terrain by replacing the top block instead of forming a flat slab.
                BlockPos floor = surface(level, center.offset(x, 0, z));
                level.setBlock(
                        floor,
                        random.nextFloat() < 0.42F
                                ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                                : Blocks.CRACKED_STONE_BRICKS.defaultBlockState(),
                        Block.UPDATE_CLIENTS
                );
                if (random.nextFloat() < 0.12F) {
                    level.setBlock(floor.above(), Blocks.MOSS_CARPET.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        // Broken peripheral colonnade.
        for (int x : new int[]{-4, 4}) {
            // The four pillars stand at (±4, ±4) with heights from 2 to 5. Above the second block,
            // each block has an 18% chance to stop the pillar, in which case it ends without its
            // chiseled cap.
            for (int z : new int[]{-4, 4}) {
                BlockPos base = surface(level, center.offset(x, 0, z));
                int height = 2 + random.nextInt(4);
                for (int y = 1; y <= height; y++) {
                    if (y > 2 && random.nextFloat() < 0.18F) {
                        break;
                    }
                    level.setBlock(
                            base.above(y),
                            y == height
                                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                                    : Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
                            Block.UPDATE_CLIENTS
                    );
                }
            }
        }

        // Central bell altar.
        BlockPos bellBase = surface(level, center.offset(0, 0, -2));
        // The altar sits two blocks toward negative Z from the center: blackstone on the surface,
        // the bell on top of it, and a chain above the bell.
        level.setBlock(bellBase.above(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(bellBase.above(2), Blocks.BELL.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(bellBase.above(3), Blocks.IRON_CHAIN.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (int side : new int[]{-1, 1}) {
            // Soul lanterns sit on the surface three blocks to either side on X, one block toward
            // positive Z.
            BlockPos lanternBase = surface(level, center.offset(side * 3, 0, 1));
            level.setBlock(lanternBase.above(), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        if (!destination) {
            // Six road blocks run from 3 to 8 blocks out along roadDirection, alternating between
            // exposed cut copper on even steps and cracked stone bricks on odd steps.
            for (int step = 0; step <= 5; step++) {
                int roadDistance = 3 + step;
                BlockPos road = surface(level, center.offset(
                        roadDirection.getStepX() * roadDistance,
                        0,
                        roadDirection.getStepZ() * roadDistance
                ));
                level.setBlock(
                        road,
                        step % 2 == 0
                                ? ((Block) Blocks.CUT_COPPER.weathering().exposed()).defaultBlockState()
                                : Blocks.CRACKED_STONE_BRICKS.defaultBlockState(),
                        Block.UPDATE_CLIENTS
                );
            }
            return center;
        }

        // The chest sits one block above the surface, two blocks toward positive Z, on a chiseled
        // deepslate base.
        BlockPos chestPos = surface(level, center.offset(0, 0, 2)).above();
        level.setBlock(chestPos.below(), Blocks.CHISELED_DEEPSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        // The pattern match skips naming and clearing if no chest block entity is present.
        // Otherwise the chest gets a translatable custom name, is emptied, and is marked changed
        // so the edit is saved.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.applyComponents(
                    chest.components(),
                    DataComponentPatch.builder()
                            .set(
                                    DataComponents.CUSTOM_NAME,
                                    Component.translatable("container.ghostworks.locked_bell_reliquary")
                            )
                            .build()
            );
            chest.clearContent();
            chest.setChanged();
        }
        // Iron bars on all four horizontal sides enclose the chest.
        for (Direction horizontal : Direction.Plane.HORIZONTAL) {
            BlockPos ward = chestPos.relative(horizontal);
            level.setBlock(
                    ward,
                    Blocks.IRON_BARS.defaultBlockState(),
                    Block.UPDATE_CLIENTS
            );
        }
        return chestPos;
    }

    private static BlockPos surface(WorldGenLevel level, BlockPos position) {
        // MOTION_BLOCKING_NO_LEAVES gives the first position above the top motion-blocking
        // non-leaf block, and below() turns it into that block itself. The input Y does not affect
        // the column lookup. The result is clamped to minY..maxY-4.
        BlockPos surface = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(position.getX(), position.getY(), position.getZ())
        ).below();
        int safeY = Math.max(level.getMinY(), Math.min(level.getMaxY() - 4, surface.getY()));
        return new BlockPos(surface.getX(), safeY, surface.getZ());
    }
}
