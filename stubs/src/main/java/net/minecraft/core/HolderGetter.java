// Stand-in for the game's interface net.minecraft.core.HolderGetter: finds the holder of a registered value by its key.
// A plain replacement written from the mod's calls, not the real code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Holder.Reference<T> getOrThrow(ResourceKey<T> key);
}
