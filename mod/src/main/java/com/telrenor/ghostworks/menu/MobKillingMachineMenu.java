/*
 * Menu over a MobKillingMachineBlockEntity's item handler, with sword, diamond-fuel and speed-card
 * slots followed by the player's inventory and hotbar. Both public constructors hand the block
 * entity's own handler to the private one, so the machine slots edit the machine's inventory
 * directly. The client-side constructor finds the block entity from a position sent by the opener.
 * Two data slots send remaining hits and speed percent from the server, and the getters below feed
 * screen state.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.MobKillingMachineBlockEntity;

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

public class MobKillingMachineMenu extends AbstractContainerMenu {
    private static final int SWORD_SLOT = 0;
    private static final int FUEL_SLOT = 1;
    private static final int SPEED_CARD_SLOT = 2;
    /**
     * Slot indices: 0 to 2 are the machine, 3 to 29 the main inventory, 30 to 38 the hotbar; the
     * end values are exclusive bounds for moveItemStackTo.
     */
    private static final int MACHINE_SLOT_COUNT = 3;
    private static final int PLAYER_INVENTORY_START = MACHINE_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    /**
     * Used by stillValid to check that the machine block is still there and the player is in
     * range.
     */
    private final ContainerLevelAccess access;
    private final MobKillingMachineBlockEntity blockEntity;

    public MobKillingMachineMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public MobKillingMachineMenu(int containerId, Inventory playerInventory, MobKillingMachineBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private MobKillingMachineMenu(int containerId, Inventory playerInventory, MobKillingMachineBlockEntity blockEntity,
            ItemStackHandler itemHandler, ContainerLevelAccess access) {
        super(Ghostworks.MOB_KILLING_MACHINE_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        // Each machine slot accepts only the item type that quickMoveStack routes to it.
        addSlot(new SlotItemHandler(itemHandler, SWORD_SLOT, 30, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return MobKillingMachineBlockEntity.isValidSwordForMachine(stack);
            }
        });
        addSlot(new SlotItemHandler(itemHandler, FUEL_SLOT, 78, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.DIAMOND);
            }
        });
        addSlot(new SlotItemHandler(itemHandler, SPEED_CARD_SLOT, 126, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Ghostworks.SPEED_CARD.get());
            }
        });
        // Remaining hits are read on the server and, on the client, written into the client's
        // block entity, so getRemainingHits there returns the synced value.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getRemainingHits();
            }

            @Override
            public void set(int value) {
                blockEntity.setRemainingHits(value);
            }
        });
        // The received speed value is discarded, so on the client getSpeedMultiplierPercent below
        // computes it from the card slot instead.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getSpeedMultiplierPercent();
            }

            @Override
            public void set(int value) {
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35 sit in three rows from y 96, and hotbar indices 0
                // to 8 at y 154.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    private static MobKillingMachineBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // The client needs the machine's block position from the opener's extra data; a missing
        // buffer or a different block entity at that position throws.
        if (extraData == null) throw new IllegalStateException("Missing mob killing machine position data.");

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof MobKillingMachineBlockEntity machineBlockEntity) return machineBlockEntity;
        throw new IllegalStateException("Expected mob killing machine block entity.");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        // Machine slots empty toward the inventory, hotbar end first.
        if (index < MACHINE_SLOT_COUNT) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) return ItemStack.EMPTY;
        } else if (MobKillingMachineBlockEntity.isValidSwordForMachine(original)) {
            if (!moveItemStackTo(original, SWORD_SLOT, SWORD_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (original.is(Items.DIAMOND)) {
            if (!moveItemStackTo(original, FUEL_SLOT, FUEL_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (original.is(Ghostworks.SPEED_CARD.get())) {
            if (!moveItemStackTo(original, SPEED_CARD_SLOT, SPEED_CARD_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // Returning the pre-move copy reports success, and returning EMPTY when nothing moved
        // stops the caller from retrying the shift-click.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    public int getRemainingHits() {
        return blockEntity.getRemainingHits();
    }

    public int getSpeedMultiplierPercent() {
        int cardCount = slots.get(SPEED_CARD_SLOT).getItem().getCount();
        // Scales linearly from 100 with no cards to 300 at 64 or more, using integer division: 32
        // cards give 200, and 1 card gives 100 + 200 / 64 = 103.
        return 100 + Math.min(64, cardCount) * 200 / 64;
    }

    public boolean hasSword() {
        return slots.get(SWORD_SLOT).hasItem();
    }

    public boolean hasFuel() {
        // Fuel counts as present when a diamond is in the slot or when hits remain from fuel
        // already used.
        return slots.get(FUEL_SLOT).hasItem() || getRemainingHits() > 0;
    }

    public boolean hasSpeedCard() {
        return slots.get(SPEED_CARD_SLOT).hasItem();
    }

    public boolean isPowered() {
        // Powered means the machine's position receives a redstone signal from a neighbour; with
        // no level it reads as unpowered.
        return blockEntity.getLevel() != null && blockEntity.getLevel().hasNeighborSignal(blockEntity.getBlockPos());
    }

    @Override
    public boolean stillValid(Player player) {
        // The standard check: the block at the saved position must still be the machine and the
        // player must be close enough.
        return stillValid(access, player, Ghostworks.MOB_KILLING_MACHINE.get());
    }
}
