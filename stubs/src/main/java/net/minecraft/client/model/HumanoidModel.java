// Stand-in for the game's (or its loader's) type net.minecraft.client.model.HumanoidModel: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model;

public class HumanoidModel<T extends net.minecraft.client.renderer.entity.state.HumanoidRenderState> extends net.minecraft.client.model.EntityModel<T> implements net.minecraft.client.model.ArmedModel<T> {
    protected HumanoidModel() {}
}
