/*
 * Keeps the client's copy of cursed forge recipes. receive replaces the list each time a recipe
 * sync arrives, logout empties it, and recipes() returns whichever was last set, which is an empty
 * list before the first sync.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;

public final class ForgeRecipeClient {
    private static List<CursedForgeRecipeData.ForgeRecipe> recipes = List.of();

    private ForgeRecipeClient() {
    }

    public static List<CursedForgeRecipeData.ForgeRecipe> recipes() {
        return recipes;
    }

    /**
     * Sorting by the id string gives the same order on every sync regardless of the map's
     * iteration order. toList yields an unmodifiable list.
     */
    public static void receive(RecipesReceivedEvent event) {
        recipes = event.getRecipeMap()
                .byType(CursedForgeRecipeData.TYPE.get())
                .stream()
                .sorted(Comparator.comparing(holder -> holder.id().identifier().toString()))
                .map(RecipeHolder::value)
                .toList();
    }

    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        recipes = List.of();
    }
}
