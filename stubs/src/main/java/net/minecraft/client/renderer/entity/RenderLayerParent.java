// Stand-in for the game's type net.minecraft.client.renderer.entity.RenderLayerParent: a renderer that layers can ask for its model.
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent<S, M> {
    M getModel();
}
