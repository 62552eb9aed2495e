/*
 * Turns one cursed diamond and a water bucket into a diamond and an empty bucket after
 * PROCESS_TICKS eligible ticks in a row. serverTick advances progress on each tick that
 * canEvaporate holds, and resets it as soon as any input or output condition fails. When progress
 * reaches the limit, serverTick calls evaporate. The item handler and progress are shared with the
 * menu and saving, and changes go through setChangedAndSync to be saved and reach clients.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedEvaporatorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CursedEvaporatorBlockEntity extends BlockEntity implements MenuProvider {
    private static final int WATER_SLOT = 0;
    private static final int CURSED_DIAMOND_SLOT = 1;
    private static final int OUTPUT_SLOT = 2;

    private static final int PROCESS_TICKS = 80;

    /**
     * The water slot also accepts an empty bucket, which is what evaporate leaves there; the
     * output slot accepts nothing.
     */
    private final ItemStackHandler items = new ItemStackHandler(3) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case WATER_SLOT -> stack.is(Items.WATER_BUCKET) || stack.is(Items.BUCKET);
                case CURSED_DIAMOND_SLOT -> stack.is(Ghostworks.CURSED_DIAMOND.get());
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };

    /**
     * Ticks of unbroken eligibility so far, 0 to PROCESS_TICKS; it is lost once the inputs stop
     * matching.
     */
    private int progress;

    public CursedEvaporatorBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_EVAPORATOR_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CursedEvaporatorBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Any failing condition, such as the empty bucket left by the last run, drops all
        // progress. Syncing only when progress was non-zero avoids an update on each idle tick.
        if (!blockEntity.canEvaporate()) {
            if (blockEntity.progress != 0) {
                blockEntity.progress = 0;
                blockEntity.setChangedAndSync();
            }
            return;
        }

        blockEntity.progress++;
        // Timed by world game time rather than progress, so particles appear on each tenth world
        // tick while active, whenever processing began.
        if (level.getGameTime() % 10L == 0L) {
            serverLevel.sendParticles(ParticleTypes.CLOUD,
                    pos.getX() + 0.5D,
                    pos.getY() + 1.05D,
                    pos.getZ() + 0.5D,
                    3, 0.22D, 0.15D, 0.22D, 0.015D);
            serverLevel.sendParticles(ParticleTypes.ENCHANT,
                    pos.getX() + 0.5D,
                    pos.getY() + 1.05D,
                    pos.getZ() + 0.5D,
                    2, 0.22D, 0.12D, 0.22D, 0.02D);
        }

        // With progress 79 before this tick, the increment reaches 80, progress resets and one
        // diamond is made, so each diamond takes 80 eligible ticks.
        if (blockEntity.progress >= PROCESS_TICKS) {
            blockEntity.progress = 0;
            blockEntity.evaporate(serverLevel);
        }

        // Runs on each active tick so clients see progress, which costs a block update per tick.
        blockEntity.setChangedAndSync();
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamps to 0..PROCESS_TICKS; 120 becomes 80 and -5 becomes 0.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(PROCESS_TICKS, progress));
    }

    public int getMaxProgress() {
        return PROCESS_TICKS;
    }

    /**
     * Only a full water bucket counts; the output must be empty or hold diamonds below the max
     * stack size.
     */
    private boolean canEvaporate() {
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        return items.getStackInSlot(WATER_SLOT).is(Items.WATER_BUCKET)
                && items.getStackInSlot(CURSED_DIAMOND_SLOT).is(Ghostworks.CURSED_DIAMOND.get())
                && (output.isEmpty() || (output.is(Items.DIAMOND) && output.getCount() < output.getMaxStackSize()));
    }

    private void evaporate(ServerLevel level) {
        // Leaving an empty bucket makes canEvaporate fail next tick until the bucket is refilled
        // or swapped.
        items.setStackInSlot(WATER_SLOT, new ItemStack(Items.BUCKET));
        items.getStackInSlot(CURSED_DIAMOND_SLOT).shrink(1);

        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        // canEvaporate already ensured room, so grow(1) stays within the max stack size.
        if (output.isEmpty()) {
            items.setStackInSlot(OUTPUT_SLOT, new ItemStack(Items.DIAMOND));
        } else {
            output.grow(1);
            items.setStackInSlot(OUTPUT_SLOT, output);
        }

        level.playSound(null, worldPosition, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.65F, 1.35F);
        level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4F, 1.8F);
        level.sendParticles(ParticleTypes.CLOUD,
                worldPosition.getX() + 0.5D,
                worldPosition.getY() + 1.15D,
                worldPosition.getZ() + 0.5D,
                18, 0.35D, 0.2D, 0.35D, 0.03D);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Server side only; each slot is cleared after its stack drops, so a second call drops
     * nothing.
     */
    public void dropContents() {
        if (level == null || level.isClientSide()) return;
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                items.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Flag 3 combines neighbour update and client notification; the client then receives the tag
     * from getUpdateTag with the items and progress.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_evaporator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedEvaporatorMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        // A missing Progress key loads as 0, which restarts any partial run.
        progress = input.getIntOr("Progress", 0);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
