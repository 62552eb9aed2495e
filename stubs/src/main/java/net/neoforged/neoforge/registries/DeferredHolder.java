// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.registries.DeferredHolder: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> implements net.minecraft.core.Holder<R> {
    protected DeferredHolder() {}
}
