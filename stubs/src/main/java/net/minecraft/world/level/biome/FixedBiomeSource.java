// Stand-in for the game's (or its loader's) type net.minecraft.world.level.biome.FixedBiomeSource: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

/** One biome everywhere. */
public class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        super(Set.of(biome));
        this.biome = biome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return biome;
    }
}
