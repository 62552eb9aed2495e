// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.NoiseRouter: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

/** The density functions a noise generator reads. */
public record NoiseRouter(DensityFunction finalDensity) {
}
