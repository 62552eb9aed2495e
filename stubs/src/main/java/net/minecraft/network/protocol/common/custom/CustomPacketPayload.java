// Stand-in for the game's (or its loader's) type net.minecraft.network.protocol.common.custom.CustomPacketPayload: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public record Type<T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload>(String stub) {
    }
}
