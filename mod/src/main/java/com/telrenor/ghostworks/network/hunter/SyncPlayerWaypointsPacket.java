/*
 * Sends a whole list of hunter waypoints together with three distance settings in one payload. The
 * list is written as a VarInt count followed by each waypoint in HunterWaypoint's codec, then the
 * three distances as VarInts. The decoder reads the fields back in exactly that order.
 */
package com.telrenor.ghostworks.network.hunter;

import com.telrenor.ghostworks.waypoint.HunterWaypoint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The three distances travel alongside the list so the receiver gets them in the same message as
 * the waypoints.
 */
public record SyncPlayerWaypointsPacket(List<HunterWaypoint> waypoints,
                                        int playerRenderDistance,
                                        int supernaturalRevealDistance,
                                        int supernaturalCompletionDistance) implements CustomPacketPayload {
    public static final Type<SyncPlayerWaypointsPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ghostworks", "sync_hunter_waypoints"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerWaypointsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                // The count prefix tells the decoder how many waypoint records to read before the
                // distances.
                buf.writeVarInt(msg.waypoints.size());
                for (HunterWaypoint w : msg.waypoints) HunterWaypoint.STREAM_CODEC.encode(buf, w);
                // Field order here must match the constructor argument order in the decoder:
                // render, then reveal, then completion.
                buf.writeVarInt(msg.playerRenderDistance);
                buf.writeVarInt(msg.supernaturalRevealDistance);
                buf.writeVarInt(msg.supernaturalCompletionDistance);
            },
            buf -> {
                // The initial capacity is capped at 512 before allocating. Every waypoint the sender
                // wrote is still read, so the three distance values are read only after the whole
                // list.
                int size = buf.readVarInt();
                List<HunterWaypoint> list = new ArrayList<>(Math.min(size, 512));
                // With a count of 0 this loop reads nothing, and the next bytes are the distances.
                for (int i = 0; i < size; i++) list.add(HunterWaypoint.STREAM_CODEC.decode(buf));
                // Java evaluates arguments left to right, so the three reads fill
                // playerRenderDistance, supernaturalRevealDistance and
                // supernaturalCompletionDistance in the order they were written.
                return new SyncPlayerWaypointsPacket(list, buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
