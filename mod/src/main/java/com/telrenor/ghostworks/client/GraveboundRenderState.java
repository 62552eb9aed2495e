/*
 * Carries attack animation data, alongside armed-entity state, from the renderer to the model.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

public final class GraveboundRenderState extends ArmedEntityRenderState {
    public int attackStyle;
    public float attackTicks;
    public float attackDuration;
}
