// Stand-in for the game's (or its loader's) type terrablender.api.EndBiomeRegistry: a plain replacement written from the mod's calls, not the real code. Part P9.
package terrablender.api;

public class EndBiomeRegistry {
}
