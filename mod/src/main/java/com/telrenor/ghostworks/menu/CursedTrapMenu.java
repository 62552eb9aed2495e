/*
 * Builds the trap's container: nine bait slots and nine take-only loot slots backed by the block
 * entity's item handler, then the player's main inventory and hotbar. Three DataSlots sync the
 * processed, target and active mob counts. Each one reads from and writes into the block entity
 * itself, so on the client the received values land in the client's block entity and the menu's
 * getters read them there. quickMoveStack routes shift-clicks by the same index boundaries as the
 * slot layout.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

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

public final class CursedTrapMenu extends AbstractContainerMenu {
    /**
     * Menu slots 0 to 8 are bait, 9 to 17 loot, 18 to 44 the main inventory and 45 to 53 the
     * hotbar; for 0 to 17 the menu and handler indices coincide.
     */
    private static final int TRAP_END = 18;
    private static final int PLAYER_INVENTORY_START = TRAP_END;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    private final ContainerLevelAccess access;
    private final CursedTrapBlockEntity blockEntity;

    public CursedTrapMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedTrapMenu(int containerId, Inventory playerInventory, CursedTrapBlockEntity blockEntity) {
        this(
                containerId,
                playerInventory,
                blockEntity,
                blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos())
        );
    }

    private CursedTrapMenu(
            int containerId,
            Inventory playerInventory,
            CursedTrapBlockEntity blockEntity,
            ItemStackHandler itemHandler,
            ContainerLevelAccess access
    ) {
        super(Ghostworks.CURSED_TRAP_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        // Row 1: bait slots.
        for (int column = 0; column < 9; column++) {
            this.addSlot(new SlotItemHandler(itemHandler, column, 8 + column * 18, 28) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return CursedTrapBlockEntity.isBait(stack);
                }
            });
        }

        // Row 2: loot-only slots.
        for (int column = 0; column < 9; column++) {
            // Returning false from mayPlace lets players take loot out but never put anything in,
            // whether by click or by shift-click; 9 + column gives handler indices 9 to 17.
            this.addSlot(new SlotItemHandler(itemHandler, 9 + column, 8 + column * 18, 59) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 126 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 184));
        }

        // Each DataSlot's id comes from its registration order, which both sides share by running
        // this constructor: processed, then target, then active.
        this.addDataSlot(data(blockEntity::getProcessedMobs, blockEntity::setProcessedMobs));
        this.addDataSlot(data(blockEntity::getTargetMobs, blockEntity::setTargetMobs));
        this.addDataSlot(data(blockEntity::getActiveMobs, blockEntity::setActiveMobs));
    }

    /**
     * Adapts a getter and setter pair to a DataSlot: get supplies the value to send, and set
     * applies a received one.
     */
    private static DataSlot data(IntSupplier getter, IntConsumer setter) {
        return new DataSlot() {
            @Override
            public int get() {
                return getter.getAsInt();
            }

            @Override
            public void set(int value) {
                setter.accept(value);
            }
        };
    }

    /**
     * Throws IllegalStateException instead of building a menu with no inventory when the buffer is
     * missing or the sent position holds some other block entity.
     */
    private static CursedTrapBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed trap position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedTrapBlockEntity trap) {
            return trap;
        }
        throw new IllegalStateException("Expected cursed trap block entity.");
    }

    /**
     * Read straight from the block entity; on the client they reflect the last values the
     * DataSlots wrote into it.
     */
    public int getProcessedMobs() {
        return this.blockEntity.getProcessedMobs();
    }

    public int getTargetMobs() {
        return this.blockEntity.getTargetMobs();
    }

    public int getActiveMobs() {
        return this.blockEntity.getActiveMobs();
    }

    /**
     * Not carried by any DataSlot of this menu, so on the client these two report whatever the
     * client's block entity holds.
     */
    public int getProgressPercent() {
        return this.blockEntity.getProgressPercent();
    }

    public boolean hasBait() {
        return this.blockEntity.hasBait();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the pre-move stack when something moved, and EMPTY to stop vanilla's
        // repeated quick-move calls when nothing did.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        if (index < TRAP_END) {
            if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (CursedTrapBlockEntity.isBait(original)) {
            if (!this.moveItemStackTo(original, 0, 9, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!this.moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, Ghostworks.CURSED_TRAP.get());
    }
}
