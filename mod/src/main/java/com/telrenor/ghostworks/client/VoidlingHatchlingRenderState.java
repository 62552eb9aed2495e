/*
 * Extends the living-entity state with the entity's mode stored as an ordinal.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class VoidlingHatchlingRenderState extends LivingEntityRenderState {
    public int mode;
}
