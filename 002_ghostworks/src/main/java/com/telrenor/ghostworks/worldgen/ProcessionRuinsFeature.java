/*
 * Builds a pair of bell ruins 56 to 72 blocks apart along a random horizontal direction. The
 * generation step only picks the direction, distance and a seed, then queues the real work on the
 * server thread. The queued task loads chunks around both ends and along the line between them,
 * and snaps each end to the surface. It then checks height, the procession registry and the route,
 * and builds the open ruin with its trail and the locked ruin with its barred chest. Finally it
 * records the pair in the procession data.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.world.BellBoundProcessionData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class ProcessionRuinsFeature extends Feature<NoneFeatureConfiguration> {
    public ProcessionRuinsFeature() { super(NoneFeatureConfiguration.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel world = ctx.level();
        RandomSource random = ctx.random();
        Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // nextInt(17) yields 0..16, so the distance ranges from 56 to 72 inclusive.
        int distance = 56 + random.nextInt(17);
        // Drawing the seed now ties the later layout to the generation random, even though the
        // blocks are written on a later tick.
        long placementSeed = random.nextLong();
        // The pair is placed later on the server thread, where the needed chunks can be loaded
        // instead of writing into the chunks that are still generating.
        BlockPos origin = ctx.origin().immutable();
        ServerLevel serverLevel = world.getLevel();
        // Returns true at once, even if the queued task later rejects the site or fails.
        serverLevel.getServer().execute(() -> placeDeferredPair(serverLevel, origin, direction, distance, placementSeed));
        return true;
    }

    private void placeDeferredPair(ServerLevel level, BlockPos firstOrigin, Direction firstDirection, int distance, long placementSeed) {
        try {
            // Only x and z move, since Y is resolved later from the heightmap; for example EAST
            // (stepX 1) with distance 60 puts the second end 60 blocks east.
            BlockPos secondOrigin = firstOrigin.offset(firstDirection.getStepX() * distance, 0, firstDirection.getStepZ() * distance);
            // A radius of 8 covers the ruin floor, which reaches 6 blocks out, and the trail,
            // which reaches 8 blocks along the road.
            loadPlacementArea(level, firstOrigin, 8);
            loadPlacementArea(level, secondOrigin, 8);
            loadRouteSamples(level, firstOrigin, secondOrigin);
            BlockPos first = surface(level, firstOrigin);
            BlockPos second = surface(level, secondOrigin);
            // A failed height check at either end aborts before any block or registry data is
            // written.
            if (!isValidSurface(level, first) || !isValidSurface(level, second)) return;

            BellBoundProcessionData data = BellBoundProcessionData.get(level);
            if (!data.canRegister(first) || !isRouteSuitable(level, first, second)) return;
            // Both ruins draw from this one stream in order, so every draw made for the first ruin
            // shifts the layout of the second.
            RandomSource random = RandomSource.create(placementSeed);
            placeBellRuin(level, random, first, false, firstDirection);
            BlockPos locked = placeBellRuin(level, random, second, true, firstDirection.getOpposite());
            if (locked != null) data.registerPair(first, second, locked);
        } catch (RuntimeException exception) {
            Ghostworks.LOGGER.error(
                    "Failed to place deferred procession ruins near {} without touching generating chunks.",
                    firstOrigin,
                    exception
            );
        }
    }

    private void loadRouteSamples(ServerLevel level, BlockPos first, BlockPos second) {
        // Nine evenly spaced samples at progress 0, 1/8, up to 1, so both endpoints are included.
        for (int i = 0; i <= 8; i++) {
            double progress = i / 8.0D;
            int x = (int) Math.round(first.getX() + (second.getX() - first.getX()) * progress);
            int z = (int) Math.round(first.getZ() + (second.getZ() - first.getZ()) * progress);
            // With radius 1 this loads one chunk, or up to four when the sample lies within a
            // block of a chunk edge.
            loadPlacementArea(level, new BlockPos(x, first.getY(), z), 1);
        }
    }

    private void loadPlacementArea(ServerLevel level, BlockPos center, int radius) {
        // The arithmetic shift turns block coordinates into chunk coordinates and floors negative
        // values, so -1 >> 4 is -1; with x 30 and radius 8 the range is 22>>4=1 to 38>>4=2.
        int minX = (center.getX() - radius) >> 4;
        int maxX = (center.getX() + radius) >> 4;
        int minZ = (center.getZ() - radius) >> 4;
        int maxZ = (center.getZ() + radius) >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) level.getChunk(x, z);
        }
    }

    private boolean isValidSurface(ServerLevel level, BlockPos pos) {
        // Keeps four blocks of headroom below the build limit for the bell stack and the pillars.
        return pos.getY() >= level.getMinY() && pos.getY() <= level.getMaxY() - 4;
    }

    /**
     * Rejects the route if any of the nine samples has fluid at or just above the surface, if two
     * consecutive samples differ by more than 5 blocks, or if the total height spread exceeds 14.
     */
    private boolean isRouteSuitable(WorldGenLevel world, BlockPos first, BlockPos second) {
        // Starting from the first end's Y means the first sample, at that same spot, always steps
        // by 0; for example, ends at 70 and 72 with a sample at 64 fail because 70 to 64 is 6.
        int previousY = first.getY();
        int minY = Math.min(first.getY(), second.getY());
        int maxY = Math.max(first.getY(), second.getY());
        for (int i = 0; i <= 8; i++) {
            double progress = i / 8.0D;
            int x = (int) Math.round(first.getX() + (second.getX() - first.getX()) * progress);
            int z = (int) Math.round(first.getZ() + (second.getZ() - first.getZ()) * progress);
            BlockPos sample = surface(world, new BlockPos(x, first.getY(), z));
            if (!world.getFluidState(sample).isEmpty() || !world.getFluidState(sample.above()).isEmpty()) return false;
            if (Math.abs(sample.getY() - previousY) > 5) return false;
            minY = Math.min(minY, sample.getY());
            maxY = Math.max(maxY, sample.getY());
            previousY = sample.getY();
        }
        return maxY - minY <= 14;
    }

    /**
     * Returns the centre for the open end and the chest position for the locked end.
     */
    private BlockPos placeBellRuin(WorldGenLevel world, RandomSource random, BlockPos center, boolean lockedEnd, Direction roadAxis) {
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                int distance = x * x + z * z;
                // Squared distance over 36 lies outside a radius-6 disc; between 19 and 36, for
                // example (4,3)=25, a column is skipped 35% of the time, giving a ragged rim.
                if (distance > 36 || (distance > 18 && random.nextFloat() < 0.35F)) continue;
                BlockPos floor = surface(world, center.offset(x, 0, z));
                world.setBlock(floor, random.nextFloat() < 0.42F
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 2);
                if (random.nextFloat() < 0.12F) world.setBlock(floor.above(), Blocks.MOSS_CARPET.defaultBlockState(), 2);
            }
        }

        for (int x : new int[] { -4, 4 }) {
            for (int z : new int[] { -4, 4 }) {
                BlockPos base = surface(world, center.offset(x, 0, z));
                // The pillar height ranges from 2 to 5.
                int height = 2 + random.nextInt(4);
                // Above y=2, each block has an 18% chance to end the pillar early, and then the
                // chiseled cap at y==height is never reached.
                for (int y = 1; y <= height && !(y > 2 && random.nextFloat() < 0.18F); y++) {
                    world.setBlock(base.above(y), y == height
                            ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), 2);
                }
            }
        }

        // The bell sits on a blackstone pedestal two blocks toward negative z, with a chain above
        // it.
        BlockPos bellBase = surface(world, center.offset(0, 0, -2));
        world.setBlock(bellBase.above(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 2);
        world.setBlock(bellBase.above(2), Blocks.BELL.defaultBlockState(), 2);
        world.setBlock(bellBase.above(3), Blocks.IRON_CHAIN.defaultBlockState(), 2);
        for (int side : new int[] { -1, 1 }) {
            BlockPos lanternBase = surface(world, center.offset(side * 3, 0, 1));
            world.setBlock(lanternBase.above(), Blocks.SOUL_LANTERN.defaultBlockState(), 2);
        }

        if (!lockedEnd) {
            // A short trail of alternating exposed copper and cracked bricks leads toward the other ruin.
            for (int distance = 3; distance <= 8; distance++) {
                BlockPos trail = surface(world, center.offset(
                        roadAxis.getStepX() * distance, 0, roadAxis.getStepZ() * distance));
                world.setBlock(trail, distance % 2 == 1
                        ? Blocks.CUT_COPPER.weathering().exposed().defaultBlockState()
                        : Blocks.CRACKED_STONE_BRICKS.defaultBlockState(), 2);
            }
            return center;
        }

        // The chest stands one block above the surface two blocks toward positive z, and the block
        // below it is replaced with chiseled deepslate.
        BlockPos chestPos = surface(world, center.offset(0, 0, 2)).above();
        world.setBlock(chestPos.below(), Blocks.CHISELED_DEEPSLATE.defaultBlockState(), 2);
        world.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 2);
        if (world.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            // Names the chest through a component patch, empties it, and marks the block entity
            // changed so the result is saved.
            chest.applyComponents(chest.components(), DataComponentPatch.builder()
                    .set(DataComponents.CUSTOM_NAME,
                            Component.translatable("container.ghostworks.locked_bell_reliquary"))
                    .build());
            chest.clearContent();
            chest.setChanged();
        }
        // Surround the chest with iron bars on all horizontal sides.
        for (Direction horizontal : Direction.Plane.HORIZONTAL) {
            BlockPos barrier = chestPos.relative(horizontal);
            world.setBlock(barrier, Blocks.IRON_BARS.defaultBlockState(), 2);
        }
        return chestPos;
    }

    private BlockPos surface(WorldGenLevel world, BlockPos pos) {
        // Leaves are ignored by this heightmap, and below() turns the first free position into the
        // top solid block itself.
        BlockPos top = world.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(pos.getX(), pos.getY(), pos.getZ())).below();
        // Clamps Y into the range from minY to maxY-4, so callers always get a position inside the
        // build limits.
        int safeY = Math.max(world.getMinY(), Math.min(world.getMaxY() - 4, top.getY()));
        return new BlockPos(top.getX(), safeY, top.getZ());
    }
}
