// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.RandomState: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Climate;

/** The seeded state world generation samples from. */
public class RandomState {
    private final long seed;
    private final Climate.Sampler sampler = new Climate.Sampler();

    public RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(HolderLookup.Provider registries, ResourceKey<NoiseGeneratorSettings> settings,
                                     long seed) {
        return new RandomState(seed);
    }

    public long seed() {
        return seed;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }
}
