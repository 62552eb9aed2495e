/*
 * Builds a NeoForge config spec for Hunter's Chalk waypoint display: an on/off switch plus opacity
 * and scale values bounded to ranges. All three handles are assigned in the static initializer
 * before SPEC is built.
 */
package com.telrenor.ghostworks;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GhostworksClientConfig {
  public static final ModConfigSpec SPEC;
  public static final ModConfigSpec.BooleanValue SHOW_HUNTERS_CHALK_WAYPOINTS;
  public static final ModConfigSpec.DoubleValue HUNTERS_CHALK_WAYPOINT_OPACITY;
  public static final ModConfigSpec.DoubleValue HUNTERS_CHALK_WAYPOINT_SCALE;

  static {
    ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
    SHOW_HUNTERS_CHALK_WAYPOINTS = builder
        .comment("Show Hunter's Chalk physical marks and distant waypoint indicators.")
        .define("showHuntersChalkWaypoints", true);
    HUNTERS_CHALK_WAYPOINT_OPACITY = builder
        .comment("Opacity of distant waypoint text and boxes. 0.05 is 5%, 1.0 is fully opaque.")
        .defineInRange("huntersChalkWaypointOpacity", 1.00D, 0.05D, 1.00D);
    HUNTERS_CHALK_WAYPOINT_SCALE = builder
        .comment("Scale of distant waypoint text and boxes. 0.25 is 25%, 1.0 is full size.")
        .defineInRange("huntersChalkWaypointScale", 1.00D, 0.25D, 1.00D);
    // Built last so that all three defined values belong to the spec.
    SPEC = builder.build();
  }

  private GhostworksClientConfig() {}
}
