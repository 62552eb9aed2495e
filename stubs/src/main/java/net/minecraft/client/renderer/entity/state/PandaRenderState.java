// Stand-in for the game's type net.minecraft.client.renderer.entity.state.PandaRenderState: the state of a panda. Part P6.
package net.minecraft.client.renderer.entity.state;

public class PandaRenderState extends HoldingEntityRenderState {
}
