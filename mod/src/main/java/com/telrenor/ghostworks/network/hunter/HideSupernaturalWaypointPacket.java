/*
 * Client request to hide the supernatural waypoint of one encounter, identified by UUID.
 * HunterWaypointNetwork.handleHide hands it to the SupernaturalWaypointManager of the sender's
 * level.
 */
package com.telrenor.ghostworks.network.hunter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HideSupernaturalWaypointPacket(UUID encounterId) implements CustomPacketPayload {
    public static final Type<HideSupernaturalWaypointPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ghostworks", "hide_supernatural_waypoint")
    );
    /**
     * The UUID is the whole payload, written as two longs with no other framing.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HideSupernaturalWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeUUID(packet.encounterId),
            buffer -> new HideSupernaturalWaypointPacket(buffer.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
