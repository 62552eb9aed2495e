// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRendererProvider<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    public static class Context {
    }
}
