/*
 * Extends the living-entity state with swing progress that the model's setupAnim reads.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class SwarmblossomColossusRenderState
        extends LivingEntityRenderState {
    public float attackTime;
}
