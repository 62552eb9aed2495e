// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.feature.ModelFeatureRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {
    }
}
