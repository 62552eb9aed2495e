// Stand-in for the game's type net.minecraft.world.item.enchantment.ItemEnchantments: a stack's enchantments and
// their levels.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /** Saves {"enchantment id": level}; reading needs ops that carry the registries (the enchantments are data). */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemEnchantments enchantments) {
            Map<String, T> map = new LinkedHashMap<>();
            for (Map.Entry<Holder<Enchantment>, Integer> e : enchantments.levels.entrySet()) {
                if (e.getKey().unwrapKey().isEmpty()) {
                    return DataResult.error(() -> "Unregistered enchantment " + e.getKey());
                }
                map.put(e.getKey().unwrapKey().get().identifier().toString(), ops.createInt(e.getValue()));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemEnchantments> parse(DynamicOps<T> ops, T input) {
            if (!(ops instanceof RegistryOps<T> registryOps)) {
                return DataResult.error(() -> "Enchantments need ops with registries");
            }
            Registry<Enchantment> registry = registryOps.registries().lookupOrThrow(Registries.ENCHANTMENT);
            return ops.getMap(input).flatMap(map -> {
                Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    Identifier id = Identifier.tryParse(e.getKey());
                    Optional<Holder.Reference<Enchantment>> holder = id == null ? Optional.empty() : registry.get(id);
                    if (holder.isEmpty()) {
                        return DataResult.error(() -> "Unknown enchantment " + e.getKey());
                    }
                    // A level that is not a number becomes 1 here, and no level is range-checked;
                    // the game's codec accepts only levels from 1 to 255.
                    levels.put(holder.get(), ops.getNumberValue(e.getValue()).result().map(Number::intValue).orElse(1));
                }
                return DataResult.success(new ItemEnchantments(levels));
            });
        }
    };

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    /** Two holders name the same enchantment when their keys (or, unkeyed, their values) agree. */
    static boolean same(Holder<Enchantment> a, Holder<Enchantment> b) {
        if (a == b) {
            return true;
        }
        if (a.unwrapKey().isPresent() && b.unwrapKey().isPresent()) {
            return a.unwrapKey().equals(b.unwrapKey());
        }
        return a.value() == b.value();
    }

    private static Holder<Enchantment> find(Map<Holder<Enchantment>, Integer> levels, Holder<Enchantment> enchantment) {
        for (Holder<Enchantment> holder : levels.keySet()) {
            if (same(holder, enchantment)) {
                return holder;
            }
        }
        return null;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        Holder<Enchantment> found = find(levels, enchantment);
        return found == null ? 0 : levels.get(found);
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    /** The enchantments with their levels, in the order they were added. */
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> entries = new Object2IntLinkedOpenHashMap<>();
        levels.forEach(entries::put);
        return entries.object2IntEntrySet();
    }

    public int size() {
        return levels.size();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && levels.equals(enchantments.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + levels + "}";
    }

    /** A changeable copy; levels of 0 or less remove the enchantment. */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();

        public Mutable(ItemEnchantments enchantments) {
            levels.putAll(enchantments.levels);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> found = find(levels, enchantment);
            if (found != null) {
                levels.remove(found);
            }
            if (level > 0) {
                levels.put(enchantment, Math.min(level, 255));
            }
        }

        /** Raises the level to at least the given one. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) {
                set(enchantment, level);
            }
        }

        public void removeIf(Predicate<Holder<Enchantment>> test) {
            levels.keySet().removeIf(test);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            Holder<Enchantment> found = find(levels, enchantment);
            return found == null ? 0 : levels.get(found);
        }

        public Set<Holder<Enchantment>> keySet() {
            return levels.keySet();
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels);
        }
    }
}
