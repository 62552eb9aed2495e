/*
 * Registers Ghostworks content with JEI: two recipe types, their display categories, their recipe
 * lists, the station items for each type, a crafting transfer handler for the Fae Core menu, and
 * info pages for single items and item groups. JEI calls the overridden methods itself, and the
 * static type constants link them. Each category returns one constant from getRecipeType, and
 * registerRecipes and registerRecipeCatalysts key their data by the same constants. Recipe lists
 * come from the two recipe data classes, and info text comes from translation keys.
 */
package com.telrenor.ghostworks.compat.jei;

import com.telrenor.ghostworks.Ghostworks;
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
     * Identified as ghostworks:cursed_forge and typed to the forge recipe record.
     * CursedForgeRecipeCategory returns this constant, so JEI pairs that category with the list
     * added in registerRecipes.
     */
    public static final IRecipeType<CursedForgeRecipeData.ForgeRecipe> CURSED_FORGE_TYPE =
            IRecipeType.create("ghostworks", "cursed_forge", CursedForgeRecipeData.ForgeRecipe.class);
    /**
     * Identified as ghostworks:processing. One category covers every machine-style process, and
     * the catalyst list below decides which station items lead to it.
     */
    public static final IRecipeType<GhostworksProcessRecipeData.ProcessRecipe> GHOSTWORKS_PROCESS_TYPE =
            IRecipeType.create("ghostworks", "processing", GhostworksProcessRecipeData.ProcessRecipe.class);

    @Override
    public Identifier getPluginUid() {
        // JEI identifies this plugin by the namespaced id ghostworks:jei_plugin.
        return Identifier.fromNamespaceAndPath("ghostworks", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories receive the same GUI helper and use it in their constructors to build
        // their icon, slot and arrow drawables.
        registration.addRecipeCategories(
                new CursedForgeRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new GhostworksProcessRecipeCategory(registration.getJeiHelpers().getGuiHelper())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each list is added under the same type constant that its category reports, which is how
        // JEI routes the records to the matching layout.
        registration.addRecipes(CURSED_FORGE_TYPE, CursedForgeRecipeData.recipes());
        registration.addRecipes(GHOSTWORKS_PROCESS_TYPE, GhostworksProcessRecipeData.recipes());
        // Info pages are added during recipe registration because addIngredientInfo and
        // addItemStackInfo are methods of IRecipeRegistration.
        registerIngredientInformation(registration);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The forge block item is shown as the station for forge recipes, so looking up the uses
        // of that item in JEI lists them.
        registration.addCraftingStation(CURSED_FORGE_TYPE, Ghostworks.CURSED_FORGE.get());
        // Six machine items share the processing type, and any of them leads to the same category.
        // Each recipe's own station slot, filled from recipe.station(), shows which machine it
        // belongs to.
        registration.addCraftingStation(
                GHOSTWORKS_PROCESS_TYPE,
                Ghostworks.CURSED_INCINERATOR_ITEM_PORT_ITEM.get(),
                Ghostworks.CURSED_DIAMOND_PRESS_ITEM.get(),
                Ghostworks.CURSED_GRINDER_ITEM.get(),
                Ghostworks.CURSED_FURNACE_ITEM.get(),
                Ghostworks.SOAK_BASIN_ITEM.get(),
                Ghostworks.CURSED_EVAPORATOR_ITEM.get()
        );
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Lets JEI move vanilla crafting recipes into the Fae Core menu's crafting grid.
        registration.addRecipeTransferHandler(new FaeCoreRecipeTransferInfo());
    }

    /**
     * Adds JEI information pages. A single-item addIngredientInfo call gives that item its own
     * page. Each addItemStackInfo call attaches one shared text to every stack in its group. Every
     * text is a translation key, so Minecraft shows the raw key when the language file lacks an
     * entry.
     */
    private static void registerIngredientInformation(IRecipeRegistration registration) {
        registration.addIngredientInfo(
                Ghostworks.CURSED_CARBON.get(),
                Component.translatable("jei.ghostworks.info.cursed_carbon")
        );
        registration.addIngredientInfo(
                Ghostworks.CURSED_DIAMOND.get(),
                Component.translatable("jei.ghostworks.info.cursed_diamond")
        );
        // The three raw dusts share one explanation, so another dust added to this group needs no
        // new translation key.
        registration.addItemStackInfo(
                stacks(Ghostworks.RAW_IRON_DUST.get(), Ghostworks.RAW_COPPER_DUST.get(), Ghostworks.RAW_GOLD_DUST.get()),
                Component.translatable("jei.ghostworks.info.raw_dust")
        );
        registration.addIngredientInfo(
                Ghostworks.SOGGY_LEATHER.get(),
                Component.translatable("jei.ghostworks.info.soggy_leather")
        );
        registration.addIngredientInfo(
                Ghostworks.CURSED_DUST.get(),
                Component.translatable("jei.ghostworks.info.cursed_dust")
        );
        registration.addIngredientInfo(
                Ghostworks.PIXIE_DUST_ITEM.get(),
                Component.translatable("jei.ghostworks.info.pixie_dust")
        );
        // All eight log seeds point at the same log_seeds text.
        registration.addItemStackInfo(stacks(
                Ghostworks.OAK_LOG_SEED.get(),
                Ghostworks.SPRUCE_LOG_SEED.get(),
                Ghostworks.BIRCH_LOG_SEED.get(),
                Ghostworks.JUNGLE_LOG_SEED.get(),
                Ghostworks.ACACIA_LOG_SEED.get(),
                Ghostworks.DARK_OAK_LOG_SEED.get(),
                Ghostworks.MANGROVE_LOG_SEED.get(),
                Ghostworks.CHERRY_LOG_SEED.get()
        ), Component.translatable("jei.ghostworks.info.log_seeds"));
        registration.addIngredientInfo(
                Ghostworks.REVIVAL_ETHER.get(),
                Component.translatable("jei.ghostworks.info.revival_ether")
        );
        registration.addIngredientInfo(
                Ghostworks.BELL_RELIQUARY_KEY.get(),
                Component.translatable("jei.ghostworks.info.bell_reliquary_key")
        );
        registration.addIngredientInfo(
                Ghostworks.CROW_FEATHER.get(),
                Component.translatable("jei.ghostworks.info.crow_feather")
        );
        registration.addItemStackInfo(
                stacks(Ghostworks.LIVING_LEAF.get(), Ghostworks.SUNPETAL_CORE.get()),
                Component.translatable("jei.ghostworks.info.everbloom_materials")
        );
        registration.addItemStackInfo(
                stacks(Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get(), Ghostworks.BROKEN_HOLY_ARMOR_PIECE.get()),
                Component.translatable("jei.ghostworks.info.demon_slayer_materials")
        );
        registration.addItemStackInfo(
                stacks(Ghostworks.VOID_ORB.get(), Ghostworks.CURSED_INCUBATOR.get()),
                Component.translatable("jei.ghostworks.info.voidstalker_materials")
        );
        registration.addItemStackInfo(
                stacks(
                        Ghostworks.CINDERFANG_SKITTER_FANG.get(),
                        Ghostworks.EBON_ROTMAW_CHITIN.get(),
                        Ghostworks.VESPER_BLIGHTFANG_VENOM.get(),
                        Ghostworks.NETHERVINE_MAW_GLAND.get(),
                        Ghostworks.NOCTHAR_WEB_SILK.get(),
                        Ghostworks.GRAVEBOW_BONE_SPLINTER.get()
                ),
                Component.translatable("jei.ghostworks.info.cursed_spider_materials")
        );
        // Heads use their own key, separate from the materials group above, so each group can be
        // worded on its own.
        registration.addItemStackInfo(
                stacks(
                        Ghostworks.CINDERFANG_SKITTER_HEAD.get(),
                        Ghostworks.EBON_ROTMAW_HEAD.get(),
                        Ghostworks.VESPER_BLIGHTFANG_HEAD.get(),
                        Ghostworks.MAW_OF_NETHERVINE_HEAD.get(),
                        Ghostworks.NOCTHAR_WEBREAVER_HEAD.get(),
                        Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get()
                ),
                Component.translatable("jei.ghostworks.info.cursed_spider_heads")
        );
        registration.addItemStackInfo(
                stacks(
                        Ghostworks.CURSED_JAR.get(),
                        Ghostworks.BOUND_FAE.get(),
                        Ghostworks.FAE_CORE_ITEM.get(),
                        Ghostworks.FAE_INVENTORY_RELAY_ITEM.get(),
                        Ghostworks.RESONANCE_CARD.get()
                ),
                Component.translatable("jei.ghostworks.info.fae_storage")
        );
        registration.addItemStackInfo(
                stacks(Ghostworks.DUNGBANE.get(), Ghostworks.DUNG_BREAD.get()),
                Component.translatable("jei.ghostworks.info.gobbling_gifts")
        );
    }

    /**
     * Wraps each item in a new ItemStack of count one, the form addItemStackInfo takes. The
     * returned list comes from Stream.toList and cannot be modified.
     */
    private static List<ItemStack> stacks(ItemLike... items) {
        return Arrays.stream(items)
                .map(ItemStack::new)
                .toList();
    }
}
