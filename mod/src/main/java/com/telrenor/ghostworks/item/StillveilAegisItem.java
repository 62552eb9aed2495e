/*
 * A shield that can be bound to one player by storing that player's UUID and name in the stack's
 * custom data. canUseVeil accepts any aegis with no stored owner. Otherwise it accepts only the
 * matching player, and a stored value that does not parse as a UUID denies use. Raising the shield
 * restores the blocking component if it is missing, and on the server it breaks the player's veil
 * through StillveilChallenge before blocking starts.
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
	/**
	 * These keys are written into item data, so renaming them stops existing stacks from being
	 * read as bound.
	 */
	public static final String OWNER_UUID_TAG = "OwnerUUID";
	public static final String OWNER_NAME_TAG = "OwnerName";
	public static final String DROP_CREATED_AT_TAG = "GhostworksStillveilDropCreatedAt";

	public StillveilAegisItem(Properties properties) {
		super(properties);
	}

	/**
	 * Overwrites any earlier owner and returns the same stack so it can be chained.
	 */
	public static ItemStack bindTo(ItemStack stack, Player owner) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			tag.putString(OWNER_UUID_TAG, owner.getUUID().toString());
			tag.putString(OWNER_NAME_TAG, owner.getGameProfile().name());
		});
		return stack;
	}

	public static boolean canUseVeil(ItemStack stack, Player player) {
		if (!(stack.getItem() instanceof StillveilAegisItem)) {
			return false;
		}

		// The tag is a copy, so reading it leaves the stack's data untouched.
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		String ownerId = tag.getStringOr(OWNER_UUID_TAG, "");
		// A missing key reads as "", which counts as unbound and open to anyone.
		if (ownerId.isBlank()) {
			return true;
		}

		try {
			return UUID.fromString(ownerId).equals(player.getUUID());
		} catch (IllegalArgumentException ignored) {
			return false;
		}
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// If the stack has lost its blocking component, the item's default one is copied back. If
		// the default has none either, the check below fails the use.
		if (!stack.has(DataComponents.BLOCKS_ATTACKS)) {
			BlocksAttacks blocking = getDefaultInstance().get(DataComponents.BLOCKS_ATTACKS);
			if (blocking != null) {
				stack.set(DataComponents.BLOCKS_ATTACKS, blocking);
			}
		}

		if (!stack.has(DataComponents.BLOCKS_ATTACKS)) {
			return InteractionResult.FAIL;
		}

		// breakVeil runs only on the server, while both sides start using the item so the blocking
		// pose matches.
		if (!level.isClientSide()) {
			StillveilChallenge.breakVeil(player);
		}

		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}
}
