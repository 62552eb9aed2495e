// Stand-in for the game's (or its loader's) type mezz.jei.api.recipe.types.IRecipeType: a plain replacement written from the mod's calls, not the real code. Part P7.
package mezz.jei.api.recipe.types;

public interface IRecipeType<T> {
}
