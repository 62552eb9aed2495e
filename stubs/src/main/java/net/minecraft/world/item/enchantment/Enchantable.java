// Stand-in for the game's type net.minecraft.world.item.enchantment.Enchantable: how well an item takes
// enchantments at the table. Part P5.
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
}
