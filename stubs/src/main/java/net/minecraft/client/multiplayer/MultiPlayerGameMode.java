// Stand-in for the game's type net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's requests to the server; in the integrated
// stand-in they reach the server player's open menu directly. Part P6.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private final Supplier<ServerPlayer> serverPlayer;

    public MultiPlayerGameMode(Supplier<ServerPlayer> serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Presses a button of the open menu, as a click on a menu button does: the server menu's clickMenuButton runs. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = serverPlayer.get();
        if (player != null && player.containerMenu != null && player.containerMenu.containerId == containerId
                && player.containerMenu.clickMenuButton(player, buttonId)) {
            player.containerMenu.broadcastChanges();
        }
    }

    /** A click on a slot of the open menu, done by the server's menu for the server player. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input) {
        ServerPlayer player = serverPlayer.get();
        if (player != null && player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, input, player);
            player.containerMenu.broadcastChanges();
        }
    }
}
