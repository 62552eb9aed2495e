// Stand-in for the game's type net.minecraft.network.protocol.game.ClientboundStopSoundPacket: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/** Stops the named sound (every sound when null) in the source (every source when null). */
public record ClientboundStopSoundPacket(Identifier name, SoundSource source) implements Packet<ClientGamePacketListener> {
}
