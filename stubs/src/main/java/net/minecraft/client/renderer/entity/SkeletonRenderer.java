// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.SkeletonRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity;

public class SkeletonRenderer extends net.minecraft.client.renderer.entity.HumanoidMobRenderer<net.minecraft.world.entity.monster.skeleton.Skeleton, net.minecraft.client.renderer.entity.state.SkeletonRenderState, net.minecraft.client.model.HumanoidModel<net.minecraft.client.renderer.entity.state.SkeletonRenderState>> {
}
