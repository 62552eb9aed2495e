// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.LivingEntityRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T extends net.minecraft.world.entity.LivingEntity, S extends net.minecraft.client.renderer.entity.state.LivingEntityRenderState, M extends net.minecraft.client.model.EntityModel<? super S>> extends net.minecraft.client.renderer.entity.EntityRenderer<T, S> implements net.minecraft.client.renderer.entity.RenderLayerParent<S, M> {
    protected LivingEntityRenderer() {}
}
