// Stand-in for the game's (or its loader's) type mezz.jei.api.recipe.category.IRecipeCategory: a plain replacement written from the mod's calls, not the real code. Part P7.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
