/*
 * Declares the client-side options for the curse heart overlay and the Hunter's Chalk waypoints as
 * one NeoForge config spec, built once when the class loads. Each public field is a handle whose
 * current value is read when it is used, and SPEC groups all of them for loading.
 */
package com.telrenor.ghostworks;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GhostworksClientConfig {

	public static final ModConfigSpec SPEC;
	public static final ModConfigSpec.BooleanValue SHOW_CURSE_HEART;
	public static final ModConfigSpec.BooleanValue CURSE_HEART_PULSE;
	public static final ModConfigSpec.BooleanValue CURSE_SCREEN_TINT;
	public static final ModConfigSpec.BooleanValue CURSE_HEARTBEAT_SOUND;
	public static final ModConfigSpec.IntValue CURSE_HEART_X;
	public static final ModConfigSpec.IntValue CURSE_HEART_Y;
	public static final ModConfigSpec.BooleanValue SHOW_HUNTERS_CHALK_WAYPOINTS;
	public static final ModConfigSpec.DoubleValue HUNTERS_CHALK_WAYPOINT_OPACITY;
	public static final ModConfigSpec.DoubleValue HUNTERS_CHALK_WAYPOINT_SCALE;

	static {
		// Every final field must be assigned in this block. Ranged values have inclusive bounds,
		// so opacity accepts 0.05 through 1.0, scale accepts 0.25 through 1.0, and each offset
		// accepts -1000 through 1000 GUI pixels.
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		SHOW_HUNTERS_CHALK_WAYPOINTS =
			builder.comment("Show Hunter's Chalk physical marks and distant waypoint indicators.")
				.define("showHuntersChalkWaypoints", true);
		HUNTERS_CHALK_WAYPOINT_OPACITY =
			builder.comment("Opacity of distant waypoint text and boxes. 0.05 is 5%, 1.0 is fully opaque.")
				.defineInRange("huntersChalkWaypointOpacity", 1.0, 0.05, 1.0);
		HUNTERS_CHALK_WAYPOINT_SCALE =
			builder.comment("Scale of distant waypoint text and boxes. 0.25 is 25%, 1.0 is full size.")
				.defineInRange("huntersChalkWaypointScale", 1.0, 0.25, 1.0);
		SHOW_CURSE_HEART = builder.comment("Show the Cursed Veins pressure heart beside health.")
			.define("showCurseHeart", true);
		CURSE_HEART_PULSE = builder.comment("Pulse the curse heart at 75% pressure or above.")
			.define("curseHeartPulse", true);
		CURSE_SCREEN_TINT = builder.comment("Tint the screen purple above 80% curse pressure.")
			.define("curseScreenTint", true);
		CURSE_HEARTBEAT_SOUND = builder.comment("Play a quiet heartbeat above 90% curse pressure.")
			.define("curseHeartbeatSound", true);
		CURSE_HEART_X = builder.comment("Horizontal offset of the curse heart in GUI pixels.")
			.defineInRange("curseHeartOffsetX", 0, -1000, 1000);
		CURSE_HEART_Y = builder.comment("Vertical offset of the curse heart in GUI pixels.")
			.defineInRange("curseHeartOffsetY", 0, -1000, 1000);
		// build() must run after every define call, since only entries defined before it belong to
		// SPEC.
		SPEC = builder.build();
	}

	/**
	 * Private, so the class serves only as a holder of static config handles.
	 */
	private GhostworksClientConfig() {
	}
}
