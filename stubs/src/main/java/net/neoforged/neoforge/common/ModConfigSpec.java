// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.common.ModConfigSpec: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder {
    }
    public static class DoubleValue {
    }
    public static class IntValue {
    }
}
