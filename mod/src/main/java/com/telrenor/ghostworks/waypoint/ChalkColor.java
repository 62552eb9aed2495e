/*
 * Six chalk colors, each holding a packed 0xRRGGBB value, with a lowercase name used for saving
 * and a name lookup that falls back to RED.
 */
package com.telrenor.ghostworks.waypoint;

import java.util.Locale;

public enum ChalkColor {
    RED(0xE98B8B),
    BLUE(0x89B8E8),
    GREEN(0x98C995),
    PURPLE(0xB59BDA),
    PINK(0xE8A6C8),
    YELLOW(0xE4D58A);

    private final int rgb;

    ChalkColor(int rgb) {
        this.rgb = rgb;
    }

    public int rgb() {
        return rgb;
    }

    public int argb(int alpha) {
        // Alpha is masked to its low 8 bits before it moves into the top byte, so an alpha of
        // 0x180 ends up as 0x80.
        return (alpha & 0xFF) << 24 | rgb;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ChalkColor byName(String name) {
        for (ChalkColor color : values()) {
            if (color.serializedName().equals(name)) {
                return color;
            }
        }
        return RED;
    }
}
