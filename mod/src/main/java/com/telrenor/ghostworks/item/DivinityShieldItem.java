package com.telrenor.ghostworks.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;

/**
 * A plain shield with no behaviour beyond blocking.
 */
public class DivinityShieldItem extends ShieldItem {
    /**
     * Only passes the properties on to ShieldItem.
     */
    public DivinityShieldItem(Properties properties) {
        super(properties);
    }
}
