/*
 * Turns raw iron, copper or gold into two of the matching dust, and turns ore block items into
 * what the ore drops when mined. acceptsInput, getPreviewResult and assembleResult each try
 * rawDustResult first and then fall back to isOre plus a loot roll. The preview rolls with a plain
 * netherite pickaxe and keeps a single item. The real result rolls with Fortune III and adds up
 * the matching drops.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class CursedGrinderBlockEntity extends AbstractCursedProcessorBlockEntity {
    /**
     * isOre accepts a block carrying either this tag or the one below.
     */
    private static final TagKey<Block> COMMON_ORES = TagKey.create(
            Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));
    private static final TagKey<Block> LEGACY_ORES = TagKey.create(
            Registries.BLOCK, Identifier.fromNamespaceAndPath("forge", "ores"));

    public CursedGrinderBlockEntity(BlockPos blockPos, BlockState blockState) {
        super(Ghostworks.CURSED_GRINDER_BE.get(), blockPos, blockState,
                "container.ghostworks.cursed_grinder");
    }

    @Override
    protected boolean acceptsInput(ItemStack stack) {
        // These are the same two cases the result methods handle, though an accepted ore can still
        // yield EMPTY if its loot roll drops nothing.
        return !rawDustResult(stack).isEmpty() || isOre(stack);
    }

    @Override
    protected ItemStack getPreviewResult(ServerLevel level, ItemStack input) {
        ItemStack dust = rawDustResult(input);
        if (!dust.isEmpty()) {
            return dust;
        }

        if (input.getItem() instanceof BlockItem blockItem && isOre(input)) {
            // Rolls the ore's loot at this machine's position, with no entity, no block entity and
            // an unenchanted pickaxe, so the preview shows the base drop; only the first drop's
            // item is kept, at count 1.
            List<ItemStack> drops = Block.getDrops(blockItem.getBlock().defaultBlockState(),
                    level, this.worldPosition, null, null, new ItemStack(Items.NETHERITE_PICKAXE));
            return drops.isEmpty() ? ItemStack.EMPTY : drops.getFirst().copyWithCount(1);
        }
        return ItemStack.EMPTY;
    }

    @Override
    protected ItemStack assembleResult(ServerLevel level, ItemStack input) {
        ItemStack dust = rawDustResult(input);
        if (!dust.isEmpty()) {
            return dust;
        }

        if (input.getItem() instanceof BlockItem blockItem && isOre(input)) {
            // Simulate mining with a Fortune III netherite pickaxe
            ItemStack tool = new ItemStack(Items.NETHERITE_PICKAXE);
            // getOrThrow fails if the level's enchantment registry has no Fortune entry.
            var fortune = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.FORTUNE);
            EnchantmentHelper.updateEnchantments(tool,
                    mutable -> mutable.set(fortune, 3));
            List<ItemStack> drops = Block.getDrops(blockItem.getBlock().defaultBlockState(),
                    level, this.worldPosition, null, null, tool);
            if (drops.isEmpty()) {
                return ItemStack.EMPTY;
            }
            ItemStack result = drops.getFirst().copy();
            // Only drops with the same item and components as the first one are summed; e.g. drops
            // of 3 and 2 raw iron give 5.
            int total = drops.stream()
                    .filter(drop -> ItemStack.isSameItemSameComponents(result, drop))
                    .mapToInt(ItemStack::getCount)
                    .sum();
            // Clamps the total to 1..max stack size, so a roll of 70 becomes 64.
            result.setCount(Math.max(1, Math.min(result.getMaxStackSize(), total)));
            return result;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Each raw metal gives 2 dust whatever the input count; EMPTY here means "not a raw metal" to
     * every caller.
     */
    private static ItemStack rawDustResult(ItemStack input) {
        if (input.is(Items.RAW_IRON)) {
            return new ItemStack(Ghostworks.RAW_IRON_DUST.get(), 2);
        }
        if (input.is(Items.RAW_COPPER)) {
            return new ItemStack(Ghostworks.RAW_COPPER_DUST.get(), 2);
        }
        if (input.is(Items.RAW_GOLD)) {
            return new ItemStack(Ghostworks.RAW_GOLD_DUST.get(), 2);
        }
        return ItemStack.EMPTY;
    }

    /**
     * An item counts as ore if its block's default state has either ore tag, or its registry path
     * ends in "_ore" or is ancient_debris; non-block items never count.
     */
    public static boolean isOre(ItemStack stack) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            BlockState state = blockItem.getBlock().defaultBlockState();
            String path = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()).getPath();
            return state.is(COMMON_ORES) || state.is(LEGACY_ORES)
                    || path.endsWith("_ore") || path.equals("ancient_debris");
        }
        return false;
    }

    @Override
    protected SoundEvent getWorkingSound() {
        return SoundEvents.GRINDSTONE_USE;
    }

    @Override
    public MenuType<?> getMenuType() {
        return Ghostworks.CURSED_GRINDER_MENU.get();
    }

    @Override
    public Block getMachineBlock() {
        return Ghostworks.CURSED_GRINDER.get();
    }
}
