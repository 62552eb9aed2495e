// Stand-in for the game's type net.minecraft.world.item.Rarity: how rare an item is (its name colour).
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
