// Stand-in for the game's (or its loader's) type net.minecraft.world.level.ItemLike: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.world.level;

public interface ItemLike {
    /** The item this stands for: an item itself, a block its block item, a registered holder its value's item. */
    default net.minecraft.world.item.Item asItem() {
        return net.minecraft.world.item.Item.byItemLike(this);
    }
}
