// Stand-in for the game's (or its loader's) type net.minecraft.world.level.biome.TheEndBiomeSource: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

import terrablender.api.EndBiomeRegistry;
import terrablender.util.WeightedEntry;
import terrablender.worldgen.IExtendedBiomeSource;
import terrablender.worldgen.IExtendedTheEndBiomeSource;

/**
 * The End's biomes: the main island at the centre, highlands around it. TerraBlender's End registrations
 * join its possible biomes when it is initialized for TerraBlender. (The stand-in applies no mixins.)
 */
public class TheEndBiomeSource extends BiomeSource implements IExtendedBiomeSource, IExtendedTheEndBiomeSource {
    private final Holder<Biome> end;
    private final Holder<Biome> highlands;

    public TheEndBiomeSource(Holder<Biome> end, Holder<Biome> highlands, Holder<Biome> midlands,
                             Holder<Biome> smallIslands, Holder<Biome> barrens) {
        super(new java.util.LinkedHashSet<>(List.of(end, highlands, midlands, smallIslands, barrens)));
        this.end = end;
        this.highlands = highlands;
    }

    /** The resolver world generation asks; within 1024 blocks of the centre it is the main island. */
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return (x, y, z) -> getNoiseBiome(x, y, z, sampler);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        long bx = (long) quartX << 2;
        long bz = (long) quartZ << 2;
        return bx * bx + bz * bz <= 1024L * 1024L ? end : highlands;
    }

    public void appendDeferredBiomesList(List<Holder<Biome>> biomes) {
        this.biomes.addAll(biomes);
    }

    /** Adds the highlands and midlands biomes registered with TerraBlender. */
    public void initializeForTerraBlender(RegistryAccess registries, long seed) {
        var lookup = registries.lookupOrThrow(Registries.BIOME);
        for (List<WeightedEntry<ResourceKey<Biome>>> entries
                : List.of(EndBiomeRegistry.getHighlandsBiomes(), EndBiomeRegistry.getMidlandsBiomes())) {
            for (WeightedEntry<ResourceKey<Biome>> entry : entries) {
                biomes.add(lookup.getOrThrow(entry.getData()));
            }
        }
    }
}
