/*
 * Carries the mob's phase number and awakened flag from entity to model and renderer.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class CursedKingRenderState extends LivingEntityRenderState {
	public int phase;
	public boolean awakened;
}
