/*
 * Carries a container id and a destination UUID as one payload, encoded as a VarInt followed by
 * the UUID.
 */
package com.telrenor.ghostworks.network.soullantern;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * destinationId is a full UUID and is never shortened.
 */
public record TeleportSoulLanternPacket(int containerId, UUID destinationId) implements CustomPacketPayload {

    public static final Type<TeleportSoulLanternPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "teleport_soul_lantern"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportSoulLanternPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.containerId);
                // writeUUID writes the UUID as its two 64-bit halves, so this field always takes
                // 16 bytes.
                buf.writeUUID(msg.destinationId);
            },
            buf -> new TeleportSoulLanternPacket(
                    buf.readVarInt(),
                    buf.readUUID()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
