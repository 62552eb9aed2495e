/*
 * Quest board menu for a FirstFaeEntity: three submission slots, one per quest branch, followed by
 * 36 player inventory slots. The server reads quest state from the entity directly, while data
 * slots copy five board rows (id, progress, flags), each quest's completion flag and the completed
 * total into client arrays; the query methods pick one side or the other by checking whether the
 * level is client side. Items placed in a submission slot reach the entity through
 * onContentsChanged and process, buttons accept or claim quests, and closing hands back leftover
 * submissions.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FirstFaeEntity;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class LumaQuestMenu extends AbstractContainerMenu {
	public static final int ROWS = 5;
	/**
	 * Tested before the quest id range check in clickMenuButton.
	 */
	public static final int ACCEPT_ALL_BUTTON = 127;
	public static final int INPUT_SLOTS = 3;
	private static final int[] INPUT_X = {16, 153, 290};
	private static final int INVENTORY_X = 129;
	private static final int INVENTORY_Y = 228;
	private static final int HOTBAR_Y = 286;
	/**
	 * Menu slot indices: 0 to 2 are inputs, 3 to 29 main inventory, 30 to 38 hotbar; the END
	 * values are exclusive.
	 */
	private static final int INVENTORY_START = INPUT_SLOTS;
	private static final int INVENTORY_END = INVENTORY_START + 27;
	private static final int HOTBAR_END = INVENTORY_START + 36;

	private final FirstFaeEntity luma;
	private final Player player;
	private final ItemStackHandler submissions;
	/**
	 * Client mirrors written by DataSlot.set; server-side getters read the entity instead.
	 */
	private final int[] ids = new int[ROWS];
	private final int[] progress = new int[ROWS];
	private final int[] flags = new int[ROWS];
	private final boolean[] done = new boolean[FirstFaeEntity.totalQuestCount()];
	/**
	 * Chosen stage per branch, -1 for none; checked against the board before use.
	 */
	private final int[] selected = {-1, -1, -1};
	private int completed;
	/**
	 * Guards against re-entry, because process writes the slot back and that write triggers
	 * onContentsChanged again.
	 */
	private boolean processing;

	public LumaQuestMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
		// Client path: the buffer carries the entity id.
		this(containerId, inventory, read(inventory, data));
	}

	public LumaQuestMenu(int containerId, Inventory inventory, FirstFaeEntity luma) {
		super((MenuType<?>) Ghostworks.LUMA_QUEST_MENU.get(), containerId);
		this.luma = luma;
		this.player = inventory.player;
		Arrays.fill(this.ids, -1);
		if (!this.player.level().isClientSide()) luma.syncMoondewProgress(this.player);
		// The handler and each slot both filter with matches, so only items wanted by an accepted
		// quest of that branch are accepted.
		this.submissions = new ItemStackHandler(INPUT_SLOTS) {
			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				return matches(slot, stack);
			}

			@Override
			protected void onContentsChanged(int slot) {
				process(slot);
			}
		};

		for (int branch = 0; branch < INPUT_SLOTS; branch++) {
			int inputBranch = branch;
			this.addSlot(new SlotItemHandler(this.submissions, branch, INPUT_X[branch], 185) {
				@Override
				public boolean mayPlace(ItemStack stack) {
					return matches(inputBranch, stack);
				}
			});
		}
		for (int rowIndex = 0; rowIndex < ROWS; rowIndex++) {
			int row = rowIndex;
			for (int fieldIndex = 0; fieldIndex < 3; fieldIndex++) {
				int field = fieldIndex;
				this.addDataSlot(new DataSlot() {
					@Override
					public int get() {
						// Read again on each sync, so changes to the board reach the client.
						int id = luma.getQuestBoardId(row);
						return switch (field) {
							case 0 -> id;
							case 1 -> luma.getJournalProgress(id);
							// Flags pack accepted in bit 0 and ready in bit 1, so accepted and
							// ready together give 3.
							default -> (luma.isJournalQuestAccepted(id) ? 1 : 0)
									| (luma.isJournalQuestReady(id) ? 2 : 0);
						};
					}

					@Override
					public void set(int value) {
						switch (field) {
							case 0 -> ids[row] = value;
							case 1 -> progress[row] = value;
							default -> flags[row] = value;
						}
					}
				});
			}
		}
		for (int questId = 0; questId < this.done.length; questId++) {
			int quest = questId;
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return luma.isJournalQuestCompleted(quest) ? 1 : 0;
				}

				@Override
				public void set(int value) {
					done[quest] = value != 0;
				}
			});
		}
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return luma.getCompletedQuestCount();
			}

			@Override
			public void set(int value) {
				completed = value;
			}
		});

		// Container indices 9 to 35 are the main inventory and 0 to 8 the hotbar; adding them in
		// this order fixes the slot index ranges above.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				this.addSlot(new Slot(inventory, 9 + row * 9 + column,
						INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			this.addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, HOTBAR_Y));
		}
	}

	private static FirstFaeEntity read(Inventory inventory, RegistryFriendlyByteBuf data) {
		// A null buffer, or an id that is not a FirstFaeEntity, throws.
		if (data == null || !(inventory.player.level().getEntity(data.readInt()) instanceof FirstFaeEntity luma)) {
			throw new IllegalStateException("Missing Luma entity");
		}
		return luma;
	}

	public int questId(int row) {
		// Rows outside 0 to 4 give -1 before the side check.
		return row < 0 || row >= ROWS ? -1 : this.player.level().isClientSide()
				? this.ids[row] : this.luma.getQuestBoardId(row);
	}

	public int progress(int row) {
		return this.player.level().isClientSide() ? this.progress[row] : this.luma.getJournalProgress(questId(row));
	}

	public boolean accepted(int row) {
		return this.player.level().isClientSide() ? (this.flags[row] & 1) != 0 : this.luma.isJournalQuestAccepted(questId(row));
	}

	public boolean ready(int row) {
		return this.player.level().isClientSide() ? (this.flags[row] & 2) != 0 : this.luma.isJournalQuestReady(questId(row));
	}

	public int activeCount() {
		int count = 0;
		for (int row = 0; row < ROWS; row++) {
			if (this.accepted(row)) count++;
		}
		return count;
	}

	public int availableCount() {
		int count = 0;
		for (int row = 0; row < ROWS; row++) {
			if (this.questId(row) >= 0 && !this.accepted(row)) count++;
		}
		return count;
	}

	public int completedCount() {
		return this.player.level().isClientSide() ? this.completed : this.luma.getCompletedQuestCount();
	}

	/* Board row offering the given branch stage, or -1 if it is not on the board. */
	private int rowFor(int branch, int stage) {
		int id = FirstFaeEntity.questId(branch, stage);
		// A negative id means the stage has no quest, so it cannot be on the board.
		if (id < 0) return -1;
		for (int row = 0; row < ROWS; row++) {
			if (this.questId(row) == id) return row;
		}
		return -1;
	}

	public boolean isCompleted(int branch, int stage) {
		int id = FirstFaeEntity.questId(branch, stage);
		return id >= 0 && (this.player.level().isClientSide() ? this.done[id] : this.luma.isJournalQuestCompleted(id));
	}

	public boolean isOffered(int branch, int stage) {
		return this.rowFor(branch, stage) >= 0;
	}

	public boolean isAccepted(int branch, int stage) {
		int row = this.rowFor(branch, stage);
		return row >= 0 && this.accepted(row);
	}

	public boolean isReady(int branch, int stage) {
		int row = this.rowFor(branch, stage);
		return row >= 0 && this.ready(row);
	}

	public int questProgress(int branch, int stage) {
		int row = this.rowFor(branch, stage);
		return row < 0 ? 0 : this.progress(row);
	}

	public int getQuestStage(int branch) {
		int stage = 0;
		while (stage < FirstFaeEntity.getQuestCount(branch) && this.isCompleted(branch, stage)) stage++;
		return stage;
	}

	public boolean isBranchUnlocked(int branch) {
		// Whether a branch unlocks depends only on the stages reached in branches 0 and 1.
		return FirstFaeEntity.isBranchUnlocked(branch, this.getQuestStage(0), this.getQuestStage(1));
	}

	public void selectQuest(int branch, int stage) {
		if (this.isOffered(branch, stage)) this.selected[branch] = stage;
	}

	public int getSelectedQuestStage(int branch) {
		// A stored choice is used only while still offered; otherwise the lowest offered stage,
		// else the current stage.
		if (this.isOffered(branch, this.selected[branch])) return this.selected[branch];
		for (int stage = 0; stage < FirstFaeEntity.getQuestCount(branch); stage++) {
			if (this.isOffered(branch, stage)) return stage;
		}
		return this.getQuestStage(branch);
	}

	public int getQuestProgress(int branch) {
		return this.questProgress(branch, this.getSelectedQuestStage(branch));
	}

	public boolean isQuestAccepted(int branch) {
		return this.isAccepted(branch, this.getSelectedQuestStage(branch));
	}

	public boolean isQuestReadyToClaim(int branch) {
		return this.isReady(branch, this.getSelectedQuestStage(branch));
	}

	public boolean canAcceptQuest(int branch) {
		int stage = this.getSelectedQuestStage(branch);
		// Also requires fewer than five accepted rows.
		return this.isOffered(branch, stage) && !this.isAccepted(branch, stage)
				&& this.activeCount() < ROWS;
	}

	private boolean matches(int branch, ItemStack stack) {
		for (int row = 0; row < ROWS; row++) {
			int id = this.questId(row);
			// Only accepted quests of this branch count, and items are compared by type alone, not
			// by components.
			if (id < 0 || !this.accepted(row) || FirstFaeEntity.questBranch(id) != branch) continue;
			ItemStack required = FirstFaeEntity.getQuestItem(branch, FirstFaeEntity.questIndex(id));
			if (!required.isEmpty() && stack.is(required.getItem())) return true;
		}
		return false;
	}

	private void process(int branch) {
		// Runs on the server only, while the menu is valid and not already processing.
		if (this.processing || this.player.level().isClientSide() || !this.stillValid(this.player)) return;
		ItemStack stack = this.submissions.getStackInSlot(branch);
		if (stack.isEmpty()) return;
		this.processing = true;
		try {
			// Each board row of this branch gets the stack in turn, and the loop stops once it is
			// empty.
			for (int row = 0; row < ROWS && !stack.isEmpty(); row++) {
				int id = this.questId(row);
				if (id >= 0 && FirstFaeEntity.questBranch(id) == branch) {
					this.luma.submitJournalItems(id, stack, this.player);
				}
			}
			// Writing back the remainder fires onContentsChanged, which the processing flag makes
			// return at once.
			this.submissions.setStackInSlot(branch, stack.isEmpty() ? ItemStack.EMPTY : stack);
		} finally {
			this.processing = false;
		}
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Only the bound player on the server may press buttons.
		if (player != this.player || player.level().isClientSide() || !this.stillValid(player)) return false;
		if (id == ACCEPT_ALL_BUTTON) {
			boolean changed = false;
			for (int row = 0; row < ROWS; row++) {
				// Every row's id is offered for acceptance; the result is true if any call reports
				// a change.
				changed |= this.luma.acceptJournalQuest(this.luma.getQuestBoardId(row), player);
			}
			return changed;
		}
		if (id < 0 || id >= FirstFaeEntity.totalQuestCount()) return false;
		// A quest id button claims an already accepted quest and accepts any other.
		return this.luma.isJournalQuestAccepted(id)
				? this.luma.claimJournalQuest(id, player) : this.luma.acceptJournalQuest(id, player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (!this.stillValid(player) || index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack original = slot.getItem(), copy = original.copy();
		if (index < INPUT_SLOTS) {
			// Inputs empty into the player inventory, starting from the hotbar end.
			if (!this.moveItemStackTo(original, INVENTORY_START, HOTBAR_END, true)) return ItemStack.EMPTY;
		} else {
			boolean moved = false;
			// From the inventory, branch inputs wanting the item are tried first; otherwise the
			// stack moves between main inventory and hotbar.
			for (int branch = 0; branch < INPUT_SLOTS && !original.isEmpty(); branch++) {
				if (this.matches(branch, original)) moved |= this.moveItemStackTo(original, branch, branch + 1, false);
			}
			if (!moved) {
				if (index < INVENTORY_END) {
					if (!this.moveItemStackTo(original, INVENTORY_END, HOTBAR_END, false)) return ItemStack.EMPTY;
				} else if (!this.moveItemStackTo(original, INVENTORY_START, INVENTORY_END, false)) return ItemStack.EMPTY;
			}
		}
		// An emptied slot is cleared through setByPlayer; a partial move only marks it changed.
		if (original.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
		return copy;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Set so the extractions below do not run submissions during close.
		this.processing = true;
		try {
			for (int branch = 0; branch < INPUT_SLOTS; branch++) {
				ItemStack stored = this.submissions.getStackInSlot(branch);
				ItemStack returned = this.submissions.extractItem(branch, stored.getCount(), false);
				// Both sides empty the slots, but items go back to the player only on the server.
				if (!returned.isEmpty() && !player.level().isClientSide()) {
					player.getInventory().placeItemBackInInventory(returned);
				}
			}
		} finally {
			this.processing = false;
		}
	}

	@Override
	public boolean stillValid(Player player) {
		// A squared distance of 64 allows up to 8 blocks.
		return player == this.player && this.luma.isAlive() && this.luma.isOwnedBy(player)
				&& this.luma.canBeNested() && this.luma.level() == player.level()
				&& this.luma.distanceToSqr(player) <= 64;
	}
}
