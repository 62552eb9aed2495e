// Stand-in for the loader's class net.neoforged.neoforge.registries.DeferredItem: a DeferredHolder of an item. A plain replacement
// written from the mod's calls, not the real code.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements net.minecraft.world.level.ItemLike {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    public Item asItem() {
        return get();
    }
}
