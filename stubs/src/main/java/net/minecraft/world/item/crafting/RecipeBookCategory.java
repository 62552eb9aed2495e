// Stand-in for the game's type net.minecraft.world.item.crafting.RecipeBookCategory: a recipe book tab.
package net.minecraft.world.item.crafting;

public final class RecipeBookCategory {
    private final String name;

    public RecipeBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
