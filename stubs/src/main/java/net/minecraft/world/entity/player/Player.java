// Stand-in for the game's (or its loader's) type net.minecraft.world.entity.player.Player: a plain replacement written from the mod's calls, not the real code. Part P3.
package net.minecraft.world.entity.player;

public class Player extends net.minecraft.world.entity.LivingEntity {
    protected Player() {}
    // Placeholder members inserted by P2 (level) so the level compiles before P3 lands its own; replace freely.
    public boolean isCreative() { return false; }
}
