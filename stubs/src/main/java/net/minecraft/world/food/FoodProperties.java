// Stand-in for the game's type net.minecraft.world.food.FoodProperties (what eating an item gives): a plain replacement, not the real code.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
