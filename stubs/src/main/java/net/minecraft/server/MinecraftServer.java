// Stand-in for the game's (or its loader's) type net.minecraft.server.MinecraftServer: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.minecraft.server;

public class MinecraftServer {
    // Inserted by P2 for its levels (the loader helper writes this class): the registries and recipes a level reads.
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    // Inserted by P5: the data-driven enchantment registry and the brewing mixes, made once per server.
    private net.minecraft.core.RegistryAccess registries;
    private net.minecraft.world.item.alchemy.PotionBrewing potionBrewing;

    public net.minecraft.core.RegistryAccess registryAccess() {
        if (registries == null) {
            registries = net.minecraft.core.RegistryAccess.fromRegistries(
                    java.util.List.of(net.minecraft.world.item.enchantment.Enchantments.createRegistry()));
        }
        return registries;
    }

    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        if (potionBrewing == null) {
            potionBrewing = net.minecraft.world.item.alchemy.PotionBrewing.bootstrap();
        }
        return potionBrewing;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
