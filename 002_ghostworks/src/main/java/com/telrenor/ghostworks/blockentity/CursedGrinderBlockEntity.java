/*
 * Runs a grinder machine on top of the shared cursed processor base: the base calls these hooks to
 * filter inputs, show a preview, build the real output and pick the sound, menu and block. Raw
 * iron, copper and gold become two of the matching dust. Ore blocks are turned into whatever their
 * loot drops when mined with a netherite pickaxe. The preview and the real result take the same
 * branches, but only the real result applies Fortune and adds up the drop counts.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class CursedGrinderBlockEntity extends AbstractCursedProcessorBlockEntity {

    private static final TagKey<Block> COMMON_ORES = TagKey.create(Registries.BLOCK,
        Identifier.fromNamespaceAndPath("c", "ores"));
    private static final TagKey<Block> LEGACY_ORES = TagKey.create(Registries.BLOCK,
        Identifier.fromNamespaceAndPath("forge", "ores"));

    public CursedGrinderBlockEntity(BlockPos pos, BlockState state) {
        super(Ghostworks.CURSED_GRINDER_BE.get(), pos, state,
            "container.ghostworks.cursed_grinder");
    }

    @Override
    protected boolean acceptsInput(ItemStack stack) {
        // Raw items are checked first, and ore detection is only the fallback for other items.
        return !rawDustResult(stack).isEmpty() || isOre(stack);
    }

    @Override
    protected ItemStack getPreviewResult(ServerLevel level, ItemStack input) {
        // Raw dust wins over the ore path, so both result methods must keep this order to agree
        // with acceptsInput.
        ItemStack rawDust = rawDustResult(input);
        if (!rawDust.isEmpty()) {
            return rawDust;
        }
        if (input.getItem() instanceof BlockItem blockItem && isOre(input)) {
            // An unenchanted pickaxe keeps the preview free of Fortune bonuses, and the result is
            // cut to a single item so it only shows what comes out, not how many.
            ItemStack preview = new ItemStack(Items.NETHERITE_PICKAXE);
            // Drops are rolled for the block's default state at the machine's own position, with
            // no breaking entity and no block entity.
            List<ItemStack> drops = Block.getDrops(blockItem.getBlock().defaultBlockState(), level, worldPosition,
                null, null, preview);
            return drops.isEmpty() ? ItemStack.EMPTY : drops.getFirst().copyWithCount(1);
        }
        return ItemStack.EMPTY;
    }

    @Override
    protected ItemStack assembleResult(ServerLevel level, ItemStack input) {
        ItemStack rawDust = rawDustResult(input);
        if (!rawDust.isEmpty()) {
            return rawDust;
        }
        if (input.getItem() instanceof BlockItem blockItem && isOre(input)) {
            // Ores are broken with a Fortune III netherite pickaxe
            ItemStack tool = new ItemStack(Items.NETHERITE_PICKAXE);
            // Both lookups throw if the enchantment registry has no Fortune entry, so the real
            // result depends on it being registered.
            Holder<Enchantment> fortune = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FORTUNE);
            EnchantmentHelper.updateEnchantments(tool, mutable -> mutable.set(fortune, 3));
            List<ItemStack> drops = Block.getDrops(blockItem.getBlock().defaultBlockState(), level, worldPosition,
                null, null, tool);
            if (drops.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // Only drops with the same item and components as the first drop are counted; any
            // other kinds of drop are thrown away.
            ItemStack result = drops.getFirst().copy();
            // For example, two separate stacks of 3 and 2 raw iron give a total of 5.
            int total = drops.stream()
                .filter(drop -> ItemStack.isSameItemSameComponents(result, drop))
                .mapToInt(ItemStack::getCount)
                .sum();
            // The count is clamped to between 1 and the item's max stack size, so a large Fortune
            // roll can't overflow one stack.
            result.setCount(Math.max(1, Math.min(result.getMaxStackSize(), total)));
            return result;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Gives a fixed two dust per raw item, and an empty stack for anything else, which callers
     * read as "no raw recipe".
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
     * A block item counts as an ore if its default state has either ore tag, or its registry path
     * ends in "_ore" or is "ancient_debris". The path is checked in any namespace, and non-block
     * items are never ores.
     */
    public static boolean isOre(ItemStack stack) {
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        BlockState state = blockItem.getBlock().defaultBlockState();
        String path = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()).getPath();
        return state.is(COMMON_ORES) || state.is(LEGACY_ORES) || path.endsWith("_ore")
            || path.equals("ancient_debris");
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
