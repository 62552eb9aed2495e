// Stand-in for the game's (or its loader's) type terrablender.worldgen.IExtendedTheEndBiomeSource: a plain replacement written from the mod's calls, not the real code.
package terrablender.worldgen;

import net.minecraft.core.RegistryAccess;

/** The End's biome source, which TerraBlender fills with its registered End biomes. */
public interface IExtendedTheEndBiomeSource {
    void initializeForTerraBlender(RegistryAccess registries, long seed);
}
