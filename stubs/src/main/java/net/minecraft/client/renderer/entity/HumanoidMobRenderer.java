// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.HumanoidMobRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer<T extends net.minecraft.world.entity.Mob, S extends net.minecraft.client.renderer.entity.state.HumanoidRenderState, M extends net.minecraft.client.model.HumanoidModel<S>> extends net.minecraft.client.renderer.entity.MobRenderer<T, S, M> {
    protected HumanoidMobRenderer() {}
}
