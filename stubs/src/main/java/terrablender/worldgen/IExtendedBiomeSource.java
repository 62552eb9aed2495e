// Stand-in for the game's (or its loader's) type terrablender.worldgen.IExtendedBiomeSource: a plain replacement written from the mod's calls, not the real code.
package terrablender.worldgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** A biome source that takes biomes added after it was made. */
public interface IExtendedBiomeSource {
    void appendDeferredBiomesList(List<Holder<Biome>> biomes);
}
