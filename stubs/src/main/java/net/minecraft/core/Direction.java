// Stand-in for the game's (or its loader's) type net.minecraft.core.Direction: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.core;

public enum Direction {
    ;
    public enum Axis {
        ;
    }
    public enum AxisDirection {
        ;
    }
    public enum Plane {
        ;
    }
}
