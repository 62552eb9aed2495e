/*
 * Menu for a drop collector block: a shovel slot, a fuel slot and 18 storage slots taken from the
 * block entity's item handler, shown above the player's inventory. Both public constructors lead
 * to the private one, which receives the item handler and a level access bound to the block's
 * position. One data slot reads the remaining collections from the block entity on the server and
 * writes incoming values into the client's block entity. quickMoveStack routes shift-clicks by
 * slot range and item kind.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.DropCollectorBlockEntity;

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

public class DropCollectorMenu extends AbstractContainerMenu {
    /**
     * Slot layout: 0 shovel, 1 fuel, 2-19 storage, 20-46 player main inventory, 47-55 hotbar;
     * quickMoveStack relies on this order.
     */
    private static final int SHOVEL_SLOT = 0;
    private static final int FUEL_SLOT = 1;
    private static final int STORAGE_START = 2;
    private static final int STORAGE_END = 20;
    private static final int PLAYER_INVENTORY_START = 20;
    private static final int PLAYER_INVENTORY_END = 47;
    private static final int HOTBAR_END = 56;

    private final ContainerLevelAccess access;
    private final DropCollectorBlockEntity blockEntity;

    /**
     * Client-side entry: reads the block position from the buffer.
     */
    public DropCollectorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public DropCollectorMenu(int containerId, Inventory playerInventory, DropCollectorBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private DropCollectorMenu(int containerId, Inventory playerInventory, DropCollectorBlockEntity blockEntity,
            ItemStackHandler itemHandler, ContainerLevelAccess access) {
        super(Ghostworks.DROP_COLLECTOR_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        // Only stacks the block entity accepts as a shovel may be placed here; taking is not
        // restricted.
        addSlot(new SlotItemHandler(itemHandler, SHOVEL_SLOT, 26, 32) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return DropCollectorBlockEntity.isShovel(stack);
            }
        });
        addSlot(new SlotItemHandler(itemHandler, FUEL_SLOT, 62, 32) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return DropCollectorBlockEntity.isFuelMaterial(stack);
            }
        });

        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 9; column++) {
                // Storage slots follow the shovel and fuel slots in the handler, at handler
                // indices 2 to 19.
                addSlot(new SlotItemHandler(itemHandler, STORAGE_START + column + row * 9, 8 + column * 18,
                        84 + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 138 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 196));
        }

        // Writes go straight into the block entity, so on the client getRemainingCollections sees
        // the synced count.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getRemainingCollections();
            }

            @Override
            public void set(int value) {
                blockEntity.setRemainingCollections(value);
            }
        });
    }

    private static DropCollectorBlockEntity getBlockEntity(Inventory playerInventory,
            RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing drop collector position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof DropCollectorBlockEntity collectorBlockEntity) {
            return collectorBlockEntity;
        }

        throw new IllegalStateException("Expected drop collector block entity.");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        // Machine slots empty into the player's slots, filling from the hotbar end.
        if (index < PLAYER_INVENTORY_START) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (DropCollectorBlockEntity.isShovel(original)) {
            if (!moveItemStackTo(original, SHOVEL_SLOT, SHOVEL_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (DropCollectorBlockEntity.isFuelMaterial(original)) {
            if (!moveItemStackTo(original, FUEL_SLOT, FUEL_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // An emptied source is cleared through setByPlayer; otherwise the leftover count is marked
        // changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    public int getRemainingCollections() {
        return blockEntity.getRemainingCollections();
    }

    /**
     * These read the block entity directly rather than a synced data slot.
     */
    public boolean isAttachedToKiller() {
        return blockEntity.isAttachedToKiller();
    }

    public boolean hasValidShovel() {
        return blockEntity.hasValidShovel();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Ghostworks.DROP_COLLECTOR.get());
    }
}
