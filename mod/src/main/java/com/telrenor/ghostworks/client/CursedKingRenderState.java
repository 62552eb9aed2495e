/*
 * A per-frame snapshot of the boss's attack, attack progress, phase and awakened flag, which the
 * renderer fills and the model reads.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CursedKingAttack;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class CursedKingRenderState extends LivingEntityRenderState
{
	public CursedKingAttack attack = CursedKingAttack.NONE;
	public float attackFrame;
	public int phase;
	public boolean awakened;
}
