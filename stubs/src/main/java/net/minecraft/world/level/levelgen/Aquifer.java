// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.Aquifer: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.world.level.levelgen;

public interface Aquifer {
    public interface FluidPicker {
    }
    public static class FluidStatus {
    }
}
