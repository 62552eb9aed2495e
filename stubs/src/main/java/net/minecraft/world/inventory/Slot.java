// Stand-in for the game's (or its loader's) type net.minecraft.world.inventory.Slot: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world.inventory;

public class Slot {
    protected Slot() {}
}
