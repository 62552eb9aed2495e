// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.registries.DeferredItem: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.registries;

public class DeferredItem<T extends net.minecraft.world.item.Item> extends net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.item.Item, T> implements net.minecraft.world.level.ItemLike {
}
