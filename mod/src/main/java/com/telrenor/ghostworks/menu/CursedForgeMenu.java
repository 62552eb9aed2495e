/*
 * Container menu for a cursed forge block entity. Its slots are a 3x3 input grid (0 to 8), an
 * output slot (9), 27 main inventory slots (10 to 36) and the hotbar (37 to 45). Eleven data slots
 * follow, in order: craft time, progress, craft type, crafting, output ready, and then charge and
 * target for each of three runes. On the server each data slot's get reads the live block entity;
 * on the client set fills the menu's mirror fields, and some also copy into the client's block
 * entity. The query methods branch on isClientSide to read whichever side holds current values,
 * and button clicks are passed to the block entity.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedForgeBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class CursedForgeMenu extends AbstractContainerMenu {
	private static final int GRID_START = 0;
	private static final int GRID_SLOTS = 9;
	private static final int OUTPUT_SLOT = 9;
	private static final int MACHINE_SLOT_COUNT = 10;
	private static final int PLAYER_INVENTORY_START = 10;
	private static final int PLAYER_INVENTORY_END = 37;
	private static final int HOTBAR_END = 46;

	private final ContainerLevelAccess access;
	private final CursedForgeBlockEntity blockEntity;
	private int craftTime = 200;
	private int progress;
	private int craftType;
	private int crafting;
	private int outputReady;
	private final int[] runeCharge = new int[3];
	private final int[] runeTarget = new int[3];

	/**
	 * The client-side constructor reads the forge's position from the opening packet and looks up
	 * the block entity in its own level.
	 */
	public CursedForgeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
		this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
	}

	public CursedForgeMenu(int containerId, Inventory playerInventory, CursedForgeBlockEntity blockEntity) {
		this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
				ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
	}

	private CursedForgeMenu(int containerId, Inventory playerInventory, CursedForgeBlockEntity blockEntity, ItemStackHandler itemHandler, ContainerLevelAccess access) {
		super((MenuType<?>) Ghostworks.CURSED_FORGE_MENU.get(), containerId);
		this.access = access;
		this.blockEntity = blockEntity;
		blockEntity.prepareForMenu();

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Slot indices run row by row, so row 2, column 1 is slot 7, drawn at x 46, y 80.
				int slot = GRID_START + column + row * 3;
				addSlot(new SlotItemHandler(itemHandler, slot, 28 + column * 18, 44 + row * 18) {
					@Override
					public boolean mayPlace(ItemStack stack) {
						// The grid is locked both ways while a craft runs.
						return !CursedForgeMenu.this.isCrafting();
					}

					@Override
					public boolean mayPickup(Player player) {
						return !CursedForgeMenu.this.isCrafting();
					}
				});
			}
		}
		// The output accepts no placed items, and it can be taken only once the craft reports
		// ready.
		addSlot(new SlotItemHandler(itemHandler, OUTPUT_SLOT, 176, 44) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}

			@Override
			public boolean mayPickup(Player player) {
				return CursedForgeMenu.this.isOutputReady();
			}
		});
		// Craft time is kept only in the menu field, and getMaxProgress reads it on the client.
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.getCraftTime();
			}

			@Override
			public void set(int value) {
				CursedForgeMenu.this.craftTime = value;
			}
		});
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.getProgress();
			}

			@Override
			public void set(int value) {
				// Progress is also pushed into the client's block entity so both views match.
				CursedForgeMenu.this.progress = value;
				blockEntity.setProgress(value);
			}
		});
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.getCraftType();
			}

			@Override
			public void set(int value) {
				CursedForgeMenu.this.craftType = value;
				blockEntity.setCraftType(value);
			}
		});
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.isCrafting() ? 1 : 0;
			}

			@Override
			public void set(int value) {
				CursedForgeMenu.this.crafting = value;
			}
		});
		addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return blockEntity.isOutputReady() ? 1 : 0;
			}

			@Override
			public void set(int value) {
				CursedForgeMenu.this.outputReady = value;
			}
		});
		// Each rune adds two data slots, charge and then target. The order of addDataSlot calls
		// must stay the same on both sides, because values are matched by index.
		for (int rune = 0; rune < 3; rune++) {
			final int runeIndex = rune;
			addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return blockEntity.getRuneCharge(runeIndex);
				}

				@Override
				public void set(int value) {
					CursedForgeMenu.this.runeCharge[runeIndex] = value;
					blockEntity.setRuneCharge(runeIndex, value);
				}
			});
			addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return blockEntity.getRuneTarget(runeIndex);
				}

				@Override
				public void set(int value) {
					CursedForgeMenu.this.runeTarget[runeIndex] = value;
					blockEntity.setRuneTarget(runeIndex, value);
				}
			});
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Inventory indices 9 to 35 hold the main inventory; the hotbar uses 0 to 8 below.
				addSlot(new Slot(playerInventory, column + row * 9 + 9, 27 + column * 18, 165 + row * 18));
			}
		}

		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(playerInventory, column, 27 + column * 18, 221));
		}
	}

	/**
	 * Throws if the packet carried no position or the block there is not a cursed forge.
	 */
	private static CursedForgeBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
		if (extraData == null) {
			throw new IllegalStateException("Missing cursed forge position data.");
		}

		BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
		if (blockEntity instanceof CursedForgeBlockEntity forgeBlockEntity) {
			return forgeBlockEntity;
		}

		throw new IllegalStateException("Expected cursed forge block entity.");
	}

	/**
	 * Button 0 starts a craft and buttons 1 to 3 map to runes 0 to 2; any other id is ignored and
	 * returns false.
	 */
	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (id == 0) {
			return blockEntity.startCraft(player);
		}

		// Buttons 1-3 charge the matching rune.
		if (id >= 1 && id <= 3) {
			return blockEntity.chargeRune(player, id - 1);
		}

		return false;
	}

	/**
	 * Output and grid items go to the player slots, filling from the hotbar end backward. Player
	 * items try the grid first; if that fails, main inventory items go to the hotbar and hotbar
	 * items go to main inventory. For example, index 40 moves to the grid, or to slots 10 to 36 if
	 * the grid is full.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}

		ItemStack original = slot.getItem();
		ItemStack copy = original.copy();
		if (index == OUTPUT_SLOT) {
			if (!isOutputReady() || !moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
				return ItemStack.EMPTY;
			}
		} else if (index < PLAYER_INVENTORY_START) {
			if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
				return ItemStack.EMPTY;
			}
		} else if (!moveItemStackTo(original, GRID_START, GRID_SLOTS, false)) {
			if (index < PLAYER_INVENTORY_END) {
				if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
					return ItemStack.EMPTY;
				}
			} else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
				return ItemStack.EMPTY;
			}
		}

		// A slot emptied by the move is cleared; otherwise it is only marked changed.
		if (original.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}

		return copy;
	}

	public boolean isCrafting() {
		return blockEntity.getLevel().isClientSide() ? this.crafting != 0 : blockEntity.isCrafting();
	}

	public boolean isOutputReady() {
		return blockEntity.getLevel().isClientSide() ? this.outputReady != 0 : blockEntity.isOutputReady();
	}

	/**
	 * On the client this mirrors the server's rules from synced values. The forge must be idle
	 * with no ready output and a preview to craft, and every rune needs a positive target met by
	 * its charge. A rune with target 5 and charge 4 blocks the start.
	 */
	public boolean canStartCraft() {
		if (!blockEntity.getLevel().isClientSide()) {
			return blockEntity.canStartCraft();
		}

		if (isCrafting() || isOutputReady() || getOutputPreviewStack().isEmpty()) {
			return false;
		}

		for (int rune = 0; rune < this.runeTarget.length; rune++) {
			if (this.runeTarget[rune] <= 0 || this.runeCharge[rune] < this.runeTarget[rune]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * On the client a visible preview stands in for the server's recipe check.
	 */
	public boolean shouldShowAttunement() {
		return !isCrafting() && !isOutputReady() && (blockEntity.getLevel().isClientSide()
				? !getOutputPreviewStack().isEmpty()
				: blockEntity.hasRecipeToAttune());
	}

	/**
	 * Out-of-range rune indices read as 0 instead of throwing.
	 */
	public int getRuneCharge(int rune) {
		return rune >= 0 && rune < this.runeCharge.length ? this.runeCharge[rune] : 0;
	}

	public int getRuneTarget(int rune) {
		return rune >= 0 && rune < this.runeTarget.length ? this.runeTarget[rune] : 0;
	}

	/**
	 * A finished result in the output slot takes priority over the recipe preview.
	 */
	public ItemStack getOutputPreviewStack() {
		ItemStack output = getSlot(OUTPUT_SLOT).getItem();
		if (!output.isEmpty()) {
			return output;
		}

		return blockEntity.getRecipePreview();
	}

	public int getProgress() {
		return this.progress;
	}

	public int getMaxProgress() {
		return blockEntity.getLevel().isClientSide() ? this.craftTime : blockEntity.getCraftTime();
	}

	public int getCraftType() {
		return this.craftType;
	}

	/**
	 * Fails once the block at the forge's position is no longer the cursed forge or the player is
	 * out of reach.
	 */
	@Override
	public boolean stillValid(Player player) {
		return stillValid(this.access, player, Ghostworks.CURSED_FORGE.get());
	}
}
