// Stand-in for JEI's interface mezz.jei.api.gui.drawable.IDrawable: something of a size that draws itself at a place.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphicsExtractor graphics, int x, int y);
}
