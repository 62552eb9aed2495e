// Stand-in for the game's (or its loader's) type net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a plain replacement written from the mod's calls, not the real code. Part P7.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> extends net.minecraft.client.gui.screens.Screen {
}
