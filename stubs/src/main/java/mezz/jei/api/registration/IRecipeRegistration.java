// Stand-in for JEI's interface mezz.jei.api.registration.IRecipeRegistration.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes);

    void addIngredientInfo(ItemLike item, Component... descriptionComponents);

    void addItemStackInfo(List<ItemStack> stacks, Component... descriptionComponents);
}
