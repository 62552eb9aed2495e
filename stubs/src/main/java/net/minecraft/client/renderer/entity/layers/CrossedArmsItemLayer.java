// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity.layers;

public class CrossedArmsItemLayer<S extends net.minecraft.client.renderer.entity.state.LivingEntityRenderState> extends net.minecraft.client.renderer.entity.layers.RenderLayer<S, net.minecraft.client.model.EntityModel<S>> {
}
