// Stand-in for the game's (or its loader's) type net.minecraft.client.multiplayer.ClientLevel: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
