/*
 * Vein-mining hammer: handleVeinSeeking takes over a block break, cancels it, and breaks every
 * connected block of the same type up to 16, or 64 once awakened, computing drops from a copy
 * carrying three extra Fortune levels and wearing the hammer per block. Silk Touch is refused as
 * an enchantment, stripped every second in inventory and again before each vein break. A pedestal
 * kill count and an awakened flag live in the stack's custom data; the tooltip shows progress
 * until awakenVeinSeeking sets both.
 */
package com.telrenor.ghostworks.item;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class ColossalRootHammerItem extends Item {
    /**
     * Added to any enchanted Fortune level, so Fortune II mines as Fortune V.
     */
    public static final int INTRINSIC_FORTUNE = 3;
    public static final int BASE_VEIN_BLOCKS = 16;
    public static final int AWAKENED_VEIN_BLOCKS = 64;
    /**
     * Upper clamp for the stored kill count and the target shown in the tooltip.
     */
    public static final int PEDESTAL_KILLS_REQUIRED = 256;

    /**
     * Keys in the stack's custom data component.
     */
    private static final String PEDESTAL_KILLS_TAG = "GhostworksRootHammerPedestalKills";
    private static final String AWAKENED_TAG = "GhostworksRootHammerVeinAwakened";

    public ColossalRootHammerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        int veinLimit = getVeinLimit(stack);
        tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.vein", veinLimit).withStyle(ChatFormatting.DARK_GREEN));
        if (!isVeinSeekingAwakened(stack)) {
            tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.progress", getPedestalKills(stack), PEDESTAL_KILLS_REQUIRED)
                    .withStyle(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.awakened").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.fortune").withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.precision").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return !enchantment.is(Enchantments.SILK_TOUCH) && super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Runs on one tick in twenty game ticks, catching Silk Touch that reached the stack
        // without going through supportsEnchantment.
        if (level.getGameTime() % 20L == 0L) {
            removeSilkTouch(stack);
        }
    }

    public static void removeSilkTouch(ItemStack stack) {
        EnchantmentHelper.updateEnchantments(stack, mutable -> mutable.removeIf(enchantment -> enchantment.is(Enchantments.SILK_TOUCH)));
    }

    public static void handleVeinSeeking(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack hammer = player.getMainHandItem();
        // Only main-hand hammers that can harvest the origin block take over; a negative destroy
        // speed means the block cannot be broken.
        if (!(hammer.getItem() instanceof ColossalRootHammerItem)
                || !hammer.isCorrectToolForDrops(event.getState())
                || event.getState().getDestroySpeed(level, event.getPos()) < 0.0F) {
            return;
        }

        // Cancel the vanilla break; every vein block, including the origin, is broken
        // and the hammer damaged here instead.
        event.setCanceled(true);
        event.setNotifyClient(true);
        removeSilkTouch(hammer);
        // Drops and break effects use this copy, so the real hammer never holds the extra Fortune.
        ItemStack effectiveTool = createEffectiveFortuneCopy(hammer, level);

        // Sneaking limits the vein to the origin block, which still breaks here with the Fortune
        // bonus.
        int limit = player.isShiftKeyDown() ? 1 : getVeinLimit(hammer);
        Set<BlockPos> vein = findConnectedVein(level, event.getPos(), event.getState(), limit);
        for (BlockPos pos : vein) {
            // damageHammerOnce may shrink a worn-out hammer to empty, which ends the vein.
            if (hammer.isEmpty()) {
                break;
            }

            BlockState state = level.getBlockState(pos);
            // Each block is checked again for type, breakability, interaction permission and tool
            // fit before it is broken.
            if (!state.is(event.getState().getBlock())
                    || state.getDestroySpeed(level, pos) < 0.0F
                    || !level.mayInteract(player, pos)
                    || !hammer.isCorrectToolForDrops(state)) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            // Drops are taken before the block is replaced, while its block entity still exists.
            List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity, player, effectiveTool);
            // The block is replaced directly, so the only drops are the entities spawned below.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            for (ItemStack drop : drops) {
                ItemEntity itemEntity = new ItemEntity(
                        level,
                        pos.getX() + 0.5D,
                        pos.getY() + 0.5D,
                        pos.getZ() + 0.5D,
                        drop
                );
                itemEntity.setDefaultPickUpDelay();
                level.addFreshEntity(itemEntity);
            }
            // Passing true lets the block drop its experience as well.
            state.spawnAfterBreak(level, pos, effectiveTool, true);
            // 2001: block break particles and sound
            level.levelEvent(2001, pos, Block.getId(state));
            damageHammerOnce(hammer, player, level);
        }
    }

    public static int getVeinLimit(ItemStack stack) {
        return isVeinSeekingAwakened(stack) ? AWAKENED_VEIN_BLOCKS : BASE_VEIN_BLOCKS;
    }

    public static int getPedestalKills(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Missing key reads as 0; stored values are clamped to 0..256.
        return Math.min(PEDESTAL_KILLS_REQUIRED, Math.max(0, tag.getInt(PEDESTAL_KILLS_TAG).orElse(0)));
    }

    public static void setPedestalKills(ItemStack stack, int kills) {
        int clamped = Math.min(PEDESTAL_KILLS_REQUIRED, Math.max(0, kills));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // A count of zero removes the key instead of storing 0.
            if (clamped <= 0) {
                tag.remove(PEDESTAL_KILLS_TAG);
            } else {
                tag.putInt(PEDESTAL_KILLS_TAG, clamped);
            }
        });
    }

    public static boolean isVeinSeekingAwakened(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getBoolean(AWAKENED_TAG).orElse(false);
    }

    public static void awakenVeinSeeking(ItemStack stack) {
        setPedestalKills(stack, PEDESTAL_KILLS_REQUIRED);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(AWAKENED_TAG, true));
    }

    /**
     * Breadth-first search over all 26 neighbours, diagonals included, skipping unloaded chunks
     * and other blocks. The insertion-ordered set keeps the origin first and nearer blocks
     * earlier. The queue can hold duplicates; the found check on removal skips them, and the
     * search stops once limit positions are found.
     */
    private static Set<BlockPos> findConnectedVein(ServerLevel level, BlockPos origin, BlockState original, int limit) {
        Set<BlockPos> found = new LinkedHashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(origin.immutable());

        while (!open.isEmpty() && found.size() < limit) {
            BlockPos pos = open.removeFirst();
            if (found.contains(pos) || !level.hasChunkAt(pos) || !level.getBlockState(pos).is(original.getBlock())) {
                continue;
            }

            found.add(pos.immutable());
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) {
                            continue;
                        }
                        BlockPos adjacent = pos.offset(x, y, z);
                        if (!found.contains(adjacent)) {
                            open.addLast(adjacent.immutable());
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * Fortune becomes enchanted level plus 3 and Silk Touch is removed, on the copy only.
     */
    private static ItemStack createEffectiveFortuneCopy(ItemStack hammer, ServerLevel level) {
        ItemStack effective = hammer.copy();
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> fortune = enchantments.getOrThrow(Enchantments.FORTUNE);
        EnchantmentHelper.updateEnchantments(effective, mutable -> {
            int enchantedFortune = mutable.getLevel(fortune);
            mutable.set(fortune, enchantedFortune + INTRINSIC_FORTUNE);
            mutable.removeIf(enchantment -> enchantment.is(Enchantments.SILK_TOUCH));
        });
        return effective;
    }

    private static void damageHammerOnce(ItemStack hammer, Player player, ServerLevel level) {
        // Creative players and non-damageable stacks never take wear here.
        if (player.getAbilities().instabuild || !hammer.isDamageableItem()) {
            return;
        }

        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> unbreaking = enchantments.getOrThrow(Enchantments.UNBREAKING);
        // The one-element array lets the lambda pass the Unbreaking level out; the update is used
        // only to read it.
        int[] levelHolder = {0};
        EnchantmentHelper.updateEnchantments(hammer, mutable -> levelHolder[0] = mutable.getLevel(unbreaking));
        // Unbreaking level n skips the damage when nextInt(n + 1) is nonzero, e.g. level 3 skips
        // three times in four.
        if (levelHolder[0] > 0 && level.getRandom().nextInt(levelHolder[0] + 1) != 0) {
            return;
        }

        int damage = hammer.getDamageValue() + 1;
        // Reaching max damage removes the hammer from the stack instead of storing the value.
        if (damage >= hammer.getMaxDamage()) {
            hammer.shrink(1);
        } else {
            hammer.setDamageValue(damage);
        }
    }
}
