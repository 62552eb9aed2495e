/*
 * Connects Ghostworks content to JEI by declaring two recipe types, registering a category for
 * each, supplying their recipe lists, naming the items that act as their stations, adding a
 * transfer handler and attaching translated info pages to selected items. JEI drives it through
 * the IModPlugin callbacks. The static type constants are the shared keys that link categories,
 * recipe lists and catalysts. Forge recipes come from ForgeRecipeClient and processing recipes
 * from GhostworksProcessRecipeData, and a single processing type covers several different
 * machines.
 */
package com.telrenor.ghostworks.compat.jei;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.client.ForgeRecipeClient;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

@JeiPlugin
public class GhostworksJeiPlugin implements IModPlugin {
    /**
     * The namespace and path form the id ghostworks:cursed_forge, and CursedForgeRecipeCategory
     * returns this same constant from getRecipeType, so the two must stay in step.
     */
    public static final IRecipeType<CursedForgeRecipeData.ForgeRecipe> CURSED_FORGE_TYPE =
            IRecipeType.create("ghostworks", "cursed_forge", CursedForgeRecipeData.ForgeRecipe.class);

    /**
     * One processing type serves all six machines listed in registerRecipeCatalysts, so their
     * recipes share one category and one layout.
     */
    public static final IRecipeType<GhostworksProcessRecipeData.ProcessRecipe> GHOSTWORKS_PROCESS_TYPE =
            IRecipeType.create("ghostworks", "processing", GhostworksProcessRecipeData.ProcessRecipe.class);

