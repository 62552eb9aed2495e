// Stand-in for the game's type net.minecraft.world.level.LevelReader: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Reads a level: blocks, heights and light. */
public interface LevelReader extends BlockGetter {
    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** One above the highest block of the column that the heightmap type counts. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (countsForHeight(type, getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    /** Which blocks a heightmap type counts: any but air, no fluids for the ocean floor, no leaves for the last. */
    static boolean countsForHeight(Heightmap.Types type, BlockState state) {
        if (state.isAir()) return false;
        return switch (type) {
            case OCEAN_FLOOR, OCEAN_FLOOR_WG -> state.getFluidState().isEmpty();
            case MOTION_BLOCKING_NO_LEAVES -> !state.is(BlockTags.LEAVES);
            default -> true;
        };
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    default boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    default int getSeaLevel() {
        return 63;
    }

    /** Block light: the brightest emitter in reach, less one for each step to it. */
    default int getBlockLight(BlockPos pos) {
        int best = 0;
        for (int dx = -14; dx <= 14; dx++) {
            for (int dy = -14 + Math.abs(dx); dy <= 14 - Math.abs(dx); dy++) {
                int rest = 14 - Math.abs(dx) - Math.abs(dy);
                for (int dz = -rest; dz <= rest; dz++) {
                    int emission = getLightEmission(pos.offset(dx, dy, dz));
                    if (emission > 0) best = Math.max(best, emission - Math.abs(dx) - Math.abs(dy) - Math.abs(dz));
                }
            }
        }
        return best;
    }

    /** Sky light: full where nothing stands above the position, else none. */
    default int getSkyLight(BlockPos pos) {
        return canSeeSky(pos) ? 15 : 0;
    }

    default boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        }
        return true;
    }

    default int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? getSkyLight(pos) : getBlockLight(pos);
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBlockLight(pos), getSkyLight(pos) - skyDarken);
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, 0);
    }
}
