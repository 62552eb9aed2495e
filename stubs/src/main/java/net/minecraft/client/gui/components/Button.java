// Stand-in for the game's (or its loader's) type net.minecraft.client.gui.components.Button: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.minecraft.client.gui.components;

public class Button extends net.minecraft.client.gui.components.AbstractWidget {
    public static class Builder {
    }
}
