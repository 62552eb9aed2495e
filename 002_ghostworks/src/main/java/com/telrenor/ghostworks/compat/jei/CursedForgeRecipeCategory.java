/*
 * Shows each Cursed Forge recipe in JEI as a three-by-three input grid plus one output slot.
 * setRecipe turns the recipe pattern into numbered grid cells through positionedInputs and places
 * one slot for each filled cell. draw then paints the full nine-cell grid and the arrow
 * underneath. setRecipe and draw both use the grid origin and the 18-pixel step, so changing
 * GRID_X, GRID_Y or the step in only one of them would misalign the frames and the ingredients.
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

public class CursedForgeRecipeCategory implements IRecipeCategory<CursedForgeRecipeData.ForgeRecipe> {
    private static final int GRID_X = 1;
    private static final int GRID_Y = 9;
    /**
     * OUTPUT_Y equals GRID_Y plus one 18-pixel row (9 + 18 = 27), so the output sits level with
     * the middle grid row.
     */
    private static final int OUTPUT_X = 102;
    private static final int OUTPUT_Y = 27;
    private final IDrawable icon;
    private final IDrawable slot;
    private final IDrawable arrow;

    public CursedForgeRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(Ghostworks.CURSED_FORGE.get());
        this.slot = guiHelper.getSlotDrawable();
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public IRecipeType<CursedForgeRecipeData.ForgeRecipe> getRecipeType() {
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
        for (Pair<Integer, ItemStack> input : positionedInputs(recipe)) {
            int slot = input.getFirst();
            // The flat index is decoded back into a cell. Index 5 gives row 1 and column 2, so the
            // slot lands at x 1 + 2 * 18 = 37 and y 9 + 1 * 18 = 27.
            int row = slot / 3;
            int col = slot % 3;
            builder.addSlot(RecipeIngredientRole.INPUT, GRID_X + col * 18, GRID_Y + row * 18)
                    .setStandardSlotBackground()
                    .add(input.getSecond());
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, OUTPUT_Y)
                .setOutputSlotBackground()
                .add(recipe.output().getDefaultInstance());
    }

    @Override
    public void draw(CursedForgeRecipeData.ForgeRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // All nine cells are painted whether or not the pattern fills them, so a sparse
                // recipe still shows the whole grid. Each frame is shifted one pixel up and left
                // of the slot position used in setRecipe.
                slot.draw(graphics, GRID_X + col * 18 - 1, GRID_Y + row * 18 - 1);
            }
        }
        arrow.draw(graphics, 70, 28);
    }

    /**
     * Walks the pattern row by row and character by character, encoding each non-space character
     * as row * 3 + col. Spaces add nothing, so a recipe with gaps yields fewer entries than cells,
     * and setRecipe creates slots only for the entries it receives.
     */
    private static List<Pair<Integer, ItemStack>> positionedInputs(CursedForgeRecipeData.ForgeRecipe recipe) {
        List<Pair<Integer, ItemStack>> inputs = new ArrayList<>();
        String[] pattern = recipe.pattern();
        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                char key = line.charAt(col);
                if (key == ' ') {
                    continue;
                }
                inputs.add(Pair.of(row * 3 + col, recipe.itemFor(key).getDefaultInstance()));
            }
        }
        return inputs;
    }
}
