/*
 * Carries a single hunter waypoint as a custom payload, with the wire format taken entirely from
 * HunterWaypoint's own codec.
 */
package com.telrenor.ghostworks.network.hunter;

import com.telrenor.ghostworks.waypoint.HunterWaypoint;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RevealSupernaturalWaypointPacket(HunterWaypoint waypoint) implements CustomPacketPayload {
    /**
     * This id is what tells this payload apart from the update payload, which encodes a waypoint
     * the same way.
     */
    public static final Type<RevealSupernaturalWaypointPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "reveal_supernatural_waypoint"));

    /**
     * Encode and decode both delegate to HunterWaypoint.STREAM_CODEC, so any change there changes
     * this packet's bytes too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RevealSupernaturalWaypointPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> HunterWaypoint.STREAM_CODEC.encode(buf, packet.waypoint),
                    buf -> new RevealSupernaturalWaypointPacket(HunterWaypoint.STREAM_CODEC.decode(buf))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
