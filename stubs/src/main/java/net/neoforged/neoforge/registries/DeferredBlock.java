// Stand-in for the loader's class net.neoforged.neoforge.registries.DeferredBlock: a DeferredHolder of a block. A plain replacement
// written from the mod's calls, not the real code.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> implements net.minecraft.world.level.ItemLike {
    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }

    public net.minecraft.world.item.Item asItem() {
        return get().asItem();
    }
}
