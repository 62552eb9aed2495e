/*
 * Render state carrying the Gobbling model's eating timer and excited flag on top of the standard
 * living-entity fields.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class GobblingRenderState extends LivingEntityRenderState {
	public int eatingTicks;
	public boolean excited;
}
