/*
 * Holds pixie dust for the chest block in a 27-slot item handler that accepts only the pixie dust
 * item. canAcceptDust and insertGeneratedDust share one first-fit insert of a single dust: the
 * first only simulates it, the second stores it. Every change to a slot marks the block entity
 * dirty and, on the server, sends a block update, so clients receive the contents through
 * getUpdatePacket and getUpdateTag. The handler is saved under an "Items" child and read back from
 * the same key, and all stacks are dropped into the world before the block is removed.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.PixieDustChestMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Chest of 27 pixie dust slots that nearby dust extractors fill.
 */
public class PixieDustChestBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * The slot count of 27 sets the range that insertDust and dropContents walk, since both loop
     * up to getSlots().
     */
    private final ItemStackHandler items = new ItemStackHandler(27) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Any other item is refused, so insertItem hands a non-dust stack back unchanged and
            // the chest can never hold anything but pixie dust.
            return stack.is(Ghostworks.PIXIE_DUST_ITEM.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Runs after each slot change, including the setStackInSlot calls in dropContents, so
            // every edit is both saved and pushed to clients.
            setChangedAndSync();
        }
    };

    public PixieDustChestBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.PIXIE_DUST_CHEST_BE.get(), pos, blockState);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public boolean canAcceptDust() {
        // A simulated insert changes nothing. The result only says whether at least one slot would
        // take a single dust right now.
        return insertDust(true);
    }

    /**
     * A real insert: on success exactly one dust is added, so a caller that wants several must
     * call once per dust.
     */
    public boolean insertGeneratedDust() {
        return insertDust(false);
    }

    /**
     * One dust goes into the first slot that takes it.
     */
    private boolean insertDust(boolean simulate) {
        // A one-item stack, so each successful call adds exactly one dust and the returned
        // remainder is either empty or that same single dust.
        ItemStack dust = new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get());
        for (int slot = 0; slot < items.getSlots(); slot++) {
            // An empty remainder means the dust fit. Slots are tried from 0 upward, so a
            // part-filled earlier slot is topped up before a later one; with slot 0 full at 64 and
            // slot 1 holding 10, the dust goes to slot 1.
            if (items.insertItem(slot, dust, simulate).isEmpty()) {
                return true;
            }
        }
        // Reached only when no slot takes the dust, which means all 27 slots hold full stacks.
        return false;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs before the block is gone, while the stacks still exist in the handler, so they can
        // be dropped at this position.
        dropContents();
    }

    public void dropContents() {
        // Dropping runs only on the server; a call on the client, or before the block entity has a
        // level, returns without touching the slots.
        if (level == null || level.isClientSide()) {
            return;
        }
        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                // Stacks are dropped at the block's position, and each slot is emptied right after
                // its drop, so a second call finds nothing and drops nothing twice.
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                items.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    private void setChangedAndSync() {
        // setChanged marks the block entity for saving; the update below only reaches clients when
        // this runs on the server.
        setChanged();
        if (level != null && !level.isClientSide()) {
            // The same state is passed as old and new because only the block entity data changed;
            // the update makes the server send the packet built by getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Writes the handler under the "Items" key; loadAdditional reads the same key, so the two
        // names must stay equal.
        items.serialize(output.child("Items"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A save without an "Items" child leaves the handler as it is, which is empty for a
        // freshly created chest.
        input.child("Items").ifPresent(items::deserialize);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.pixie_dust_chest");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PixieDustChestMenu(containerId, playerInventory, this);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, so clients receive the same slot data that
        // saveAdditional writes.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the custom data only, which includes the "Items" child written by saveAdditional,
        // when a client first loads this block entity.
        return saveCustomOnly(registries);
    }
}
