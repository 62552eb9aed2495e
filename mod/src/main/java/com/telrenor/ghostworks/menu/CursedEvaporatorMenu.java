/*
 * Builds the container view of a cursed evaporator block entity: the server passes the entity in
 * directly, while the client finds it by reading a block position from the opening buffer. The
 * three machine slots wrap the entity's own item handler, so anything moved through the menu
 * changes the machine's inventory at once, and the output slot refuses placement. Progress travels
 * through one data slot whose setter writes into the block entity itself, so getProgress on the
 * client reads back the synced value. Shift-click routing in quickMoveStack relies on the slot
 * order fixed in the constructor.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedEvaporatorBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Evaporator menu: water bucket, cursed diamond and diamond output slots, then the player's
 * inventory; progress is synced as data slot 0.
 */
public class CursedEvaporatorMenu extends AbstractContainerMenu {
    /**
     * Menu indices: 0-2 machine, 3-29 main inventory, 30-38 hotbar.
     */
    private static final int WATER_SLOT = 0;
    private static final int CURSED_DIAMOND_SLOT = 1;
    private static final int OUTPUT_SLOT = 2;
    /**
     * Also marks where the player slots begin; the end bounds passed to moveItemStackTo are
     * exclusive.
     */
    private static final int MACHINE_SLOT_COUNT = 3;
    /**
     * 3 machine slots plus 27 main inventory slots gives 30, the first hotbar index.
     */
    private static final int PLAYER_INVENTORY_END = 30;
    /**
     * 30 plus 9 hotbar slots gives 39, one past the last menu slot.
     */
    private static final int HOTBAR_END = 39;

    private final CursedEvaporatorBlockEntity blockEntity;
    private final ContainerLevelAccess access;

    public CursedEvaporatorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The block position must be the first thing in the extra data, because it is read before
        // anything else.
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedEvaporatorMenu(int containerId, Inventory playerInventory, CursedEvaporatorBlockEntity blockEntity) {
        super(Ghostworks.CURSED_EVAPORATOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Kept so that stillValid can check the block at this position and the player's distance
        // from it.
        this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());

        addSlot(new SlotItemHandler(blockEntity.getItems(), WATER_SLOT, 26, 35));
        addSlot(new SlotItemHandler(blockEntity.getItems(), CURSED_DIAMOND_SLOT, 80, 35));
        // The output accepts no placed items, so players can only take diamonds out.
        addSlot(new SlotItemHandler(blockEntity.getItems(), OUTPUT_SLOT, 134, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // The data slot adds no entry to the slot list, so it does not shift the slot indices. The
        // server polls get, and the client receives the value through set.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getProgress();
            }

            @Override
            public void set(int value) {
                // Writing into the client's block entity lets getProgress use the same accessor on
                // both sides.
                blockEntity.setProgress(value);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory slots are inventory indices 9 to 35; for example, row 2, column 8
                // is 8 + 18 + 9 = 35, drawn at x 152, y 132.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar slots are inventory indices 0 to 8 and sit in their own row at y 154.
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    private static CursedEvaporatorBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedEvaporatorBlockEntity evaporator) {
            return evaporator;
        }
        // Thrown when the position holds no evaporator, for example when the block is gone by the
        // time the client builds the menu.
        throw new IllegalStateException("Expected cursed evaporator block entity.");
    }

    public int getProgress() {
        return blockEntity.getProgress();
    }

    public int getMaxProgress() {
        return blockEntity.getMaxProgress();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Items from a machine slot go to the player slots, with reverse set to true, so the
        // hotbar end fills first.
        if (index < MACHINE_SLOT_COUNT) {
            if (!moveItemStackTo(original, MACHINE_SLOT_COUNT, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Items.WATER_BUCKET)) {
            if (!moveItemStackTo(original, WATER_SLOT, CURSED_DIAMOND_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.CURSED_DIAMOND.get())) {
            if (!moveItemStackTo(original, CURSED_DIAMOND_SLOT, OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, MACHINE_SLOT_COUNT, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // A stack that was fully moved clears its slot through setByPlayer; a partly moved stack
        // only marks the slot changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The copy holds the stack as it was before the move, and EMPTY is returned whenever
        // nothing moved.
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the block at the saved position is no longer the evaporator, or once the
        // player is out of range.
        return stillValid(access, player, Ghostworks.CURSED_EVAPORATOR.get());
    }
}
