/*
 * Menu for three quest branches of a FirstFaeEntity, with one submission slot per branch followed
 * by the 27 inventory and 9 hotbar slots. On the server the getters read the entity directly,
 * while on the client they read arrays that four data slots per branch fill. The constructor also
 * seeds those arrays from the entity. A change in a submission slot calls processSubmission, which
 * on the server passes the stack to the entity. Button ids 0 to 2 accept and 3 to 5 claim a
 * branch's quest, and leftover submissions go back to the player when the menu closes.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FirstFaeEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class LumaQuestMenu extends AbstractContainerMenu {
    /**
     * Accept buttons use ids 0 to 2 and claim buttons ids 3 to 5, each being base plus branch.
     */
    public static final int ACCEPT_BUTTON_BASE = 0;
    public static final int CLAIM_BUTTON_BASE = 3;

    private static final int INPUT_SLOTS = 3;
    /**
     * Slot indices: 0 to 2 are submissions, 3 to 29 the main inventory, 30 to 38 the hotbar; the
     * end values are exclusive bounds for moveItemStackTo.
     */
    private static final int PLAYER_INVENTORY_START = INPUT_SLOTS;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;
    private static final int[] INPUT_X = { 16, 153, 290 };

    private final FirstFaeEntity luma;
    private final Player player;
    /**
     * Belongs to this menu instance rather than the entity, which is why removed hands its
     * contents back to the player.
     */
    private final ItemStackHandler submissions;
    /**
     * Client-side copies indexed by branch, written by the data slots' set methods and read by the
     * getters only on the client.
     */
    private final int[] syncedQuestStages = new int[3];
    private final int[] syncedQuestProgress = new int[3];
    private final boolean[] syncedReadyToClaim = new boolean[3];
    private final boolean[] syncedQuestAccepted = new boolean[3];
    /**
     * Blocks a nested processSubmission call while submitQuestItems is still running for an
     * earlier one.
     */
    private boolean processingSubmission;

    public LumaQuestMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Client-side constructor: the entity is looked up from the id carried in the extra data.
        this(containerId, playerInventory, getLuma(playerInventory, extraData));
    }

    public LumaQuestMenu(int containerId, Inventory playerInventory, FirstFaeEntity luma) {
        super(Ghostworks.LUMA_QUEST_MENU.get(), containerId);
        this.luma = luma;
        this.player = playerInventory.player;
        if (!player.level().isClientSide()) luma.syncMoondewProgress(player);

        // Seeds the client copies so the getters have values before the first data slot update; on
        // the server these arrays go unused because every getter reads the entity.
        for (int branch = 0; branch < 3; branch++) {
            syncedQuestStages[branch] = luma.getQuestStage(branch);
            syncedQuestProgress[branch] = luma.getQuestProgress(branch);
            syncedReadyToClaim[branch] = luma.isQuestReadyToClaim(branch);
            syncedQuestAccepted[branch] = luma.isQuestAccepted(branch);
        }
        this.submissions = new ItemStackHandler(INPUT_SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return isCurrentQuestItem(slot, stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                processSubmission(slot);
            }
        };

        for (int branch = 0; branch < INPUT_SLOTS; branch++) {
            final int branchIndex = branch;
            // Slot index equals the branch number, which quickMoveStack relies on when targeting a
            // single branch slot.
            addSlot(new SlotItemHandler(submissions, branch, INPUT_X[branch], 185) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return isCurrentQuestItem(branchIndex, stack);
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices start at 9 because indices 0 to 8 are the hotbar.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 130 + column * 18, 229 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 130 + column * 18, 287));
        }

        for (int branch = 0; branch < 3; branch++) {
            final int branchIndex = branch;
            // Each branch gets four data slots in the order stage, progress, ready, accepted: get
            // reads the entity on the server, and set stores the received value on the client.
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    return luma.getQuestStage(branchIndex);
                }

                @Override
                public void set(int value) {
                    syncedQuestStages[branchIndex] = value;
                }
            });
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    return luma.getQuestProgress(branchIndex);
                }

                @Override
                public void set(int value) {
                    syncedQuestProgress[branchIndex] = value;
                }
            });
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    // Booleans travel as 1 or 0 and are decoded as any non-zero value meaning
                    // true.
                    return luma.isQuestReadyToClaim(branchIndex) ? 1 : 0;
                }

                @Override
                public void set(int value) {
                    syncedReadyToClaim[branchIndex] = value != 0;
                }
            });
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    return luma.isQuestAccepted(branchIndex) ? 1 : 0;
                }

                @Override
                public void set(int value) {
                    syncedQuestAccepted[branchIndex] = value != 0;
                }
            });
        }
    }

    private static FirstFaeEntity getLuma(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Thrown when the opener sent no data or when the id does not name a loaded FirstFaeEntity
        // on this side.
        if (extraData == null) throw new IllegalStateException("Missing Luma entity data.");

        Entity entity = playerInventory.player.level().getEntity(extraData.readInt());
        if (entity instanceof FirstFaeEntity luma) return luma;

        throw new IllegalStateException("Expected Luma Fae entity.");
    }

    private boolean isCurrentQuestItem(int branch, ItemStack stack) {
        // A stack qualifies only for an unlocked, accepted branch, and only by item type for the
        // current stage; count and components are not compared.
        if (!isBranchUnlocked(branch) || !isQuestAccepted(branch)) return false;

        ItemStack required = FirstFaeEntity.getQuestItem(branch, getQuestStage(branch));
        return !required.isEmpty() && stack.is(required.getItem());
    }

    private void processSubmission(int branch) {
        // Submissions are handled only on the server, and never while one is already in progress.
        if (processingSubmission || player.level().isClientSide()) return;

        ItemStack stack = submissions.getStackInSlot(branch);
        if (stack.isEmpty()) return;

        processingSubmission = true;
        luma.submitQuestItems(branch, stack, player);
        processingSubmission = false;
    }

    public int getQuestStage(int branch) {
        return player.level().isClientSide() ? syncedQuestStages[branch] : luma.getQuestStage(branch);
    }

    public int getQuestProgress(int branch) {
        return player.level().isClientSide() ? syncedQuestProgress[branch] : luma.getQuestProgress(branch);
    }

    public boolean isBranchUnlocked(int branch) {
        // Unlocking depends only on the stages of branches 0 and 1, whichever branch is asked
        // about.
        return FirstFaeEntity.isBranchUnlocked(branch, getQuestStage(0), getQuestStage(1));
    }

    public boolean isQuestReadyToClaim(int branch) {
        return player.level().isClientSide() ? syncedReadyToClaim[branch] : luma.isQuestReadyToClaim(branch);
    }

    public boolean isQuestAccepted(int branch) {
        return player.level().isClientSide() ? syncedQuestAccepted[branch] : luma.isQuestAccepted(branch);
    }

    public boolean canAcceptQuest(int branch) {
        // True when the branch is unlocked, not yet accepted, and its stage is still below the
        // branch's quest count.
        return isBranchUnlocked(branch)
                && !isQuestAccepted(branch)
                && getQuestStage(branch) < FirstFaeEntity.getQuestCount(branch);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Id 1 accepts branch 1 and id 4 claims branch 1; the entity's result is returned, and ids
        // outside 0 to 5 do nothing.
        if (id >= ACCEPT_BUTTON_BASE && id < ACCEPT_BUTTON_BASE + 3) {
            return luma.acceptQuest(id - ACCEPT_BUTTON_BASE, player);
        }
        if (id >= CLAIM_BUTTON_BASE && id < CLAIM_BUTTON_BASE + 3) {
            return luma.claimReadyQuest(id - CLAIM_BUTTON_BASE, player);
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        // From a submission slot, items go back to the inventory and hotbar, trying from the end
        // of the hotbar first.
        if (index < INPUT_SLOTS) {
            if (!moveItemStackTo(original, PLAYER_INVENTORY_START, HOTBAR_END, true)) return ItemStack.EMPTY;
        } else {
            // From the player's side, an item wanted by a branch goes only to that branch's slot;
            // if that slot cannot take it, nothing moves and the item is not sent to the hotbar
            // instead.
            int matchingBranch = findMatchingBranch(original);
            if (matchingBranch >= 0) {
                if (!moveItemStackTo(original, matchingBranch, matchingBranch + 1, false)) return ItemStack.EMPTY;
            } else if (index < PLAYER_INVENTORY_END) {
                if (!moveItemStackTo(original, PLAYER_INVENTORY_END, HOTBAR_END, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
                return ItemStack.EMPTY;
            }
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

    private int findMatchingBranch(ItemStack stack) {
        // When several branches want the same item, the lowest branch number wins.
        for (int branch = 0; branch < 3; branch++) {
            if (isCurrentQuestItem(branch, stack)) return branch;
        }
        return -1;
    }

    @Override
    public void removed(Player player) {
        // Each slot is fully extracted for real; the items are placed back only on the server,
        // while the client just empties its copy.
        super.removed(player);
        for (int branch = 0; branch < 3; branch++) {
            ItemStack remainder = submissions.extractItem(branch, submissions.getStackInSlot(branch).getCount(), false);
            if (!remainder.isEmpty() && !player.level().isClientSide()) {
                player.getInventory().placeItemBackInInventory(remainder);
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Open only while the entity is alive and within 8 blocks, since 64 is 8 squared.
        return luma.isAlive() && luma.distanceToSqr(player) <= 64.0D;
    }
}
