// Stand-in for the game's (or its loader's) type net.minecraft.core.Holder: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.core;

public interface Holder<T> {
    public static class Reference<T> implements net.minecraft.core.Holder<T> {
    }
}
