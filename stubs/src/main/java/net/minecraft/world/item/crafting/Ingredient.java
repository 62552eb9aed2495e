// Stand-in for the game's type net.minecraft.world.item.crafting.Ingredient: the items one recipe cell accepts (a
// list of items, or an item tag read from the tag JSON). Saved as "ns:item", "#ns:tag" or a list of items.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient ingredient) {
            if (ingredient.tag != null) {
                return DataResult.success(ops.createString("#" + ingredient.tag.location()));
            }
            if (ingredient.items.size() == 1) {
                return DataResult.success(ops.createString(String.valueOf(ingredient.items.getFirst().getId())));
            }
            List<T> names = new ArrayList<>();
            for (Item item : ingredient.items) {
                names.add(ops.createString(String.valueOf(item.getId())));
            }
            return DataResult.success(ops.createList(names));
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<String> name = ops.getStringValue(input);
            if (name.isSuccess()) {
                return parseName(name.getOrThrow());
            }
            return ops.getList(input).flatMap(list -> {
                List<Item> items = new ArrayList<>();
                for (T element : list) {
                    DataResult<String> entry = ops.getStringValue(element);
                    if (entry.isError()) {
                        return DataResult.error(() -> "Not an item id: " + element);
                    }
                    DataResult<Ingredient> one = parseName(entry.getOrThrow());
                    if (one.isError() || one.getOrThrow().tag != null) {
                        return DataResult.error(() -> "Bad ingredient entry: " + element);
                    }
                    items.addAll(one.getOrThrow().items);
                }
                return items.isEmpty() ? DataResult.error(() -> "Empty ingredient") : DataResult.success(new Ingredient(items, null));
            });
        }
    };

    /**
     * Writes a "#tag" string, or else an empty string followed by a count and item identifiers;
     * this is not the game's layout, which sends a holder set by registry ids, so only this
     * codec's own decoder reads it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                buffer.writeUtf(ingredient.tag != null ? "#" + ingredient.tag.location() : "");
                if (ingredient.tag == null) {
                    buffer.writeVarInt(ingredient.items.size());
                    for (Item item : ingredient.items) {
                        buffer.writeIdentifier(item.getId());
                    }
                }
            },
            buffer -> {
                String tag = buffer.readUtf();
                if (!tag.isEmpty()) {
                    return parseName(tag).getOrThrow();
                }
                int count = buffer.readVarInt();
                List<Item> items = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    items.add(BuiltInRegistries.ITEM.getValue(buffer.readIdentifier()));
                }
                return new Ingredient(items, null);
            });

    private final List<Item> items;
    private final TagKey<Item> tag;

    /**
     * Takes an empty list, or one holding air, without complaint, unlike the game's constructor,
     * which throws for an item list that is empty or contains air; so isEmpty can be true here, as
     * with Ingredient.of() given no items.
     */
    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = List.copyOf(items);
        this.tag = tag;
    }

    private static DataResult<Ingredient> parseName(String name) {
        if (name.startsWith("#")) {
            Identifier id = Identifier.tryParse(name.substring(1));
            return id == null ? DataResult.error(() -> "Bad tag: " + name)
                    : DataResult.success(new Ingredient(List.of(), TagKey.create(Registries.ITEM, id)));
        }
        Identifier id = Identifier.tryParse(name);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null ? DataResult.error(() -> "Unknown item: " + name) : DataResult.success(new Ingredient(List.of(item), null));
    }

    public static Ingredient of(ItemLike item) {
        return new Ingredient(List.of(item.asItem()), null);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Stream.of(items).map(ItemLike::asItem).toList(), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** The accepted items, as registry holders (a tag's members in the order its JSON lists them). */
    public Stream<Holder<Item>> items() {
        if (tag == null) {
            return items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder);
        }
        return TagLoader.entries(tag).stream()
                .map(BuiltInRegistries.ITEM::get)
                .flatMap(Optional::stream)
                .map(holder -> (Holder<Item>) holder);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return tag != null ? stack.is(tag) : items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return tag == null && items.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && items.equals(ingredient.items) && Objects.equals(tag, ingredient.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(items, tag);
    }

    @Override
    public String toString() {
        return tag != null ? "#" + tag.location() : items.toString();
    }
}
