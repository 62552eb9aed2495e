/*
 * Tracks supernatural encounters as saved data and turns them into per-player waypoints that are
 * revealed, hidden or completed through network packets. Every 20 game ticks, tickLevel handles
 * each active encounter in the ticking dimension. It expires the encounter if its time has passed,
 * reveals it to non-spectator players within its reveal radius, completes it for players within
 * its completion radius, and withdraws it from players who left. Revealed and hidden ids live in
 * static in-memory maps keyed by player UUID and are never saved. Completed ids are written into
 * each player's persistent data. Deactivation keeps the encounter record and only flags it
 * inactive.
 */
package com.telrenor.ghostworks.waypoint;

import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.network.HunterWaypointNetwork;
import com.telrenor.ghostworks.network.hunter.CompleteSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RevealSupernaturalWaypointPacket;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SupernaturalWaypointManager extends SavedData {
    /**
     * Key in the player's persistent data that holds the completed encounter ids; copyPlayerData
     * carries it across to a new player object.
     */
    private static final String DISCOVERED_TAG = "GhostworksDiscoveredSupernaturalWaypoints";
    // Per-player session state, keyed by player UUID; not persisted.
    private static final Map<UUID, Set<UUID>> REVEALED = new HashMap<>();
    /**
     * Encounters a player hid by hand while still in range; tickLevel will not reveal these again
     * until the player leaves the reveal radius or the encounter is deactivated.
     */
    private static final Map<UUID, Set<UUID>> HIDDEN_WHILE_INSIDE = new HashMap<>();
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    /**
     * expires_at is optional and defaults to 0, which tickLevel reads as never expiring.
     */
    private static final Codec<Encounter> ENCOUNTER_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("encounter_id").forGetter(Encounter::encounterId),
            UUID_CODEC.fieldOf("source_id").forGetter(Encounter::sourceId),
            Identifier.CODEC.fieldOf("dimension").forGetter(Encounter::dimension),
            BlockPos.CODEC.fieldOf("position").forGetter(Encounter::position),
            Codec.STRING.fieldOf("label").forGetter(Encounter::label),
            Codec.BOOL.fieldOf("active").forGetter(Encounter::active),
            Codec.INT.fieldOf("reveal_distance").forGetter(Encounter::revealDistance),
            Codec.INT.fieldOf("completion_distance").forGetter(Encounter::completionDistance),
            Codec.LONG.optionalFieldOf("expires_at", 0L).forGetter(Encounter::expiresAt)
    ).apply(instance, Encounter::new));
    /**
     * A save without the encounters field loads as an empty manager, and the getter hands the
     * encoder a copy of the list.
     */
    public static final Codec<SupernaturalWaypointManager> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ENCOUNTER_CODEC.listOf().optionalFieldOf("encounters", java.util.List.of()).forGetter(data -> new ArrayList<>(data.encounters))
    ).apply(instance, SupernaturalWaypointManager::new));
    /**
     * The no-argument constructor supplies a fresh, empty manager when nothing has been saved yet.
     */
    public static final SavedDataType<SupernaturalWaypointManager> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "supernatural_waypoints"),
            SupernaturalWaypointManager::new,
            CODEC
    );

    private final List<Encounter> encounters;

    public SupernaturalWaypointManager() {
        encounters = new ArrayList<>();
    }

    private SupernaturalWaypointManager(List<Encounter> encounters) {
        // Copying keeps the list mutable even when the decoder supplies the immutable List.of()
        // default, since registerEncounter and deactivate call add and set on it.
        this.encounters = new ArrayList<>(encounters);
    }

    public static SupernaturalWaypointManager get(ServerLevel level) {
        // Always reads the overworld's storage, so one instance serves every dimension and each
        // encounter records its own dimension.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Replaces an entry with the same id in place, otherwise appends, and always stores it as
     * active. Both distances are read from config at this moment, so later config changes affect
     * only encounters registered afterwards.
     */
    public UUID registerEncounter(ServerLevel level, UUID encounterId, UUID sourceId, BlockPos position, String genericLabel, long expiresAt) {
        final Encounter existing = find(encounterId);
        final Encounter updated = new Encounter(
                encounterId, sourceId, level.dimension().identifier(), position.immutable(), sanitizeLabel(genericLabel), true,
                GhostworksConfig.SUPERNATURAL_REVEAL_DISTANCE.get(), GhostworksConfig.SUPERNATURAL_COMPLETION_DISTANCE.get(), expiresAt);
        if (existing == null) encounters.add(updated);
        else encounters.set(encounters.indexOf(existing), updated);
        setDirty();
        return encounterId;
    }

    public UUID registerEntityEncounter(ServerLevel level, LivingEntity entity, String genericLabel) {
        // The entity UUID serves as both encounter and source id, and expiresAt 0 means it never
        // times out; deactivateBySource with that UUID ends it.
        return registerEncounter(level, entity.getUUID(), entity.getUUID(), entity.blockPosition(), genericLabel, 0L);
    }

    public void tickLevel(ServerLevel level) {
        // Runs once every 20 ticks.
        if (level.getGameTime() % 20L != 0L || encounters.isEmpty()) return;
        final Identifier dimension = level.dimension().identifier();
        boolean changed = false;
        // Loops over a snapshot, so deactivate can replace entries in the live list during the
        // loop.
        for (Encounter encounter : List.copyOf(encounters)) {
            if (!encounter.dimension.equals(dimension) || !encounter.active) continue;
            if (encounter.expiresAt > 0L && level.getGameTime() >= encounter.expiresAt) {
                deactivate(level, encounter.encounterId);
                changed = true;
                continue;
            }
            // Stored values are clamped to 16..2048 whatever was saved; a stored 8 acts as 16.
            final int reveal = Math.clamp(encounter.revealDistance, 16, 2048);
            // The box is a cube prefilter, and the squared-distance check below trims it to a
            // sphere. With reveal 64, a player offset (60, 60, 0) is inside the box but about 84.9
            // blocks away, so they are skipped.
            final AABB search = new AABB(encounter.position).inflate(reveal);
            final Set<UUID> playersInside = new HashSet<>();
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, search, p -> !p.isSpectator())) {
                final double distanceSqr = player.distanceToSqr(Vec3.atCenterOf(encounter.position));
                if (distanceSqr > reveal * reveal) continue;
                playersInside.add(player.getUUID());
                // Completed players still count as inside, so the exit loop below leaves them
                // alone.
                if (isCompleted(player, encounter.encounterId)) continue;
                // Completion is clamped to 2..512 and never exceeds the reveal radius: reveal 16
                // with completion 40 gives 16.
                final int completion = Math.min(reveal, Math.clamp(encounter.completionDistance, 2, 512));
                if (distanceSqr <= completion * completion) {
                    tryComplete(player, encounter.encounterId);
                } else if (!hidden(player).contains(encounter.encounterId) && revealed(player).add(encounter.encounterId)) {
                    // Sent only when add returned true, so a player gets one reveal packet per
                    // stay inside the radius.
                    HunterWaypointNetwork.send(player, new RevealSupernaturalWaypointPacket(toWaypoint(encounter, player)));
                }
            }
            // Players who left the reveal radius lose the waypoint and their hidden flag.
            for (ServerPlayer player : level.players()) {
                // Covers every player in this level, spectators included; they are never added to
                // playersInside, so any reveal they hold is withdrawn.
                if (playersInside.contains(player.getUUID())) continue;
                hidden(player).remove(encounter.encounterId);
                if (revealed(player).remove(encounter.encounterId)) {
                    HunterWaypointNetwork.send(player, new CompleteSupernaturalWaypointPacket(encounter.encounterId));
                }
            }
        }
        if (changed) setDirty();
    }

    public boolean hide(ServerPlayer player, UUID encounterId) {
        // The revealed entry is removed before the active check, so a stale id for an inactive
        // encounter is dropped and false is returned.
        if (!revealed(player).remove(encounterId) || findActive(encounterId) == null) return false;
        hidden(player).add(encounterId);
        HunterWaypointNetwork.send(player, new CompleteSupernaturalWaypointPacket(encounterId));
        return true;
    }

    public boolean abandon(ServerPlayer player, UUID encounterId) {
        // Records completion silently, so the encounter is never revealed to this player again.
        if (!revealed(player).contains(encounterId) || findActive(encounterId) == null) return false;
        completeForPlayer(player, encounterId, false);
        return true;
    }

    public boolean tryComplete(ServerPlayer player, UUID encounterId) {
        final Encounter encounter = findActive(encounterId);
        // Repeats the tickLevel checks so callers outside the tick cannot complete an inactive,
        // already-completed or other-dimension encounter.
        if (encounter == null || isCompleted(player, encounterId) || !encounter.dimension.equals(player.level().dimension().identifier())) return false;
        // Uses the same clamping as tickLevel, so both agree on the radius.
        final int completion = Math.min(Math.clamp(encounter.revealDistance, 16, 2048), Math.clamp(encounter.completionDistance, 2, 512));
        if (player.distanceToSqr(Vec3.atCenterOf(encounter.position)) > completion * completion) return false;
        completeForPlayer(player, encounterId, true);
        return true;
    }

    /**
     * Ends every active encounter from this source, again iterating a snapshot.
     */
    public void deactivateBySource(ServerLevel level, UUID sourceId) {
        for (Encounter encounter : List.copyOf(encounters)) {
            if (encounter.sourceId.equals(sourceId) && encounter.active) deactivate(level, encounter.encounterId);
        }
    }

    public boolean deactivate(ServerLevel level, UUID encounterId) {
        final Encounter encounter = findActive(encounterId);
        if (encounter == null) return false;
        encounters.set(encounters.indexOf(encounter), encounter.withActive(false));
        setDirty();
        // Notifies every player on the server, not just this level, because the reveal and hidden
        // sets are not tied to a dimension.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (revealed(player).remove(encounterId)) {
                HunterWaypointNetwork.send(player, new CompleteSupernaturalWaypointPacket(encounterId));
            }
            hidden(player).remove(encounterId);
        }
        return true;
    }

    /**
     * Re-sends reveals from the in-memory set, skipping inactive or other-dimension ids without
     * removing them from the set.
     */
    public void syncRevealed(ServerPlayer player) {
        for (UUID id : Set.copyOf(revealed(player))) {
            final Encounter encounter = findActive(id);
            if (encounter != null && encounter.dimension.equals(player.level().dimension().identifier())) {
                HunterWaypointNetwork.send(player, new RevealSupernaturalWaypointPacket(toWaypoint(encounter, player)));
            }
        }
    }

    /**
     * A blank source value is not copied, so the target keeps whatever it already had.
     */
    public static void copyPlayerData(ServerPlayer source, ServerPlayer target) {
        String ids = source.getPersistentData().getStringOr(DISCOVERED_TAG, "");
        if (!ids.isBlank()) target.getPersistentData().putString(DISCOVERED_TAG, ids);
    }
    public static boolean isCompleted(ServerPlayer player, UUID encounterId) { return readCompleted(player).contains(encounterId); }
    /**
     * Counts active encounters across all dimensions.
     */
    public int activeEncounterCount() { return (int) encounters.stream().filter(Encounter::active).count(); }
    public boolean isRevealed(ServerPlayer player, UUID encounterId) { return revealed(player).contains(encounterId); }
    public boolean isActive(UUID encounterId) { return findActive(encounterId) != null; }

    /**
     * Writes player data only when the id is new, but always clears both sets and sends the
     * completion packet.
     */
    private void completeForPlayer(ServerPlayer player, UUID encounterId, boolean showMessage) {
        final Set<UUID> completed = readCompleted(player);
        if (completed.add(encounterId)) writeCompleted(player, completed);
        revealed(player).remove(encounterId); hidden(player).remove(encounterId);
        HunterWaypointNetwork.send(player, new CompleteSupernaturalWaypointPacket(encounterId));
        if (showMessage) player.sendSystemMessage(Component.translatable("message.ghostworks.hunters_chalk_trail_ends"));
    }

    /**
     * Visuals are fixed, the viewing player is used as the owner field, and the unclamped stored
     * reveal distance is passed through.
     */
    private HunterWaypoint toWaypoint(Encounter encounter, ServerPlayer player) {
        return new HunterWaypoint(encounter.encounterId, player.getUUID(), encounter.dimension, encounter.position, Direction.UP,
                ChalkColor.PURPLE, ChalkSymbol.SKULL, encounter.label, WaypointType.SUPERNATURAL_CLUE, encounter.revealDistance, System.currentTimeMillis());
    }
    /**
     * Linear scan that returns the first match, or null.
     */
    private Encounter find(UUID id) { return encounters.stream().filter(e -> e.encounterId.equals(id)).findFirst().orElse(null); }
    private Encounter findActive(UUID id) { final Encounter e = find(id); return e != null && e.active ? e : null; }
    private static Set<UUID> revealed(ServerPlayer player) { return REVEALED.computeIfAbsent(player.getUUID(), ignored -> new HashSet<>()); }
    private static Set<UUID> hidden(ServerPlayer player) { return HIDDEN_WHILE_INSIDE.computeIfAbsent(player.getUUID(), ignored -> new HashSet<>()); }
    // Completed encounter ids are stored as a comma-separated list in the player's persistent data.
    private static Set<UUID> readCompleted(ServerPlayer player) {
        final Set<UUID> ids = new HashSet<>();
        String stored = player.getPersistentData().getStringOr(DISCOVERED_TAG, "");
        // An empty string yields an empty set, and malformed parts are skipped silently.
        for (String part : stored.split(",")) if (!part.isBlank()) try { ids.add(UUID.fromString(part)); } catch (IllegalArgumentException ignored) { }
        return ids;
    }
    private static void writeCompleted(ServerPlayer player, Set<UUID> ids) {
        // Ids are sorted and joined with commas; an empty set is written as an empty string.
        player.getPersistentData().putString(DISCOVERED_TAG, ids.stream().map(UUID::toString).sorted().reduce((a, b) -> a + "," + b).orElse(""));
    }
    /**
     * Null or blank labels get the default. Otherwise the label is stripped of outer whitespace,
     * control characters are removed, and it is cut to 32 characters: "  Wraith\n" becomes
     * "Wraith". A label made only of non-whitespace control characters ends up empty.
     */
    private static String sanitizeLabel(String label) {
        if (label == null || label.isBlank()) return "Unnatural Presence";
        String clean = label.strip().replaceAll("[\\p{Cntrl}]", "");
        return clean.substring(0, Math.min(32, clean.length()));
    }

    /**
     * Immutable, so changing active state means building a new instance with withActive and
     * setting it in the list.
     */
    private record Encounter(UUID encounterId, UUID sourceId, Identifier dimension, BlockPos position, String label, boolean active,
                             int revealDistance, int completionDistance, long expiresAt) {
        Encounter withActive(boolean value) { return new Encounter(encounterId, sourceId, dimension, position, label, value, revealDistance, completionDistance, expiresAt); }
    }
}
