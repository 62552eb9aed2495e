/*
 * Carries one HunterWaypoint under the add_hunter_waypoint id and delegates all encoding and
 * decoding to HunterWaypoint.STREAM_CODEC, so the packet's wire format is exactly that codec's and
 * changes whenever it does.
 */
package com.telrenor.ghostworks.network.hunter;

import com.telrenor.ghostworks.waypoint.HunterWaypoint;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AddWaypointPacket(HunterWaypoint waypoint) implements CustomPacketPayload {
    public static final Type<AddWaypointPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "add_hunter_waypoint"));
    /**
     * The packet adds no header or length of its own around the waypoint bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AddWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> HunterWaypoint.STREAM_CODEC.encode(buffer, packet.waypoint),
            buffer -> new AddWaypointPacket(HunterWaypoint.STREAM_CODEC.decode(buffer))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
