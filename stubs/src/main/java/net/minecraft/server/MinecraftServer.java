// Stand-in for the game's (or its loader's) type net.minecraft.server.MinecraftServer: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.minecraft.server;

public class MinecraftServer {
    // Inserted by P2 for its levels (the loader helper writes this class): the registries and recipes a level reads.
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.fromRegistries(java.util.List.of());
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
