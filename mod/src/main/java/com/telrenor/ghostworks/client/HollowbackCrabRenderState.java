/*
 * Carries the per-frame crab attack, attack timing, claw side and movement lean from the renderer
 * to the model.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.HollowbackCrab;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class HollowbackCrabRenderState extends LivingEntityRenderState {
    public HollowbackCrab.Attack attack = HollowbackCrab.Attack.NONE;
    public float attackFrame, sideways, forward;
    public boolean left;
}
