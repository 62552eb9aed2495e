// Stand-in for the game's (or its loader's) type net.minecraft.client.renderer.entity.state.ThrownTridentRenderState: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.renderer.entity.state;

public class ThrownTridentRenderState extends net.minecraft.client.renderer.entity.state.EntityRenderState {
}
