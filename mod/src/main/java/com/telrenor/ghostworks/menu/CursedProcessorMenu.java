/*
 * Serves every cursed processor block entity with one menu class: the menu type, the maximum
 * progress and the block that stillValid checks all come from the entity, and a furnace gets its
 * own slot positions. The machine slots wrap the entity's item handler directly, and the output
 * slot refuses placement. Progress arrives through a data slot that reads from the entity and
 * stores the value in this menu's own field, which the screen queries through getProgress,
 * isActive, hasInput and hasCarbon. Shift-click routing depends on the machine slots staying at
 * menu indices 0 to 2, ahead of the 36 player slots.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.AbstractCursedProcessorBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedFurnaceBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Shared menu of the cursed furnace, grinder and sawmill: carbon, input and output slots, then the
 * player's inventory. Progress is synced as data slot 0.
 */
public class CursedProcessorMenu extends AbstractContainerMenu {
    /**
     * Menu indices: 0-2 machine, 3-29 main inventory, 30-38 hotbar.
     */
    private static final int MACHINE_SLOT_COUNT = 3;
    /**
     * 3 machine slots plus 27 main inventory slots; the end bounds used with moveItemStackTo are
     * exclusive.
     */
    private static final int PLAYER_INVENTORY_END = 30;
    /**
     * One past the last hotbar slot, 30 + 9.
     */
    private static final int HOTBAR_END = 39;

    private final AbstractCursedProcessorBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    /**
     * Set only by the data slot's setter, so it holds the last synced value and starts at 0.
     */
    private int progress;

    public CursedProcessorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The block position must lead the extra data, since it is read first.
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedProcessorMenu(int containerId, Inventory playerInventory, AbstractCursedProcessorBlockEntity blockEntity) {
        // The menu type comes from the block entity, so one class can open as the furnace, grinder
        // or sawmill type.
        super(blockEntity.getMenuType(), containerId);
        this.blockEntity = blockEntity;
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());

        // The furnace stacks carbon under the input; the grinder and sawmill lay the three in a row.
        boolean furnace = blockEntity instanceof CursedFurnaceBlockEntity;
        // The handler's slot constants double as menu indices in quickMoveStack, hasInput and
        // hasCarbon. That only holds while carbon, input and output are 0, 1 and 2 and are added
        // in that order.
        addSlot(new SlotItemHandler(blockEntity.getItems(), AbstractCursedProcessorBlockEntity.CARBON_SLOT, furnace ? 80 : 35, furnace ? 59 : 39));
        addSlot(new SlotItemHandler(blockEntity.getItems(), AbstractCursedProcessorBlockEntity.INPUT_SLOT, furnace ? 80 : 71, furnace ? 29 : 39));
        // Players can take items out of the output slot but never place anything in it.
        addSlot(new SlotItemHandler(blockEntity.getItems(), AbstractCursedProcessorBlockEntity.OUTPUT_SLOT, furnace ? 126 : 125, 39) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // A data slot is not a Slot, so the player slot indices still start at 3.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getProgress();
            }

            @Override
            public void set(int value) {
                // The value is stored in the menu rather than the block entity, so progress read
                // on the client comes from here.
                progress = value;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory: inventory indices 9 to 35 in three rows starting at y 96.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar: inventory indices 0 to 8 at y 154.
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    private static AbstractCursedProcessorBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof AbstractCursedProcessorBlockEntity machine) {
            return machine;
        }
        // Thrown when the position holds no processor, for example when the block was removed
        // before the client built the menu.
        throw new IllegalStateException("Expected cursed processor block entity.");
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return blockEntity.getMaxProgress();
    }

    public boolean isActive() {
        // True only strictly between 0 and the maximum: with a maximum of 200, progress 100 counts
        // as active, while 0 and 200 do not.
        return progress > 0 && progress < getMaxProgress();
    }

    public boolean hasInput() {
        // Reads the menu slot, which mirrors the block entity's synced item handler.
        return getSlot(AbstractCursedProcessorBlockEntity.INPUT_SLOT).hasItem();
    }

    public boolean hasCarbon() {
        return getSlot(AbstractCursedProcessorBlockEntity.CARBON_SLOT).hasItem();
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
            // Machine slots empty into the player slots, and the reverse flag fills from the
            // hotbar end first.
            if (!moveItemStackTo(original, MACHINE_SLOT_COUNT, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.CURSED_CARBON.get())) {
            if (!moveItemStackTo(original, AbstractCursedProcessorBlockEntity.CARBON_SLOT, AbstractCursedProcessorBlockEntity.INPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (blockEntity.getItems().isItemValid(AbstractCursedProcessorBlockEntity.INPUT_SLOT, original)) {
            if (!moveItemStackTo(original, AbstractCursedProcessorBlockEntity.INPUT_SLOT, AbstractCursedProcessorBlockEntity.OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, MACHINE_SLOT_COUNT, PLAYER_INVENTORY_END, false)) {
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
        // The block to match comes from the entity, so each machine checks against its own block
        // type.
        return stillValid(access, player, blockEntity.getMachineBlock());
    }
}
