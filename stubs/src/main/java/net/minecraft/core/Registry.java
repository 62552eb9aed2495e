// Stand-in for the game's (or its loader's) type net.minecraft.core.Registry: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.core;

public interface Registry<T> extends net.minecraft.core.HolderGetter<T>, Iterable<T> {
}
