/*
 * Keeps the client's copy of hunter waypoints in a static map keyed by waypoint id, together with
 * three distance limits received from the server. A sync packet replaces the whole map and all
 * three limits; add, update and reveal packets insert or overwrite one entry, and remove and
 * complete drop one by id. Screens and the renderer read the store through waypoints(), get() and
 * the distance getters. The visibility flag is flipped only on the client.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.network.hunter.AddWaypointPacket;
import com.telrenor.ghostworks.network.hunter.CompleteSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RevealSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.SyncPlayerWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.UpdateWaypointPacket;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;

public final class HunterWaypointClient {
    /**
     * Insertion order is kept, so waypoints() lists entries in first-arrival order; overwriting an
     * existing id keeps that entry's position.
     */
    private static final Map<UUID, HunterWaypoint> WAYPOINTS = new LinkedHashMap<>();
    private static boolean visible = true;
    /**
     * These defaults apply until the first sync packet arrives, which overwrites all three.
     */
    private static int playerRenderDistance = 500;
    private static int supernaturalRevealDistance = 200;
    private static int supernaturalCompletionDistance = 50;

    private HunterWaypointClient() {
    }

    public static void openNaming(BlockPos position, Direction face, InteractionHand hand, ChalkColor color) {
        Minecraft.getInstance().gui.setScreen(new HunterWaypointNamingScreen(position, face, hand, color));
    }

    public static void openManagement() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.level != null) {
            minecraft.gui.setScreen(new HunterWaypointScreen());
        }
    }

    public static void sync(SyncPlayerWaypointsPacket packet) {
        // Clearing first drops waypoints that are missing from this packet instead of keeping them
        // from an earlier sync. If the packet holds two waypoints with one id, the later one wins.
        WAYPOINTS.clear();
        for (HunterWaypoint waypoint : packet.waypoints()) {
            WAYPOINTS.put(waypoint.id(), waypoint);
        }

        playerRenderDistance = packet.playerRenderDistance();
        supernaturalRevealDistance = packet.supernaturalRevealDistance();
        supernaturalCompletionDistance = packet.supernaturalCompletionDistance();
    }

    public static void add(AddWaypointPacket packet) {
        WAYPOINTS.put(packet.waypoint().id(), packet.waypoint());
    }

    public static void update(UpdateWaypointPacket packet) {
        WAYPOINTS.put(packet.waypoint().id(), packet.waypoint());
    }

    public static void reveal(RevealSupernaturalWaypointPacket packet) {
        WAYPOINTS.put(packet.waypoint().id(), packet.waypoint());
    }

    public static void remove(UUID id) {
        WAYPOINTS.remove(id);
    }

    public static void complete(CompleteSupernaturalWaypointPacket packet) {
        // The encounter id is used as the map key, so the waypoint whose id equals the encounter
        // id is the one removed.
        WAYPOINTS.remove(packet.encounterId());
    }

    public static List<HunterWaypoint> waypoints() {
        // Returns a new list, so callers can iterate it while packet handlers keep changing the
        // map.
        return new ArrayList<>(WAYPOINTS.values());
    }

    public static HunterWaypoint get(UUID id) {
        return WAYPOINTS.get(id);
    }

    public static boolean visible() {
        return visible;
    }

    public static void toggleVisibility() {
        visible = !visible;
    }

    public static int playerRenderDistance() {
        return playerRenderDistance;
    }

    public static int supernaturalRevealDistance() {
        return supernaturalRevealDistance;
    }

    public static int supernaturalCompletionDistance() {
        return supernaturalCompletionDistance;
    }
}
