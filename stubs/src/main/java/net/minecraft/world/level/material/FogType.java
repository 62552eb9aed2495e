// Stand-in for the game's (or its loader's) type net.minecraft.world.level.material.FogType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.material;

/** What the camera is inside of. */
public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
