/*
 * Sends an empty client-to-server request to cast the player's selected staff spell. It has no
 * fields, so the unit codec writes no bytes and always decodes to the same instance.
 */
package com.telrenor.ghostworks.staff;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StaffCastPayload() implements CustomPacketPayload {
    public static final Type<StaffCastPayload> TYPE = new Type<>(CursedHeartContent.id("staff_cast"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StaffCastPayload> CODEC = StreamCodec.unit(new StaffCastPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Acts only when the context player is a ServerPlayer; every cast check is left to
     * StaffCasting.cast.
     */
    public static void handle(StaffCastPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) StaffCasting.cast(player);
    }
}
