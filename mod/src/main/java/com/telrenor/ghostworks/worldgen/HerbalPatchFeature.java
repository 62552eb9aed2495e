/*
 * Places up to eight herbal plants around the origin, one per randomly chosen column, at the first
 * spot found while scanning downward. Cave mode uses pelargonium, starts within 4 blocks of the
 * origin height, scans up to 20 blocks and requires the spot to lie below the world surface. Shore
 * mode uses elderberry, starts at the surface height, scans 4 blocks and may replace a snow layer.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Herbalism;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Places a small patch of herbal plants in biomes carrying the matching cave or shore tag. */
public final class HerbalPatchFeature extends SimpleFeature {
    private final boolean cave;

    public HerbalPatchFeature(boolean cave) {
        this.cave = cave;
    }

    /**
     * A spot is eligible if it is empty (or holds snow, in shore mode only), the plant can survive
     * there, and the biome carries the matching tag. In cave mode the surface heightmap must also
     * be more than one block above the spot.
     */
    public boolean eligible(WorldGenLevel level, BlockPos p) {
        BlockState plantState = (cave ? Herbalism.PELARGONIUM : Herbalism.ELDERBERRY).get().defaultBlockState();
        return (level.isEmptyBlock(p) || (!cave && level.getBlockState(p).is(Blocks.SNOW)))
                && plantState.canSurvive(level, p)
                && level.getBiome(p).is(cave ? Herbalism.CAVES : Herbalism.SHORES)
                && (!cave || level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, p.getX(), p.getZ()) > p.getY() + 1);
    }

    @Override
    public boolean place(Context context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        BlockState plantState = (cave ? Herbalism.PELARGONIUM : Herbalism.ELDERBERRY).get().defaultBlockState();
        boolean placed = false;
        for (int attempt = 0; attempt < 8; ++attempt) {
            // Column offsets range from -3 to +3 on each axis.
            int x = origin.getX() + random.nextInt(7) - 3;
            int z = origin.getZ() + random.nextInt(7) - 3;
            int y = cave ? origin.getY() + random.nextInt(9) - 4
                    : level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            for (int down = 0; down < (cave ? 20 : 4); ++down) {
                BlockPos pos = new BlockPos(x, y - down, z);
                // Heights outside the world's range are skipped rather than ending the scan, since
                // lower heights may still be in range.
                if (pos.getY() <= level.getMinY() || pos.getY() >= level.getMaxY()) continue;
                if (eligible(level, pos)) {
                    // UPDATE_CLIENTS sends the change to clients without notifying neighbouring
                    // blocks.
                    level.setBlock(pos, plantState, Block.UPDATE_CLIENTS);
                    placed = true;
                    break;
                }
                // The scan of a column ends at the first block that is neither air nor snow. This
                // means only the first floor below the starting height is ever tried.
                if (!level.getBlockState(pos).isAir()
                        && !level.getBlockState(pos).is(Blocks.SNOW)) break;
            }
        }
        return placed;
    }
}
