/*
 * Carries a player's per-spell countdowns and unlock mask from server to client. While the staff
 * is in the player's main hand, the server builds it every 10 ticks from StaffCasting.remaining
 * and StaffProgress.mask. It sends only to clients that have registered the channel. The codec
 * writes one varint per spell and then the mask.
 */
package com.telrenor.ghostworks.staff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public record StaffStatusPayload(List<Integer> remaining, int unlocked) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<StaffStatusPayload> TYPE = new CustomPacketPayload.Type<>(CursedHeartContent.id("staff_status"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StaffStatusPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                // No count is written, so the reader depends on both sides having the same number
                // of enum constants.
                for (int value : payload.remaining) {
                    buf.writeVarInt(value);
                }
                buf.writeVarInt(payload.unlocked);
            },
            buf -> {
                ArrayList<Integer> values = new ArrayList<>();
                for (int i = 0; i < StaffSpell.values().length; i++) {
                    values.add(buf.readVarInt());
                }
                return new StaffStatusPayload(values, buf.readVarInt());
            });

    public StaffStatusPayload {
        if (remaining.size() != StaffSpell.values().length) {
            // Rejects a list whose length differs from the number of spells, so a decoded or built
            // payload always has one entry per spell.
            throw new IllegalArgumentException("Twelve spell countdowns required");
        }
        // Each countdown is held to 0..32767 and the mask to its low twelve bits, so -5 becomes 0
        // and a mask of 4096 becomes 0.
        remaining = remaining.stream().map(value -> Math.clamp(value, 0, Short.MAX_VALUE)).toList();
        unlocked &= 0b111111111111;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static StaffStatusPayload snapshot(ServerPlayer player) {
        long now = StaffProgress.now(player.level());
        return new StaffStatusPayload(
                Arrays.stream(StaffSpell.values())
                        .map(spell -> (int) Math.min(Short.MAX_VALUE, StaffCasting.remaining(player, spell, now)))
                        .toList(),
                StaffProgress.mask(player));
    }

    public static void sync(ServerPlayer player) {
        // Skips players with no connection and clients that did not register this payload's
        // channel.
        if (player.connection != null && NetworkRegistry.hasChannel(player.connection, TYPE.id())) {
            PacketDistributor.sendToPlayer(player, snapshot(player));
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // The modulo-10 check on the player's tick count limits syncs to one every 10 ticks, and
        // only while the staff is held.
        if (event.getEntity() instanceof ServerPlayer player
                && player.tickCount % 10 == 0
                && player.getMainHandItem().is(CursedHeartContent.STAFF.get())) {
            sync(player);
        }
    }
}
