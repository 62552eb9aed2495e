// Stand-in for the game's type net.minecraft.world.item.ItemStackTemplate: an item and count a recipe yields
// (saved as {"id": ..., "count": n}); create() makes a fresh stack.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record ItemStackTemplate(Holder<Item> item, int count) {
    public static final Codec<ItemStackTemplate> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStackTemplate template) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(String.valueOf(template.item.value().getId())));
            if (template.count != 1) {
                map.put("count", ops.createInt(template.count));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStackTemplate> parse(DynamicOps<T> ops, T input) {
            DataResult<String> plain = ops.getStringValue(input);
            if (plain.isSuccess()) {
                return byName(plain.getOrThrow(), 1);
            }
            return ops.getMap(input).flatMap(map -> {
                T id = map.get("id");
                if (id == null) {
                    return DataResult.error(() -> "No item id in " + input);
                }
                int count = map.containsKey("count")
                        ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(0) : 1;
                if (count < 1 || count > 99) {
                    return DataResult.error(() -> "Item count out of range: " + count);
                }
                return ops.getStringValue(id).flatMap(name -> byName(name, count));
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.of(
            (buffer, template) -> {
                buffer.writeIdentifier(template.item.value().getId());
                buffer.writeVarInt(template.count);
            },
            buffer -> {
                Item item = BuiltInRegistries.ITEM.getValue(buffer.readIdentifier());
                return new ItemStackTemplate(BuiltInRegistries.ITEM.wrapAsHolder(item), buffer.readVarInt());
            });

    public ItemStackTemplate(Item item, int count) {
        this(BuiltInRegistries.ITEM.wrapAsHolder(item), count);
    }

    private static DataResult<ItemStackTemplate> byName(String name, int count) {
        Identifier id = Identifier.tryParse(name);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? DataResult.error(() -> "Unknown item: " + name)
                : DataResult.success(new ItemStackTemplate(item, count));
    }

    public ItemStack create() {
        return new ItemStack(item.value(), count);
    }
}
