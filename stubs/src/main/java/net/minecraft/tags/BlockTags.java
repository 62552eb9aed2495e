// Stand-in for the game's (or its loader's) type net.minecraft.tags.BlockTags: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.tags;

public class BlockTags {
}
