// Stand-in for the game's (or its loader's) type net.minecraft.client.player.AbstractClientPlayer: a plain replacement written from the mod's calls, not the real code. Part P6.
package net.minecraft.client.player;

public class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    protected AbstractClientPlayer() {}
}
