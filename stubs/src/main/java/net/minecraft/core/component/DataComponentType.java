// Stand-in for the game's type net.minecraft.core.component.DataComponentType: a named key of an item stack's
// component map (the value's type is T), with the codec that saves it when it has one. A plain replacement written
// from the mod's calls, not the real code.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new ConcurrentHashMap<>();

    private final String name;
    private final Codec<T> codec;

    protected DataComponentType() {
        this("unnamed", null);
    }

    public DataComponentType(String name) {
        this(name, null);
    }

    /** A component type saved with the codec; name is its id ("minecraft:" is implied when it has no namespace). */
    public DataComponentType(String name, Codec<T> codec) {
        this.name = name.contains(":") ? name : "minecraft:" + name;
        this.codec = codec;
        if (codec != null) {
            BY_NAME.putIfAbsent(this.name, this);
        }
    }

    /** The codec that saves values of this type, or null when they are not saved. */
    public Codec<T> codec() {
        return codec;
    }

    /** The saved component type with that id, or null. */
    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name.contains(":") ? name : "minecraft:" + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
