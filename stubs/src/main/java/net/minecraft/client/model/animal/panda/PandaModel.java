// Stand-in for the game's (or its loader's) type net.minecraft.client.model.animal.panda.PandaModel: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model.animal.panda;

public class PandaModel extends net.minecraft.client.model.EntityModel<net.minecraft.client.renderer.entity.state.PandaRenderState> {
}
