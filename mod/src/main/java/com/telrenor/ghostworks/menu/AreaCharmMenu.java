/*
 * Provides the container menu for the area charm block. The menu holds nine storage slots backed
 * by the block entity's item handler, then the player's 27 main-inventory slots and 9 hotbar
 * slots. One public constructor finds the block entity from a position read from extra data. The
 * other takes the block entity directly, and both feed the private constructor that lays out the
 * slots. Shift-clicking moves stacks between storage and the player, and only stacks that
 * AreaCharmBlockEntity.isPixieDust accepts can enter storage.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.AreaCharmBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class AreaCharmMenu extends AbstractContainerMenu {
    /**
     * Menu index boundaries: 0-8 are charm storage, 9-35 the main inventory and 36-44 the hotbar.
     * The END values are exclusive, which is how moveItemStackTo reads its range.
     */
    private static final int STORAGE_END = 9;
    private static final int PLAYER_INVENTORY_START = 9;
    private static final int PLAYER_INVENTORY_END = 36;
    private static final int HOTBAR_END = 45;

    /**
     * Holds the charm's level and position, used only by stillValid.
     */
    private final ContainerLevelAccess access;

    public AreaCharmMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public AreaCharmMenu(int containerId, Inventory playerInventory, AreaCharmBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private AreaCharmMenu(int containerId, Inventory playerInventory, AreaCharmBlockEntity blockEntity,
            ItemStackHandler itemHandler, ContainerLevelAccess access) {
        super(Ghostworks.AREA_CHARM_MENU.get(), containerId);
        this.access = access;

        // Column i uses handler slot i, so the menu index and the handler index match for storage.
        for (int column = 0; column < 9; column++) {
            addSlot(new SlotItemHandler(itemHandler, column, 8 + column * 18, 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return AreaCharmBlockEntity.isPixieDust(stack);
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main-inventory slots use player inventory indices 9-35 because the hotbar is
                // 0-8. For example, row 1 column 2 maps to 2 + 9 + 9 = 20.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 50 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar slots use player indices 0-8 and become menu indices 36-44.
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 108));
        }
    }

    private static AreaCharmBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing area charm position data.");
        }
        // The position is read from the buffer once, and anything other than an area charm block
        // entity at that position is rejected.
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof AreaCharmBlockEntity charmBlockEntity) {
            return charmBlockEntity;
        }
        throw new IllegalStateException("Expected area charm block entity.");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        if (index < STORAGE_END) {
            // With reverse set to true, storage stacks fill player slots from the last hotbar slot
            // backwards.
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (AreaCharmBlockEntity.isPixieDust(original)) {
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

        // moveItemStackTo shrinks original in place, so an empty stack means all of it moved. A
        // partial move only marks the slot changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the charm block is gone or the player is out of reach of its
        // position.
        return stillValid(access, player, Ghostworks.AREA_CHARM.get());
    }
}
