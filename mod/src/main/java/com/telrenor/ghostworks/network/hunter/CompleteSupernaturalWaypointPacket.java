/*
 * Names one supernatural encounter by UUID under the complete_supernatural_waypoint id. The codec
 * writes only that UUID, as two longs, so the payload is a fixed 16 bytes.
 */
package com.telrenor.ghostworks.network.hunter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CompleteSupernaturalWaypointPacket(UUID encounterId) implements CustomPacketPayload {
    public static final Type<CompleteSupernaturalWaypointPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ghostworks", "complete_supernatural_waypoint")
    );
    /**
     * Shares its layout with the hide and abandon packets, and only the type id tells them apart
     * on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompleteSupernaturalWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeUUID(packet.encounterId),
            buffer -> new CompleteSupernaturalWaypointPacket(buffer.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
