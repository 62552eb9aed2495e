/*
 * Client request to rename one hunter waypoint, carrying its UUID and the new name.
 * HunterWaypointNetwork.handleRename forwards both, with the sender, to renameOwned.
 */
package com.telrenor.ghostworks.network.hunter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RenameWaypointPacket(UUID waypointId, String name) implements CustomPacketPayload {
    public static final Type<RenameWaypointPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "rename_hunter_waypoint"));
    /**
     * The name is capped at 32 characters on both sides, matching the chalk creation packet, and a
     * longer string fails encoding rather than being cut.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RenameWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeUUID(packet.waypointId);
                buffer.writeUtf(packet.name, 32);
            },
            buffer -> new RenameWaypointPacket(buffer.readUUID(), buffer.readUtf(32))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
