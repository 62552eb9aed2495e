// Stand-in for the game's (or its loader's) type net.minecraft.world.level.storage.ValueOutput: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where block entities, entities and other saved things write their fields. */
public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putByte(String key, byte value);

    void putShort(String key, short value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putIntArray(String key, int[] value);

    <T> void store(String key, Codec<T> codec, T value);

    /** Writes nothing for null. */
    <T> void storeNullable(String key, Codec<T> codec, T value);

    /** A nested object under the key. */
    ValueOutput child(String key);

    /** A list of nested objects under the key. */
    ValueOutputList childrenList(String key);

    /** A list of values written by a codec under the key. */
    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    void discard(String key);

    boolean isEmpty();

    /** A list of nested objects. */
    interface ValueOutputList {
        ValueOutput addChild();

        void discardLast();

        boolean isEmpty();
    }

    /** A list of values. */
    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
