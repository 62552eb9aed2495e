// Stand-in for the game's numeric tags (byte, short, int, long, float, double; booleans are bytes): a plain replacement, not the real code.
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
