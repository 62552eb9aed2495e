// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.registries.DeferredRegister: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    protected DeferredRegister() {}
    public static class Blocks extends net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.level.block.Block> {
    }
    public static class Items extends net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.item.Item> {
    }
}
