// Stand-in for the game's type net.minecraft.client.renderer.entity.state.AvatarRenderState: the state of a player-like avatar.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
}
