/*
 * Names the two waypoint kinds, serialising each as its lower-case name and mapping any unknown
 * name back to PLAYER_CHALK.
 */
package com.telrenor.ghostworks.waypoint;

import java.util.Locale;

public enum WaypointType {
    PLAYER_CHALK,
    SUPERNATURAL_CLUE;

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static WaypointType byName(String name) {
        for (WaypointType type : values()) {
            if (type.serializedName().equals(name)) return type;
        }
        return PLAYER_CHALK;
    }
}
