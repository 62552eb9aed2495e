/*
 * Lets a player open a held bag and manage its stored dust through 18 dust-only slots backed by an
 * item handler. The bag stores only a dust total. loadFromBag splits that total into stacks when
 * the menu opens, and saveToBag sums the slots back into the bag on the server. saveToBag runs on
 * handler changes outside loading, after shift-clicks and on close. Menu indices 0-17 are storage,
 * 18-44 are the main inventory and 45-53 are the hotbar; quickMoveStack routes items between these
 * ranges. The player slots refuse to pick up or accept the open bag stack itself.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.PixieBagItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class PixieBagMenu extends AbstractContainerMenu {
    /**
     * End bounds are exclusive, matching how moveItemStackTo treats its range.
     */
    private static final int STORAGE_END = 18;
    private static final int PLAYER_INVENTORY_START = 18;
    private static final int PLAYER_INVENTORY_END = 45;
    private static final int HOTBAR_END = 54;

    private final Inventory playerInventory;
    private final InteractionHand hand;
    private final ItemStackHandler items;
    // Suppresses saving while the slots are being filled from the bag.
    private boolean loading;

    public PixieBagMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, extraData.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
    }

    public PixieBagMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(Ghostworks.PIXIE_BAG_MENU.get(), containerId);
        this.playerInventory = playerInventory;
        this.hand = hand;
        // onContentsChanged fires on every slot write, so each change immediately rewrites the
        // bag's total unless loading is set.
        this.items = new ItemStackHandler(STORAGE_END) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return isPixieDust(stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                if (!loading) {
                    saveToBag();
                }
            }
        };
        // Loading runs with the flag raised. Without it, the first setStackInSlot on the server
        // would save 64 as the whole total and lose the rest of the dust.
        loadFromBag();

        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 9; column++) {
                // Storage is two rows of nine, using handler index column + row * 9, with slots 18
                // pixels apart.
                addSlot(new SlotItemHandler(items, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return isPixieDust(stack);
                    }
                });
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9-35 are the main inventory, drawn below the storage; indices
                // 0-8 are the hotbar and follow in their own row.
                int inventorySlot = column + row * 9 + 9;
                addSlot(new LockedBagSlot(playerInventory, inventorySlot, 8 + column * 18, 68 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new LockedBagSlot(playerInventory, column, 8 + column * 18, 126));
        }
    }

    private void loadFromBag() {
        loading = true;
        // Fills the slots in order with full stacks of 64 and then the remainder. A total of 150
        // gives 64, 64 and 22, leaving the other 15 slots empty; a total of 0 empties every slot.
        int remaining = PixieBagItem.getDustCount(getBagStack());
        for (int slot = 0; slot < items.getSlots(); slot++) {
            int count = Math.min(64, remaining);
            items.setStackInSlot(slot, count > 0 ? new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), count) : ItemStack.EMPTY);
            remaining -= count;
        }
        loading = false;
    }

    private void saveToBag() {
        // Only the server writes the total, so slot changes on the client leave the bag untouched.
        if (playerInventory.player.level().isClientSide()) {
            return;
        }

        ItemStack bag = getBagStack();
        // If the hand no longer holds a bag, nothing is written, so a different item in that hand
        // never receives a dust total.
        if (!bag.is(Ghostworks.PIXIE_BAG.get())) {
            return;
        }

        // The total is recomputed from every slot rather than adjusted by a delta, so it matches
        // the current slot contents.
        int dust = 0;
        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (isPixieDust(stack)) {
                dust += stack.getCount();
            }
        }
        PixieBagItem.setDustCount(bag, dust);
    }

    private ItemStack getBagStack() {
        return playerInventory.player.getItemInHand(hand);
    }

    private static boolean isPixieDust(ItemStack stack) {
        return stack.is(Ghostworks.PIXIE_DUST_ITEM.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Storage stacks go to the player side, trying from the hotbar end first because reverse
        // is true. Dust from the player goes into storage, and any other item moves between the
        // main inventory and the hotbar.
        if (index < STORAGE_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (isPixieDust(original)) {
            if (!moveItemStackTo(original, 0, STORAGE_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // An emptied source slot is cleared and a partly moved one is marked changed; the total is
        // saved in both cases.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        saveToBag();
        return copy;
    }

    @Override
    public void removed(Player player) {
        // Saving before the base close logic records the final slot contents in the bag.
        saveToBag();
        super.removed(player);
    }

    @Override
    public boolean stillValid(Player player) {
        // Only checks that the same hand still holds a bag; no distance limit applies.
        return getBagStack().is(Ghostworks.PIXIE_BAG.get());
    }

    // Player inventory slot that cannot move the open bag itself.
    private class LockedBagSlot extends Slot {
        LockedBagSlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Compares stack identity, not contents: only the exact stack object held in the bag's
            // hand is locked, so another bag stack can still be moved.
            return getItem() != getBagStack();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Placing is refused both into the slot holding the open bag and when the stack being
            // placed is that bag.
            return getItem() != getBagStack() && stack != getBagStack();
        }
    }
}
