// Stand-in for the game's (or its loader's) type net.minecraft.client.model.npc.VillagerModel: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.model.npc;

public class VillagerModel extends net.minecraft.client.model.EntityModel<net.minecraft.client.renderer.entity.state.VillagerRenderState> {
}
