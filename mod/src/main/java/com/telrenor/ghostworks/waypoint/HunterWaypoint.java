/*
 * Holds one immutable waypoint: who owns it, where it sits (dimension, block and face), how it
 * looks, its name, its type, its visibility radius and its creation time. Two codecs convert it.
 * CODEC serves saved data and writes enums by lowercase name, while STREAM_CODEC serves network
 * packets and writes enums by ordinal. A change produces a new instance, as renamed does, and
 * keeps the id so that lookups by id still find the mark.
 */
package com.telrenor.ghostworks.waypoint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record HunterWaypoint(UUID id, UUID ownerId, Identifier dimension, BlockPos position, Direction face,
                             ChalkColor color, ChalkSymbol symbol, String name, WaypointType type,
                             int visibilityRadius, long createdAt) {
    /**
     * UUIDs are stored in their standard text form and parsed back with UUID.fromString.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * Enum fields go through their serializedName and byName methods. Saved data therefore depends
     * on the lowercase names rather than on declaration order, and an unrecognised color or symbol
     * name loads as RED or CIRCLE.
     */
    public static final Codec<HunterWaypoint> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("id").forGetter(HunterWaypoint::id),
            UUID_CODEC.fieldOf("owner").forGetter(HunterWaypoint::ownerId),
            Identifier.CODEC.fieldOf("dimension").forGetter(HunterWaypoint::dimension),
            BlockPos.CODEC.fieldOf("position").forGetter(HunterWaypoint::position),
            Direction.CODEC.fieldOf("face").forGetter(HunterWaypoint::face),
            Codec.STRING.xmap(ChalkColor::byName, ChalkColor::serializedName).fieldOf("color").forGetter(HunterWaypoint::color),
            Codec.STRING.xmap(ChalkSymbol::byName, ChalkSymbol::serializedName).fieldOf("symbol").forGetter(HunterWaypoint::symbol),
            Codec.STRING.fieldOf("name").forGetter(HunterWaypoint::name),
            Codec.STRING.xmap(WaypointType::byName, WaypointType::serializedName).fieldOf("type").forGetter(HunterWaypoint::type),
            Codec.INT.fieldOf("visibility_radius").forGetter(HunterWaypoint::visibilityRadius),
            Codec.LONG.fieldOf("created_at").forGetter(HunterWaypoint::createdAt)
    ).apply(instance, HunterWaypoint::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, HunterWaypoint> STREAM_CODEC = StreamCodec.of(
            (buffer, waypoint) -> {
                // The reader below takes the fields in exactly this write order, so adding or
                // moving a field means changing both lambdas together.
                buffer.writeUUID(waypoint.id);
                buffer.writeUUID(waypoint.ownerId);
                buffer.writeIdentifier(waypoint.dimension);
                buffer.writeBlockPos(waypoint.position);
                // writeEnum sends the ordinal, so both sides must declare the enum constants in
                // the same order.
                buffer.writeEnum(waypoint.face);
                buffer.writeEnum(waypoint.color);
                buffer.writeEnum(waypoint.symbol);
                // The name is capped at 32 characters on the wire, the same limit sanitizeName
                // enforces, and readUtf(32) applies the same cap when reading.
                buffer.writeUtf(waypoint.name, 32);
                buffer.writeEnum(waypoint.type);
                buffer.writeVarInt(waypoint.visibilityRadius);
                buffer.writeVarLong(waypoint.createdAt);
            },
            buffer -> new HunterWaypoint(
                    buffer.readUUID(),
                    buffer.readUUID(),
                    buffer.readIdentifier(),
                    buffer.readBlockPos(),
                    buffer.readEnum(Direction.class),
                    buffer.readEnum(ChalkColor.class),
                    buffer.readEnum(ChalkSymbol.class),
                    buffer.readUtf(32),
                    buffer.readEnum(WaypointType.class),
                    buffer.readVarInt(),
                    buffer.readVarLong()
            )
    );

    public HunterWaypoint renamed(String newName) {
        return new HunterWaypoint(id, ownerId, dimension, position, face, color, symbol, newName, type, visibilityRadius, createdAt);
    }
}
