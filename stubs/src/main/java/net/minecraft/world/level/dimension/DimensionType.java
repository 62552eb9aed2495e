// Stand-in for the game's (or its loader's) type net.minecraft.world.level.dimension.DimensionType: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.world.level.dimension;

/** What a dimension is like. */
public class DimensionType {
    /** The lowest block height any dimension may have. */
    public static final int MIN_Y = -2032;

    protected DimensionType() {
    }
}
