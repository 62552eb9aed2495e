// Stand-in for the game's (or its loader's) type net.minecraft.client.gui.components.AbstractWidget: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.minecraft.client.gui.components;

public class AbstractWidget {
    protected AbstractWidget() {}
}
