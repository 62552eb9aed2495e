/*
 * Hangs a short strand of living vines under a leaf block near the feature origin. Up to 24 random
 * columns within 8 blocks of the origin on X and Z are scanned downward for a leaf block with air
 * directly beneath. The first such spot with at least two air blocks below gets a heart vine right
 * under the leaves and plain vines beneath it, and the method returns true. If no column
 * qualifies, it returns false.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.LivingVineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class LivingVineFeature extends SimpleFeature {
    @Override
    public boolean place(Context context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        for (int attempt = 0; attempt < 24; attempt++) {
            int x = origin.getX() + random.nextInt(17) - 8;
            int z = origin.getZ() + random.nextInt(17) - 8;
            int startY = Math.min(level.getMaxY() - 1, origin.getY() + 2);
            // The scan starts two blocks above the origin, capped one below the world top, and
            // covers at most 25 heights; for example, startY 70 scans down to 46, but never below
            // minY + 2.
            for (int y = startY; y >= Math.max(level.getMinY() + 2, startY - 24); y--) {
                BlockPos canopy = new BlockPos(x, y, z);
                if (!level.getBlockState(canopy).is(BlockTags.LEAVES)
                        || !level.getBlockState(canopy.below()).isAir()) {
                    continue;
                }

                // Desired length is 3 to 6, and availableAirBelow trims it to the air actually
                // present, so a strand that passes the next check is 2 to 6 blocks long.
                int desiredLength = 3 + random.nextInt(4);
                int length = availableAirBelow(level, canopy, desiredLength);
                if (length < 2) {
                    continue;
                }

                BlockState heart = Ghostworks.LIVING_VINES.get()
                        .defaultBlockState()
                        .setValue(LivingVineBlock.HEART, true);
                level.setBlock(canopy.below(), heart, Block.UPDATE_CLIENTS);
                // Segment 1 is the heart placed above, so plain vines fill offsets 2..length; with
                // length 4, the heart sits at y-1 and plain vines at y-2 through y-4.
                for (int segment = 2; segment <= length; segment++) {
                    level.setBlock(
                            canopy.below(segment),
                            Ghostworks.LIVING_VINES.get().defaultBlockState(),
                            Block.UPDATE_CLIENTS
                    );
                }
                return true;
            }
        }
        return false;
    }

    private static int availableAirBelow(WorldGenLevel level, BlockPos canopy, int maximum) {
        int length = 0;
        // Counts only contiguous air starting directly below the canopy, stopping at the first
        // non-air block or at maximum, so the result is between 0 and maximum.
        for (int offset = 1; offset <= maximum && level.getBlockState(canopy.below(offset)).isAir(); offset++) {
            length++;
        }
        return length;
    }
}
