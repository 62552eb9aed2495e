package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Values copied from a twin warden each frame by TwinWardenRenderer; action and variant hold the
 * entity's ACTION_ and ATLAS/RIO constants.
 */
public final class TwinWardenRenderState extends LivingEntityRenderState {
    public int action;
    public int variant;
    public boolean awakened;
    public boolean inWater;
    public float playAnimationTicks;
}
