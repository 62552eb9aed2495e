package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.BottlerFactoryBlockEntity;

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
 * Runs the container menu for the bottler factory. It has a glass input slot, an output slot
 * players cannot place into, and the player's main inventory and hotbar. A data slot keeps the
 * block entity's stored experience in sync across the menu. getStoredExperience and
 * getMaxStoredExperience read the block entity directly. Shift-click sends machine stacks to the
 * player, sends glass to the input slot, and swaps everything else between the main inventory and
 * the hotbar.
 */
public class BottlerFactoryMenu extends AbstractContainerMenu {
    /**
     * Menu indices: 0 is glass, 1 is output, 2-28 are the main inventory and 29-37 the hotbar. The
     * END values are exclusive, so GLASS_SLOT to OUTPUT_SLOT covers only slot 0.
     */
    private static final int GLASS_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    private static final int MACHINE_SLOT_COUNT = 2;
    private static final int PLAYER_INVENTORY_START = 2;
    private static final int PLAYER_INVENTORY_END = 29;
    private static final int HOTBAR_END = 38;

    private final ContainerLevelAccess access;
    /**
     * Kept for the experience data slot and the two experience getters.
     */
    private final BottlerFactoryBlockEntity blockEntity;

    public BottlerFactoryMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    public BottlerFactoryMenu(int containerId, Inventory playerInventory, BottlerFactoryBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private BottlerFactoryMenu(int containerId, Inventory playerInventory, BottlerFactoryBlockEntity blockEntity,
            ItemStackHandler itemHandler, ContainerLevelAccess access) {
        super(Ghostworks.BOTTLER_FACTORY_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;

        addSlot(new SlotItemHandler(itemHandler, 0, 44, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only glass can be put into the input slot through the menu.
                return stack.is(Items.GLASS);
            }
        });
        addSlot(new SlotItemHandler(itemHandler, 1, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Players can take from the output but never insert. Output is filled through the
                // handler, not through this slot.
                return false;
            }
        });
        // The menu polls get for changes and sends them to the other side. There, set writes the
        // received value into that side's block entity, which is what getStoredExperience later
        // reads.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getStoredExperience();
            }

            @Override
            public void set(int value) {
                blockEntity.setStoredExperience(value);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory uses player indices 9-35 at y=96, becoming menu indices 2-28.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar uses player indices 0-8 at y=154, becoming menu indices 29-37.
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 154));
        }
    }

    private static BottlerFactoryBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing bottler factory position data.");
        }
        // Reads the block position from the buffer once. Anything other than a bottler factory
        // there is rejected.
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof BottlerFactoryBlockEntity bottlerBlockEntity) {
            return bottlerBlockEntity;
        }
        throw new IllegalStateException("Expected bottler factory block entity.");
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
            // Both machine slots, output included, empty into player slots starting from the last
            // hotbar slot.
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (original.is(Items.GLASS)) {
            if (!moveItemStackTo(original, GLASS_SLOT, OUTPUT_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INVENTORY_END) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
            return ItemStack.EMPTY;
        }

        // original was shrunk in place, so an empty stack means the whole stack moved.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    public int getStoredExperience() {
        // On the receiving side this returns the value the data slot last wrote.
        return blockEntity.getStoredExperience();
    }

    public int getMaxStoredExperience() {
        // The maximum is not part of the data slot and comes straight from the block entity.
        return blockEntity.getMaxStoredExperience();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Ghostworks.BOTTLER_FACTORY.get());
    }
}
