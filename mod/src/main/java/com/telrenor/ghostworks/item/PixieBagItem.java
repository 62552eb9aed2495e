/*
 * Implements a bag whose only stored state is a dust count in custom data, capped at 18 stacks of
 * 64. use opens a PixieBagMenu on the server and tells the client which hand holds the bag. Static
 * helpers let other code read, set, test and spend the dust one unit at a time.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.PixieBagMenu;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class PixieBagItem extends Item {
    public static final int SLOT_COUNT = 18;
    /**
     * 18 × 64 = 1152 units.
     */
    public static final int MAX_DUST = 18 * 64;

    private static final String DUST_COUNT_TAG = "Dust";

    public PixieBagItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The extra buffer carries one boolean, true for the main hand, so the client side of
            // the menu knows which hand holds the bag.
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inventory, menuPlayer) -> new PixieBagMenu(containerId, inventory, hand),
                            Component.translatable("container.ghostworks.pixie_bag")),
                    buffer -> buffer.writeBoolean(hand == InteractionHand.MAIN_HAND));
        }
        // Returns SUCCESS on both sides, but the menu opens only for a server player.
        return InteractionResult.SUCCESS;
    }

    public static int getDustCount(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing tag reads as 0, and stored values are clamped into 0..1152.
        return Math.clamp(tag.getInt(DUST_COUNT_TAG).orElse(0), 0, MAX_DUST);
    }

    public static void setDustCount(ItemStack stack, int count) {
        int clamped = Math.clamp(count, 0, MAX_DUST);
        CustomData.update(
                DataComponents.CUSTOM_DATA,
                stack,
                tag -> {
                    // A count of zero removes the key instead of storing 0, so an empty bag
                    // carries no dust entry.
                    if (clamped <= 0) {
                        tag.remove(DUST_COUNT_TAG);
                    } else {
                        tag.putInt(DUST_COUNT_TAG, clamped);
                    }
                });
    }

    public static boolean hasDust(ItemStack stack) {
        // Stacks that are not bags always report no dust.
        return stack.is(Ghostworks.PIXIE_BAG.get()) && getDustCount(stack) > 0;
    }

    /**
     * Spends exactly one unit; for a non-bag or an empty bag it returns false and changes nothing.
     */
    public static boolean consumeDust(ItemStack stack) {
        if (!stack.is(Ghostworks.PIXIE_BAG.get())) {
            return false;
        }

        int dust = getDustCount(stack);
        if (dust <= 0) {
            return false;
        }

        setDustCount(stack, dust - 1);
        return true;
    }
}
