// Stand-in for the game's (or its loader's) type net.minecraft.util.random.WeightedList: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.util.random;

public class WeightedList<E> {
    public static class Builder<E> {
    }
}
