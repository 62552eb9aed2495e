/*
 * A per-frame snapshot that the renderer fills and the model reads; activities holds one weight
 * per LumaActivity constant, indexed by ordinal.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.LumaActivity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class LumaRenderState extends LivingEntityRenderState {
    public final float[] activities = new float[LumaActivity.values().length];
    public float activityTicks;
    public float sleepAmount;
    public float flightAmount;
    public float animationOffset;
}
