/*
 * Turns logs into six planks of the matching wood by building the planks id from the log's
 * registry name. These overrides give the inherited processor its input rule, preview result,
 * sound, menu type and block.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CursedSawmillBlockEntity extends AbstractCursedProcessorBlockEntity {
    public CursedSawmillBlockEntity(BlockPos pos, BlockState state) {
        super(Ghostworks.CURSED_SAWMILL_BE.get(), pos, state, "container.ghostworks.cursed_sawmill");
    }

    @Override
    protected boolean acceptsInput(ItemStack stack) {
        // A log whose name yields no registered planks item is rejected even though it is tagged
        // as a log.
        return stack.is(ItemTags.LOGS) && !findPlanks(stack).isEmpty();
    }

    @Override
    protected ItemStack getPreviewResult(ServerLevel level, ItemStack input) {
        ItemStack planks = findPlanks(input);
        if (!planks.isEmpty()) {
            // Each log previews as six planks.
            planks.setCount(6);
        }
        return planks;
    }

    /**
     * Example: minecraft:stripped_oak_log loses stripped_ and _log, leaving oak, then
     * minecraft:oak_planks; crimson_stem gives crimson_planks in the same namespace.
     */
    private static ItemStack findPlanks(ItemStack input) {
        if (input.isEmpty() || !input.is(ItemTags.LOGS)) {
            return ItemStack.EMPTY;
        }

        Identifier id = BuiltInRegistries.ITEM.getKey(input.getItem());
        String path = id.getPath();
        if (path.startsWith("stripped_")) {
            path = path.substring("stripped_".length());
        }
        // Only the first matching suffix is removed.
        for (String suffix : new String[] { "_log", "_wood", "_stem", "_hyphae", "_block" }) {
            if (path.endsWith(suffix)) {
                path = path.substring(0, path.length() - suffix.length());
                break;
            }
        }

        Item plank = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(id.getNamespace(), path + "_planks"));
        // An id with no registered item resolves to air, which is reported as no result.
        return plank == Items.AIR ? ItemStack.EMPTY : new ItemStack(plank);
    }

    @Override
    protected SoundEvent getWorkingSound() {
        return SoundEvents.WOOD_BREAK;
    }

    @Override
    public MenuType<?> getMenuType() {
        return Ghostworks.CURSED_SAWMILL_MENU.get();
    }

    @Override
    public Block getMachineBlock() {
        return Ghostworks.CURSED_SAWMILL.get();
    }
}
