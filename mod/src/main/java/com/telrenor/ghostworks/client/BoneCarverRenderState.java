/*
 * Per-frame values copied from the entity by the renderer for the model's setupAnim to read.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class BoneCarverRenderState extends LivingEntityRenderState {
    public int phase;
    public int attack;
    public int activeArm;
    public float frame;
    public boolean exposed;
}
