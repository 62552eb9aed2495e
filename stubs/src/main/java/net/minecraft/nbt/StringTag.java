// Stand-in for the game's type net.minecraft.nbt.StringTag: a plain replacement, not the real code.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return '"' + value + '"';
    }
}
