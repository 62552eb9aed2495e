// Stand-in for the game's (or its loader's) type net.minecraft.commands.arguments.coordinates.BlockPosArgument: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.minecraft.commands.arguments.coordinates;

public class BlockPosArgument {
}
