// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.player.AvatarRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity.player;

public class AvatarRenderer<T> extends net.minecraft.client.renderer.entity.LivingEntityRenderer<net.minecraft.world.entity.player.Player, net.minecraft.client.renderer.entity.state.AvatarRenderState, net.minecraft.client.model.player.PlayerModel> {
}
