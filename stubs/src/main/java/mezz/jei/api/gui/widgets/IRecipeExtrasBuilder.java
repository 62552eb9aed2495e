// Stand-in for JEI's interface mezz.jei.api.gui.widgets.IRecipeExtrasBuilder: adds extras such as text to a recipe.
package mezz.jei.api.gui.widgets;

import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    ITextWidget addText(Component text, int maxWidth, int maxHeight);
}
