// Stand-in for the game's int and long array tags: a plain replacement, not the real code.
package net.minecraft.nbt;

import java.util.Arrays;

/** An int[] or a long[], kept as its own copy. */
public final class ArrayTag implements Tag {
    private final Object array;

    ArrayTag(int[] values) {
        this.array = values.clone();
    }

    ArrayTag(long[] values) {
        this.array = values.clone();
    }

    public int[] ints() {
        return array instanceof int[] a ? a.clone() : Arrays.stream((long[]) array).mapToInt(v -> (int) v).toArray();
    }

    public long[] longs() {
        return array instanceof long[] a ? a.clone() : Arrays.stream((int[]) array).asLongStream().toArray();
    }

    @Override
    public ArrayTag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && Arrays.deepEquals(new Object[] {array}, new Object[] {t.array});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {array});
    }

    @Override
    public String toString() {
        return array instanceof int[] a ? Arrays.toString(a) : Arrays.toString((long[]) array);
    }
}
