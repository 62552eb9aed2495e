/*
 * Parameterless client request that makes HunterWaypointNetwork.handleRemoveAll clear the sender's
 * waypoints through removeAllOwnedInCurrentDimension and report the count.
 */
package com.telrenor.ghostworks.network.hunter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RemoveAllWaypointsPacket() implements CustomPacketPayload {
    public static final Type<RemoveAllWaypointsPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "remove_all_hunter_waypoints"));
    /**
     * unit writes no bytes, and every decode returns this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveAllWaypointsPacket> STREAM_CODEC = StreamCodec.unit(new RemoveAllWaypointsPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
