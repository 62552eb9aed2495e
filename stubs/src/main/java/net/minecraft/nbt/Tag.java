// Stand-in for the game's type net.minecraft.nbt.Tag (a value of the game's named binary data): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.nbt;

public interface Tag {
    /** A deep copy; changes to it leave this tag as it is. */
    Tag copy();
}
