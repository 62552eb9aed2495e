/*
 * Carries a container id, a name of up to 32 characters and a public flag as one payload, written
 * and read in that fixed order.
 */
package com.telrenor.ghostworks.network.soullantern;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * isPublic is sent as a single boolean byte after the name.
 */
public record ConfigureSoulLanternPacket(int containerId, String name, boolean isPublic) implements CustomPacketPayload {

    public static final Type<ConfigureSoulLanternPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "configure_soul_lantern"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureSoulLanternPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.containerId);
                // writeUtf with a limit of 32 throws if the name is longer, so callers must
                // shorten it first.
                buf.writeUtf(msg.name, 32);
                buf.writeBoolean(msg.isPublic);
            },
            buf -> new ConfigureSoulLanternPacket(
                    buf.readVarInt(),
                    buf.readUtf(32),
                    buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
