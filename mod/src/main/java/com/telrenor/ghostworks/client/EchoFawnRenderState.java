/*
 * Fawn render state that adds no fields beyond the living-entity state.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class EchoFawnRenderState extends LivingEntityRenderState {
}
