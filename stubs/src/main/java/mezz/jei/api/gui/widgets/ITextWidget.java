// Stand-in for JEI's interface mezz.jei.api.gui.widgets.ITextWidget: a text placed on a recipe.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.VerticalAlignment;
import net.minecraft.client.gui.Font;

public interface ITextWidget {
    ITextWidget setFont(Font font);

    ITextWidget setColor(int color);

    ITextWidget setShadow(boolean shadow);

    ITextWidget setTextAlignment(HorizontalAlignment alignment);

    ITextWidget setTextAlignment(VerticalAlignment alignment);

    ITextWidget setPosition(int x, int y);
}
