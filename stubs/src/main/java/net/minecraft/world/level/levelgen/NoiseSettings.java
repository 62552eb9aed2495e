// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.NoiseSettings: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;

/** The heights noise generation covers. */
public record NoiseSettings(int minY, int height) {
    /** These settings cut down to the heights of the level. */
    public NoiseSettings clampToHeightAccessor(LevelHeightAccessor heights) {
        int min = Math.max(minY, heights.getMinY());
        int max = Math.min(minY + height, heights.getMaxY() + 1);
        return new NoiseSettings(min, Math.max(0, max - min));
    }
}
