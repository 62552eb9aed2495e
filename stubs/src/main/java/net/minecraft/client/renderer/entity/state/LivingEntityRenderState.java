// Stand-in for the game's type net.minecraft.client.renderer.entity.state.LivingEntityRenderState: the per-frame state of a living entity.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float scale = 1.0F;
    public float deathTime;
    public boolean hasRedOverlay;
    public boolean isBaby;

    public LivingEntityRenderState() {}
}
