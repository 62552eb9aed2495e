// Stand-in for the game's type net.minecraft.client.player.ClientInput: the movement keys a local player reads.
package net.minecraft.client.player;

public class ClientInput {
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jump;
    public boolean shift;
    public boolean sprint;

    public ClientInput() {}
}
