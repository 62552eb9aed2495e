// Stand-in for the game's (or its loader's) type net.minecraft.client.model.animal.cow.CowModel: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model.animal.cow;

public class CowModel extends net.minecraft.client.model.EntityModel<net.minecraft.client.renderer.entity.state.CowRenderState> {
}
