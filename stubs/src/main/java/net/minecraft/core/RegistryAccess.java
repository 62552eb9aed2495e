// Stand-in for the game's interface net.minecraft.core.RegistryAccess: the registries a server or level holds (the built-in ones
// and the data-driven ones). A plain replacement written from the mod's calls, not the real code.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);

    /** Ops of the given format that carry these registries. */
    default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
        return RegistryOps.create(ops, this);
    }

    /** The built-in registries plus the given ones (data-driven registries of a world). */
    static RegistryAccess fromRegistries(Iterable<? extends Registry<?>> extra) {
        Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registries.put(registry.key().identifier(), registry);
        }
        for (Registry<?> registry : extra) {
            registries.put(registry.key().identifier(), registry);
        }
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
                Registry<?> registry = registries.get(registryKey.identifier());
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + registryKey.identifier());
                }
                return (Registry<T>) registry;
            }
        };
    }
}
