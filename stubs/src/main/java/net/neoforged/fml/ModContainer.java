// Stand-in for the game's (or its loader's) type net.neoforged.fml.ModContainer: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.fml;

public class ModContainer {
}
