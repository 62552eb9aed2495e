/*
 * Harvests mature OakLogCropBlock crops near the block into its own storage. Each harvest costs
 * one cursed dust from the fuel slot and one pixie charge. The static server tick shows ambient
 * particles while pixie power is available and, when its countdown expires, calls extractNextLog.
 * extractNextLog finds a crop with findMatureCrop, checks by simulated insertion that the log
 * fits, spends charge and fuel, stores the log, resets the crop and plays the effects. A pixie
 * dust item becomes 64 charges only when the charge pool is empty. The inventory, the counters and
 * the blockedByStorage flag are saved and reach clients through the update tag.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.OakLogCropBlock;
import com.telrenor.ghostworks.menu.ElementExtractorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class ElementExtractorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot 0 takes pixie dust, slot 1 takes cursed dust, and slots 2 to 19 hold output; the
     * handler is sized from these values to 20 slots.
     */
    public static final int PIXIE_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int STORAGE_START = 2;
    public static final int STORAGE_SLOTS = 18;

    /**
     * The countdown spans 80 ticks, and the attempt itself takes one more tick, so attempts come
     * every 81 ticks.
     */
    private static final int EXTRACT_INTERVAL_TICKS = 80;
    private static final int PIXIE_CHARGES_PER_DUST = 64;
    /**
     * The search box spans x and z from -4 to 4 and y from -1 to 2 around the block: 9 × 9 × 4 =
     * 324 positions, or 323 after skipping the block itself.
     */
    private static final int HORIZONTAL_RANGE = 4;
    private static final int MIN_VERTICAL_RANGE = -1;
    private static final int MAX_VERTICAL_RANGE = 2;

    /**
     * These rules also apply to canInsert's simulated calls and insertOutput's real insertItem
     * calls; only the two dust slots are restricted.
     */
    private final ItemStackHandler items = new ItemStackHandler(STORAGE_START + STORAGE_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == PIXIE_SLOT) return stack.is(Ghostworks.PIXIE_DUST_ITEM.get());
            if (slot == FUEL_SLOT) return stack.is(Ghostworks.CURSED_DUST.get());
            return true;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };

    /**
     * Starts at the full interval, so a newly placed extractor waits before its first attempt;
     * loadAdditional uses the same default.
     */
    private int ticksUntilExtract = EXTRACT_INTERVAL_TICKS;
    private int pixieCharges;
    /**
     * True when the latest attempt found a mature crop but its log would not fit in storage.
     */
    private boolean blockedByStorage;

    public ElementExtractorBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.ELEMENT_EXTRACTOR_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ElementExtractorBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Shown every 16 game ticks whenever pixie power is available, even with no fuel or crop
        // present.
        if (serverLevel.getGameTime() % 16L == 0L && blockEntity.hasPixiePower()) {
            serverLevel.sendParticles(
                    ParticleTypes.ENCHANT,
                    pos.getX() + 0.5D,
                    pos.getY() + 1.05D,
                    pos.getZ() + 0.5D,
                    2,
                    0.22D,
                    0.08D,
                    0.22D,
                    0.02D
            );
        }

        if (blockEntity.ticksUntilExtract > 0) {
            blockEntity.ticksUntilExtract--;
            return;
        }

        blockEntity.ticksUntilExtract = EXTRACT_INTERVAL_TICKS;
        blockEntity.extractNextLog(serverLevel);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getPixieCharges() {
        return pixieCharges;
    }

    public void setPixieCharges(int pixieCharges) {
        this.pixieCharges = Math.max(0, pixieCharges);
    }

    public boolean hasPixiePower() {
        // True with stored charges, or with a dust that ensurePixieCharge could still convert.
        return pixieCharges > 0 || items.getStackInSlot(PIXIE_SLOT).is(Ghostworks.PIXIE_DUST_ITEM.get());
    }

    public boolean hasFuel() {
        return items.getStackInSlot(FUEL_SLOT).is(Ghostworks.CURSED_DUST.get());
    }

    public boolean isBlockedByStorage() {
        return blockedByStorage;
    }

    private void extractNextLog(ServerLevel serverLevel) {
        // Cleared at the start of each attempt so the flag describes only the latest one; a full
        // storage sets it again below.
        if (blockedByStorage) {
            blockedByStorage = false;
            setChangedAndSync();
        }
        // Fuel is checked before the search, so without cursed dust no blocks are scanned.
        if (!hasFuel()) return;

        BlockPos cropPos = findMatureCrop(serverLevel);
        if (cropPos == null) return;

        BlockState cropState = serverLevel.getBlockState(cropPos);
        // The found position is read again and pattern-matched to get the crop block that builds
        // the log and the reset state.
        if (!(cropState.getBlock() instanceof OakLogCropBlock cropBlock)) return;

        ItemStack output = cropBlock.createExtractedLog();
        // The simulated insert runs before any dust is spent, so a full storage costs neither
        // charge nor fuel, and the crop stays mature for a later attempt.
        if (!canInsert(output)) {
            blockedByStorage = true;
            setChangedAndSync();
            return;
        }

        // Charge is secured first, then one cursed dust is taken, then one charge is spent.
        // Example: with 0 charges and 3 pixie dust, ensurePixieCharge leaves 2 dust and 64
        // charges, and the decrement leaves 63.
        if (!ensurePixieCharge()) return;
        if (!consumeFuel()) return;

        pixieCharges--;
        insertOutput(output);
        serverLevel.setBlock(cropPos, cropBlock.resetAfterExtraction(cropState), Block.UPDATE_ALL);
        spawnExtractionParticles(serverLevel, cropPos);
        setChangedAndSync();
    }

    @Nullable
    private BlockPos findMatureCrop(ServerLevel serverLevel) {
        // Scans from the lowest layer upward and, within a layer, from the -z, -x corner,
        // returning the first mature crop found; the order follows coordinates, not distance.
        for (int y = MIN_VERTICAL_RANGE; y <= MAX_VERTICAL_RANGE; y++) {
            for (int z = -HORIZONTAL_RANGE; z <= HORIZONTAL_RANGE; z++) {
                for (int x = -HORIZONTAL_RANGE; x <= HORIZONTAL_RANGE; x++) {
                    if (x == 0 && y == 0 && z == 0) continue;

                    BlockPos cropPos = worldPosition.offset(x, y, z);
                    BlockState state = serverLevel.getBlockState(cropPos);
                    if (state.getBlock() instanceof OakLogCropBlock cropBlock && cropBlock.isMature(state)) {
                        return cropPos;
                    }
                }
            }
        }

        return null;
    }

    private boolean ensurePixieCharge() {
        // Refills only when the pool is empty, turning one dust into 64 charges; setStackInSlot
        // after the shrink fires onContentsChanged so clients see the new count.
        if (pixieCharges > 0) return true;

        ItemStack pixieDust = items.getStackInSlot(PIXIE_SLOT);
        if (!pixieDust.is(Ghostworks.PIXIE_DUST_ITEM.get())) return false;

        pixieDust.shrink(1);
        pixieCharges += PIXIE_CHARGES_PER_DUST;
        items.setStackInSlot(PIXIE_SLOT, pixieDust);
        return true;
    }

    private boolean consumeFuel() {
        ItemStack fuel = items.getStackInSlot(FUEL_SLOT);
        // Exactly one cursed dust is spent per extraction; the result is false when slot 1 holds
        // no cursed dust.
        if (!fuel.is(Ghostworks.CURSED_DUST.get())) return false;

        fuel.shrink(1);
        items.setStackInSlot(FUEL_SLOT, fuel);
        return true;
    }

    private boolean canInsert(ItemStack stack) {
        // Works on a copy in simulate mode, so neither the argument nor the storage changes; the
        // result is true only when the whole stack fits, possibly split across several storage
        // slots.
        ItemStack remaining = stack.copy();
        for (int slot = STORAGE_START; slot < STORAGE_START + STORAGE_SLOTS && !remaining.isEmpty(); slot++) {
            remaining = items.insertItem(slot, remaining, true);
        }
        return remaining.isEmpty();
    }

    private void insertOutput(ItemStack stack) {
        // Repeats canInsert's slot walk without simulation; extractNextLog calls it only after
        // canInsert passed for the same stack in the same call.
        ItemStack remaining = stack.copy();
        for (int slot = STORAGE_START; slot < STORAGE_START + STORAGE_SLOTS && !remaining.isEmpty(); slot++) {
            remaining = items.insertItem(slot, remaining, false);
        }
    }

    private void spawnExtractionParticles(ServerLevel serverLevel, BlockPos cropPos) {
        // The effect path starts 0.35 above the crop's centre and ends 0.8 above the machine's
        // centre.
        Vec3 start = Vec3.atCenterOf(cropPos).add(0.0D, 0.35D, 0.0D);
        Vec3 end = Vec3.atCenterOf(worldPosition).add(0.0D, 0.8D, 0.0D);
        DustParticleOptions leafDust = new DustParticleOptions(0x7de7ff, 0.85F);
        DustParticleOptions sparkleDust = new DustParticleOptions(0xf7d774, 0.95F);
        DustParticleOptions pixieDust = new DustParticleOptions(0xa7f0ff, 1.2F);

        // A readable line from mature log to machine.
        for (int i = 0; i <= 18; i++) {
            // Nineteen points from t = 0 to t = 1 in steps of 1/18 form an even line, and i % 3 ==
            // 0 adds an end-rod particle at 7 of them (i = 0, 3, ..., 18).
            double t = i / 18.0D;
            double x = start.x + (end.x - start.x) * t;
            double y = start.y + (end.y - start.y) * t;
            double z = start.z + (end.z - start.z) * t;
            serverLevel.sendParticles(leafDust, x, y, z, 2, 0.025D, 0.025D, 0.025D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.ENCHANT, x, y, z, 1, 0.035D, 0.035D, 0.035D, 0.018D);
            if (i % 3 == 0) {
                serverLevel.sendParticles(ParticleTypes.END_ROD, x, y + 0.02D, z, 1, 0.02D, 0.02D, 0.02D, 0.004D);
            }
        }

        // Spiral around the mature log.
        for (int i = 0; i < 24; i++) {
            // Angle steps of π/6 give 12 points per turn, so the 24 points make two turns. The
            // radius cycles through 0.42, 0.48 and 0.54, and the height through four steps of 0.08
            // above start + 0.15.
            double angle = i * Math.PI / 6.0D;
            double radius = 0.42D + (i % 3) * 0.06D;
            double x = start.x + Math.cos(angle) * radius;
            double z = start.z + Math.sin(angle) * radius;
            double y = start.y + 0.15D + (i % 4) * 0.08D;
            serverLevel.sendParticles(sparkleDust, x, y, z, 1, 0.015D, 0.015D, 0.015D, 0.0D);
            if (i % 2 == 0) {
                serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, 1, 0.02D, 0.03D, 0.02D, 0.01D);
            }
        }

        // Bursts at the log and at the machine.
        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, start.x, start.y + 0.15D, start.z, 18, 0.32D, 0.22D, 0.32D, 0.055D);
        serverLevel.sendParticles(ParticleTypes.POOF, start.x, start.y + 0.05D, start.z, 8, 0.22D, 0.08D, 0.22D, 0.015D);
        serverLevel.sendParticles(pixieDust, end.x, end.y, end.z, 14, 0.22D, 0.12D, 0.22D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, end.x, end.y + 0.05D, end.z, 7, 0.16D, 0.08D, 0.16D, 0.015D);
        // With a null player argument, both sounds reach every nearby player: one at the crop and
        // one at the machine.
        serverLevel.playSound(null, cropPos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.65F, 1.45F);
        serverLevel.playSound(null, worldPosition, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.35F, 1.75F);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    public void dropContents() {
        // Runs only on the server, and each slot is cleared right after it is spilled, so no stack
        // is dropped twice.
        if (level == null || level.isClientSide()) return;

        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            items.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // The same state is passed as old and new, so the call serves only to send the data
            // packet built by getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.element_extractor");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ElementExtractorMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        // These keys must match the ones read in loadAdditional.
        output.putInt("TicksUntilExtract", ticksUntilExtract);
        output.putInt("PixieCharges", pixieCharges);
        output.putBoolean("BlockedByStorage", blockedByStorage);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        // Missing keys fall back to a full interval, no charges and not blocked.
        ticksUntilExtract = input.getIntOr("TicksUntilExtract", EXTRACT_INTERVAL_TICKS);
        pixieCharges = input.getIntOr("PixieCharges", 0);
        blockedByStorage = input.getBooleanOr("BlockedByStorage", false);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same custom data as a save, so the client sees the same slots, charges and
        // blocked flag as the server.
        return saveCustomOnly(registries);
    }
}
