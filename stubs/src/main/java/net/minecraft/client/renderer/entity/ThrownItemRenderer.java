// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.ThrownItemRenderer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity;

public class ThrownItemRenderer extends net.minecraft.client.renderer.entity.EntityRenderer<net.minecraft.world.entity.Entity, net.minecraft.client.renderer.entity.state.EntityRenderState> {
}
