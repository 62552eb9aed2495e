// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.registries.DeferredBlock: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T extends net.minecraft.world.level.block.Block> extends net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.Block, T> implements net.minecraft.world.level.ItemLike {
}
