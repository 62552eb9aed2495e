/*
 * Makes pixie dust for the incinerator multiblock once a fairy has been captured here. Each server
 * tick it copies the captured flag into the block state and stops unless the multiblock is found.
 * It then moves stored dust into the nearest pixie dust chest within two blocks, once per second.
 * It also advances a timer that makes one dust every DUST_INTERVAL ticks, which goes to a chest if
 * one accepts it and otherwise into a store capped at 64. Players empty the store with
 * collectDust, and breaking the block drops it. Dust, progress and the captured flag are saved and
 * sent to clients through the update tag.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.CursedIncineratorDustExtractorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CursedIncineratorDustExtractorBlockEntity extends BlockEntity {

    /**
     * 2400 ticks is two minutes at the normal 20 ticks per second.
     */
    private static final int DUST_INTERVAL = 2400;

    /**
     * Dust kept in the block; serverTick stops adding at 64.
     */
    private int dust;
    /**
     * Ticks counted toward DUST_INTERVAL. It is held at DUST_INTERVAL when the new dust has
     * nowhere to go.
     */
    private int progress;
    /**
     * Set by captureFairy, and serverTick does nothing while it is false.
     */
    private boolean fairyCaptured;

    public CursedIncineratorDustExtractorBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            CursedIncineratorDustExtractorBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel) || !blockEntity.fairyCaptured) {
            return;
        }
        // This runs every tick, so a block state whose CAPTURED value differs from the saved flag,
        // such as after loading, is corrected.
        blockEntity.syncCapturedState();
        // Without a formed multiblock, progress is frozen rather than reset.
        if (CursedIncineratorMultiblock.find(level, pos) == null) {
            return;
        }
        // Once per second, move one stored dust into a nearby chest
        if (blockEntity.dust > 0 && level.getGameTime() % 20L == 0L && blockEntity.pushDustToNearbyChest(serverLevel)) {
            blockEntity.dust--;
            serverLevel.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS,
                0.2F, 1.7F);
            blockEntity.setChangedAndSync();
        }
        // Internal storage is full and no chest can take more
        if (blockEntity.dust >= 64 && !blockEntity.hasNearbyDustChestSpace(serverLevel)) {
            return;
        }
        // The early return above comes before this increment, so a full, blocked extractor doesn't
        // advance its timer.
        blockEntity.progress++;
        // Progress goes back to 0 after each dust, so bursts land on 120, 240 and so on: 20 bursts
        // per 2400-tick cycle.
        if (blockEntity.progress % 120 == 0) {
            serverLevel.sendParticles(ColorParticleOption.create(
                    ParticleTypes.ENTITY_EFFECT, 1.0F, 0.55F, 0.95F),
                pos.getX() + 0.5, pos.getY() + 0.72, pos.getZ() + 0.5,
                6, 0.22, 0.18, 0.22, 0.0);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                2, 0.16, 0.12, 0.16, 0.01);
        }
        if (blockEntity.progress >= DUST_INTERVAL) {
            // A chest is preferred; the internal store is only used when no chest takes the dust.
            boolean stored = blockEntity.pushDustToNearbyChest(serverLevel);
            if (!stored && blockEntity.dust < 64) {
                blockEntity.dust++;
                stored = true;
            }
            if (stored) {
            blockEntity.progress = 0;
            serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS,
                0.35F, 1.8F);
            } else {
                // When blocked, progress is pinned at the threshold, so the next tick goes to 2401
                // and tries to store again at once.
                blockEntity.progress = DUST_INTERVAL;
            }
        }
        blockEntity.setChangedAndSync();
    }

    /**
     * Scans the 5x5x5 cube of 125 positions centred on this block and stops at the first chest
     * that can take dust.
     */
    private boolean hasNearbyDustChestSpace(ServerLevel level) {
        for (BlockPos target : BlockPos.betweenClosed(worldPosition.offset(-2, -2, -2), worldPosition.offset(2, 2, 2))) {
            if (level.getBlockEntity(target) instanceof PixieDustChestBlockEntity chest && chest.canAcceptDust()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the accepting chest with the smallest squared distance; on a tie, the one found first
     * wins. Returns false, with no particles, when there is no chest or the chosen chest refuses
     * the insert.
     */
    private boolean pushDustToNearbyChest(ServerLevel level) {
        PixieDustChestBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (BlockPos target : BlockPos.betweenClosed(worldPosition.offset(-2, -2, -2), worldPosition.offset(2, 2, 2))) {
            if (level.getBlockEntity(target) instanceof PixieDustChestBlockEntity chest && chest.canAcceptDust()) {
                double distance = target.distSqr(worldPosition);
                if (distance < nearestDistance) {
                    // The chest is stored rather than the target position, because betweenClosed
                    // reuses one mutable position; the chest's own position is read again below.
                    nearest = chest;
                    nearestDistance = distance;
                }
            }
        }
        if (nearest == null || !nearest.insertGeneratedDust()) {
            return false;
        }
        BlockPos chestPos = nearest.getBlockPos();
        level.sendParticles(ColorParticleOption.create(
                ParticleTypes.ENTITY_EFFECT, 0.55F, 0.9F, 1.0F),
            chestPos.getX() + 0.5, chestPos.getY() + 0.82, chestPos.getZ() + 0.5,
            4, 0.2, 0.12, 0.2, 0.0);
        level.sendParticles(ParticleTypes.END_ROD,
            chestPos.getX() + 0.5, chestPos.getY() + 0.9, chestPos.getZ() + 0.5,
            1, 0.12, 0.08, 0.12, 0.01);
        return true;
    }

    /**
     * Resetting progress means a full interval passes before the first dust after a capture.
     */
    public void captureFairy() {
        fairyCaptured = true;
        progress = 0;
        syncCapturedState();
        setChangedAndSync();
    }

    /**
     * Does nothing on the client or before a level is set. The hasProperty check skips states
     * without CAPTURED, and setBlock is only called when the value differs.
     */
    private void syncCapturedState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (state.hasProperty(CursedIncineratorDustExtractorBlock.CAPTURED)
            && state.getValue(CursedIncineratorDustExtractorBlock.CAPTURED) != fairyCaptured) {
            level.setBlock(worldPosition,
                state.setValue(CursedIncineratorDustExtractorBlock.CAPTURED, fairyCaptured),
                Block.UPDATE_ALL);
        }
    }

    /**
     * Hands out all stored dust as one stack and drops it above the block if the inventory refuses
     * it. Collecting also restarts the production timer. It passes when nothing is stored, which
     * lets other interactions run.
     */
    public InteractionResult collectDust(Player player) {
        if (dust <= 0 || level == null) {
            return InteractionResult.PASS;
        }
        ItemStack stack = new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), dust);
        if (!level.isClientSide()) {
            if (!player.addItem(stack)) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                    worldPosition.getZ() + 0.5, stack);
            }
            dust = 0;
            progress = 0;
            level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS,
                0.45F, 1.35F);
            setChangedAndSync();
        }
        // The client goes by its synced dust count, so it also reports success when the server
        // will hand dust out.
        return level.isClientSide() ? net.minecraft.world.InteractionResult.SUCCESS
            : net.minecraft.world.InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Spawns the dust at the block's corner coordinates and clears the count so it can't be
     * dropped twice.
     */
    public void dropContents() {
        if (level == null || level.isClientSide() || dust <= 0) {
            return;
        }
        Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
            new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), dust));
        dust = 0;
        setChangedAndSync();
    }

    /**
     * setChanged marks the block for saving, and sendBlockUpdated pushes the update packet built
     * from getUpdateTag to clients.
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
        output.putInt("Dust", dust);
        output.putInt("Progress", progress);
        output.putBoolean("FairyCaptured", fairyCaptured);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        dust = input.getIntOr("Dust", 0);
        progress = input.getIntOr("Progress", 0);
        fairyCaptured = input.getBooleanOr("FairyCaptured", false);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
