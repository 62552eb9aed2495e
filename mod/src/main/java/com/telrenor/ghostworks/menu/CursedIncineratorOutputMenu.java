/*
 * Builds the menu for the incinerator output: one take-only slot backed by the block entity's item
 * handler, then 27 main-inventory and 9 hotbar slots at indices 1-27 and 28-36. A single data slot
 * syncs stored carbon, and the client's set writes each value it receives into its block entity,
 * which getStoredCarbon then reads. Shift-clicks move the output into the player range and move
 * other stacks between inventory and hotbar; no branch routes anything into the output slot.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorOutputBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class CursedIncineratorOutputMenu extends AbstractContainerMenu {
    private static final int OUTPUT_SLOT = 0;
    private static final int MACHINE_SLOT_COUNT = 1;
    /**
     * Exclusive range ends: 1-27 is the main inventory, 28-36 the hotbar, and 37 is one past the
     * last slot.
     */
    private static final int PLAYER_INVENTORY_START = 1;
    private static final int PLAYER_INVENTORY_END = 28;
    private static final int HOTBAR_END = 37;

    private final CursedIncineratorOutputBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public CursedIncineratorOutputMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Resolves the block entity from the position carried in the extra data before delegating.
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedIncineratorOutputMenu(int containerId, Inventory playerInventory,
                                       CursedIncineratorOutputBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private CursedIncineratorOutputMenu(int containerId, Inventory playerInventory,
                                        CursedIncineratorOutputBlockEntity blockEntity,
                                        ItemStackHandler itemHandler,
                                        ContainerLevelAccess access) {
        super(Ghostworks.CURSED_INCINERATOR_OUTPUT_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = access;

        addSlot(new SlotItemHandler(itemHandler, OUTPUT_SLOT, 78, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Players can take from the output but can never place into it.
                return false;
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // The server reads live stored carbon; the client's set writes the value into its
                // own block entity rather than a menu field.
                return blockEntity.getStoredCarbon();
            }

            @Override
            public void set(int value) {
                blockEntity.setStoredCarbon(value);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main rows use player inventory indices 9-35: row 2, column 8 is index 35, drawn
                // at x 8 + 144 = 152, y 96 + 36 = 132.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    private static CursedIncineratorOutputBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Missing extra data, or a block entity of another type at the read position, stops menu
        // creation with an exception.
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed incinerator output position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedIncineratorOutputBlockEntity outputBlockEntity) {
            return outputBlockEntity;
        }

        throw new IllegalStateException("Expected cursed incinerator output block entity.");
    }

    public int getStoredCarbon() {
        return blockEntity.getStoredCarbon();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        if (index < MACHINE_SLOT_COUNT) {
            // The output empties into the player range in reverse, so the hotbar end is filled
            // first.
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrank original in place, so an empty remainder clears the slot and a
        // partial one only marks it changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the block at the stored position is no longer the incinerator output or the
        // player is out of reach.
        return stillValid(access, player, Ghostworks.CURSED_INCINERATOR_OUTPUT.get());
    }
}
