// Stand-in for the game's type net.minecraft.network.protocol.game.ClientboundSoundEntityPacket (a sound that follows an entity): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public record ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, Entity entity,
                                           float volume, float pitch, long seed) implements Packet<ClientGamePacketListener> {
}
