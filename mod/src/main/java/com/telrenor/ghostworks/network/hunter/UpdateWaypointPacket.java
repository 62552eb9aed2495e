/*
 * Wraps one hunter waypoint as a custom payload, with a byte layout identical to HunterWaypoint's
 * codec.
 */
package com.telrenor.ghostworks.network.hunter;

import com.telrenor.ghostworks.waypoint.HunterWaypoint;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UpdateWaypointPacket(HunterWaypoint waypoint) implements CustomPacketPayload {
    /**
     * A separate id from the reveal packet lets a receiver handle the same waypoint data
     * differently.
     */
    public static final Type<UpdateWaypointPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "update_hunter_waypoint"));

    /**
     * There is no framing around the waypoint, so both sides must use the same HunterWaypoint
     * codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> HunterWaypoint.STREAM_CODEC.encode(buf, msg.waypoint),
            buf -> new UpdateWaypointPacket(HunterWaypoint.STREAM_CODEC.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
