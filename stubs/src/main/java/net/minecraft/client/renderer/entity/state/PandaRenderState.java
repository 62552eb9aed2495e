// Stand-in for the game's type net.minecraft.client.renderer.entity.state.PandaRenderState: the state of a panda.
package net.minecraft.client.renderer.entity.state;

public class PandaRenderState extends HoldingEntityRenderState {
}
