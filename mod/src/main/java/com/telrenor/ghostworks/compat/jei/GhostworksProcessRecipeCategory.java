/*
 * Shows every processing recipe in one JEI category as a single row: station item, one slot per
 * input, an arrow and the output, with the recipe's note printed below. setRecipe places the
 * ingredient slots and createRecipeExtras adds the note text. draw then paints slot frames under
 * the station and inputs using the same x positions.
 */
package com.telrenor.ghostworks.compat.jei;

import com.telrenor.ghostworks.Ghostworks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.VerticalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class GhostworksProcessRecipeCategory implements IRecipeCategory<GhostworksProcessRecipeData.ProcessRecipe> {
    private static final int STATION_X = 1;
    private static final int SLOT_Y = 8;
    /**
     * Inputs start at x 31 and step 20 pixels, so three inputs sit at 31, 51 and 71.
     */
    private static final int INPUT_X = 31;
    private static final int OUTPUT_X = 132;

    private final IDrawable icon;
    private final IDrawable slot;
    private final IDrawable arrow;

    public GhostworksProcessRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(Ghostworks.CURSED_CARBON.get());
        this.slot = guiHelper.getSlotDrawable();
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public IRecipeType<GhostworksProcessRecipeData.ProcessRecipe> getRecipeType() {
        return GhostworksJeiPlugin.GHOSTWORKS_PROCESS_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.ghostworks.processing");
    }

    @Override
    public int getWidth() {
        return 152;
    }

    @Override
    public int getHeight() {
        return 66;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, GhostworksProcessRecipeData.ProcessRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, STATION_X, SLOT_Y)
                .setStandardSlotBackground()
                .add(recipe.station());

        for (int index = 0; index < recipe.inputs().size(); index++) {
            builder.addSlot(RecipeIngredientRole.INPUT, INPUT_X + index * 20, SLOT_Y)
                    .setStandardSlotBackground()
                    .addItemStacks(recipe.inputs().get(index));
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, SLOT_Y)
                .setOutputSlotBackground()
                .add(recipe.output());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder extras, GhostworksProcessRecipeData.ProcessRecipe recipe, IFocusGroup focuses) {
        // The text box is the category width minus two (150 pixels) and 26 pixels high. Placed at
        // (1, 37), it ends at y 63, inside the 66-pixel height.
        extras.addText(recipe.note(), getWidth() - 2, 26)
                .setFont(Minecraft.getInstance().font)
                .setColor(0xFF404040)
                .setShadow(false)
                .setTextAlignment(HorizontalAlignment.CENTER)
                .setTextAlignment(VerticalAlignment.TOP)
                .setPosition(1, 37);
    }

    @Override
    public void draw(GhostworksProcessRecipeData.ProcessRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        // Frames are offset one pixel up and left of the slot positions used in setRecipe. The
        // output gets no frame here because its slot uses the output background.
        slot.draw(graphics, STATION_X - 1, SLOT_Y - 1);
        for (int index = 0; index < recipe.inputs().size(); index++) {
            slot.draw(graphics, INPUT_X + index * 20 - 1, SLOT_Y - 1);
        }
        arrow.draw(graphics, 99, SLOT_Y + 1);
    }
}
