/*
 * Shows forge recipes in JEI as a 3x3 input grid with one output slot to its right and an arrow
 * between them. setRecipe turns each non-blank character of the recipe pattern into a positioned
 * input slot through positionedInputs. draw paints slot frames under all nine cells, so blank
 * cells still read as part of an empty grid. The layout constants keep the grid and the output
 * inside the 128 by 72 area reported by getWidth and getHeight.
 */
package com.telrenor.ghostworks.compat.jei;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class CursedForgeRecipeCategory implements IRecipeCategory<CursedForgeRecipeData.ForgeRecipe> {
    /**
     * GRID_X and GRID_Y are the top-left corner of the first input cell, and cells step 18 pixels,
     * so the grid covers 54 by 54 pixels.
     */
    private static final int GRID_X = 1;
    private static final int GRID_Y = 9;
    /**
     * The output's y of 27 equals the middle grid row (9 + 18), so the output lines up with the
     * centre row.
     */
    private static final int OUTPUT_X = 102;
    private static final int OUTPUT_Y = 27;

    private final IDrawable icon;
    private final IDrawable slot;
    private final IDrawable arrow;

    /**
     * The drawables are built once here and reused by getIcon and by every draw call.
     */
    public CursedForgeRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(Ghostworks.CURSED_FORGE.get());
        this.slot = guiHelper.getSlotDrawable();
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public IRecipeType<CursedForgeRecipeData.ForgeRecipe> getRecipeType() {
        // This same constant is what the plugin registers forge recipes under, which ties those
        // recipes to this category.
        return GhostworksJeiPlugin.CURSED_FORGE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("container.ghostworks.cursed_forge");
    }

    @Override
    public int getWidth() {
        return 128;
    }

    @Override
    public int getHeight() {
        return 72;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CursedForgeRecipeData.ForgeRecipe recipe, IFocusGroup focuses) {
        for (Pair<Integer, List<ItemStack>> input : positionedInputs(recipe)) {
            int slot = input.getFirst();
            // Example: index 5 gives row 1 and column 2, so the slot sits at x 1 + 2 * 18 = 37 and
            // y 9 + 18 = 27.
            int row = slot / 3;
            int col = slot % 3;
            builder.addSlot(RecipeIngredientRole.INPUT, GRID_X + col * 18, GRID_Y + row * 18)
                    .setStandardSlotBackground()
                    .addItemStacks(input.getSecond());
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
                .setOutputSlotBackground()
                .add(recipe.result());
    }

    @Override
    public void draw(CursedForgeRecipeData.ForgeRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Each frame is drawn one pixel up and left of its slot position so the 18-pixel
                // frame surrounds the 16-pixel item area.
                slot.draw(graphics, GRID_X + col * 18 - 1, GRID_Y + row * 18 - 1);
            }
        }
        // The arrow at x 70 sits in the gap between the grid's right edge at 55 and the output at
        // 102, one pixel below the output's y.
        arrow.draw(graphics, 70, OUTPUT_Y + 1);
    }

    // Maps each non-blank pattern cell to its row-major index in the 3x3 grid.
    private static List<Pair<Integer, List<ItemStack>>> positionedInputs(CursedForgeRecipeData.ForgeRecipe recipe) {
        List<Pair<Integer, List<ItemStack>>> inputs = new ArrayList<>();
        String[] pattern = recipe.pattern();
        // Rows and line lengths are taken from the pattern as given, so a short line leaves the
        // rest of that row without slots.
        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                char key = line.charAt(col);
                // A space marks an empty cell, so no slot is added here, although draw still
                // paints its frame.
                if (key == ' ') {
                    continue;
                }
                // displayItems supplies every stack accepted for this key, and JEI cycles through
                // them in the one slot.
                inputs.add(Pair.of(row * 3 + col, recipe.displayItems(key)));
            }
        }
        return inputs;
    }
}
