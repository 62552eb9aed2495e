// Stand-in for the game's type net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket (text over the hotbar): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
