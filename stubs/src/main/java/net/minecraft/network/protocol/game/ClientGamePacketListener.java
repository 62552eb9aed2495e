// Stand-in for the game's (or its loader's) type net.minecraft.network.protocol.game.ClientGamePacketListener: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
