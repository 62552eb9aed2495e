// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.special.SpecialModelRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
    public static class BakingContext {
    }
    public interface Unbaked {
    }
}
