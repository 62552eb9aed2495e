// Stand-in for the game's (or its loader's) type net.minecraft.client.model.animal.pig.PigModel: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model.animal.pig;

public class PigModel extends net.minecraft.client.model.EntityModel<net.minecraft.client.renderer.entity.state.PigRenderState> {
}
