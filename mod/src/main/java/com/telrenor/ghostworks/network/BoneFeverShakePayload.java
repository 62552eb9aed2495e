/*
 * Carries a shake effect as a duration in ticks and an intensity, sent as a VarInt followed by a
 * float. Both values are clamped into fixed ranges whenever a payload is built.
 */
package com.telrenor.ghostworks.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BoneFeverShakePayload(int durationTicks, float intensity) implements CustomPacketPayload {
    public static final Type<BoneFeverShakePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "bone_fever_shake"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BoneFeverShakePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.durationTicks);
                buffer.writeFloat(payload.intensity);
            },
            buffer -> new BoneFeverShakePayload(buffer.readVarInt(), buffer.readFloat())
    );

    /**
     * Decoding goes through this constructor too, so out-of-range values read from the wire are
     * clamped as well: 20 ticks becomes 12, -3 becomes 1, and an intensity of 2.0 becomes 1.25.
     */
    public BoneFeverShakePayload {
        // Clamp duration to 1..12 ticks and intensity to 0..1.25
        durationTicks = Math.max(1, Math.min(12, durationTicks));
        intensity = Math.max(0.0F, Math.min(1.25F, intensity));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
