/*
 * Client request to abandon the supernatural waypoint of one encounter, identified by a UUID
 * written as two longs. HunterWaypointNetwork.handleAbandon passes it to the level's
 * SupernaturalWaypointManager.
 */
package com.telrenor.ghostworks.network.hunter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AbandonSupernaturalWaypointPacket(UUID encounterId) implements CustomPacketPayload {
    public static final Type<AbandonSupernaturalWaypointPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ghostworks", "abandon_supernatural_waypoint")
    );
    /**
     * A null encounterId cannot be encoded, so senders must supply one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AbandonSupernaturalWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeUUID(packet.encounterId),
            buffer -> new AbandonSupernaturalWaypointPacket(buffer.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
