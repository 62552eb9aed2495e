// Stand-in for the game's (or its loader's) type net.minecraft.world.level.ItemLike: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: an item, or a block by its item form. */
public interface ItemLike {
    Item asItem();
}
