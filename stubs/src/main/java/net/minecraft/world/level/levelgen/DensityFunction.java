// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.DensityFunction: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

/** A value at each block position; positive means solid ground. */
@FunctionalInterface
public interface DensityFunction {
    double compute(int x, int y, int z);
}
