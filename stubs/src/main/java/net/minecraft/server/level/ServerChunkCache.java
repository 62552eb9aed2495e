// Stand-in for the game's (or its loader's) type net.minecraft.server.level.ServerChunkCache: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.minecraft.server.level;

public class ServerChunkCache {
}
