// Stand-in for the game's (or its loader's) type net.minecraft.server.players.PlayerList: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.minecraft.server.players;

public class PlayerList {
}
