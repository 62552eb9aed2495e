// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.Heightmap: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** The highest block of a column that counts for one purpose; read from the stored blocks. */
public class Heightmap {
    protected Heightmap() {
    }

    /**
     * Heights are read from the level's stored blocks whenever they are asked for, so they are always
     * current; priming has nothing to refresh.
     */
    public static void primeHeightmaps(LevelChunk chunk, Set<Types> types) {
    }

    /** One above the highest block of the column that the type counts, or the level's floor. */
    public static int height(BlockGetter level, Types type, int x, int z) {
        Predicate<BlockState> counts = type.isOpaque();
        for (int y = level.getMaxY(); y >= level.getMinY(); y--) {
            if (counts.test(level.getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return level.getMinY();
    }

    /** The purposes a height is read for. */
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Which blocks count: any non-air (surface), solid non-fluid (ocean floor), or non-air without leaves. */
        public Predicate<BlockState> isOpaque() {
            return switch (this) {
                case WORLD_SURFACE_WG, WORLD_SURFACE, MOTION_BLOCKING -> state -> !state.isAir();
                case OCEAN_FLOOR_WG, OCEAN_FLOOR -> state -> !state.isAir() && state.getFluidState().isEmpty();
                case MOTION_BLOCKING_NO_LEAVES -> state -> !state.isAir() && !state.is(BlockTags.LEAVES);
            };
        }
    }
}
