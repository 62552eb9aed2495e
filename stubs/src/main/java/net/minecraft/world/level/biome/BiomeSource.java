// Stand-in for the game's (or its loader's) type net.minecraft.world.level.biome.BiomeSource: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Holder;

/** Which biomes a dimension has, and which one is at a place. */
public class BiomeSource {
    protected final Set<Holder<Biome>> biomes = new LinkedHashSet<>();

    protected BiomeSource() {
    }

    public BiomeSource(Set<Holder<Biome>> biomes) {
        this.biomes.addAll(biomes);
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return java.util.Collections.unmodifiableSet(biomes);
    }

    /** The biome at quarter coordinates: here the first possible biome, or null where there is none. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return biomes.isEmpty() ? null : biomes.iterator().next();
    }
}
