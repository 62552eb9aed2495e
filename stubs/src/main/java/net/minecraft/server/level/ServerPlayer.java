// Stand-in for the game's (or its loader's) type net.minecraft.server.level.ServerPlayer: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    protected ServerPlayer() {}
}
