/*
 * Mining tool that replaces a normal block break with a breadth-first sweep of connected blocks of
 * the same type, and keeps its upgrade progress in the stack's custom data. handleVeinSeeking
 * cancels the vanilla break. It collects up to getVeinLimit positions with findConnectedVein, then
 * breaks each one itself. Drops come from a Fortune-boosted copy built by
 * createEffectiveFortuneCopy, while damageHammerOnce wears the real stack once per block. The vein
 * limit is 16, or 64 once the awakened flag is set. Silk Touch is refused in supportsEnchantment
 * and stripped again by inventoryTick, at break time and on the drop copy.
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
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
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
     * Added to whatever Fortune level the hammer carries, only on the drop copy; a hammer
     * enchanted with Fortune II mines as if it had Fortune V.
     */
    public static final int INTRINSIC_FORTUNE = 3;
    public static final int BASE_VEIN_BLOCKS = 16;
    public static final int AWAKENED_VEIN_BLOCKS = 64;
    /**
     * Serves both as the upper clamp for the stored kill counter and as the target shown in the
     * progress tooltip.
     */
    public static final int PEDESTAL_KILLS_REQUIRED = 256;
    private static final String PEDESTAL_KILLS_TAG = "GhostworksRootHammerPedestalKills";
    private static final String AWAKENED_TAG = "GhostworksRootHammerVeinAwakened";

    public ColossalRootHammerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        int veinLimit = getVeinLimit(stack);
        tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.vein", veinLimit)
            .withStyle(ChatFormatting.DARK_GREEN));
        // Progress toward awakening is shown only until the flag is set; after that the awakened
        // line replaces it.
        if (!isVeinSeekingAwakened(stack)) {
            tooltip.accept(Component.translatable(
                    "tooltip.ghostworks.colossal_root_hammer.progress",
                    getPedestalKills(stack),
                    PEDESTAL_KILLS_REQUIRED)
                .withStyle(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.awakened")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.fortune")
            .withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("tooltip.ghostworks.colossal_root_hammer.precision")
            .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // Refusing Silk Touch keeps the drop copy from mixing Silk Touch with the added Fortune.
        return !enchantment.is(Enchantments.SILK_TOUCH) && super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Runs once every 20 game ticks rather than every tick. It strips Silk Touch from a stack
        // that already carries it, which supportsEnchantment alone cannot do.
        if (level.getGameTime() % 20L == 0L) {
            removeSilkTouch(stack);
        }
    }

    public static void removeSilkTouch(ItemStack stack) {
        EnchantmentHelper.updateEnchantments(
            stack,
            enchantments -> enchantments.removeIf(enchantment -> enchantment.is(Enchantments.SILK_TOUCH)));
    }

    public static void handleVeinSeeking(BreakBlockEvent event) {
        // Only the server breaks blocks here; on the client the event is left untouched.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack hammer = player.getMainHandItem();
        // Returning here leaves the event uncancelled, so vanilla breaking proceeds: for other
        // items, for blocks this tool cannot harvest, and for unbreakable blocks, which report a
        // negative destroy speed.
        if (!(hammer.getItem() instanceof ColossalRootHammerItem)
            || !hammer.isCorrectToolForDrops(event.getState())
            || event.getState().getDestroySpeed(level, event.getPos()) < 0.0F) {
            return;
        }

        // The vanilla break is cancelled because the origin block is broken in the loop below. The
        // search starts at the origin and accepts it first, since it matches its own block.
        event.setCanceled(true);
        event.setNotifyClient(true);
        removeSilkTouch(hammer);

        // The copy is used only for computing drops and after-break effects. Durability is always
        // taken from the real hammer.
        ItemStack effectiveTool = createEffectiveFortuneCopy(hammer, level);
        // Sneaking caps the search at one block, so only the origin breaks, still with the Fortune
        // bonus.
        int limit = player.isShiftKeyDown() ? 1 : getVeinLimit(hammer);
        Set<BlockPos> vein = findConnectedVein(level, event.getPos(), event.getState(), limit);

        // The LinkedHashSet keeps breadth-first discovery order, so closer blocks break first. If
        // the hammer is used up mid-vein, the rest of the vein is left standing.
        for (BlockPos pos : vein) {
            if (hammer.isEmpty()) {
                break;
            }

            // Each position is re-read and re-checked before breaking. A block that changed, that
            // the player may not interact with, or that the tool cannot harvest is skipped and
            // costs no durability.
            BlockState state = level.getBlockState(pos);
            if (!state.is(event.getState().getBlock())
                || state.getDestroySpeed(level, pos) < 0.0F
                || !level.mayInteract(player, pos)
                || !hammer.isCorrectToolForDrops(state)) {
                continue;
            }

            // The block entity and drops are captured before the block is replaced with air,
            // because both depend on the block still being there.
            BlockEntity blockEntity = level.getBlockEntity(pos);
            List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity, player, effectiveTool);
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

            for (ItemStack drop : drops) {
                // Each drop spawns at the block's centre with the normal pickup delay, not
                // straight into the inventory.
                ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
                entity.setDefaultPickUpDelay();
                level.addFreshEntity(entity);
            }

            // Passing true lets the block drop its experience, for example from ores, using the
            // Fortune copy.
            state.spawnAfterBreak(level, pos, effectiveTool, true);
            // Block break particles and sound
            level.levelEvent(2001, pos, Block.getId(state));
            // Costs at most one durability point per block actually broken.
            damageHammerOnce(hammer, player, level);
        }
    }

    public static int getVeinLimit(ItemStack stack) {
        return isVeinSeekingAwakened(stack) ? AWAKENED_VEIN_BLOCKS : BASE_VEIN_BLOCKS;
    }

    public static int getPedestalKills(ItemStack stack) {
        // A missing tag reads as 0, and the value is clamped to 0..256; a stored 300 reads as 256
        // and a stored -5 reads as 0.
        int value = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(PEDESTAL_KILLS_TAG).orElse(0);
        return Math.min(PEDESTAL_KILLS_REQUIRED, Math.max(0, value));
    }

    /**
     * Writes the clamped count; a count of zero removes the key instead of storing 0.
     */
    public static void setPedestalKills(ItemStack stack, int kills) {
        int clamped = Math.min(PEDESTAL_KILLS_REQUIRED, Math.max(0, kills));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (clamped <= 0) {
                tag.remove(PEDESTAL_KILLS_TAG);
            } else {
                tag.putInt(PEDESTAL_KILLS_TAG, clamped);
            }
        });
    }

    public static boolean isVeinSeekingAwakened(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(AWAKENED_TAG).orElse(false);
    }

    /**
     * Fills the kill counter to 256 and sets the flag, which raises getVeinLimit from 16 to 64.
     * Within this class, reaching 256 kills through setPedestalKills does not set the flag; only
     * this method does.
     */
    public static void awakenVeinSeeking(ItemStack stack) {
        setPedestalKills(stack, PEDESTAL_KILLS_REQUIRED);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(AWAKENED_TAG, true));
    }

    /**
     * Positions are tested when taken from the queue, not when queued, so the queue may hold
     * duplicates and non-matching positions. Only loaded positions holding the origin's Block, in
     * any state, are accepted. The loop stops once the limit is reached: with limit 16 it returns
     * after the sixteenth accepted block, the origin included.
     */
    private static Set<BlockPos> findConnectedVein(ServerLevel level, BlockPos origin, BlockState original, int limit) {
        Set<BlockPos> found = new LinkedHashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(origin.immutable());

        // Breadth-first search over all 26 neighbours of the same block
        while (!open.isEmpty() && found.size() < limit) {
            // Taking from the front while adding to the back makes the queue FIFO, which is what
            // makes the search breadth-first.
            BlockPos pos = open.removeFirst();
            // The hasChunkAt check keeps the search from reading positions in unloaded chunks.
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
     * Works on a copy, so the hammer's own enchantments are unchanged. A hammer with no Fortune
     * reads level 0 and gets Fortune III. Silk Touch is also removed from the copy.
     */
    private static ItemStack createEffectiveFortuneCopy(ItemStack hammer, ServerLevel level) {
        ItemStack effective = hammer.copy();
        // getOrThrow throws if Fortune is not present in the registry.
        var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        var fortune = enchantments.getOrThrow(Enchantments.FORTUNE);
        EnchantmentHelper.updateEnchantments(effective, mutable -> {
            int enchantedFortune = mutable.getLevel(fortune);
            mutable.set(fortune, enchantedFortune + INTRINSIC_FORTUNE);
            mutable.removeIf(enchantment -> enchantment.is(Enchantments.SILK_TOUCH));
        });
        return effective;
    }

    /**
     * Creative players and non-damageable stacks take no wear.
     */
    private static void damageHammerOnce(ItemStack hammer, Player player, ServerLevel level) {
        if (player.getAbilities().instabuild || !hammer.isDamageableItem()) {
            return;
        }

        var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        var unbreaking = enchantments.getOrThrow(Enchantments.UNBREAKING);
        // The lambda only reads the Unbreaking level; the one-element array carries it out, since
        // a lambda cannot assign a local variable. With Unbreaking III the roll is nextInt(4), so
        // damage lands one time in four.
        int[] levelHolder = new int[1];
        EnchantmentHelper.updateEnchantments(hammer, mutable -> levelHolder[0] = mutable.getLevel(unbreaking));
        // Unbreaking gives a 1 in (level + 1) chance to take damage
        if (levelHolder[0] <= 0 || level.getRandom().nextInt(levelHolder[0] + 1) == 0) {
            // When the next point would reach max damage, the stack shrinks instead, which leaves
            // it empty and ends the break loop at its isEmpty check.
            int damage = hammer.getDamageValue() + 1;
            if (damage >= hammer.getMaxDamage()) {
                hammer.shrink(1);
            } else {
                hammer.setDamageValue(damage);
            }
        }
    }
}
