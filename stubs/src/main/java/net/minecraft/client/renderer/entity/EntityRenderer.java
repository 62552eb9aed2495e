// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.EntityRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T extends net.minecraft.world.entity.Entity, S extends net.minecraft.client.renderer.entity.state.EntityRenderState> {
    protected EntityRenderer() {}
}
