// Stand-in for the game's (or its loader's) type net.minecraft.world.level.biome.BiomeResolver: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** The biome at quarter coordinates, as a biome source resolves it. */
@FunctionalInterface
public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
}
