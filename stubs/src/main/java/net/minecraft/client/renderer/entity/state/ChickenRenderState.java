// Stand-in for the game's type net.minecraft.client.renderer.entity.state.ChickenRenderState: the state of a chicken.
package net.minecraft.client.renderer.entity.state;

public class ChickenRenderState extends LivingEntityRenderState {
    public float flap;
    public float flapSpeed;
}
