/*
 * Turns lava into stored heat for an incinerator port, which other code draws down through
 * consumeHeat. Heat comes from a player using a lava bucket on the port, or from a lava bucket
 * placed in the single slot, which the server tick empties. Each bucket adds 16,000 heat, up to a
 * cap of 128,000. Every change marks the entity dirty and, on the server, sends a block update so
 * clients receive the saved slot and heat.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedIncineratorLavaPortMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CursedIncineratorLavaPortBlockEntity extends BlockEntity implements MenuProvider {
    public static final int HEAT_PER_LAVA_BUCKET = 16_000;
    /**
     * 16,000 × 8 = 128,000, so the store holds eight buckets.
     */
    public static final int MAX_LAVA_HEAT = HEAT_PER_LAVA_BUCKET * 8;

    /**
     * The slot accepts only lava buckets, but the tick writes the emptied bucket back directly
     * through setStackInSlot.
     */
    private final ItemStackHandler items = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(Items.LAVA_BUCKET);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Any slot change, including the tick's swap to an empty bucket, is saved and pushed
            // to clients.
            setChangedAndSync();
        }
    };

    /**
     * addLavaHeat never lets this pass MAX_LAVA_HEAT, and setLavaHeat clamps it, but
     * loadAdditional stores the saved value as read.
     */
    private int lavaHeat;

    public CursedIncineratorLavaPortBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_INCINERATOR_LAVA_PORT_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  CursedIncineratorLavaPortBlockEntity blockEntity) {
        if (level instanceof ServerLevel serverLevel) {
            blockEntity.processBucketSlot(serverLevel);
        }
    }

    /**
     * Either takes the whole amount or changes nothing: with 20,000 stored, consumeHeat(16,000)
     * leaves 4,000 and returns true, while consumeHeat(24,000) returns false.
     */
    public boolean consumeHeat(int heat) {
        if (!hasHeat(heat)) {
            return false;
        }
        lavaHeat -= heat;
        setChangedAndSync();
        return true;
    }

    public boolean hasHeat(int heat) {
        // A negative request is refused, so consumeHeat cannot raise the stored heat.
        return heat >= 0 && lavaHeat >= heat;
    }

    /**
     * The item check comes first, so any other held item falls through with TRY_WITH_EMPTY_HAND.
     * The client returns SUCCESS without touching heat. On the server, a full store returns PASS
     * and the player keeps the bucket.
     */
    public InteractionResult insertLavaBucket(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.LAVA_BUCKET)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level == null) {
            return InteractionResult.SUCCESS_SERVER;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!addLavaHeat()) {
            return InteractionResult.PASS;
        }
        // Players in creative mode keep their lava bucket.
        if (!player.getAbilities().instabuild) {
            player.setItemInHand(hand, new ItemStack(Items.BUCKET));
        }
        level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY_LAVA, SoundSource.BLOCKS, 0.7f, 1.0f);
        setChangedAndSync();
        return InteractionResult.SUCCESS_SERVER;
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getLavaHeat() {
        return lavaHeat;
    }

    public void setLavaHeat(int lavaHeat) {
        // Clamps into [0, 128,000]: 200,000 becomes 128,000 and -5 becomes 0.
        this.lavaHeat = Math.max(0, Math.min(MAX_LAVA_HEAT, lavaHeat));
    }

    public boolean canAcceptLava() {
        // Only a whole bucket is accepted, so heat must be at most 112,000. At 112,001 the bucket
        // is refused rather than partly used.
        return lavaHeat <= MAX_LAVA_HEAT - HEAT_PER_LAVA_BUCKET;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    public void dropContents() {
        if (level == null || level.isClientSide()) {
            return;
        }
        ItemStack stack = items.getStackInSlot(0);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            // The slot is emptied after the drop so the same stack is not still held by the
            // handler.
            items.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    private void processBucketSlot(ServerLevel serverLevel) {
        ItemStack stack = items.getStackInSlot(0);
        // Short-circuiting means heat is only added when a lava bucket is present. If the store is
        // full, the bucket stays in the slot and is retried every tick.
        if (!stack.is(Items.LAVA_BUCKET) || !addLavaHeat()) {
            return;
        }

        items.setStackInSlot(0, new ItemStack(Items.BUCKET));
        serverLevel.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY_LAVA, SoundSource.BLOCKS, 0.7f, 1.0f);
        setChangedAndSync();
    }

    private boolean addLavaHeat() {
        if (!canAcceptLava()) {
            return false;
        }
        lavaHeat += HEAT_PER_LAVA_BUCKET;
        return true;
    }

    /**
     * sendBlockUpdated makes the server send getUpdatePacket, which carries getUpdateTag's data to
     * clients.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putInt("LavaHeat", lavaHeat);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        // A missing key reads as 0 heat.
        lavaHeat = input.getIntOr("LavaHeat", 0);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_incinerator_lava_port");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedIncineratorLavaPortMenu(containerId, playerInventory, this);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Nullable
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the same custom data as the save ("Items" and "LavaHeat").
        return saveCustomOnly(registries);
    }
}
