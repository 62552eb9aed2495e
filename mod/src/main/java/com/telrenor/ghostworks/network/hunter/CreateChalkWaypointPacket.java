/*
 * Client request to draw a chalk waypoint on one face of a block, naming the hand that holds the
 * chalk, the symbol and a display name. HunterWaypointNetwork.handleCreate takes the colour from
 * the held item, not from this packet.
 */
package com.telrenor.ghostworks.network.hunter;

import com.telrenor.ghostworks.waypoint.ChalkSymbol;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

public record CreateChalkWaypointPacket(BlockPos position, Direction face, InteractionHand hand, ChalkSymbol symbol, String name) implements CustomPacketPayload {
    public static final Type<CreateChalkWaypointPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "create_chalk_waypoint"));
    /**
     * Reads must follow the same order as the writes. Enums travel as ordinals, so reordering the
     * ChalkSymbol constants would change what an encoded value means. A name over 32 characters
     * fails to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateChalkWaypointPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeBlockPos(packet.position);
                buffer.writeEnum(packet.face);
                buffer.writeEnum(packet.hand);
                buffer.writeEnum(packet.symbol);
                buffer.writeUtf(packet.name, 32);
            },
            buffer -> new CreateChalkWaypointPacket(
                    buffer.readBlockPos(),
                    buffer.readEnum(Direction.class),
                    buffer.readEnum(InteractionHand.class),
                    buffer.readEnum(ChalkSymbol.class),
                    buffer.readUtf(32)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
