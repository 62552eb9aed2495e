// Stand-in for the game's type net.minecraft.world.item.enchantment.Enchantment: a data-driven enchantment (its
// name, the items it goes on and its level range), read from data/<namespace>/enchantment/*.json.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record Enchantment(Component description, Optional<Ingredient> supportedItems, int maxLevel, int weight) {
    /** Reads "description" ({"translate": key} or text), "supported_items", "max_level" and "weight"; effects are code. */
    public static final Codec<Enchantment> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Enchantment enchantment) {
            Map<String, T> map = new LinkedHashMap<>();
            // The description is saved as plain getString() text, so a translatable name reads
            // back as a literal; the game saves the whole component.
            map.put("description", ops.createString(enchantment.description.getString()));
            enchantment.supportedItems.ifPresent(items -> map.put("supported_items", Ingredient.CODEC.encodeStart(ops, items).getOrThrow()));
            map.put("max_level", ops.createInt(enchantment.maxLevel));
            map.put("weight", ops.createInt(enchantment.weight));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Enchantment> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Component description = Component.literal("");
                T text = map.get("description");
                if (text != null) {
                    DataResult<String> plain = ops.getStringValue(text);
                    if (plain.isSuccess()) {
                        description = Component.literal(plain.getOrThrow());
                    } else {
                        Map<String, T> object = ops.getMap(text).result().orElse(Map.of());
                        T key = object.get("translate");
                        description = key != null ? Component.translatable(ops.getStringValue(key).result().orElse(""))
                                : Component.literal(object.containsKey("text") ? ops.getStringValue(object.get("text")).result().orElse("") : "");
                    }
                }
                Optional<Ingredient> items = Optional.empty();
                if (map.containsKey("supported_items")) {
                    DataResult<Ingredient> parsed = Ingredient.CODEC.parse(ops, map.get("supported_items"));
                    if (parsed.isError()) {
                        return DataResult.error(() -> "Bad supported_items: " + parsed);
                    }
                    items = Optional.of(parsed.getOrThrow());
                }
                // A missing max_level or weight becomes 1 here, and supported_items may be left
                // out (then every item is accepted); the game's enchantment definition requires
                // all three.
                int maxLevel = map.containsKey("max_level") ? ops.getNumberValue(map.get("max_level")).result().map(Number::intValue).orElse(1) : 1;
                int weight = map.containsKey("weight") ? ops.getNumberValue(map.get("weight")).result().map(Number::intValue).orElse(1) : 1;
                return DataResult.success(new Enchantment(description, items, maxLevel, weight));
            });
        }
    };

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return supportedItems.map(items -> items.test(stack)).orElse(true);
    }

    public boolean canEnchant(ItemStack stack) {
        return isSupportedItem(stack);
    }
}
