package com.telrenor.ghostworks.gametest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.BrewingInput;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Answers brewing questions through the server's recipe manager for the given level.
 */
final class BrewingChecks {
    private final ServerLevel level;

    BrewingChecks(ServerLevel level) {
        this.level = level;
    }

    /** Ask the server's recipe manager whether a brewing recipe matches. */
    boolean hasMix(ItemStack input, ItemStack reagent) {
        return level.getServer().getRecipeManager()
            .getRecipeFor(RecipeType.BREWING, new BrewingInput(input, reagent), level).isPresent();
    }

    /** Return the brewed result, or the input unchanged when no recipe matches. */
    ItemStack mix(ItemStack reagent, ItemStack input) {
        BrewingInput brewing = new BrewingInput(input, reagent);
        // The same BrewingInput is used for both the lookup and assemble, so the result matches
        // the recipe that was found.
        return level.getServer().getRecipeManager().getRecipeFor(RecipeType.BREWING, brewing, level)
            .map(recipe -> recipe.value().assemble(brewing))
            .orElse(input);
    }
}
