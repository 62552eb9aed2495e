// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.blockentity.HangingSignRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.blockentity;

public class HangingSignRenderer implements net.minecraft.client.renderer.blockentity.BlockEntityRenderer<net.minecraft.world.level.block.entity.SignBlockEntity, net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> {
}
