// Stand-in for the game's interface net.minecraft.core.HolderLookup: access to registries by their keys. A plain replacement
// written from the mod's calls, not the real code.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    /** Finds registries by key; the game hands one to saving and loading code. */
    public interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);
    }
}
