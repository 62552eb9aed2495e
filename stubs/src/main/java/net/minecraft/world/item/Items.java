// Stand-in for the game's (or its loader's) type net.minecraft.world.item.Items: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world.item;

public class Items {
    // Placeholder members inserted by P2 (level) so the level compiles before P5 lands its own; replace freely.
    public static final Item AIR = null;
}
