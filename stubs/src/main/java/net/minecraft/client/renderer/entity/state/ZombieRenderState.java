// Stand-in for the game's type net.minecraft.client.renderer.entity.state.ZombieRenderState: the state of a zombie.
package net.minecraft.client.renderer.entity.state;

public class ZombieRenderState extends HumanoidRenderState {
}
