/*
 * Builds the menu for the incinerator item port: one fuel slot backed by the block entity's item
 * handler, then 27 main-inventory and 9 hotbar slots at menu indices 1-27 and 28-36. No data slots
 * are registered, so burn progress, carbon burn cost and the formed-structure flag are read
 * straight from whatever block entity instance the menu holds. Shift-clicks send burnable stacks
 * to the fuel slot and move everything else between the main inventory and the hotbar.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorItemPortBlockEntity;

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

public class CursedIncineratorItemPortMenu extends AbstractContainerMenu {
    private static final int FUEL_SLOT = 0;
    private static final int MACHINE_SLOT_COUNT = 1;
    /**
     * Exclusive range ends: 1-27 is the main inventory, 28-36 the hotbar, and 37 is one past the
     * last slot.
     */
    private static final int PLAYER_INVENTORY_START = 1;
    private static final int PLAYER_INVENTORY_END = 28;
    private static final int HOTBAR_END = 37;

    private final CursedIncineratorItemPortBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public CursedIncineratorItemPortMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Resolves the block entity from the position carried in the extra data before delegating.
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedIncineratorItemPortMenu(int containerId, Inventory playerInventory,
                                         CursedIncineratorItemPortBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private CursedIncineratorItemPortMenu(int containerId, Inventory playerInventory,
                                          CursedIncineratorItemPortBlockEntity blockEntity,
                                          ItemStackHandler itemHandler,
                                          ContainerLevelAccess access) {
        super(Ghostworks.CURSED_INCINERATOR_ITEM_PORT_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = access;

        addSlot(new SlotItemHandler(itemHandler, FUEL_SLOT, 73, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only stacks with a positive burn time from the block entity's static getBurnTime
                // can be placed; zero is refused.
                return CursedIncineratorItemPortBlockEntity.getBurnTime(stack) > 0;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main rows use player inventory indices 9-35: row 1, column 3 is index 21, drawn
                // at x 8 + 54 = 62, y 96 + 18 = 114.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    private static CursedIncineratorItemPortBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Missing extra data, or a block entity of another type at the read position, stops menu
        // creation with an exception.
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed incinerator item port position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedIncineratorItemPortBlockEntity itemPortBlockEntity) {
            return itemPortBlockEntity;
        }

        throw new IllegalStateException("Expected cursed incinerator item port block entity.");
    }

    public int getBurnProgress() {
        // These getters return live block entity state, not a value synced through the menu.
        return blockEntity.getBurnProgress();
    }

    public int getCarbonBurnCost() {
        return blockEntity.getCarbonBurnCost();
    }

    public boolean isStructureFormed() {
        return blockEntity.isStructureFormed();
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
            // The fuel slot empties into the player range in reverse, so the hotbar end is filled
            // first.
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (CursedIncineratorItemPortBlockEntity.getBurnTime(original) > 0) {
            if (!moveItemStackTo(original, FUEL_SLOT, MACHINE_SLOT_COUNT, false)) {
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
        // partial one just marks it changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the block at the stored position is no longer the item port or the player is
        // out of reach.
        return stillValid(access, player, Ghostworks.CURSED_INCINERATOR_ITEM_PORT.get());
    }
}
