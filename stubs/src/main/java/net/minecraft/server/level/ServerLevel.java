// Stand-in for the game's (or its loader's) type net.minecraft.server.level.ServerLevel: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level implements net.minecraft.world.level.WorldGenLevel {
}
