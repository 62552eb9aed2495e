/*
 * Holds the server-side entry points for hunter waypoint traffic: send delivers a payload only to
 * clients that registered its channel, and each handle method checks that the sender is a
 * ServerPlayer before delegating. Chalk waypoint requests go to the HunterWaypointSavedData of the
 * player's current level. Hide and abandon requests for supernatural encounters go to that level's
 * SupernaturalWaypointManager. Creation failures and the count from bulk removal are reported to
 * the player as translated system messages.
 */
package com.telrenor.ghostworks.network;

import com.telrenor.ghostworks.item.HunterChalkItem;
import com.telrenor.ghostworks.network.hunter.AbandonSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.CreateChalkWaypointPacket;
import com.telrenor.ghostworks.network.hunter.HideSupernaturalWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RemoveAllWaypointsPacket;
import com.telrenor.ghostworks.network.hunter.RemoveWaypointPacket;
import com.telrenor.ghostworks.network.hunter.RenameWaypointPacket;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class HunterWaypointNetwork {
    private HunterWaypointNetwork() {}

    /**
     * A player whose client lacks the channel gets nothing and no error is raised, so callers
     * cannot assume delivery.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Only send to clients that registered this payload's channel
        if (NetworkRegistry.hasChannel(player.connection, payload.type().id())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Re-reads the item in the hand named by the packet, so the waypoint colour comes from the
     * server's view of the chalk rather than from client data. A packet naming a hand that no
     * longer holds chalk is ignored.
     */
    public static void handleCreate(CreateChalkWaypointPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = player.getItemInHand(payload.hand());
        if (!(stack.getItem() instanceof HunterChalkItem chalk)) {
            return;
        }
        HunterWaypointSavedData.CreationResult result = HunterWaypointSavedData.get(player.level())
                .create(player, payload.hand(), payload.position(), payload.face(), chalk.color(), payload.symbol(), payload.name());
        // Only the limit, occupied and invalid results produce a message; any other result is
        // silent.
        if (result == HunterWaypointSavedData.CreationResult.LIMIT_REACHED) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.hunters_chalk_limit"));
        } else if (result == HunterWaypointSavedData.CreationResult.OCCUPIED) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.hunters_chalk_occupied"));
        } else if (result == HunterWaypointSavedData.CreationResult.INVALID) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.hunters_chalk_invalid"));
        }
    }

    /**
     * Rename and remove pass the sender along with the id, leaving to the saved data the decision
     * about which waypoints that player may touch.
     */
    public static void handleRename(RenameWaypointPacket payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            HunterWaypointSavedData.get(player.level()).renameOwned(player, payload.waypointId(), payload.name());
        }
    }

    public static void handleRemove(RemoveWaypointPacket payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            HunterWaypointSavedData.get(player.level()).removeOwned(player, payload.waypointId());
        }
    }

    public static void handleRemoveAll(RemoveAllWaypointsPacket payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // The count is reported even when it is zero, so a ServerPlayer sender gets a reply on
            // every request.
            int removed = HunterWaypointSavedData.get(player.level()).removeAllOwnedInCurrentDimension(player);
            player.sendSystemMessage(Component.translatable("message.ghostworks.hunters_chalk_removed_all", removed));
        }
    }

    public static void handleHide(HideSupernaturalWaypointPacket payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            SupernaturalWaypointManager.get(player.level()).hide(player, payload.encounterId());
        }
    }

    public static void handleAbandon(AbandonSupernaturalWaypointPacket payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            SupernaturalWaypointManager.get(player.level()).abandon(player, payload.encounterId());
        }
    }
}
