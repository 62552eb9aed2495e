/*
 * Opens the soul lantern menu for a player and handles the configure and teleport requests that
 * menu sends back. Both handlers accept a packet only while the sender still has that exact, valid
 * SoulLanternMenu open. They take the hand and source position from the server-side menu rather
 * than from the packet. A successful configure reopens the menu so the client receives refreshed
 * data.
 */
package com.telrenor.ghostworks.network;

import com.telrenor.ghostworks.menu.SoulLanternMenu;
import com.telrenor.ghostworks.network.soullantern.ConfigureSoulLanternPacket;
import com.telrenor.ghostworks.network.soullantern.TeleportSoulLanternPacket;
import com.telrenor.ghostworks.world.SoulLanternData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SoulLanternNetwork {
    private SoulLanternNetwork() {}

    public static void open(ServerPlayer player, InteractionHand hand, BlockPos sourcePos) {
        SoulLanternData data = SoulLanternData.get(player.level());
        // The same snapshot feeds the server menu and is written into the open buffer along with
        // the hand, so both sides start from identical data.
        SoulLanternMenu.OpenData openData = data.createOpenData(player, sourcePos);
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new SoulLanternMenu(containerId, inventory, hand, openData),
                Component.translatable("container.ghostworks.soul_lantern")
        ), buffer -> openData.write(buffer, hand));
    }

    public static void handleConfigure(ConfigureSoulLanternPacket payload, IPayloadContext context) {
        // Any failed check drops the packet silently, and stillValid rejects a menu the server no
        // longer considers usable.
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof SoulLanternMenu menu)
                || menu.containerId != payload.containerId()
                || !menu.stillValid(player)) {
            return;
        }

        SoulLanternData.ConfigureResult result = SoulLanternData.get(player.level())
                .configure(player, menu.sourcePosition(), payload.name(), payload.isPublic());
        player.sendSystemMessage(result.message());
        // Every configure result is shown, but only success reopens the menu with a fresh
        // snapshot.
        if (result.successful()) {
            open(player, menu.hand(), menu.sourcePosition());
        }
    }

    public static void handleTeleport(TeleportSoulLanternPacket payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.containerMenu instanceof SoulLanternMenu menu)
                || menu.containerId != payload.containerId()
                || !menu.stillValid(player)) {
            return;
        }

        SoulLanternData.TeleportResult result = SoulLanternData.get(player.level()).beginTeleport(
                player,
                menu.hand(),
                menu.sourcePosition(),
                payload.destinationId()
        );
        // Channeling and strained results send no chat message here
        if (result != SoulLanternData.TeleportResult.CHANNELING && result != SoulLanternData.TeleportResult.STRAINED) {
            player.sendSystemMessage(result.message());
        }
    }
}
