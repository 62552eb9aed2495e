// Stand-in for JEI's interface mezz.jei.api.helpers.IGuiHelper: makes the drawables of recipe categories.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);

    IDrawable getSlotDrawable();

    IDrawable getRecipeArrow();
}
