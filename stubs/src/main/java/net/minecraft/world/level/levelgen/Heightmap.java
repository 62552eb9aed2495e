// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.Heightmap: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** The highest block of a column that counts for one purpose; read from the stored blocks. */
public class Heightmap {
    protected Heightmap() {
    }

    /**
     * Heights are read from the level's stored blocks whenever they are asked for (LevelReader.getHeight),
     * so they are always current; priming has nothing to refresh.
     */
    public static void primeHeightmaps(LevelChunk chunk, Set<Types> types) {
    }

    /** The purposes a height is read for. */
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Which blocks the type counts: any but air, no fluids for the ocean floor, no leaves for the last. */
        public Predicate<BlockState> isOpaque() {
            return state -> LevelReader.countsForHeight(this, state);
        }
    }
}
