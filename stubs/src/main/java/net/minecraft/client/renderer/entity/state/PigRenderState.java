// Stand-in for the game's type net.minecraft.client.renderer.entity.state.PigRenderState: the state of a pig.
package net.minecraft.client.renderer.entity.state;

public class PigRenderState extends LivingEntityRenderState {
}
