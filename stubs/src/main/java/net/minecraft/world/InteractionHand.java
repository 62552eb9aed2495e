// Stand-in for the game's type net.minecraft.world.InteractionHand: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
