// Stand-in for the game's type net.minecraft.client.renderer.entity.state.SkeletonRenderState: the state of a skeleton.
package net.minecraft.client.renderer.entity.state;

public class SkeletonRenderState extends HumanoidRenderState {
}
