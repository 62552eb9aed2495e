// Stand-in for the game's (or its loader's) type net.minecraft.client.model.EntityModel: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model;

public class EntityModel<T extends net.minecraft.client.renderer.entity.state.EntityRenderState> extends net.minecraft.client.model.Model<T> {
    protected EntityModel() {}
}
