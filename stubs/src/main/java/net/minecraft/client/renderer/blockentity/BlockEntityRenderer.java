// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.blockentity.BlockEntityRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T extends net.minecraft.world.level.block.entity.BlockEntity, S extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> {
}
