/*
 * Adds the crab's claw windup count to the living render state, for HollowbackMinionModel to read.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class HollowbackRenderState extends LivingEntityRenderState {
	public int clawWindup;
}
