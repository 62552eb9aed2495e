// Stand-in for the game's (or its loader's) type net.minecraft.client.model.player.PlayerModel: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model.player;

public class PlayerModel extends net.minecraft.client.model.HumanoidModel<net.minecraft.client.renderer.entity.state.AvatarRenderState> {
}
