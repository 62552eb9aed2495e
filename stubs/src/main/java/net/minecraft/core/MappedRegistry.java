// Stand-in for the game's class net.minecraft.core.MappedRegistry: a registry kept as insertion-ordered maps keyed by id and by
// value. A plain replacement, not the real code.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * No frozen-registry check is made, so this stub accepts registrations at any time, unlike the
 * game's registry, which throws once it has been frozen.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds value under key; an id may be registered once only. */
    public Holder.Reference<T> register(ResourceKey<T> valueKey, T value) {
        if (!valueKey.registry().equals(key.identifier())) {
            throw new IllegalArgumentException(valueKey + " does not belong to registry " + key.identifier());
        }
        if (byId.containsKey(valueKey.identifier())) {
            throw new IllegalStateException("Duplicate registration of " + valueKey.identifier() + " in " + key.identifier());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(valueKey, value);
        byId.put(valueKey.identifier(), holder);
        byValue.put(value, holder);
        byNumber.add(value);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        return byNumber.indexOf(value);
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public T getValue(ResourceKey<T> valueKey) {
        return valueKey == null || !valueKey.registry().equals(key.identifier()) ? null : getValue(valueKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> valueKey) {
        return valueKey.registry().equals(key.identifier()) ? get(valueKey.identifier()) : Optional.empty();
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> valueKey) {
        return get(valueKey).orElseThrow(() -> new IllegalStateException("Missing element " + valueKey));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Stream<T> stream() {
        return byNumber.stream();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byNumber).iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
