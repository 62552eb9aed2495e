/*
 * Builds the menu for the incinerator lava port: one slot that takes lava buckets while the block
 * entity can accept lava, then 27 main-inventory and 9 hotbar slots at indices 1-27 and 28-36.
 * Heat can go past 16 bits, up to the 128,000 maximum shown on screen, so it travels as two halves
 * that the client reassembles into its block entity. Shift-clicks send lava buckets to the bucket
 * slot and move other stacks between inventory and hotbar.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorLavaPortBlockEntity;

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

public class CursedIncineratorLavaPortMenu extends AbstractContainerMenu {
    private static final int BUCKET_SLOT = 0;
    private static final int MACHINE_SLOT_COUNT = 1;
    private static final int PLAYER_INVENTORY_START = 1;
    private static final int PLAYER_INVENTORY_END = 28;
    private static final int HOTBAR_END = 37;

    private final CursedIncineratorLavaPortBlockEntity blockEntity;
    private final ContainerLevelAccess access;
    /**
     * The last half received for each part of the heat. Each set joins its new half with the other
     * half's last value, so between the two updates the client can briefly see old and new halves
     * mixed.
     */
    private int syncedHeatLow;
    private int syncedHeatHigh;

    public CursedIncineratorLavaPortMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedIncineratorLavaPortMenu(int containerId, Inventory playerInventory,
                                         CursedIncineratorLavaPortBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private CursedIncineratorLavaPortMenu(int containerId, Inventory playerInventory,
                                          CursedIncineratorLavaPortBlockEntity blockEntity,
                                          ItemStackHandler itemHandler,
                                          ContainerLevelAccess access) {
        super(Ghostworks.CURSED_INCINERATOR_LAVA_PORT_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.access = access;

        addSlot(new SlotItemHandler(itemHandler, BUCKET_SLOT, 44, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Placing needs both a lava bucket and room in the block entity, so a port that
                // cannot accept lava refuses even a lava bucket.
                return stack.is(Items.LAVA_BUCKET) && blockEntity.canAcceptLava();
            }
        });

        // Lava heat is synced as low and high 16-bit halves through these two data slots; the
        // client's set writes the combined value straight into its block entity copy.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // Example: heat 128,000 is 0x1F400, sent as low half 0xF400 (62,464) and high half
                // 1; the client rebuilds (1 << 16) | 62,464 = 128,000.
                return blockEntity.getLavaHeat() & 0xFFFF;
            }

            @Override
            public void set(int value) {
                // Masking keeps only 16 bits, so a half that arrives sign-extended still
                // recombines to the right value.
                syncedHeatLow = value & 0xFFFF;
                blockEntity.setLavaHeat((syncedHeatHigh << 16) | syncedHeatLow);
            }
        });
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // The unsigned shift and mask take bits 16-31 of the heat.
                return (blockEntity.getLavaHeat() >>> 16) & 0xFFFF;
            }

            @Override
            public void set(int value) {
                syncedHeatHigh = value & 0xFFFF;
                blockEntity.setLavaHeat((syncedHeatHigh << 16) | syncedHeatLow);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    private static CursedIncineratorLavaPortBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed incinerator lava port position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedIncineratorLavaPortBlockEntity lavaPortBlockEntity) {
            return lavaPortBlockEntity;
        }

        throw new IllegalStateException("Expected cursed incinerator lava port block entity.");
    }

    public int getLavaHeat() {
        return blockEntity.getLavaHeat();
    }

    public int getMaxLavaHeat() {
        // A fixed ceiling for display; the heat itself is not clamped here.
        return 128_000;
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
            // The bucket slot empties into the player range in reverse, filling from the hotbar
            // end.
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Items.LAVA_BUCKET)) {
            if (!moveItemStackTo(original, BUCKET_SLOT, MACHINE_SLOT_COUNT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrank original in place, so an emptied slot is cleared and a partial
        // move only marks it changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the block at the stored position is no longer the lava port or the player is
        // out of reach.
        return stillValid(access, player, Ghostworks.CURSED_INCINERATOR_LAVA_PORT.get());
    }
}
