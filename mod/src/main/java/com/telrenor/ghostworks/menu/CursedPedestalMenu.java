/*
 * Builds the pedestal's container: one sword-only machine slot backed by the block entity's item
 * handler, then the player's main inventory and hotbar. Three DataSlots carry the progress, the
 * progress maximum and whether a sword is present from the block entity to client-side fields that
 * the getters read. quickMoveStack routes shift-clicks between the machine slot and the player's
 * slots.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedPedestalBlockEntity;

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

/**
 * State and inventory slots for the Cursed Pedestal UI.
 */
public class CursedPedestalMenu extends AbstractContainerMenu {
    private static final int MACHINE_SLOT_COUNT = 1;

    /**
     * Menu slot 0 is the machine slot, 1 to 27 the main inventory and 28 to 36 the hotbar; the end
     * constants are exclusive.
     */
    private static final int PLAYER_INVENTORY_START = MACHINE_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    private final ContainerLevelAccess access;
    private final CursedPedestalBlockEntity blockEntity;
    private int progress;
    /**
     * Starts at 1, and its set clamps it to at least 1, so on the client it is never 0, even
     * before the first update or when 0 or a negative value is received.
     */
    private int progressMax = 1;
    /**
     * Synced as 1 or 0; hasSword treats only 1 as true.
     */
    private int hasSword;

    /**
     * Used when the menu is opened from a network message; the position in the buffer is resolved
     * to the pedestal's block entity in the player's own level.
     */
    public CursedPedestalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedPedestalMenu(int containerId, Inventory playerInventory, CursedPedestalBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(), ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private CursedPedestalMenu(
            int containerId,
            Inventory playerInventory,
            CursedPedestalBlockEntity blockEntity,
            ItemStackHandler itemHandler,
            ContainerLevelAccess access
    ) {
        super(Ghostworks.CURSED_PEDESTAL_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        // Machine slot: accepts pedestal swords only.
        this.addSlot(new SlotItemHandler(itemHandler, 0, 78, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return CursedPedestalBlockEntity.isPedestalSword(stack);
            }
        });

        // Synced DataSlots update the GUI progress bar and display states on the client.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getProgress();
            }

            @Override
            public void set(int value) {
                progress = value;
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getProgressMax();
            }

            @Override
            public void set(int value) {
                progressMax = Math.max(1, value);
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // A DataSlot holds only an int, so whether a sword is present is encoded as 1 or
                // 0.
                return blockEntity.hasSword() ? 1 : 0;
            }

            @Override
            public void set(int value) {
                hasSword = value;
            }
        });

        // The player slots are added after the DataSlots. That order does not shift slot indices,
        // because DataSlots are kept in a separate list from slots.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    /**
     * Throws IllegalStateException when no buffer was passed or the position holds no pedestal
     * block entity.
     */
    private static CursedPedestalBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed pedestal position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedPedestalBlockEntity pedestalBlockEntity) {
            return pedestalBlockEntity;
        }

        throw new IllegalStateException("Expected cursed pedestal block entity.");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the pre-move stack when something moved, and EMPTY when nothing moved.
        // Vanilla keeps calling while the result is non-empty and still matches the slot's item,
        // so EMPTY stops that repeat loop.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // The reverse flag fills the player's slots from the end, so the hotbar is tried before
        // the main inventory.
        if (index < MACHINE_SLOT_COUNT) {
            // Machine slot -> player inventory.
            if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (CursedPedestalBlockEntity.isPedestalSword(original)) {
            // Player inventory -> sword machine slot.
            if (!this.moveItemStackTo(original, 0, MACHINE_SLOT_COUNT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            // Main player inventory <-> hotbar, for non-sword items.
            if (!this.moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // original was shrunk in place by moveItemStackTo, so an emptied slot is cleared and a
        // partly moved one is marked changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getProgressMax() {
        return this.progressMax;
    }

    public boolean hasSword() {
        return this.hasSword == 1;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, Ghostworks.CURSED_PEDESTAL.get());
    }
}
