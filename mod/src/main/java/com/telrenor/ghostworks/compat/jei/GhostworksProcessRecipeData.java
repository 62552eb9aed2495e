/*
 * Holds a fixed list of machine processes for display. Each entry pairs a station item, a list of
 * input slots and an output stack with a translated note. recipes() builds the list anew on every
 * call through small helpers. Each inner list is one slot whose stacks are interchangeable
 * alternatives: stack() yields a slot with one option and alternatives() yields a slot with
 * several. Note keys are passed as raw strings and wrapped as translatable Components, so the text
 * is looked up only when it is shown.
 */
package com.telrenor.ghostworks.compat.jei;

import com.telrenor.ghostworks.Ghostworks;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class GhostworksProcessRecipeData {
    private GhostworksProcessRecipeData() {
    }

    /**
     * Reads each Ghostworks item through get() at call time, not when the class loads, and returns
     * an immutable list in the order written. The grinder entries share one note key and the
     * furnace entries share another, so only the id tells those entries apart.
     */
    public static List<ProcessRecipe> recipes() {
        // Example: the first entry has two slots, the first accepting coal or charcoal and the
        // second a lava bucket, and it outputs one cursed carbon; the blaze rod entry needs two
        // rods and gives three.
        return List.of(
                process(
                        "cursed_carbon_coal",
                        Ghostworks.CURSED_INCINERATOR_ITEM_PORT_ITEM.get(),
                        List.of(alternatives(Items.COAL, Items.CHARCOAL), stack(Items.LAVA_BUCKET)),
                        output(Ghostworks.CURSED_CARBON.get()),
                        "jei.ghostworks.process.cursed_carbon_coal"
                ),
                process(
                        "cursed_carbon_blaze_rods",
                        Ghostworks.CURSED_INCINERATOR_ITEM_PORT_ITEM.get(),
                        List.of(stack(Items.BLAZE_ROD, 2), stack(Items.LAVA_BUCKET)),
                        output(Ghostworks.CURSED_CARBON.get(), 3),
                        "jei.ghostworks.process.cursed_carbon_blaze_rods"
                ),
                process(
                        "cursed_carbon_coal_block",
                        Ghostworks.CURSED_INCINERATOR_ITEM_PORT_ITEM.get(),
                        List.of(stack(Items.COAL_BLOCK), stack(Items.LAVA_BUCKET)),
                        output(Ghostworks.CURSED_CARBON.get(), 10),
                        "jei.ghostworks.process.cursed_carbon_coal_block"
                ),
                process(
                        "cursed_diamond",
                        Ghostworks.CURSED_DIAMOND_PRESS_ITEM.get(),
                        List.of(stack(Ghostworks.CURSED_CARBON.get(), 16), stack(Items.TNT), stack(Items.FLINT)),
                        output(Ghostworks.CURSED_DIAMOND.get()),
                        "jei.ghostworks.process.cursed_diamond"
                ),
                process(
                        "raw_iron_dust",
                        Ghostworks.CURSED_GRINDER_ITEM.get(),
                        List.of(stack(Items.RAW_IRON), stack(Ghostworks.CURSED_CARBON.get())),
                        output(Ghostworks.RAW_IRON_DUST.get(), 2),
                        "jei.ghostworks.process.grinder"
                ),
                process(
                        "raw_copper_dust",
                        Ghostworks.CURSED_GRINDER_ITEM.get(),
                        List.of(stack(Items.RAW_COPPER), stack(Ghostworks.CURSED_CARBON.get())),
                        output(Ghostworks.RAW_COPPER_DUST.get(), 2),
                        "jei.ghostworks.process.grinder"
                ),
                process(
                        "raw_gold_dust",
                        Ghostworks.CURSED_GRINDER_ITEM.get(),
                        List.of(stack(Items.RAW_GOLD), stack(Ghostworks.CURSED_CARBON.get())),
                        output(Ghostworks.RAW_GOLD_DUST.get(), 2),
                        "jei.ghostworks.process.grinder"
                ),
                process(
                        "iron_ingot",
                        Ghostworks.CURSED_FURNACE_ITEM.get(),
                        List.of(stack(Ghostworks.RAW_IRON_DUST.get()), stack(Ghostworks.CURSED_CARBON.get())),
                        output(Items.IRON_INGOT),
                        "jei.ghostworks.process.furnace"
                ),
                process(
                        "copper_ingot",
                        Ghostworks.CURSED_FURNACE_ITEM.get(),
                        List.of(stack(Ghostworks.RAW_COPPER_DUST.get()), stack(Ghostworks.CURSED_CARBON.get())),
                        output(Items.COPPER_INGOT),
                        "jei.ghostworks.process.furnace"
                ),
                process(
                        "gold_ingot",
                        Ghostworks.CURSED_FURNACE_ITEM.get(),
                        List.of(stack(Ghostworks.RAW_GOLD_DUST.get()), stack(Ghostworks.CURSED_CARBON.get())),
                        output(Items.GOLD_INGOT),
                        "jei.ghostworks.process.furnace"
                ),
                process(
                        "soggy_leather",
                        Ghostworks.SOAK_BASIN_ITEM.get(),
                        List.of(stack(Items.LEATHER), stack(Items.WATER_BUCKET)),
                        output(Ghostworks.SOGGY_LEATHER.get()),
                        "jei.ghostworks.process.soggy_leather"
                ),
                process(
                        "purified_diamond",
                        Ghostworks.CURSED_EVAPORATOR_ITEM.get(),
                        List.of(stack(Ghostworks.CURSED_DIAMOND.get()), stack(Items.WATER_BUCKET)),
                        output(Items.DIAMOND),
                        "jei.ghostworks.process.evaporator"
                )
        );
    }

    /**
     * The station is turned into its item's default stack and noteKey into a translatable
     * Component; id, inputs and output are stored as given.
     */
    private static ProcessRecipe process(
            String id,
            ItemLike station,
            List<List<ItemStack>> inputs,
            ItemStack output,
            String noteKey
    ) {
        return new ProcessRecipe(id, station.asItem().getDefaultInstance(), inputs, output, Component.translatable(noteKey));
    }

    /**
     * A slot with a single option of count 1.
     */
    private static List<ItemStack> stack(ItemLike item) {
        return stack(item, 1);
    }

    /**
     * Builds a slot with exactly one option; stack(Items.BLAZE_ROD, 2) gives a slot that needs two
     * blaze rods.
     */
    private static List<ItemStack> stack(ItemLike item, int count) {
        return List.of(new ItemStack(item, count));
    }

    private static ItemStack output(ItemLike item) {
        return output(item, 1);
    }

    /**
     * output(item) passes a count of 1; the coal block entry passes 10, so it shows ten cursed
     * carbon.
     */
    private static ItemStack output(ItemLike item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * Each item becomes a count-1 stack in the same slot, in argument order;
     * alternatives(Items.COAL, Items.CHARCOAL) gives a slot holding coal then charcoal, and no
     * arguments give an empty slot.
     */
    private static List<ItemStack> alternatives(ItemLike... items) {
        return Arrays.stream(items)
                .map(ItemLike::asItem)
                .map(ItemStack::new)
                .toList();
    }

    /**
     * The outer inputs list holds the slots and each inner list holds the alternatives for one
     * slot; the record keeps whatever lists it receives.
     */
    public record ProcessRecipe(String id, ItemStack station, List<List<ItemStack>> inputs, ItemStack output, Component note) {
    }
}
