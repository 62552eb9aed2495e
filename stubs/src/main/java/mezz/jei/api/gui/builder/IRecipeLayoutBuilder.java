// Stand-in for JEI's interface mezz.jei.api.gui.builder.IRecipeLayoutBuilder: a category lays out a recipe's slots through it.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
