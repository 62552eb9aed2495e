// Stand-in for the game's (or its loader's) type com.mojang.serialization.Codec: a plain replacement written from the mod's calls, not the real code. Part P9.
package com.mojang.serialization;

public interface Codec<A> {
}
