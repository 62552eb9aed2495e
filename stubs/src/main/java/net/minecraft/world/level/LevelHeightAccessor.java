// Stand-in for the game's (or its loader's) type net.minecraft.world.level.LevelHeightAccessor: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

/** The vertical extent of a level. The stand-in's levels span the overworld's heights unless they say otherwise. */
public interface LevelHeightAccessor {
    default int getMinY() {
        return -64;
    }

    default int getHeight() {
        return 384;
    }

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }
}
