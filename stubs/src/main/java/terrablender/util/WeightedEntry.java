// Stand-in for the game's (or its loader's) type terrablender.util.WeightedEntry: a plain replacement written from the mod's calls, not the real code. Part P9.
package terrablender.util;

public class WeightedEntry {
}
