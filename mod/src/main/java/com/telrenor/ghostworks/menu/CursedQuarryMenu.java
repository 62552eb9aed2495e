/*
 * Builds the container menu for the cursed quarry: four filtered input slots, a 36-slot storage
 * grid and the player's inventory, each at fixed screen coordinates. The block entity's item
 * handler backs the machine slots, so any move through the menu changes the quarry's stored items
 * directly. Four data slots copy the rate, flesh cost, packed status bits and current Y from the
 * block entity into plain fields, which the screen reads through the getters. Shift-clicks send
 * machine items to the player and route player items to the one input slot that accepts them.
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

public class CursedQuarryMenu extends AbstractContainerMenu {
    /**
     * Menu slot indices: 0–3 are the inputs, 4–39 the storage grid, 40–66 the player's main
     * inventory and 67–75 the hotbar. The range ends are exclusive, as moveItemStackTo expects.
     */
    private static final int PICKAXE_SLOT = 0;
    private static final int FLESH_SLOT = 1;
    private static final int CARBON_SLOT = 2;
    private static final int SPEED_SLOT = 3;
    private static final int STORAGE_START = 4;
    private static final int STORAGE_END = 40;
    private static final int PLAYER_INVENTORY_START = 40;
    private static final int PLAYER_INVENTORY_END = 67;
    private static final int HOTBAR_END = 76;

    private final ContainerLevelAccess access;
    private final CursedQuarryBlockEntity blockEntity;
    /**
     * These hold the last values received through the data slots. They start at 0 and are written
     * only by the DataSlot.set callbacks below.
     */
    private int blocksPerSecond;
    private int fleshCostPerBlock;
    private int statusFlags;
    private int currentY;

    /**
     * The buffer must carry the quarry's block position, which getBlockEntity resolves in the
     * player's level.
     */
    public CursedQuarryMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedQuarryMenu(int containerId, Inventory playerInventory, CursedQuarryBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    /**
     * The order in which slots are added fixes the indices listed above, so adding or reordering
     * slots shifts every quick-move range.
     */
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

        // Each input slot overrides mayPlace with the same item test that quickMoveStack uses, so
        // both manual placement and shift-click reject items of the wrong kind.
        this.addSlot(new SlotItemHandler(itemHandler, PICKAXE_SLOT, 27, 33) {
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

        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 9; column++) {
                // Storage slots map to handler indices 4–39 row by row. For example, row 2, column
                // 3 is handler slot 4 + 3 + 18 = 25, drawn at x 81, y 155.
                this.addSlot(new SlotItemHandler(itemHandler, STORAGE_START + column + row * 9,
                        27 + column * 18, 119 + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9–35 are the player's main rows, so row 0, column 0 is
                // inventory slot 9 and menu slot 40. The hotbar loop below uses inventory slots
                // 0–8.
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9,
                        27 + column * 18, 217 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 27 + column * 18, 275));
        }

        // Each data slot's get reads the block entity and its set stores into a field, so the
        // getters return whatever was last synced, not live block entity state.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return CursedQuarryMenu.this.blockEntity.getBlocksPerSecond();
            }

            @Override
            public void set(int value) {
                CursedQuarryMenu.this.blocksPerSecond = value;
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return CursedQuarryMenu.this.blockEntity.getFleshCostPerBlock();
            }

            @Override
            public void set(int value) {
                CursedQuarryMenu.this.fleshCostPerBlock = value;
            }
        });
        // Status booleans are packed into one synced int as bit flags.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Bit values are 1 pickaxe, 2 fuel, 4 blocked by storage, 8 complete, 16 blocked
                // by protection and 32 waiting for chunk. A valid pickaxe with fuel and blocked
                // storage gives 1 | 2 | 4 = 7.
                int flags = 0;
                if (CursedQuarryMenu.this.blockEntity.hasValidPickaxe()) {
                    flags |= 1;
                }
                if (CursedQuarryMenu.this.blockEntity.hasFuel()) {
                    flags |= 2;
                }
                if (CursedQuarryMenu.this.blockEntity.isBlockedByStorage()) {
                    flags |= 4;
                }
                if (CursedQuarryMenu.this.blockEntity.isMiningComplete()) {
                    flags |= 8;
                }
                if (CursedQuarryMenu.this.blockEntity.isBlockedByProtection()) {
                    flags |= 16;
                }
                if (CursedQuarryMenu.this.blockEntity.isWaitingForChunk()) {
                    flags |= 32;
                }
                return flags;
            }

            @Override
            public void set(int value) {
                CursedQuarryMenu.this.statusFlags = value;
            }
        });
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return CursedQuarryMenu.this.blockEntity.getCurrentY();
            }

            @Override
            public void set(int value) {
                CursedQuarryMenu.this.currentY = value;
            }
        });
    }

    /**
     * Throws IllegalStateException when the buffer is absent or the position holds no quarry block
     * entity, so the menu is never built without its block entity.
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
        // Returning ItemStack.EMPTY ends the vanilla quick-move loop, which keeps calling this
        // method while it returns a stack that matches what remains in the slot.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // From any machine slot, inputs or storage, the stack goes to player slots 40–75. Because
        // reverse is true, filling starts from the hotbar end.
        if (index < PLAYER_INVENTORY_START) {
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

        // moveItemStackTo shrinks original in place. An emptied slot is cleared, and a partly
        // moved stack is marked changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // The pre-move copy tells the quick-move loop what the slot held.
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block at the quarry position is no longer the cursed quarry
        // block or the player is out of reach.
        return stillValid(this.access, player, Ghostworks.CURSED_QUARRY.get());
    }

    public int getBlocksPerSecond() {
        return blocksPerSecond;
    }

    public int getFleshCostPerBlock() {
        return fleshCostPerBlock;
    }

    public boolean hasValidPickaxe() {
        // Each status getter tests one bit of the synced flags. With flags 7, hasFuel checks 7 & 2
        // = 2 and returns true, while isMiningComplete checks 7 & 8 = 0 and returns false.
        return (statusFlags & 1) != 0;
    }

    public boolean hasFuel() {
        return (statusFlags & 2) != 0;
    }

    public boolean isBlockedByStorage() {
        return (statusFlags & 4) != 0;
    }

    public boolean isMiningComplete() {
        return (statusFlags & 8) != 0;
    }

    public boolean isBlockedByProtection() {
        return (statusFlags & 16) != 0;
    }

    public boolean isWaitingForChunk() {
        return (statusFlags & 32) != 0;
    }

    public int getCurrentY() {
        return currentY;
    }
}
