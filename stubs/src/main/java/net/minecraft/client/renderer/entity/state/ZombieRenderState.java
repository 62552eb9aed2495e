// Stand-in for the game's type net.minecraft.client.renderer.entity.state.ZombieRenderState: the state of a zombie. Part P6.
package net.minecraft.client.renderer.entity.state;

public class ZombieRenderState extends HumanoidRenderState {
}
