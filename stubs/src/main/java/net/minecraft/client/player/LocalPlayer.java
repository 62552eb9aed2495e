// Stand-in for the game's type net.minecraft.client.player.LocalPlayer: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.client.player;

/** The client's own player; it adds the movement input to what a player has. */
public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();

    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, com.mojang.authlib.GameProfile profile) {
        super(level, profile);
    }

    /** Closing the client's copy of a menu closes the server's menu of that id too (a packet in the game). */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        super.closeContainer();
        net.minecraft.server.level.ServerPlayer server = net.minecraft.client.Minecraft.getInstance().serverPlayer();
        if (server != null && server.containerMenu != server.inventoryMenu && server.containerMenu.containerId == id) {
            server.closeContainer();
        }
    }
}
