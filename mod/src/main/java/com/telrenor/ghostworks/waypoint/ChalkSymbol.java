/*
 * Eight chalk symbols, each carrying a display glyph, with a lowercase name for saving and a name
 * lookup that falls back to CIRCLE.
 */
package com.telrenor.ghostworks.waypoint;

import java.util.Locale;

public enum ChalkSymbol {
    CIRCLE("○"),
    CROSS("×"),
    EYE("◉"),
    ARROW("➤"),
    STAR("★"),
    SKULL("☠"),
    CAMP("⌂"),
    PICKAXE("⚒");

    private final String glyph;

    ChalkSymbol(String glyph) {
        this.glyph = glyph;
    }

    public String glyph() {
        return glyph;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static ChalkSymbol byName(String name) {
        for (ChalkSymbol symbol : values()) {
            if (symbol.serializedName().equals(name)) {
                return symbol;
            }
        }
        // An unknown name ends up here, and so does null, because equals never matches null.
        return CIRCLE;
    }
}
