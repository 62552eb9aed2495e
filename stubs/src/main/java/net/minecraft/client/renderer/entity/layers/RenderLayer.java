// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.layers.RenderLayer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<S extends net.minecraft.client.renderer.entity.state.EntityRenderState, M extends net.minecraft.client.model.EntityModel<? super S>> {
    protected RenderLayer() {}
}
