/*
 * Builds the cursed forge's container menu: a 3x3 input grid and an output slot backed by the
 * block entity's item handler, then the player's 27 main-inventory and 9 hotbar slots, giving menu
 * indices 0-8 grid, 9 output, 10-36 inventory and 37-45 hotbar. Ten data slots carry progress,
 * craft type, the crafting and output-ready flags and three rune charge and target pairs. On the
 * client their set methods fill local fields that the screen getters read, and some also write
 * into the client's block entity. Button clicks go to the block entity to start a craft or charge
 * a rune, and shift-clicks route stacks by the index layout above.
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
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class CursedForgeMenu extends AbstractContainerMenu {
    /**
     * Menu slot boundaries, where each *_END value is exclusive: PLAYER_INVENTORY_END 37 stops
     * just before the hotbar, and HOTBAR_END 46 is one past the last slot (10 + 27 + 9).
     */
    private static final int GRID_START = 0;
    private static final int GRID_SLOTS = 9;
    private static final int OUTPUT_SLOT = 9;
    private static final int MACHINE_SLOT_COUNT = 10;
    private static final int PLAYER_INVENTORY_START = 10;
    private static final int PLAYER_INVENTORY_END = 37;
    private static final int HOTBAR_END = 46;

    private final ContainerLevelAccess access;
    private final CursedForgeBlockEntity blockEntity;
    /**
     * These copies are written only by the data slots' set methods, so on the server they keep
     * their default of 0.
     */
    private int progress;
    private int craftType;
    private int crafting;
    private int outputReady;
    private final int[] runeCharge = new int[3];
    private final int[] runeTarget = new int[3];

    public CursedForgeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Resolves the block entity from the position carried in the extra data, then builds the
        // menu exactly as the block-entity constructor does.
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData));
    }

    /**
     * Wraps the block entity's own item handler and a level access anchored at its position;
     * stillValid later uses that access.
     */
    public CursedForgeMenu(int containerId, Inventory playerInventory, CursedForgeBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getItems(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()));
    }

    private CursedForgeMenu(int containerId, Inventory playerInventory, CursedForgeBlockEntity blockEntity,
                            ItemStackHandler itemHandler, ContainerLevelAccess access) {
        super(Ghostworks.CURSED_FORGE_MENU.get(), containerId);
        this.access = access;
        this.blockEntity = blockEntity;
        // Both public constructors end here, so this runs on every construction, before any slot
        // or data slot is added.
        blockEntity.prepareForMenu();

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Grid indices are row-major: row 1, column 2 gives handler slot 5, drawn at x 28
                // + 36 = 64, y 44 + 18 = 62.
                int slot = GRID_START + column + row * 3;
                addSlot(new SlotItemHandler(itemHandler, slot, 28 + column * 18, 44 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // The grid is locked both ways while a craft runs, judged by either the
                        // synced flag or the block entity's own state.
                        return !isCrafting();
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return !isCrafting();
                    }
                });
            }
        }

        addSlot(new SlotItemHandler(itemHandler, OUTPUT_SLOT, 176, 44) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The output slot is take-only, and taking waits until isOutputReady reports true.
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return isOutputReady();
            }
        });

        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                // The server's get reads live block entity state. The client's set records the
                // value and also pushes it into its block entity, so that copy's progress stays in
                // step.
                return blockEntity.getProgress();
            }

            @Override
            public void set(int value) {
                progress = value;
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
                craftType = value;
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
                // The crafting and output-ready flags are recorded only in the menu, unlike
                // progress and craft type, so the client block entity's flags are left untouched.
                crafting = value;
            }
        });
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return blockEntity.isOutputReady() ? 1 : 0;
            }

            @Override
            public void set(int value) {
                outputReady = value;
            }
        });
        for (int rune = 0; rune < 3; rune++) {
            // Copied into an effectively final local so each anonymous data slot captures its own
            // rune index rather than the changing loop variable.
            int runeIndex = rune;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    return blockEntity.getRuneCharge(runeIndex);
                }

                @Override
                public void set(int value) {
                    runeCharge[runeIndex] = value;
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
                    runeTarget[runeIndex] = value;
                    blockEntity.setRuneTarget(runeIndex, value);
                }
            });
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main rows use player inventory indices 9-35: row 2, column 0 maps to inventory
                // slot 27, drawn at y 165 + 36 = 201.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 27 + column * 18, 165 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 27 + column * 18, 221));
        }
    }

    private static CursedForgeBlockEntity getBlockEntity(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Without extra data the position cannot be read, so menu creation fails at once; a block
        // entity of any other type at the read position fails the same way.
        if (extraData == null) {
            throw new IllegalStateException("Missing cursed forge position data.");
        }

        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof CursedForgeBlockEntity forgeBlockEntity) {
            return forgeBlockEntity;
        }

        throw new IllegalStateException("Expected cursed forge block entity.");
    }

    // Button 0 starts the craft, buttons 1-3 charge the matching rune.
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Results come straight from the block entity: id 3 becomes rune index 2, and ids outside
        // 0-3 return false with no call made.
        if (id == 0) {
            return blockEntity.startCraft(player);
        }
        if (id >= 1 && id <= 3) {
            return blockEntity.chargeRune(player, id - 1);
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY tells the caller that nothing moved; otherwise the caller gets a copy of
        // the stack as it was before the move.
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        if (index == OUTPUT_SLOT) {
            // The output shifts out only when ready, matching its mayPickup rule. Machine stacks
            // fill the player range in reverse, so the hotbar end is tried first.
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

        // moveItemStackTo shrinks original in place, so a fully moved stack clears the slot and a
        // partly moved one only marks it changed.
        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return copy;
    }

    public boolean isCrafting() {
        // True if either source says so; on the server the synced field stays 0, so only the block
        // entity decides.
        return crafting != 0 || blockEntity.isCrafting();
    }

    public boolean isOutputReady() {
        return outputReady != 0 || blockEntity.isOutputReady();
    }

    public boolean canStartCraft() {
        return blockEntity.canStartCraft();
    }

    public boolean shouldShowAttunement() {
        // Attunement is offered only while idle, with no output waiting, and when the block entity
        // reports a recipe to attune.
        return !isCrafting() && !isOutputReady() && blockEntity.hasRecipeToAttune();
    }

    public int getRuneCharge(int rune) {
        // A rune index outside 0-2 reads as 0 instead of throwing.
        return rune >= 0 && rune < runeCharge.length ? runeCharge[rune] : 0;
    }

    public int getRuneTarget(int rune) {
        return rune >= 0 && rune < runeTarget.length ? runeTarget[rune] : 0;
    }

    public ItemStack getOutputPreviewStack() {
        // Shows the real output stack if one exists, otherwise the block entity's recipe preview.
        ItemStack output = getSlot(OUTPUT_SLOT).getItem();
        if (!output.isEmpty()) {
            return output;
        }
        return blockEntity.getRecipePreview();
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return 200;
    }

    public int getCraftType() {
        return craftType;
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the block at the stored position is no longer the cursed forge or the player
        // is out of reach.
        return stillValid(access, player, Ghostworks.CURSED_FORGE.get());
    }
}
