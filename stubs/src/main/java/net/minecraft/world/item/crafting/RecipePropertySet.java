// Stand-in for the game's type net.minecraft.world.item.crafting.RecipePropertySet: the items some recipes accept
// (e.g. everything a furnace can smelt).
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

public final class RecipePropertySet {
    public static final ResourceKey<? extends Registry<RecipePropertySet>> TYPE_KEY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe_property_set"));
    public static final ResourceKey<RecipePropertySet> FURNACE_INPUT =
            ResourceKey.create(TYPE_KEY, Identifier.withDefaultNamespace("furnace_input"));
    public static final RecipePropertySet EMPTY = new RecipePropertySet(List.of());

    private final List<Ingredient> ingredients;

    RecipePropertySet(List<Ingredient> ingredients) {
        this.ingredients = List.copyOf(ingredients);
    }

    public boolean test(ItemStack stack) {
        for (Ingredient ingredient : ingredients) {
            if (ingredient.test(stack)) {
                return true;
            }
        }
        return false;
    }
}
