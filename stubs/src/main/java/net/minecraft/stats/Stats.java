// Stand-in for the game's type net.minecraft.stats.Stats: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("used");

    protected Stats() {}
}
