// Stand-in for the game's (or its loader's) type net.minecraft.server.level.WorldGenRegion: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.server.level;

public class WorldGenRegion implements net.minecraft.world.level.WorldGenLevel {
}
