// Stand-in for the game's (or its loader's) type terrablender.worldgen.IExtendedTheEndBiomeSource: a plain replacement written from the mod's calls, not the real code. Part P9.
package terrablender.worldgen;

public interface IExtendedTheEndBiomeSource {
}
