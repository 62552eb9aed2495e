/*
 * Edits the fuel stored in the soul wand held in the menu's hand: a one-slot item handler is
 * filled from the wand when the menu opens, and any change to it is written back through
 * SoulWandItem.setFuel. Saving runs from the handler's change callback, after each shift-click,
 * and when the menu closes. Writes happen only on the server, and only while the hand still holds
 * a soul wand. The player slots are locked for the exact wand stack, and clicked blocks swaps that
 * would move it, so the wand being edited stays in its hand for as long as the menu is open.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.SoulWandItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu over the held soul wand's fuel: one slot of pixie dust or cursed carbon (up to 64), written
 * back into the wand whenever it changes.
 */
public class SoulWandFuelMenu extends AbstractContainerMenu {
    /**
     * Slot indices: 0 fuel, 1 to 27 main inventory, 28 to 36 hotbar.
     */
    private static final int PLAYER_INVENTORY_START = 1;
    /**
     * 1 fuel slot plus 27 main inventory slots; the range ends used with moveItemStackTo are
     * exclusive.
     */
    private static final int PLAYER_INVENTORY_END = 28;
    /**
     * One past the last hotbar slot, 28 + 9.
     */
    private static final int HOTBAR_END = 37;

    private final Inventory playerInventory;
    private final InteractionHand hand;
    /**
     * A detached copy of the wand's fuel; it reaches the wand only through saveToWand.
     */
    private final ItemStackHandler fuel;
    // Suppresses saving while the slot is filled from the wand.
    private boolean loading;

    public SoulWandFuelMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The client gets the hand from a single boolean, where true means the main hand.
        this(containerId, playerInventory, extraData.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
    }

    public SoulWandFuelMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(Ghostworks.SOUL_WAND_FUEL_MENU.get(), containerId);
        this.playerInventory = playerInventory;
        this.hand = hand;
        // The handler accepts only bypass fuel, and it checks this on its own as well as through
        // the slot's mayPlace.
        this.fuel = new ItemStackHandler(1) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return SoulWandItem.isBypassFuel(stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                // The flag is true only across the constructor's initial setStackInSlot, so
                // opening the menu never writes back into the wand.
                if (!loading) {
                    saveToWand();
                }
            }
        };
        loading = true;
        // The hand must already be set here, because getWandStack reads it.
        fuel.setStackInSlot(0, SoulWandItem.getFuel(getWandStack()));
        loading = false;

        addSlot(new SlotItemHandler(fuel, 0, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return SoulWandItem.isBypassFuel(stack);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35, from y 84.
                addSlot(new LockedWandSlot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8, at y 142.
            addSlot(new LockedWandSlot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    private void saveToWand() {
        // Only the server writes the fuel, and only into a wand still held in the hand.
        ItemStack wand = getWandStack();
        if (!playerInventory.player.level().isClientSide() && wand.is(Ghostworks.SOUL_WAND.get())) {
            SoulWandItem.setFuel(wand, fuel.getStackInSlot(0));
        }
    }

    private ItemStack getWandStack() {
        // Reads the hand live each time, so a later call sees whatever the hand holds at that
        // moment.
        return playerInventory.player.getItemInHand(hand);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Fuel goes back to the player slots, with the hotbar end filled first.
        if (index == 0) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (SoulWandItem.isBypassFuel(original)) {
            if (!moveItemStackTo(original, 0, PLAYER_INVENTORY_START, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Saves once more after every shift-click, whichever slot the stack came from.
        saveToWand();
        return copy;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // A number-key or offhand swap must not move the open wand out of its slot.
        if (input == ContainerInput.SWAP && !getWandStack().isEmpty() && playerInventory.getItem(button) == getWandStack()) {
            return;
        }
        super.clicked(slotId, button, input, player);
    }

    @Override
    public void removed(Player player) {
        // Saves the final slot contents before the base class closes the menu.
        saveToWand();
        super.removed(player);
    }

    @Override
    public boolean stillValid(Player player) {
        // The only check is that the hand still holds a soul wand; there is no block or distance
        // test.
        return getWandStack().is(Ghostworks.SOUL_WAND.get());
    }

    // Player inventory slot that cannot move the open wand itself.
    private class LockedWandSlot extends Slot {
        LockedWandSlot(Inventory inventory, int slot, int x, int y) {
            super(inventory, slot, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Identity comparison locks only the exact stack in the menu's hand, so other wands in
            // the inventory can still be moved.
            return getItem() != getWandStack();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return getItem() != getWandStack();
        }
    }
}
