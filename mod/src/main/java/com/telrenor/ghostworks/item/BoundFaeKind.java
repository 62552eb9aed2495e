/*
 * Enumerates the six fae kinds that can be bound. Each has a colour, a lowercase id used in item
 * data and translation keys, and a mapping to its registered entity type. Both static lookups scan
 * every value in order and return null when nothing matches.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import java.util.Locale;

import net.minecraft.world.entity.EntityType;

public enum BoundFaeKind {
    MOSSBUN(0x65A95E), EMBERKIT(0xF06B35), GLIMMERFIN(0x58C7E8),
    MOONPUFF(0xC8B8F4), PEBBLEPUP(0x9A8871), DEWDRAKE(0x55CDBD);

    private final int color;
    BoundFaeKind(int color) { this.color = color; }
    /**
     * Locale.ROOT keeps ids the same whatever the default locale, so GLIMMERFIN always becomes
     * glimmerfin.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }
    public int color() { return color; }

    public EntityType<?> entityType() {
        return switch (this) {
            case MOSSBUN -> Ghostworks.MOSSBUN.get();
            case EMBERKIT -> Ghostworks.EMBERKIT.get();
            case GLIMMERFIN -> Ghostworks.GLIMMERFIN.get();
            case MOONPUFF -> Ghostworks.MOONPUFF.get();
            case PEBBLEPUP -> Ghostworks.PEBBLEPUP.get();
            case DEWDRAKE -> Ghostworks.DEWDRAKE.get();
        };
    }

    public static BoundFaeKind fromEntityType(EntityType<?> type) {
        // Matches by identity against each kind's registered type; an unlisted entity type returns
        // null.
        for (BoundFaeKind kind : values()) if (kind.entityType() == type) return kind;
        return null;
    }

    public static BoundFaeKind fromId(String id) {
        for (BoundFaeKind kind : values()) if (kind.id().equals(id)) return kind;
        return null;
    }
}
