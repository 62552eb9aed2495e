// Stand-in for the game's type net.minecraft.world.item.enchantment.Enchantable: how well an item takes
// enchantments at the table.
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {
}
