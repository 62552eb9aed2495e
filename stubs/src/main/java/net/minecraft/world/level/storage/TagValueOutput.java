// Stand-in for the game's (or its loader's) type net.minecraft.world.level.storage.TagValueOutput: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.world.level.storage;

public class TagValueOutput implements net.minecraft.world.level.storage.ValueOutput {
}
