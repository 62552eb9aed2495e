/*
 * Builds the quarry's container: four filtered machine slots and a 36-slot output grid backed by
 * the block entity's item handler, then the player's main inventory and hotbar. On the server,
 * four DataSlots read the speed, the flesh cost, a status bitmask and the current Y level from the
 * block entity. Vanilla menu syncing sends changed values to the client, where each set stores the
 * value in a field that the getters return. quickMoveStack routes shift-clicks by the slot index
 * constants, and stillValid closes the menu when the block or the player's reach is lost.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedQuarryBlockEntity;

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
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * State and inventory slots for the Cursed Quarry UI.
 */
public class CursedQuarryMenu extends AbstractContainerMenu {
    /**
     * These indices serve both as item handler indices and as menu slot indices. That holds only
     * because the constructor adds the machine slots first and the storage grid second, in exactly
     * this order; reordering the addSlot calls would send quick-moved items to the wrong slots.
     */
    private static final int PICKAXE_SLOT = 0;
    private static final int FLESH_SLOT = PICKAXE_SLOT + 1;
    private static final int CARBON_SLOT = FLESH_SLOT + 1;
    private static final int SPEED_SLOT = CARBON_SLOT + 1;
    private static final int STORAGE_START = SPEED_SLOT + 1;
    private static final int STORAGE_END = STORAGE_START + 36;

    /**
     * Storage covers menu slots 4 to 39, the main inventory 40 to 66 and the hotbar 67 to 75;
     * every end constant is exclusive, so STORAGE_END is 40 and HOTBAR_END is 76.
     */
    private static final int PLAYER_INVENTORY_START = STORAGE_END;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    private final ContainerLevelAccess access;
    private final CursedQuarryBlockEntity blockEntity;
    /**
     * Client-side copies of the synced values, written by the DataSlot set methods; they stay 0
     * until the first update arrives.
     */
    private int blocksPerSecond;
    private int fleshCostPerBlock;
    private int statusFlags;
    private int currentY;

    /**
     * Used when the menu is opened from a network message: the buffer carries the machine's
     * position, which is resolved in the receiving player's own level.
     */
    public CursedQuarryMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedQuarryMenu(int containerId, Inventory playerInventory, CursedQuarryBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(), ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private CursedQuarryMenu(
            int containerId,
            Inventory playerInventory,
            CursedQuarryBlockEntity blockEntity,
            ItemStackHandler itemHandler,
            ContainerLevelAccess access
    ) {
        super(Ghostworks.CURSED_QUARRY_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        // Machine slots.
        this.addSlot(new SlotItemHandler(itemHandler, PICKAXE_SLOT, 27, 33) {
            // Filters every insert into this slot, whether by a click or by moveItemStackTo in
            // quickMoveStack; the other three machine slots filter the same way by item type.
            @Override
            public boolean mayPlace(ItemStack stack) {
                return CursedQuarryBlockEntity.isCursedPickaxe(stack);
            }
        });
        this.addSlot(new SlotItemHandler(itemHandler, FLESH_SLOT, 77, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.ROTTEN_FLESH);
            }
        });
        this.addSlot(new SlotItemHandler(itemHandler, CARBON_SLOT, 127, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Ghostworks.CURSED_CARBON.get());
            }
        });
        this.addSlot(new SlotItemHandler(itemHandler, SPEED_SLOT, 177, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Ghostworks.SPEED_CARD.get());
            }
        });

        // Output storage, a 9 x 4 grid.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 9; column++) {
                // The handler index is STORAGE_START + column + row * 9, so row 2 column 3 maps to
                // 4 + 3 + 18 = 25 and is drawn at x 27 + 54 = 81, y 119 + 36 = 155.
                this.addSlot(new SlotItemHandler(itemHandler, STORAGE_START + column + row * 9, 27 + column * 18, 119 + row * 18));
            }
        }

        // Player inventory indices 9 to 35 form the main grid: row 0 column 0 takes index 9 and
        // becomes menu slot 40, and the hotbar indices 0 to 8 follow as menu slots 67 to 75.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 27 + column * 18, 217 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 27 + column * 18, 275));
        }

        // Synced DataSlots update the GUI display states on the client.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getBlocksPerSecond();
            }

            @Override
            public void set(int value) {
                blocksPerSecond = value;
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getFleshCostPerBlock();
            }

            @Override
            public void set(int value) {
                fleshCostPerBlock = value;
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Packs four booleans into one synced int: bit 0 is the pickaxe, bit 1 fuel, bit 2
                // storage blocked and bit 3 mining complete. A pickaxe plus fuel gives 1 | 2 = 3,
                // and hasFuel later reads 3 & 2 = 2, which is non-zero.
                int value = 0;
                if (blockEntity.hasValidPickaxe()) {
                    value |= 1;
                }
                if (blockEntity.hasFuel()) {
                    value |= 1 << 1;
                }
                if (blockEntity.isBlockedByStorage()) {
                    value |= 1 << 2;
                }
                if (blockEntity.isMiningComplete()) {
                    value |= 1 << 3;
                }
                return value;
            }

            @Override
            public void set(int value) {
                statusFlags = value;
            }
        });

        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getCurrentY();
            }

            @Override
            public void set(int value) {
                currentY = value;
            }
        });
    }

    /**
     * Throws IllegalStateException when no buffer was passed or the position holds no quarry block
     * entity, instead of building a menu with no backing inventory.
     */
    private static CursedQuarryBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed quarry position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedQuarryBlockEntity quarryBlockEntity) {
            return quarryBlockEntity;
        }

        throw new IllegalStateException("Expected cursed quarry block entity.");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the stack as it was before the move when something moved, and EMPTY
        // when the slot was empty or nothing could move. Vanilla repeats the call while the result
        // is non-empty and still matches the slot's item, so EMPTY is what ends that loop.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        if (index < STORAGE_END) {
            // Machine slots/output inventory -> player inventory.
            if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (CursedQuarryBlockEntity.isCursedPickaxe(original)) {
            if (!this.moveItemStackTo(original, PICKAXE_SLOT, PICKAXE_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Items.ROTTEN_FLESH)) {
            if (!this.moveItemStackTo(original, FLESH_SLOT, FLESH_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.CURSED_CARBON.get())) {
            if (!this.moveItemStackTo(original, CARBON_SLOT, CARBON_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.SPEED_CARD.get())) {
            if (!this.moveItemStackTo(original, SPEED_SLOT, SPEED_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!this.moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrank original in place, so an emptied slot is cleared and a partly
        // moved one is marked changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    public int getBlocksPerSecond() {
        return this.blocksPerSecond;
    }

    public int getFleshCostPerBlock() {
        return this.fleshCostPerBlock;
    }

    public boolean hasValidPickaxe() {
        return (this.statusFlags & 1) != 0;
    }

    public boolean hasFuel() {
        return (this.statusFlags & (1 << 1)) != 0;
    }

    public boolean isBlockedByStorage() {
        return (this.statusFlags & (1 << 2)) != 0;
    }

    public boolean isMiningComplete() {
        return (this.statusFlags & (1 << 3)) != 0;
    }

    public int getCurrentY() {
        return this.currentY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, Ghostworks.CURSED_QUARRY.get());
    }
}
