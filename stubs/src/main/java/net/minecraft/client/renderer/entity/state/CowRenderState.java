// Stand-in for the game's type net.minecraft.client.renderer.entity.state.CowRenderState: the state of a cow.
package net.minecraft.client.renderer.entity.state;

public class CowRenderState extends LivingEntityRenderState {
}
