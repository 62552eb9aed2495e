package com.telrenor.ghostworks.item;

import net.minecraft.world.item.Item;

/**
 * Sandai Kitetsu, the cursed blade: a holy sword awakened on the Cursed Pedestal turns into it, and the Demon
 * Slayer carries it. Its kills and awakened mark live in the stack's data (Ghostworks' sword helpers).
 */
public class SandaiKitetsuItem extends Item {
    public SandaiKitetsuItem(Properties properties) {
        super(properties);
    }
}
