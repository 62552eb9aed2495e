// Stand-in for the game's (or its loader's) type net.minecraft.client.player.LocalPlayer: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.client.player.AbstractClientPlayer {
}
