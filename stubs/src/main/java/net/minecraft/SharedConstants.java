// Stand-in for the game's type net.minecraft.SharedConstants: a plain replacement written from the mod's calls, not the real code.
package net.minecraft;

public class SharedConstants {
    /** A debug switch of the game; off, as in a normal run. */
    public static boolean DEBUG_DISABLE_FLUID_GENERATION = false;

    protected SharedConstants() {}
}
