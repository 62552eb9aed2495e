// Stand-in for the game's type net.minecraft.util.Unit (the one value of a type with no information): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
