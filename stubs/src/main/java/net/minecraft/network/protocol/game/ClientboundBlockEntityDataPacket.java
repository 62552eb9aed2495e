// Stand-in for the game's (or its loader's) type net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
