// Stand-in for the game's (or its loader's) type com.mojang.serialization.codecs.RecordCodecBuilder: a plain replacement written from the mod's calls, not the real code. Part P9.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O, F> {
    public static class Instance<O> {
    }
}
