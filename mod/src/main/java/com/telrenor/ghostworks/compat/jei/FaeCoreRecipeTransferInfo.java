/*
 * Tells JEI how to fill the Fae Core menu's crafting grid from a vanilla crafting recipe. It names
 * the menu class and the registered menu type, and accepts every crafting recipe. It hands over
 * the menu's crafting input slots as targets and its transfer source slots as the places to take
 * items from.
 */
package com.telrenor.ghostworks.compat.jei;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.FaeCoreMenu;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

final class FaeCoreRecipeTransferInfo implements IRecipeTransferInfo<FaeCoreMenu, RecipeHolder<CraftingRecipe>> {
    @Override
    public Class<? extends FaeCoreMenu> getContainerClass() {
        return FaeCoreMenu.class;
    }

    @Override
    public Optional<MenuType<FaeCoreMenu>> getMenuType() {
        return Optional.of(Ghostworks.FAE_CORE_MENU.get());
    }

    @Override
    public IRecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public boolean canHandle(FaeCoreMenu menu, RecipeHolder<CraftingRecipe> recipe) {
        // No recipe is rejected here; whether items can be moved depends on the slot lists below.
        return true;
    }

    @Override
    public List<Slot> getRecipeSlots(FaeCoreMenu menu, RecipeHolder<CraftingRecipe> recipe) {
        return menu.getCraftingInputSlots();
    }

    @Override
    public List<Slot> getInventorySlots(FaeCoreMenu menu, RecipeHolder<CraftingRecipe> recipe) {
        return menu.getRecipeTransferSourceSlots();
    }
}
