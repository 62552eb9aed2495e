/*
 * Bow that stores a fixed bonus damage and one of three curse kinds, both given at construction
 * and only exposed through getters; it adds no behaviour of its own.
 */
package com.telrenor.ghostworks.item;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;

public class CursedBowItem extends BowItem {
    public enum BowCurse {
        VENOM,
        INFERNO,
        VOID
    }

    /**
     * Final and read-only here; any effect it has comes from code that reads it through
     * getBonusDamage.
     */
    private final float bonusDamage;
    private final BowCurse curse;

    public CursedBowItem(Properties properties, float bonusDamage, BowCurse curse) {
        super(properties);
        this.bonusDamage = bonusDamage;
        this.curse = curse;
    }

    public float getBonusDamage() {
        return bonusDamage;
    }

    public BowCurse getCurse() {
        return curse;
    }
}
