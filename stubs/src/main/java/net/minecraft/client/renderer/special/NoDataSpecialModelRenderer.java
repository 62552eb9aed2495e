// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.special.NoDataSpecialModelRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.special;

public interface NoDataSpecialModelRenderer extends net.minecraft.client.renderer.special.SpecialModelRenderer<Void> {
    public interface Unbaked extends net.minecraft.client.renderer.special.SpecialModelRenderer.Unbaked {
    }
}
