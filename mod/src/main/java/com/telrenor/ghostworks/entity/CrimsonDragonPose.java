/*
 * Computes the Crimson Dragon's breath-attack timing curves and a five-segment neck pose, and
 * finds the mouth position in world-relative coordinates. The breath and sweep curves rise over
 * the wind-up, hold, then fall to zero between FIRE_END and DURATION. neck uses breathWeight to
 * damp idle sway and builds the joints tip to tip. mouth then reads the head joint from that Neck
 * to place a point 24 units ahead of the head.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Shared Crimson Dragon neck pose, breath timing and mouth position. */
public final class CrimsonDragonPose {
	public record Joint(float x, float y, float z, float pitch, float yaw, float roll) {}

	public record Neck(Joint[] joints, Joint head) {}

	private CrimsonDragonPose() {}

	public static final int WINDUP = 30;

	public static final int FIRE_END = 90;

	public static final int DURATION = 120;

	public static final float SCALE = 0.7F;

	public static final float ROOT_Y = -48.0F;

	/**
	 * Clamped smoothstep: 0.5 gives 0.25*(3-1)=0.5, and anything outside 0..1 gives the nearest
	 * end.
	 */
	public static float smooth(float progress) {
		float t = Mth.clamp(progress, 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	/**
	 * Product of a ramp-in over 0..WINDUP and a ramp-out over FIRE_END..DURATION. At timeout 60
	 * both factors are 1. At 105 the out factor is 1-smooth(0.5)=0.5.
	 */
	public static float breathWeight(float timeout) {
		if (timeout <= 0.0F) {
			return 0.0F;
		}
		float in = smooth(timeout / WINDUP);
		float out = 1.0F - smooth((timeout - FIRE_END) / (float) (DURATION - FIRE_END));
		return in * out;
	}

	/**
	 * Swings from -38 to 38 between WINDUP and FIRE_END, faded in over 18 and out after FIRE_END;
	 * at timeout 60 bow is 0.5, so the result is 0.
	 */
	public static float sweep(float timeout) {
		if (timeout <= 0.0F) {
			return 0.0F;
		}
		float bow = smooth((timeout - WINDUP) / (float) (FIRE_END - WINDUP));
		float raw = Mth.lerp(bow, -38.0F, 38.0F);
		float in = smooth(timeout / 18.0F);
		float out = 1.0F - smooth((timeout - FIRE_END) / (float) (DURATION - FIRE_END));
		return raw * in * out;
	}

	public static Neck neck(float age, float aimYaw, float aimPitch, float bodyYaw, float timeout) {
		return neck(age, aimYaw, aimPitch, bodyYaw, timeout, 0.0F);
	}

	/**
	 * Each joint records the start of its 10-unit segment before the position advances, so the
	 * head joint lands at the tip of the fifth segment; dive 1 forces pitch down and zeroes yaw.
	 */
	public static Neck neck(float age, float aimYaw, float aimPitch, float bodyYaw, float timeout, float dive) {
		Joint[] segments = new Joint[5];
		float x = 0.0F;
		float y = 20.0F;
		float z = -12.0F;
		float breath = breathWeight(timeout);
		// Nonzero only while timeout is below WINDUP: a single rise-and-fall arch that deepens the
		// neck bow.
		float windup = timeout > 0.0F ? Mth.sin(smooth(timeout / WINDUP) * Mth.PI) * ((timeout < WINDUP) ? 1 : 0) : 0.0F;
		for (int i = 0; i < segments.length; i++) {
			// d runs 0.2, 0.4 ... 1.0, so aim yaw (d squared) and aim pitch weigh most toward the
			// head.
			float d = (i + 1) / (float) segments.length;
			float wave = age * 0.065F - i * 0.7F;
			float yaw = (aimYaw * d * d - bodyYaw * (1.0F - d) * 1.4F) * Mth.DEG_TO_RAD + Mth.sin(wave * 0.73F) * 0.14F * (1.0F - breath * 0.80F);
			float pitch = aimPitch * d * Mth.DEG_TO_RAD + Mth.sin(wave) * 0.11F * (1.0F - breath * 0.75F) - Mth.sin(d * Mth.PI) * (0.50F + windup * 0.45F);
			pitch = Mth.lerp(dive, pitch, -0.65F - d * 0.9F);
			yaw *= (1.0F - dive);
			float roll = Mth.sin(wave - 0.6F) * 0.035F;
			segments[i] = new Joint(x, y, z, pitch, yaw, roll);
			x -= Mth.sin(yaw) * Mth.cos(pitch) * 10.0F;
			y += Mth.sin(pitch) * 10.0F;
			z -= Mth.cos(yaw) * Mth.cos(pitch) * 10.0F;
		}
		return new Neck(segments, new Joint(x, y, z,
				Mth.lerp(dive, aimPitch * Mth.DEG_TO_RAD, -1.5F),
				aimYaw * Mth.DEG_TO_RAD * (1.0F - dive),
				Mth.sin(age * 0.047F) * 0.025F * (1.0F - breath) * (1.0F - dive)));
	}

	public static Vec3 direction(float bodyYaw, float aimYaw, float aimPitch) {
		double yaw = (bodyYaw + aimYaw) * Mth.DEG_TO_RAD;
		double pitch = aimPitch * Mth.DEG_TO_RAD;
		return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), -Math.cos(yaw) * Math.cos(pitch));
	}

	public static Vec3 mouth(Neck neck, float bodyYaw) {
		Joint h = neck.head;
		float mx = -Mth.sin(h.yaw) * Mth.cos(h.pitch) * 24.0F, my = Mth.sin(h.pitch) * 24.0F;
		float px = h.x + mx * Mth.cos(h.roll) - my * Mth.sin(h.roll);
		float py = h.y + mx * Mth.sin(h.roll) + my * Mth.cos(h.roll);
		float pz = h.z - Mth.cos(h.yaw) * Mth.cos(h.pitch) * 24.0F;
		// Divides by 16 and applies SCALE, mirrors x, offsets y from ROOT_Y, then turns by body
		// yaw.
		return new Vec3(-px * SCALE / 16.0F, (1.501F - (py + ROOT_Y) / 16.0F) * SCALE, pz * SCALE / 16.0F)
				.yRot(-bodyYaw * Mth.DEG_TO_RAD);
	}
}
