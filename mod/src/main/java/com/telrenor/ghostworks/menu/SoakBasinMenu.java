/*
 * Serves a soak basin's 27 storage slots and the player's inventory in one menu, plus three synced
 * integers for progress, maximum progress and water. The constructor that takes a buffer reads a
 * block position to find the basin and starts with blank SimpleContainerData, which data-slot
 * syncing fills. The constructor that takes a block entity wraps it in live read-only data. Both
 * go through the private constructor, which lays out the slots, registers the data slots and calls
 * startOpen, which removed balances with stopOpen.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.SoakBasinBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class SoakBasinMenu extends AbstractContainerMenu {
  /**
   * Menu slot bounds, with each end exclusive: storage is 0–26, main inventory is 27–53 and hotbar
   * is 54–62; quickMoveStack relies on this order.
   */
  private static final int STORAGE_END = 27;
  private static final int PLAYER_INVENTORY_START = 27;
  private static final int PLAYER_INVENTORY_END = 54;
  private static final int HOTBAR_END = 63;
  private static final int DATA_COUNT = 3;
  /**
   * Indexes into the ContainerData; DATA_COUNT must cover all three.
   */
  private static final int PROGRESS_DATA = 0;
  private static final int MAX_PROGRESS_DATA = 1;
  private static final int WATER_DATA = 2;
  private final Container basin;
  private final ContainerData data;
  private final ContainerLevelAccess access;

  public SoakBasinMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
    this(containerId, playerInventory, getBlockEntity(playerInventory, extraData), new SimpleContainerData(DATA_COUNT));
  }

  public SoakBasinMenu(int containerId, Inventory playerInventory, SoakBasinBlockEntity blockEntity) {
    this(containerId, playerInventory, blockEntity, createData(blockEntity));
  }

  private SoakBasinMenu(int containerId, Inventory playerInventory, SoakBasinBlockEntity blockEntity, ContainerData data) {
    super((MenuType<?>) Ghostworks.SOAK_BASIN_MENU.get(), containerId);
    // Fails fast if the basin has fewer than 27 slots, since the storage loop addresses indexes 0
    // to 26.
    checkContainerSize(blockEntity, STORAGE_END);
    checkContainerDataCount(data, DATA_COUNT);
    this.basin = blockEntity;
    this.data = data;
    this.access = ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 9; column++) {
        // Row-major container index 0–26 on an 18-pixel grid; for example, row 1, column 2 is
        // index 11 at x 44, y 36.
        this.addSlot(new Slot(blockEntity, column + (row * 9), 8 + (column * 18), 18 + (row * 18)));
      }
    }
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 9; column++) {
        // The added 9 skips player inventory indexes 0–8, which are the hotbar slots added below.
        this.addSlot(new Slot(playerInventory, column + (row * 9) + 9, 8 + (column * 18), 111 + (row * 18)));
      }
    }
    for (int column = 0; column < 9; column++) {
      this.addSlot(new Slot(playerInventory, column, 8 + (column * 18), 169));
    }
    // Mirrors the three values to the client each tick; on the buffer side they read 0 until the
    // first sync arrives.
    this.addDataSlots(data);
    this.basin.startOpen(playerInventory.player);
  }

  private static SoakBasinBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
    if (extraData == null) {
      throw new IllegalStateException("Missing soak basin position data.");
    }
    // Throws if the position holds no block entity or one of another type, so a stale or wrong
    // position cannot build a menu.
    BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
    if (blockEntity instanceof SoakBasinBlockEntity basin) {
      return basin;
    }
    throw new IllegalStateException("Expected soak basin block entity.");
  }

  private static ContainerData createData(SoakBasinBlockEntity basin) {
    return new ContainerData() {
      @Override
      public int get(int index) {
        return switch (index) {
          case PROGRESS_DATA -> basin.getProcessTicks();
          // The maximum is a constant 100 rather than read from the basin, and getProgressPercent
          // divides by it.
          case MAX_PROGRESS_DATA -> 100;
          case WATER_DATA -> basin.getWaterUnits();
          default -> 0;
        };
      }

      @Override
      public void set(int index, int value) {
      }

      @Override
      public int getCount() {
        return DATA_COUNT;
      }
    };
  }

  public int getProgressTicks() {
    return data.get(PROGRESS_DATA);
  }

  public int getMaxProgressTicks() {
    return data.get(MAX_PROGRESS_DATA);
  }

  public int getWaterUnits() {
    return data.get(WATER_DATA);
  }

  public int getProgressPercent() {
    int max = getMaxProgressTicks();
    // Integer percent, capped at 100 and guarded against a zero maximum; for example, 37 ticks out
    // of 100 gives 37, and 150 ticks still gives 100.
    return max <= 0 ? 0 : Math.min(100, getProgressTicks() * 100 / max);
  }

  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    Slot slot = this.slots.get(index);
    if (!slot.hasItem()) return ItemStack.EMPTY;
    ItemStack original = slot.getItem();
    ItemStack copy = original.copy();

    // Basin items go to the player slots 27–62, searched from the end so the hotbar fills first.
    if (index < STORAGE_END) {
      if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
        return ItemStack.EMPTY;
      }
    } else if (SoakBasinBlockEntity.isSoakable(original)) {
      if (!this.moveItemStackTo(original, 0, STORAGE_END, false)) {
        return ItemStack.EMPTY;
      }
    } else if (index < PLAYER_INVENTORY_END) {
      if (!this.moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
        return ItemStack.EMPTY;
      }
    } else if (!this.moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
      return ItemStack.EMPTY;
    }

    // moveItemStackTo shrinks original in place, so an empty stack means everything moved.
    // Returning the pre-move copy signals that something changed, while EMPTY means nothing moved.
    if (original.isEmpty()) {
      slot.setByPlayer(ItemStack.EMPTY);
    } else {
      slot.setChanged();
    }
    return copy;
  }

  @Override
  public boolean stillValid(Player player) {
    // Closes the menu once the block at the stored position is no longer a soak basin or the
    // player is out of reach.
    return stillValid(this.access, player, Ghostworks.SOAK_BASIN.get());
  }

  @Override
  public void removed(Player player) {
    super.removed(player);
    this.basin.stopOpen(player);
  }
}
