package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Values copied from the Moon Eater each frame by MoonEaterRenderer, so the body, eye and tongue
 * models animate in step without touching the entity.
 */
public final class MoonEaterRenderState extends LivingEntityRenderState {
    /** Eight trail joints, as the entity samples its path. */
    public static final int JOINTS = 8;

    public boolean coiling;
    public boolean constellating;
    public boolean vulnerable;
    public boolean winged;
    /** Hurt ticks left, counted down with the partial tick. */
    public float hurtTicks;
    /** Attack ticks left; the attack runs for attackDuration ticks. */
    public float attackTicks;
    public float attackDuration;
    public final float[] jointYaw = new float[JOINTS];
    public final float[] jointPitch = new float[JOINTS];
}
