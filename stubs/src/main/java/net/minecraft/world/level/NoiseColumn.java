// Stand-in for the game's (or its loader's) type net.minecraft.world.level.NoiseColumn: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

/** The blocks of one column, by height. */
public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    /** The block at this height; null outside the column. */
    public BlockState getBlock(int y) {
        int i = y - minY;
        return i < 0 || i >= column.length ? null : column[i];
    }
}
