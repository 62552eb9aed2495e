/*
 * A furnace variant of the cursed processor: it accepts an item if the mod's own dust mapping
 * gives a result or if it is a vanilla furnace input. The preview result comes from the dust
 * mapping first, then from the first matching smelting recipe. Raw iron, copper and gold dust
 * become their ingots even when no smelting recipe exists for them.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class CursedFurnaceBlockEntity extends AbstractCursedProcessorBlockEntity {
    public CursedFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(Ghostworks.CURSED_FURNACE_BE.get(), pos, state, "container.ghostworks.cursed_furnace");
    }

    @Override
    protected boolean acceptsInput(ItemStack stack) {
        if (!ghostworksSmeltResult(stack).isEmpty()) {
            return true;
        }
        // Without a level there is no recipe access, so anything other than the dusts is rejected.
        return level != null && level.recipeAccess().propertySet(RecipePropertySet.FURNACE_INPUT).test(stack);
    }

    @Override
    protected ItemStack getPreviewResult(ServerLevel level, ItemStack input) {
        ItemStack ghostworksResult = ghostworksSmeltResult(input);
        if (!ghostworksResult.isEmpty()) {
            return ghostworksResult;
        }
        // Recipes are looked up for a single item, so the result is what one item smelts into,
        // whatever the stack size.
        SingleRecipeInput recipeInput = new SingleRecipeInput(input.copyWithCount(1));
        return level.getServer()
                .getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, recipeInput, level)
                .map(holder -> holder.value().assemble(recipeInput))
                .orElse(ItemStack.EMPTY);
    }

    // Dust items from this mod smelt directly, without needing a smelting recipe
    private static ItemStack ghostworksSmeltResult(ItemStack input) {
        if (input.is(Ghostworks.RAW_IRON_DUST.get())) {
            return new ItemStack(Items.IRON_INGOT);
        }
        if (input.is(Ghostworks.RAW_COPPER_DUST.get())) {
            return new ItemStack(Items.COPPER_INGOT);
        }
        if (input.is(Ghostworks.RAW_GOLD_DUST.get())) {
            return new ItemStack(Items.GOLD_INGOT);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Plays the vanilla furnace crackle as the working sound.
     */
    @Override
    protected SoundEvent getWorkingSound() {
        return SoundEvents.FURNACE_FIRE_CRACKLE;
    }

    @Override
    public MenuType<?> getMenuType() {
        return Ghostworks.CURSED_FURNACE_MENU.get();
    }

    @Override
    public Block getMachineBlock() {
        return Ghostworks.CURSED_FURNACE.get();
    }
}
