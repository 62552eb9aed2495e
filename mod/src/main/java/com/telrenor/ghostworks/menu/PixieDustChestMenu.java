/*
 * Builds the container view of a pixie dust chest: the 27 storage slots wrap the block entity's
 * item handler, and the player's inventory and hotbar follow. The server passes the entity in,
 * while the client finds it from a block position read from the opening buffer. quickMoveStack
 * moves stacks between the chest and the player slots, based on the index ranges set by the
 * constructor's slot order.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.PixieDustChestBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Pixie dust chest menu: three rows of nine dust slots above the player's inventory.
 */
public class PixieDustChestMenu extends AbstractContainerMenu {
    /**
     * Menu indices: 0-26 chest, 27-53 main inventory, 54-62 hotbar.
     */
    private static final int STORAGE_END = 27;
    /**
     * 27 chest slots plus 27 main inventory slots; the range ends used with moveItemStackTo are
     * exclusive.
     */
    private static final int PLAYER_INVENTORY_END = 54;
    /**
     * One past the last hotbar slot, 54 + 9.
     */
    private static final int HOTBAR_END = 63;

    /**
     * Only the position and level are kept; stillValid uses them for its block and distance check.
     */
    private final ContainerLevelAccess access;

    public PixieDustChestMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The block position must be the first value in the extra data.
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public PixieDustChestMenu(int containerId, Inventory playerInventory, PixieDustChestBlockEntity blockEntity) {
        super(Ghostworks.PIXIE_DUST_CHEST_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Chest menu index equals handler index; for example, row 1, column 4 is handler
                // slot 13, drawn at x 80, y 36.
                addSlot(new SlotItemHandler(blockEntity.getItems(), column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35 in three rows from y 86.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 86 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 at y 144.
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 144));
        }
    }

    private static PixieDustChestBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof PixieDustChestBlockEntity chest) {
            return chest;
        }
        // Thrown when the position no longer holds a pixie dust chest on the side building the
        // menu.
        throw new IllegalStateException("Expected pixie dust chest block entity.");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Chest slots empty into the player slots, with the hotbar end filled first.
        if (index < STORAGE_END) {
            if (!moveItemStackTo(original, STORAGE_END, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.PIXIE_DUST_ITEM.get())) {
            if (!moveItemStackTo(original, 0, STORAGE_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, STORAGE_END, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // A stack that was fully moved clears its slot; a partly moved one only marks the slot
        // changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the chest block is gone or the player is out of reach.
        return stillValid(access, player, Ghostworks.PIXIE_DUST_CHEST.get());
    }
}
