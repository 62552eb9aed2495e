// Stand-in for the game's type net.minecraft.world.entity.Relative: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

/** Which parts of a teleport target are relative to the current position. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT, DELTA_X, DELTA_Y, DELTA_Z, ROTATE_DELTA
}
