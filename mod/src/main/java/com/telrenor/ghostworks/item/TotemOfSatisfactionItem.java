/*
 * Item with no behaviour beyond the base Item.
 */
package com.telrenor.ghostworks.item;

import net.minecraft.world.item.Item;

public final class TotemOfSatisfactionItem extends Item {
    public TotemOfSatisfactionItem(Properties properties) {
        super(properties);
    }
}
