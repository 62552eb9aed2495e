// Stand-in for the game's (or its loader's) type net.minecraft.tags.TagKey: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.tags;

public class TagKey<T> {
}
