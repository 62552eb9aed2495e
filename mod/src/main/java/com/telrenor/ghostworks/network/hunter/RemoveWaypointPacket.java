/*
 * Client request to remove one hunter waypoint by its UUID. HunterWaypointNetwork.handleRemove
 * passes the id and the sender to the level's HunterWaypointSavedData.removeOwned.
 */
package com.telrenor.ghostworks.network.hunter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RemoveWaypointPacket(UUID waypointId) implements CustomPacketPayload {
    public static final Type<RemoveWaypointPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "remove_hunter_waypoint"));
    /**
     * The payload is just the UUID as two longs, and a null id cannot be encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeUUID(packet.waypointId),
            buffer -> new RemoveWaypointPacket(buffer.readUUID())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
