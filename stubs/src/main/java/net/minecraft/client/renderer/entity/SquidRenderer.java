// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.SquidRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity;

public class SquidRenderer<T extends net.minecraft.world.entity.animal.squid.Squid> extends net.minecraft.client.renderer.entity.MobRenderer<T, net.minecraft.client.renderer.entity.state.LivingEntityRenderState, net.minecraft.client.model.animal.squid.SquidModel> {
}
