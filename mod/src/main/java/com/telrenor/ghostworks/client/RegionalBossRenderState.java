package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Render-only snapshot shared by the regional boss models. */
public final class RegionalBossRenderState extends LivingEntityRenderState {
	/**
	 * action and howlKind are codes whose meaning is set by the boss models and renderer.
	 */
	public int action;
	/**
	 * actionTicks counts down from actionDuration; RegionalBossAnimation.frame turns it into
	 * elapsed time.
	 */
	public float actionTicks;
	public float actionDuration;
	public float actionContact;
	public int howlKind;
	public float howlTicks;
	public float howlDuration;
}
