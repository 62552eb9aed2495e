// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.EntityRendererProvider: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
    public static class Context {
    }
}
