// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.capabilities.Capabilities: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.capabilities;

public class Capabilities {
    public static class Item {
    }
}