    @Override
    public Identifier getPluginUid() {
        // JEI tells plugins apart by this id, so it must not clash with another plugin's id.
        return Identifier.fromNamespaceAndPath("ghostworks", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The forge category builds its icon, slot frame and arrow from the gui helper it is given
        // here.
        registration.addRecipeCategories(
                new CursedForgeRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new GhostworksProcessRecipeCategory(registration.getJeiHelpers().getGuiHelper())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each list is added under the same constant its category reports, which is how JEI routes
        // the recipes to the right category.
        registration.addRecipes(CURSED_FORGE_TYPE, ForgeRecipeClient.recipes());
        registration.addRecipes(GHOSTWORKS_PROCESS_TYPE, GhostworksProcessRecipeData.recipes());
        // The info pages are added in this callback because addIngredientInfo and addItemStackInfo
        // are methods of IRecipeRegistration.
        registerIngredientInformation(registration);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Registering the forge as the station lets a JEI lookup of the forge's uses list the
        // forge recipes.
        registration.addCraftingStation(CURSED_FORGE_TYPE, Ghostworks.CURSED_FORGE.get());
        // Six machine items all map to the one processing type, so looking up any of them shows
        // the whole processing category.
        registration.addCraftingStation(GHOSTWORKS_PROCESS_TYPE,
                Ghostworks.CURSED_INCINERATOR_ITEM_PORT_ITEM.get(),
                Ghostworks.CURSED_DIAMOND_PRESS_ITEM.get(),
                Ghostworks.CURSED_GRINDER_ITEM.get(),
                Ghostworks.CURSED_FURNACE_ITEM.get(),
                Ghostworks.SOAK_BASIN_ITEM.get(),
                Ghostworks.CURSED_EVAPORATOR_ITEM.get());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Registers one transfer handler, described by FaeCoreRecipeTransferInfo, so JEI can offer
        // to move a recipe's ingredients into a matching container.
        registration.addRecipeTransferHandler(new FaeCoreRecipeTransferInfo());
    }

    /**
     * Single items get their own translation key through addIngredientInfo, while related items
     * share one key through addItemStackInfo using a list built by stacks. A key with no lang
     * entry shows up as the raw key text.
     */
    private static void registerIngredientInformation(IRecipeRegistration registration) {
        registration.addIngredientInfo(Ghostworks.CURSED_CARBON.get(),
                Component.translatable("jei.ghostworks.info.cursed_carbon"));
        registration.addIngredientInfo(Ghostworks.CURSED_DIAMOND.get(),
                Component.translatable("jei.ghostworks.info.cursed_diamond"));
        // Example: the three raw dusts share one page, so changing jei.ghostworks.info.raw_dust
        // changes the text shown for all three.
        registration.addItemStackInfo(
                stacks(Ghostworks.RAW_IRON_DUST.get(), Ghostworks.RAW_COPPER_DUST.get(), Ghostworks.RAW_GOLD_DUST.get()),
                Component.translatable("jei.ghostworks.info.raw_dust"));
        registration.addIngredientInfo(Ghostworks.SOGGY_LEATHER.get(),
                Component.translatable("jei.ghostworks.info.soggy_leather"));
        registration.addIngredientInfo(Ghostworks.CURSED_DUST.get(),
                Component.translatable("jei.ghostworks.info.cursed_dust"));
        registration.addIngredientInfo(Ghostworks.PIXIE_DUST_ITEM.get(),
                Component.translatable("jei.ghostworks.info.pixie_dust"));
        // All eight log seeds share the single log_seeds page rather than having one page per wood
        // type.
        registration.addItemStackInfo(
                stacks(Ghostworks.OAK_LOG_SEED.get(), Ghostworks.SPRUCE_LOG_SEED.get(), Ghostworks.BIRCH_LOG_SEED.get(),
                        Ghostworks.JUNGLE_LOG_SEED.get(), Ghostworks.ACACIA_LOG_SEED.get(), Ghostworks.DARK_OAK_LOG_SEED.get(),
                        Ghostworks.MANGROVE_LOG_SEED.get(), Ghostworks.CHERRY_LOG_SEED.get()),
                Component.translatable("jei.ghostworks.info.log_seeds"));
        registration.addIngredientInfo(Ghostworks.REVIVAL_ETHER.get(),
                Component.translatable("jei.ghostworks.info.revival_ether"));
        registration.addIngredientInfo(Ghostworks.BELL_RELIQUARY_KEY.get(),
                Component.translatable("jei.ghostworks.info.bell_reliquary_key"));
        registration.addIngredientInfo(Ghostworks.CROW_FEATHER.get(),
                Component.translatable("jei.ghostworks.info.crow_feather"));
        registration.addItemStackInfo(
                stacks(Ghostworks.LIVING_LEAF.get(), Ghostworks.SUNPETAL_CORE.get()),
                Component.translatable("jei.ghostworks.info.everbloom_materials"));
        registration.addItemStackInfo(
                stacks(Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get(), Ghostworks.BROKEN_HOLY_ARMOR_PIECE.get()),
                Component.translatable("jei.ghostworks.info.demon_slayer_materials"));
        registration.addItemStackInfo(
                stacks(Ghostworks.VOID_ORB.get(), Ghostworks.CURSED_INCUBATOR.get()),
                Component.translatable("jei.ghostworks.info.voidstalker_materials"));
        registration.addItemStackInfo(
                stacks(Ghostworks.CINDERFANG_SKITTER_FANG.get(), Ghostworks.EBON_ROTMAW_CHITIN.get(),
                        Ghostworks.VESPER_BLIGHTFANG_VENOM.get(), Ghostworks.NETHERVINE_MAW_GLAND.get(),
                        Ghostworks.NOCTHAR_WEB_SILK.get(), Ghostworks.GRAVEBOW_BONE_SPLINTER.get()),
                Component.translatable("jei.ghostworks.info.cursed_spider_materials"));
        // The six heads get a page of their own, separate from the six spider materials grouped
        // just above.
        registration.addItemStackInfo(
                stacks(Ghostworks.CINDERFANG_SKITTER_HEAD.get(), Ghostworks.EBON_ROTMAW_HEAD.get(),
                        Ghostworks.VESPER_BLIGHTFANG_HEAD.get(), Ghostworks.MAW_OF_NETHERVINE_HEAD.get(),
                        Ghostworks.NOCTHAR_WEBREAVER_HEAD.get(), Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get()),
                Component.translatable("jei.ghostworks.info.cursed_spider_heads"));
        // Five fae storage items share the fae_storage text, so that entry has to make sense for
        // each of them.
        registration.addItemStackInfo(
                stacks(Ghostworks.CURSED_JAR.get(), Ghostworks.BOUND_FAE.get(), Ghostworks.FAE_CORE_ITEM.get(),
                        Ghostworks.FAE_INVENTORY_RELAY_ITEM.get(), Ghostworks.RESONANCE_CARD.get()),
                Component.translatable("jei.ghostworks.info.fae_storage"));
        registration.addItemStackInfo(
                stacks(Ghostworks.DUNGBANE.get(), Ghostworks.DUNG_BREAD.get()),
                Component.translatable("jei.ghostworks.info.gobbling_gifts"));
    }

    private static List<ItemStack> stacks(ItemLike... items) {
        // Each item becomes a stack of count one, and toList returns an unmodifiable list.
        return Arrays.stream(items)
                .map(ItemStack::new)
                .toList();
    }
}
