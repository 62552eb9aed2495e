// Stand-in for the game's type net.minecraft.client.player.LocalPlayer: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.client.player;

/** The client's own player; it adds the movement input to what a player has. */
public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();

    public LocalPlayer(net.minecraft.client.multiplayer.ClientLevel level, com.mojang.authlib.GameProfile profile) {
        super(level, profile);
    }
}
