/*
 * Menu for an element extractor: a pixie dust slot, a cursed dust fuel slot and 18 storage slots
 * taken from the block entity's item handler, shown above the player's inventory. Both public
 * constructors reach the private one, which lays out the slots and two data slots. On the server
 * the data slots read the pixie charge count and a packed status value from the block entity. On
 * the client their set calls store the values in this menu's fields, which the getters read.
 * quickMoveStack sends dust to its matching slot and otherwise moves stacks between the machine,
 * inventory and hotbar ranges.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.ElementExtractorBlockEntity;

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

public class ElementExtractorMenu extends AbstractContainerMenu {
    /**
     * Slot layout: 0 pixie dust, 1 fuel, 2-19 storage, 20-46 player main inventory, 47-55 hotbar;
     * quickMoveStack depends on this order.
     */
    private static final int PIXIE_SLOT = 0;
    private static final int FUEL_SLOT = 1;
    private static final int STORAGE_START = 2;
    private static final int STORAGE_END = 20;
    private static final int PLAYER_INVENTORY_START = 20;
    private static final int PLAYER_INVENTORY_END = 47;
    private static final int HOTBAR_END = 56;

    private final ContainerLevelAccess access;
    private final ElementExtractorBlockEntity blockEntity;

    /**
     * Client-side copies, written only by the data slots' set calls.
     */
    private int pixieCharges;
    private int statusFlags;

    /**
     * Client entry: the buffer holds the block position.
     */
    public ElementExtractorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public ElementExtractorMenu(int containerId, Inventory playerInventory, ElementExtractorBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private ElementExtractorMenu(int containerId, Inventory playerInventory, ElementExtractorBlockEntity blockEntity,
            ItemStackHandler itemHandler, ContainerLevelAccess access) {
        super(Ghostworks.ELEMENT_EXTRACTOR_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        // Accepts only pixie dust; the fuel slot below accepts only cursed dust.
        addSlot(new SlotItemHandler(itemHandler, PIXIE_SLOT, 24, 38) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Ghostworks.PIXIE_DUST_ITEM.get());
            }
        });
        addSlot(new SlotItemHandler(itemHandler, FUEL_SLOT, 68, 38) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Ghostworks.CURSED_DUST.get());
            }
        });

        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 9; column++) {
                // Handler indices 2-19 are laid out on a 22-pixel grid, the same spacing used for
                // the player rows.
                addSlot(new SlotItemHandler(itemHandler, STORAGE_START + column + row * 9, 11 + column * 22,
                        111 + row * 22));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 11 + column * 22, 175 + row * 22));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 11 + column * 22, 243));
        }

        // Unlike the drop collector, incoming values are stored in a menu field, not in the block
        // entity.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getPixieCharges();
            }

            @Override
            public void set(int value) {
                pixieCharges = value;
            }
        });

        // Status bits: 1 = pixie power, 2 = fuel, 4 = blocked by full storage
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // For example, pixie power and full storage without fuel give 1 | 4 = 5.
                int flags = 0;
                if (blockEntity.hasPixiePower())
                    flags |= 1;
                if (blockEntity.hasFuel())
                    flags |= 2;
                if (blockEntity.isBlockedByStorage())
                    flags |= 4;
                return flags;
            }

            @Override
            public void set(int value) {
                statusFlags = value;
            }
        });
    }

    private static ElementExtractorBlockEntity getBlockEntity(Inventory playerInventory,
            RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing element extractor position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof ElementExtractorBlockEntity extractorBlockEntity) {
            return extractorBlockEntity;
        }

        throw new IllegalStateException("Expected element extractor block entity.");
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        // Machine slots go to the player's slots, filling from the hotbar end.
        if (index < PLAYER_INVENTORY_START) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.PIXIE_DUST_ITEM.get())) {
            if (!moveItemStackTo(original, PIXIE_SLOT, PIXIE_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Ghostworks.CURSED_DUST.get())) {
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

        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    public int getPixieCharges() {
        return pixieCharges;
    }

    public boolean hasPixiePower() {
        // Each check masks one bit of the synced value; for example, 5 reports power and blocked
        // storage but no fuel.
        return (statusFlags & 1) != 0;
    }

    public boolean hasFuel() {
        return (statusFlags & 2) != 0;
    }

    public boolean isBlockedByStorage() {
        return (statusFlags & 4) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Ghostworks.ELEMENT_EXTRACTOR.get());
    }
}
