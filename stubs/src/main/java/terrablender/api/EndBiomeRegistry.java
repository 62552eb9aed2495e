// Stand-in for the game's (or its loader's) type terrablender.api.EndBiomeRegistry: a plain replacement written from the mod's calls, not the real code.
package terrablender.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

import terrablender.util.WeightedEntry;

/** The biomes mods add to the End's highlands and midlands, with their weights. */
public final class EndBiomeRegistry {
    private static final List<WeightedEntry<ResourceKey<Biome>>> HIGHLANDS = new ArrayList<>();
    private static final List<WeightedEntry<ResourceKey<Biome>>> MIDLANDS = new ArrayList<>();

    private EndBiomeRegistry() {
    }

    public static void registerHighlandsBiome(ResourceKey<Biome> biome, int weight) {
        HIGHLANDS.add(new WeightedEntry<>(biome, weight));
    }

    public static void registerMidlandsBiome(ResourceKey<Biome> biome, int weight) {
        MIDLANDS.add(new WeightedEntry<>(biome, weight));
    }

    public static List<WeightedEntry<ResourceKey<Biome>>> getHighlandsBiomes() {
        return Collections.unmodifiableList(HIGHLANDS);
    }

    public static List<WeightedEntry<ResourceKey<Biome>>> getMidlandsBiomes() {
        return Collections.unmodifiableList(MIDLANDS);
    }
}
