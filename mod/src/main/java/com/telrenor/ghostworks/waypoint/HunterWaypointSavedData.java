/*
 * Keeps every player's chalk waypoints in one list saved with the overworld. Each change edits the
 * list, calls setDirty so the store gets written out, and sends a packet to the affected player so
 * their client list follows the server. Before adding a mark, create checks the name, the reach,
 * the supporting face, the held chalk, the per-player limit and duplicates. tickLevel, called per
 * level, drops marks whose block face no longer holds them, and sync sends a player's full list
 * together with the configured distances.
 */
package com.telrenor.ghostworks.waypoint;

import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.item.HunterChalkItem;
import com.telrenor.ghostworks.network.HunterWaypointNetwork;
import com.telrenor.ghostworks.network.hunter.AddWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RemoveWaypointPacket;
import com.telrenor.ghostworks.network.hunter.SyncPlayerWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.UpdateWaypointPacket;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

public final class HunterWaypointSavedData extends SavedData {
    /**
     * On save, the getter hands the codec a copy of the list; a missing waypoints field loads as
     * an empty list.
     */
    public static final Codec<HunterWaypointSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            HunterWaypoint.CODEC.listOf().optionalFieldOf("waypoints", List.of()).forGetter(data -> new ArrayList<>(data.waypoints))
    ).apply(instance, HunterWaypointSavedData::new));

    /**
     * The no-argument constructor makes a fresh, empty store when none exists on disk; loading
     * goes through CODEC.
     */
    public static final SavedDataType<HunterWaypointSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "hunter_waypoints"),
            HunterWaypointSavedData::new,
            CODEC
    );

    /**
     * One flat list covers all players and dimensions; lookups filter it by owner, dimension or
     * id.
     */
    private final List<HunterWaypoint> waypoints;

    public HunterWaypointSavedData() {
        this.waypoints = new ArrayList<>();
    }

    private HunterWaypointSavedData(List<HunterWaypoint> waypoints) {
        // Copies the decoded list because it may be immutable (the default is List.of()), and the
        // later add, set and remove calls need a mutable list.
        this.waypoints = new ArrayList<>(waypoints);
    }

    // All dimensions share one store kept in the overworld's data storage.
    public static HunterWaypointSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Covers every dimension and type; create counts this list against the per-player limit, and
     * sync sends it.
     */
    public List<HunterWaypoint> ownedBy(UUID owner) {
        return waypoints.stream()
                .filter(mark -> mark.ownerId().equals(owner))
                .toList();
    }

    /**
     * Sorted oldest first by createdAt, which is the order the list command prints.
     */
    public List<HunterWaypoint> ownedInDimension(UUID owner, Identifier dimension) {
        return waypoints.stream()
                .filter(mark -> mark.ownerId().equals(owner) && mark.dimension().equals(dimension))
                .sorted(Comparator.comparingLong(HunterWaypoint::createdAt))
                .toList();
    }

    public Optional<HunterWaypoint> find(UUID id) {
        return waypoints.stream().filter(mark -> mark.id().equals(id)).findFirst();
    }

    /**
     * The checks run in order, so a request that fails several reports only the first failure.
     * INVALID covers a bad name, an unloaded chunk, a target beyond reach, a face that can't hold
     * a mark, or a hand not holding chalk of the requested color. LIMIT_REACHED is checked next,
     * then OCCUPIED.
     */
    public CreationResult create(ServerPlayer player, InteractionHand hand, BlockPos position, Direction face,
                                 ChalkColor color, ChalkSymbol symbol, String requestedName) {
        ServerLevel level = player.level();
        String name = sanitizeName(requestedName);
        // 49.0 is a reach of seven blocks, squared.
        if (name == null || !level.hasChunkAt(position) || player.distanceToSqr(Vec3.atCenterOf(position)) > 49.0 || !supportsMark(level, position, face)) {
            return CreationResult.INVALID;
        }
        ItemStack chalk = player.getItemInHand(hand);
        if (!(chalk.getItem() instanceof HunterChalkItem item) || item.color() != color) {
            return CreationResult.INVALID;
        }
        // The limit counts the player's marks in every dimension, not just this one.
        if (ownedBy(player.getUUID()).size() >= GhostworksConfig.MAXIMUM_PLAYER_WAYPOINTS.get()) {
            return CreationResult.LIMIT_REACHED;
        }
        // Only this player's marks count, so two players can each mark the same face.
        boolean occupied = waypoints.stream().anyMatch(mark -> mark.ownerId().equals(player.getUUID())
                && mark.dimension().equals(level.dimension().identifier())
                && mark.position().equals(position)
                && mark.face() == face);
        if (occupied) {
            return CreationResult.OCCUPIED;
        }

        // position.immutable() stores an immutable copy, so a mutable BlockPos passed in can't
        // later change the stored record.
        HunterWaypoint waypoint = new HunterWaypoint(
                UUID.randomUUID(),
                player.getUUID(),
                level.dimension().identifier(),
                position.immutable(),
                face,
                color,
                symbol,
                name,
                WaypointType.PLAYER_CHALK,
                GhostworksConfig.PLAYER_WAYPOINT_RENDER_DISTANCE.get(),
                System.currentTimeMillis()
        );
        waypoints.add(waypoint);
        setDirty();
        // Players with instant build, as in creative mode, use up no chalk durability.
        if (!player.getAbilities().instabuild) {
            HunterChalkItem.damageOneUse(chalk);
        }
        playWriteEffect(level, waypoint);
        // Only the placing player's client is told about the new mark.
        HunterWaypointNetwork.send(player, new AddWaypointPacket(waypoint));
        return CreationResult.CREATED;
    }

    /**
     * Wipes the player's own chalk mark on the given block face. It returns false when no such
     * mark exists or the player is beyond reach, and then leaves the store unchanged.
     */
    public boolean erasePhysical(ServerPlayer player, BlockPos position, Direction face) {
        HunterWaypoint mark = waypoints.stream()
                .filter(candidate -> candidate.type() == WaypointType.PLAYER_CHALK
                        && candidate.ownerId().equals(player.getUUID())
                        && candidate.dimension().equals(player.level().dimension().identifier())
                        && candidate.position().equals(position)
                        && candidate.face() == face)
                .findFirst()
                .orElse(null);
        if (mark == null || player.distanceToSqr(Vec3.atCenterOf(position)) > 49.0) {
            return false;
        }
        waypoints.remove(mark);
        setDirty();
        playEraseEffect(player.level(), mark);
        HunterWaypointNetwork.send(player, new RemoveWaypointPacket(mark.id()));
        return true;
    }

    /**
     * Removes by id with no reach or dimension check, but only a PLAYER_CHALK mark owned by this
     * player; anything else returns false.
     */
    public boolean removeOwned(ServerPlayer player, UUID id) {
        HunterWaypoint mark = find(id).orElse(null);
        if (mark == null || !mark.ownerId().equals(player.getUUID()) || mark.type() != WaypointType.PLAYER_CHALK) {
            return false;
        }
        waypoints.remove(mark);
        setDirty();
        HunterWaypointNetwork.send(player, new RemoveWaypointPacket(mark.id()));
        return true;
    }

    public int removeAllOwnedInCurrentDimension(ServerPlayer player) {
        Identifier dimension = player.level().dimension().identifier();
        // Ids are collected into a list first and then removed in one removeIf pass. With no
        // match, the method returns 0 without marking the store dirty.
        List<UUID> removed = waypoints.stream()
                .filter(mark -> mark.ownerId().equals(player.getUUID()) && mark.dimension().equals(dimension))
                .map(HunterWaypoint::id)
                .toList();
        if (removed.isEmpty()) {
            return 0;
        }
        waypoints.removeIf(mark -> removed.contains(mark.id()));
        setDirty();
        for (UUID id : removed) {
            HunterWaypointNetwork.send(player, new RemoveWaypointPacket(id));
        }
        return removed.size();
    }

    public boolean renameOwned(ServerPlayer player, UUID id, String requestedName) {
        if (!GhostworksConfig.ALLOW_WAYPOINT_RENAMING.get()) {
            return false;
        }
        String name = sanitizeName(requestedName);
        HunterWaypoint mark = find(id).orElse(null);
        if (name == null || mark == null || !mark.ownerId().equals(player.getUUID()) || mark.type() != WaypointType.PLAYER_CHALK) {
            return false;
        }
        // Replacing at the same index keeps the mark's place in the list, and renamed keeps its
        // id, so the update packet refers to the same mark.
        int index = waypoints.indexOf(mark);
        HunterWaypoint updated = mark.renamed(name);
        waypoints.set(index, updated);
        setDirty();
        HunterWaypointNetwork.send(player, new UpdateWaypointPacket(updated));
        return true;
    }

    /**
     * Sends the player's whole list across all dimensions, plus the configured render and
     * supernatural distances, in one packet.
     */
    public void sync(ServerPlayer player) {
        HunterWaypointNetwork.send(player, new SyncPlayerWaypointsPacket(
                ownedBy(player.getUUID()),
                GhostworksConfig.PLAYER_WAYPOINT_RENDER_DISTANCE.get(),
                GhostworksConfig.SUPERNATURAL_REVEAL_DISTANCE.get(),
                GhostworksConfig.SUPERNATURAL_COMPLETION_DISTANCE.get()
        ));
    }

    // Once a second, drops loaded marks whose supporting block face is gone.
    public void tickLevel(ServerLevel level) {
        if (level.getGameTime() % 20L != 0L || waypoints.isEmpty()) {
            return;
        }
        Identifier dimension = level.dimension().identifier();
        // Only marks in this level's dimension whose chunk is loaded get checked, so a mark in an
        // unloaded chunk stays until a check finds its chunk loaded.
        List<HunterWaypoint> invalid = waypoints.stream()
                .filter(mark -> mark.dimension().equals(dimension))
                .filter(mark -> level.hasChunkAt(mark.position()))
                .filter(mark -> !supportsMark(level, mark.position(), mark.face()))
                .toList();
        if (invalid.isEmpty()) {
            return;
        }
        waypoints.removeAll(invalid);
        setDirty();
        for (HunterWaypoint mark : invalid) {
            // An offline owner gets no packet here; their list only catches up when sync sends it.
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(mark.ownerId());
            if (owner != null) {
                HunterWaypointNetwork.send(owner, new RemoveWaypointPacket(mark.id()));
            }
        }
    }

    public static boolean supportsMark(ServerLevel level, BlockPos position, Direction face) {
        // A face counts as support only when the block is not air and that face is sturdy.
        return !level.getBlockState(position).isAir() && level.getBlockState(position).isFaceSturdy(level, position, face);
    }

    public static String sanitizeName(String requestedName) {
        if (requestedName == null) {
            return null;
        }
        // strip trims leading and trailing whitespace, and then every control character left in
        // the string is removed, so A, a tab and B becomes AB. A result that is blank or longer
        // than 32 characters gives null, which callers treat as invalid.
        String name = requestedName.strip().replaceAll("[\\p{Cntrl}]", "");
        return name.isBlank() || name.length() > 32 ? null : name;
    }

    private static void playWriteEffect(ServerLevel level, HunterWaypoint waypoint) {
        // Particles start 0.52 blocks from the block center along the face normal, which is just
        // outside the surface. For face UP on a block at y 64, y is 64 + 0.5 + 0.52 = 65.02.
        double x = waypoint.position().getX() + 0.5 + waypoint.face().getStepX() * 0.52;
        double y = waypoint.position().getY() + 0.5 + waypoint.face().getStepY() * 0.52;
        double z = waypoint.position().getZ() + 0.5 + waypoint.face().getStepZ() * 0.52;
        level.sendParticles(new DustParticleOptions(waypoint.color().rgb(), 0.75f), x, y, z, 9, 0.12, 0.12, 0.12, 0.005);
        level.playSound(null, waypoint.position(), SoundEvents.BRUSH_GENERIC, SoundSource.BLOCKS, 0.48f, 1.3f);
    }

    private static void playEraseEffect(ServerLevel level, HunterWaypoint waypoint) {
        double x = waypoint.position().getX() + 0.5 + waypoint.face().getStepX() * 0.52;
        double y = waypoint.position().getY() + 0.5 + waypoint.face().getStepY() * 0.52;
        double z = waypoint.position().getZ() + 0.5 + waypoint.face().getStepZ() * 0.52;
        // Same placement as the write effect, but with fewer, smaller particles and a different
        // sound.
        level.sendParticles(new DustParticleOptions(waypoint.color().rgb(), 0.55f), x, y, z, 6, 0.10, 0.10, 0.10, 0.008);
        level.playSound(null, waypoint.position(), SoundEvents.BRUSH_SAND, SoundSource.BLOCKS, 0.45f, 1.5f);
    }

    /**
     * Outcome of create; only CREATED means the store changed.
     */
    public enum CreationResult {
        CREATED,
        INVALID,
        LIMIT_REACHED,
        OCCUPIED
    }
}
