/*
 * Adds the soul's variant index and pose code, which LostSoulModel reads, to the living render
 * state.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class LostSoulRenderState extends LivingEntityRenderState {
	public int variant;
	public int soulPose;
}
