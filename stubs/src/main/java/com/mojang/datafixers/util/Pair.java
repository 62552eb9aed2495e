// Stand-in for the game's (or its loader's) type com.mojang.datafixers.util.Pair: a plain replacement written from the mod's calls, not the real code. Part P9.
package com.mojang.datafixers.util;

public class Pair<F, S> {
}
