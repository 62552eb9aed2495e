/*
 * Shield item that can be bound to a player by storing their UUID and name in the stack's custom
 * data. canUseVeil checks that binding and treats an unbound stack as usable by anyone. use puts
 * back the blocking component from the item's default instance if the stack lacks it, and fails if
 * none is available. On the server it then calls StillveilChallenge.breakVeil before blocking
 * starts.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.StillveilChallenge;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class StillveilAegisItem extends ShieldItem {
    public static final String OWNER_UUID_TAG = "OwnerUUID";
    public static final String OWNER_NAME_TAG = "OwnerName";
    public static final String DROP_CREATED_AT_TAG = "GhostworksStillveilDropCreatedAt";

    public StillveilAegisItem(Properties properties) {
        super(properties);
    }

    public static ItemStack bindTo(ItemStack stack, Player owner) {
        // Both entries are written in one update and replace any earlier owner; the stack passed
        // in is changed and returned for chaining.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(OWNER_UUID_TAG, owner.getUUID().toString());
            tag.putString(OWNER_NAME_TAG, owner.getGameProfile().name());
        });
        return stack;
    }

    public static boolean canUseVeil(ItemStack stack, Player player) {
        // A stack of any other item never qualifies.
        if (!(stack.getItem() instanceof StillveilAegisItem)) return false;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String owner = tag.getStringOr(OWNER_UUID_TAG, "");
        // A missing or blank owner means the shield is unbound, so any player may use it.
        if (owner.isBlank()) return true;
        try {
            // A malformed UUID string makes fromString throw, and the catch turns that into a
            // refusal.
            return UUID.fromString(owner).equals(player.getUUID());
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A stack whose blocking component was removed gets the default one back, so it can still
        // block.
        if (!stack.has(DataComponents.BLOCKS_ATTACKS)) {
            BlocksAttacks blocking = getDefaultInstance().get(DataComponents.BLOCKS_ATTACKS);
            if (blocking != null) stack.set(DataComponents.BLOCKS_ATTACKS, blocking);
        }
        // If even the default instance has no blocking data, the use fails before the veil is
        // touched.
        if (!stack.has(DataComponents.BLOCKS_ATTACKS)) return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            StillveilChallenge.breakVeil(player);
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }
}
