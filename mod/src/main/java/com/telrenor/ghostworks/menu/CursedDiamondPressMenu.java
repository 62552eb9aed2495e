package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedDiamondPressBlockEntity;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Runs the container menu for the cursed diamond press. It has cursed carbon, TNT and flint input
 * slots, an output slot players cannot fill, and the player's main inventory and hotbar. Three
 * data slots copy the press progress, the active state and the ready state from the block entity
 * into plain int fields. The screen getters read those fields, while isOutputBlocked and the count
 * checks read slot contents directly. Menu button 0 asks the block entity to start a manual press.
 */
public class CursedDiamondPressMenu extends AbstractContainerMenu {
    /**
     * Menu indices: 0 carbon, 1 TNT, 2 flint, 3 output, 4-30 main inventory and 31-39 hotbar.
     * Neighbouring constants serve as exclusive range ends, so CARBON_SLOT to TNT_SLOT covers only
     * slot 0.
     */
    private static final int CARBON_SLOT = 0;
    private static final int TNT_SLOT = 1;
    private static final int FLINT_SLOT = 2;
    private static final int OUTPUT_SLOT = 3;
    private static final int MACHINE_SLOT_COUNT = 4;
    private static final int PLAYER_INVENTORY_START = 4;
    private static final int PLAYER_INVENTORY_END = 31;
    private static final int HOTBAR_END = 40;

    private final ContainerLevelAccess access;
    /**
     * Needed for the data slot getters and for starting a press from a button click.
     */
    private final CursedDiamondPressBlockEntity blockEntity;
    /**
     * These three fields are set only through the data slot setters. They keep their last synced
     * value, or 0 before any sync.
     */
    private int progress;
    private int active;
    private int ready;

    public CursedDiamondPressMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public CursedDiamondPressMenu(int containerId, Inventory playerInventory, CursedDiamondPressBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private CursedDiamondPressMenu(int containerId, Inventory playerInventory, CursedDiamondPressBlockEntity blockEntity,
            ItemStackHandler itemHandler, ContainerLevelAccess access) {
        super(Ghostworks.CURSED_DIAMOND_PRESS_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        addSlot(new SlotItemHandler(itemHandler, CARBON_SLOT, 20, 39) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Each input slot takes only its one item. The output slot rejects every
                // insertion.
                return stack.is(Ghostworks.CURSED_CARBON.get());
            }
        });
        addSlot(new SlotItemHandler(itemHandler, TNT_SLOT, 20, 67) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.TNT);
            }
        });
        addSlot(new SlotItemHandler(itemHandler, FLINT_SLOT, 20, 95) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.FLINT);
            }
        });
        addSlot(new SlotItemHandler(itemHandler, OUTPUT_SLOT, 196, 67) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        // The order of registration fixes the sync index: 0 is progress, 1 is active and 2 is
        // ready. The two flags travel as 1 or 0 and are read back as nonzero checks.
        addDataSlot(data(blockEntity::getPressCycleProgress, value -> progress = value));
        addDataSlot(data(() -> blockEntity.isPressCycleActive() ? 1 : 0, value -> active = value));
        addDataSlot(data(() -> blockEntity.canPressDiamond() ? 1 : 0, value -> ready = value));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // This layout starts at x=35 and y=148, offset from the other menus, to match this
                // menu's larger screen.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 35 + column * 18, 148 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar sits at y=206 and becomes menu indices 31-39.
            addSlot(new Slot(playerInventory, column, 35 + column * 18, 206));
        }
    }

    /**
     * Wraps a getter and a setter into a DataSlot. The menu polls get for changes, and the synced
     * value is passed to set.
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

    private static CursedDiamondPressBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed diamond press position data.");
        }
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedDiamondPressBlockEntity pressBlockEntity) {
            return pressBlockEntity;
        }
        throw new IllegalStateException("Expected cursed diamond press block entity.");
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only button id 0 does anything. Because && short-circuits, any other id returns false
        // without calling the block entity.
        return id == 0 && blockEntity.startManualPress(player);
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        // Progress is read against this fixed 80. For example, progress 20 gives 20/80, a quarter
        // done.
        return 80;
    }

    public boolean isPressing() {
        return active != 0;
    }

    public boolean canStartPress() {
        return ready != 0;
    }

    public boolean isOutputBlocked() {
        // The output counts as blocked when it holds something other than a cursed diamond, or a
        // full stack of them. For example, 64 of 64 is blocked and 63 is not. An empty output is
        // never blocked.
        ItemStack output = getSlot(OUTPUT_SLOT).getItem();
        return !output.isEmpty() && (!output.is(Ghostworks.CURSED_DIAMOND.get())
                || output.getCount() >= output.getMaxStackSize());
    }

    public int getCarbonCount() {
        // An empty carbon slot gives a count of 0.
        return getSlot(CARBON_SLOT).getItem().getCount();
    }

    public boolean hasTnt() {
        return getSlot(TNT_SLOT).hasItem();
    }

    public boolean hasFlint() {
        return getSlot(FLINT_SLOT).hasItem();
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
            // All four machine slots, output included, empty into player slots starting from the
            // last hotbar slot.
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.CURSED_CARBON.get())) {
            if (!moveItemStackTo(original, CARBON_SLOT, TNT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Items.TNT)) {
            if (!moveItemStackTo(original, TNT_SLOT, FLINT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Items.FLINT)) {
            if (!moveItemStackTo(original, FLINT_SLOT, OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // A stack left empty after the in-place shrink means it moved fully. Otherwise the slot is
        // marked changed for the partial move.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu when the press block is gone or the player has moved out of reach.
        return stillValid(access, player, Ghostworks.CURSED_DIAMOND_PRESS.get());
    }
}
