// Stand-in for the game's type net.minecraft.network.protocol.PacketFlow (which way packets go): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
