// Stand-in for the game's type net.minecraft.world.item.component.CustomData: a stack's free-form NBT data
// (held as a copy, so the stack's data only changes through set/update).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /** Saves the data as the structure it holds (maps, lists, strings and numbers) in any format. */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData data) {
            return DataResult.success(convert(NbtOps.INSTANCE, ops, data.tag));
        }

        @Override
        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            Tag tag = convert(ops, NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag compound ? DataResult.success(new CustomData(compound))
                    : DataResult.error(() -> "Not a compound: " + input);
        }
    };
    /** Saves a text as its plain string. */
    public static final Codec<Component> TEXT_CODEC = Codec.STRING.xmap(Component::literal, Component::getString);

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    /** A copy of the data, which the caller may change freely. */
    public CompoundTag copyTag() {
        return tag.copy();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    /** Changes the stack's data of the given type through the consumer; empty data removes the component. */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> change) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        change.accept(copy);
        if (copy.isEmpty()) {
            stack.remove(type);
        } else {
            stack.set(type, new CustomData(copy));
        }
    }

    /** Copies a value from one format to another through its structure. */
    private static <A, B> B convert(DynamicOps<A> from, DynamicOps<B> to, A value) {
        DataResult<Map<String, A>> map = from.getMap(value);
        if (map.isSuccess()) {
            Map<String, B> out = new LinkedHashMap<>();
            map.getOrThrow().forEach((key, element) -> out.put(key, convert(from, to, element)));
            return to.createMap(out);
        }
        DataResult<List<A>> list = from.getList(value);
        if (list.isSuccess()) {
            List<B> out = new ArrayList<>();
            list.getOrThrow().forEach(element -> out.add(convert(from, to, element)));
            return to.createList(out);
        }
        DataResult<String> string = from.getStringValue(value);
        if (string.isSuccess()) {
            return to.createString(string.getOrThrow());
        }
        DataResult<Number> number = from.getNumberValue(value);
        if (number.isSuccess()) {
            return to.createNumeric(number.getOrThrow());
        }
        DataResult<Boolean> bool = from.getBooleanValue(value);
        return bool.isSuccess() ? to.createBoolean(bool.getOrThrow()) : to.empty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
