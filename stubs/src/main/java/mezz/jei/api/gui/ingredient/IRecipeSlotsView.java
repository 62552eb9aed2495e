// Stand-in for JEI's interface mezz.jei.api.gui.ingredient.IRecipeSlotsView: the laid-out slots of a recipe being drawn.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
