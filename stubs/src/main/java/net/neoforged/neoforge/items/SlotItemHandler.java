// Stand-in for the game's (or its loader's) type net.neoforged.neoforge.items.SlotItemHandler: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.neoforged.neoforge.items;

public class SlotItemHandler extends net.minecraft.world.inventory.Slot {
}
