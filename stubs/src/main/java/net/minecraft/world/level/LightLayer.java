// Stand-in for the game's (or its loader's) type net.minecraft.world.level.LightLayer: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

/** The two kinds of light. */
public enum LightLayer {
    SKY, BLOCK
}
