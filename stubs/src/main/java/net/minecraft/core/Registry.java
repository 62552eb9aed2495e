// Stand-in for the game's interface net.minecraft.core.Registry: the values of one kind, each under an id. A plain replacement
// written from the mod's calls, not the real code (MappedRegistry is the map behind it).
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Registry<T> extends HolderGetter<T>, Iterable<T> {
    /** The key of this registry within the root registry. */
    ResourceKey<? extends Registry<T>> key();

    /** The id the value is registered under, or null. */
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The numeric id (registration order) of the value, or -1. */
    int getId(T value);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    Optional<Holder.Reference<T>> get(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    Stream<T> stream();

    /** The holder of a registered value (a reference), or a direct holder of an unregistered one. */
    Holder<T> wrapAsHolder(T value);

    /** The entries of this registry that the tag lists (read from the tag's JSON files). */
    default List<Holder.Reference<T>> getOrThrow(TagKey<T> tag) {
        return TagLoader.entries(tag).stream().map(this::get).flatMap(Optional::stream).toList();
    }

    /** Registers value under id in the registry and answers it. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
