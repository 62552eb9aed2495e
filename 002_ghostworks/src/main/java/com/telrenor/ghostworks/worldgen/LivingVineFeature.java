/*
 * Hangs one short column of living vines from the underside of a leaf block near the origin. Up to
 * 24 random columns within 8 blocks horizontally are scanned downward for a leaf with air beneath
 * it. The first such leaf with at least two free blocks below gets a heart block under it and
 * plain vine segments below that, and placement stops there.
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
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class LivingVineFeature extends Feature<NoneFeatureConfiguration> {
    public LivingVineFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Each attempt picks x and z offsets of -8..8 from the origin; a failed column simply
        // moves on to the next attempt.
        for (int attempt = 0; attempt < 24; attempt++) {
            int x = origin.getX() + random.nextInt(17) - 8;
            int z = origin.getZ() + random.nextInt(17) - 8;
            int startY = Math.min(level.getMaxY() - 1, origin.getY() + 2);
            // Scans from two above the origin, clamped under the build top, down at most 24
            // blocks, and never below two above the world floor.
            for (int y = startY; y >= Math.max(level.getMinY() + 2, startY - 24); y--) {
                BlockPos canopy = new BlockPos(x, y, z);
                if (!level.getBlockState(canopy).is(BlockTags.LEAVES)
                    || !level.getBlockState(canopy.below()).isAir()) {
                    continue;
                }
                // Aims for 3 to 6 blocks but accepts a shorter run; with only one air block the
                // leaf is skipped and scanning continues lower.
                int desiredLength = 3 + random.nextInt(4);
                int length = availableAirBelow(level, canopy, desiredLength);
                if (length < 2) {
                    continue;
                }
                BlockState heart = Ghostworks.LIVING_VINES.get().defaultBlockState()
                    .setValue(LivingVineBlock.HEART, true);
                level.setBlock(canopy.below(), heart, Block.UPDATE_CLIENTS);
                // Offset 1 holds the heart, so plain vines fill offsets 2..length; e.g. length 4
                // gives the heart plus three vines.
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

    /**
     * Counts consecutive air blocks directly below the canopy, stopping at the first non-air block
     * or at maximum, so the vines only ever go into air.
     */
    private static int availableAirBelow(WorldGenLevel level, BlockPos canopy, int maximum) {
        int length = 0;
        for (int offset = 1; offset <= maximum && level.getBlockState(canopy.below(offset)).isAir(); offset++) {
            length++;
        }
        return length;
    }
}
