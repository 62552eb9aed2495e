/*
 * Block entity with a single slot that accepts only cursed carbon and is read and written as a
 * count. canInsertCarbon simulates adding one carbon and insertCarbon performs it; each returns
 * true only if the whole item fitted, so a caller can test before committing. Slot changes save
 * and sync to clients, the slot is stored under Items, and its contents drop when the block entity
 * is about to be removed.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedIncineratorOutputMenu;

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
 * Output port of the cursed incinerator: one slot of cursed carbon that the item port fills, one
 * carbon at a time, and the player empties.
 */
public class CursedIncineratorOutputBlockEntity extends BlockEntity implements MenuProvider {
    private final ItemStackHandler items = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Checked by insertItem, so the slot takes nothing but cursed carbon.
            return stack.is(Ghostworks.CURSED_CARBON.get());
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };

    public CursedIncineratorOutputBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_INCINERATOR_OUTPUT_BE.get(), pos, blockState);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getStoredCarbon() {
        // An empty slot gives a count of 0.
        return items.getStackInSlot(0).getCount();
    }

    public void setStoredCarbon(int storedCarbon) {
        // A positive count builds a fresh stack; for example, 5 gives five carbon. A count of 0 or
        // below empties the slot.
        items.setStackInSlot(0, storedCarbon > 0 ? new ItemStack(Ghostworks.CURSED_CARBON.get(), storedCarbon) : ItemStack.EMPTY);
    }

    public boolean canInsertCarbon() {
        // simulate = true leaves the slot unchanged. The leftover is empty only when one more
        // carbon fits, that is, when the slot is empty or holds carbon below its limit.
        return items.insertItem(0, new ItemStack(Ghostworks.CURSED_CARBON.get()), true).isEmpty();
    }

    public boolean insertCarbon() {
        // Same insertion as canInsertCarbon, done for real. On a full slot, it returns false and
        // the slot keeps its contents.
        return items.insertItem(0, new ItemStack(Ghostworks.CURSED_CARBON.get()), false).isEmpty();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs before removal, so stored carbon is not lost with the block.
        dropContents();
    }

    public void dropContents() {
        // Only the server, with a level present, drops items.
        if (level == null || level.isClientSide()) {
            return;
        }
        ItemStack stack = items.getStackInSlot(0);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            // Clearing through the handler fires onContentsChanged, so the empty slot is saved and
            // synced.
            items.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Old and new states are the same; the update exists to push the new slot contents to
            // clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing Items child leaves the slot as it is.
        input.child("Items").ifPresent(items::deserialize);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_incinerator_output");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedIncineratorOutputMenu(containerId, playerInventory, this);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the custom data, here the single Items slot.
        return saveCustomOnly(registries);
    }
}
