// Stand-in for the game's type net.minecraft.world.Difficulty: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
