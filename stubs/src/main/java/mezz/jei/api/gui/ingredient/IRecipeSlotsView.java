// Stand-in for the game's (or its loader's) type mezz.jei.api.gui.ingredient.IRecipeSlotsView: a plain replacement written from the mod's calls, not the real code. Part P7.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
