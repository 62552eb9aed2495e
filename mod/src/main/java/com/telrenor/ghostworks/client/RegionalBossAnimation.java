/*
 * Turns an action's tick count into animation weights. frame converts the remaining actionTicks
 * into elapsed ticks within [0, actionDuration]. smooth is a smoothstep ramp from 0 to 1 between
 * two ticks, and pose chains three such ramps into windup, strike and recovery around the contact
 * tick.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.util.Mth;

/** Shared timing helpers for regional boss animations. */
public final class RegionalBossAnimation {
	private RegionalBossAnimation() {
	}

	public static float smooth(float tick, float start, float end) {
		// For example, a tick a quarter of the way from start to end gives t = 0.25 and returns
		// 0.15625, and the midpoint returns 0.5.
		float t = Mth.clamp((tick - start) / (end - start), 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	public static float frame(RegionalBossRenderState state) {
		return Mth.clamp(state.actionDuration - state.actionTicks, 0.0F, state.actionDuration);
	}

	public static float pose(float tick, float contact, float duration, float anticipation, float impact) {
		float windup = smooth(tick, 0.0F, contact - 5.0F);
		float strike = smooth(tick, contact - 4.0F, contact);
		float recover = smooth(tick, contact + 3.0F, duration);
		// The value rises towards anticipation until contact - 5, moves to impact by contact,
		// holds until contact + 3, then fades to 0 at duration.
		return Mth.lerp(strike, anticipation * windup, impact) * (1.0F - recover);
	}
}
