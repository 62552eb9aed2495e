/*
 * Runs a fuel-fed digger that clears a 3x3 column beneath its block and stores the drops in its
 * own inventory. serverTick drives it on the server. Each tick it may curse nearby players and
 * counts down ticksUntilMine. When the countdown runs out it calls mineNextBlock, which finds a
 * target through findNextMineablePos and checks with canFitAll that every drop fits. Only then
 * does it take fuel, remove the block, store the drops and move the scan cursor. The cursor, the
 * countdown and the status flags are saved with the inventory and sent to clients through
 * setChangedAndSync.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedQuarryMenu;

import java.util.List;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Slots 0 to 3 hold the pickaxe, rotten flesh, carbon and speed cards; the 36 slots from
 * STORAGE_START receive mined drops.
 */
public class CursedQuarryBlockEntity extends BlockEntity implements MenuProvider {
    public static final int PICKAXE_SLOT = 0;
    public static final int FLESH_SLOT = 1;
    public static final int CARBON_SLOT = 2;
    public static final int SPEED_SLOT = 3;
    public static final int STORAGE_START = 4;
    public static final int STORAGE_SLOTS = 36;

    /**
     * Ticks between mined blocks with no speed cards, one block a second at 20 ticks per second.
     */
    private static final int BASE_INTERVAL_TICKS = 20;
    /**
     * Blocks per second reached with 64 speed cards; see getBlocksPerSecond.
     */
    private static final int MAX_SPEED = 10;
    /**
     * X and Z offsets of the 3x3 footprint, visited in this order on each layer; index 4 is
     * directly under the quarry.
     */
    private static final int[][] OFFSETS = {
            {-1, -1}, {0, -1}, {1, -1},
            {-1, 0},  {0, 0},  {1, 0},
            {-1, 1},  {0, 1},  {1, 1}
    };

    /**
     * 4 + STORAGE_SLOTS gives 40 slots; every change made through the handler calls
     * setChangedAndSync so it is saved and synced.
     */
    private final ItemStackHandler items = new ItemStackHandler(4 + STORAGE_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Machine slots accept only their own item, while storage slots accept anything, which
            // insertDrops relies on.
            return switch (slot) {
                case PICKAXE_SLOT -> isCursedPickaxe(stack);
                case FLESH_SLOT -> stack.is(Items.ROTTEN_FLESH);
                case CARBON_SLOT -> stack.is(Ghostworks.CURSED_CARBON.get());
                case SPEED_SLOT -> stack.is(Ghostworks.SPEED_CARD.get());
                default -> true;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            CursedQuarryBlockEntity.this.setChangedAndSync();
        }
    };

    /**
     * Decremented once per server tick; mining happens on the call where it is 1 or less, after
     * which it is reset from the speed.
     */
    private int ticksUntilMine = BASE_INTERVAL_TICKS;
    /**
     * Y of the layer being scanned; starts one below the quarry and only decreases.
     */
    private int scanY;
    /**
     * Index into OFFSETS within the current layer, 0 to 8.
     */
    private int scanIndex;
    /**
     * Once set, mineNextBlock returns without doing anything.
     */
    private boolean miningComplete;
    /**
     * True when the last mining attempt stopped because the drops would not fit; cleared at the
     * start of each attempt.
     */
    private boolean blockedByStorage;

    public CursedQuarryBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_QUARRY_BE.get(), pos, blockState);
        scanY = pos.getY() - 1;
    }

    /**
     * Example: with no cards getBlocksPerSecond is 1, so the countdown resets to 20 and one block
     * is mined every 20 ticks; with 64 cards 20 / 10 gives 2. Math.max keeps the interval at 2
     * ticks or more.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CursedQuarryBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The curse runs before the countdown, so it still applies when the quarry is unfuelled or
        // finished.
        blockEntity.applyCurse(serverLevel);
        if (blockEntity.ticksUntilMine > 1) {
            blockEntity.ticksUntilMine--;
            return;
        }
        blockEntity.ticksUntilMine = Math.max(2, BASE_INTERVAL_TICKS / blockEntity.getBlocksPerSecond());
        blockEntity.mineNextBlock(serverLevel);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getBlocksPerSecond() {
        // The count is capped at 64 so the rate cannot pass MAX_SPEED; integer division steps it:
        // 0 cards give 1, 32 give 1 + 288 / 64 = 5, 64 give 10.
        int cardCount = Math.min(64, items.getStackInSlot(SPEED_SLOT).getCount());
        return 1 + cardCount * (MAX_SPEED - 1) / 64;
    }

    public int getFleshCostPerBlock() {
        // Faster mining costs more flesh per block: 0 cards cost 8, 32 cost 8 + 12 = 20, 64 cost
        // 32.
        int cardCount = Math.min(64, items.getStackInSlot(SPEED_SLOT).getCount());
        return 8 + cardCount * 24 / 64;
    }

    public boolean hasValidPickaxe() {
        return isCursedPickaxe(items.getStackInSlot(PICKAXE_SLOT));
    }

    /**
     * Needs enough flesh for one block at the current speed plus one carbon.
     */
    public boolean hasFuel() {
        return items.getStackInSlot(FLESH_SLOT).getCount() >= getFleshCostPerBlock()
                && items.getStackInSlot(CARBON_SLOT).getCount() > 0;
    }

    public boolean isMiningComplete() {
        return miningComplete;
    }

    public boolean isBlockedByStorage() {
        return blockedByStorage;
    }

    /**
     * Below the world's minimum Y once mining is complete.
     */
    public int getCurrentY() {
        return scanY;
    }

    private void mineNextBlock(ServerLevel serverLevel) {
        // Cleared first so the flag describes only this attempt.
        blockedByStorage = false;
        if (miningComplete || !hasValidPickaxe() || !hasFuel()) {
            return;
        }

        // The search skips unmineable positions but leaves the cursor on the returned target; the
        // cursor moves past it only after the block is mined.
        BlockPos targetPos = findNextMineablePos(serverLevel);
        if (targetPos == null) {
            miningComplete = true;
            setChangedAndSync();
            return;
        }

        BlockState targetState = serverLevel.getBlockState(targetPos);
        ItemStack pickaxe = items.getStackInSlot(PICKAXE_SLOT);
        // The stored pickaxe is passed as the tool for the loot roll, with no breaking entity.
        List<ItemStack> drops = Block.getDrops(
                targetState,
                serverLevel,
                targetPos,
                serverLevel.getBlockEntity(targetPos),
                null,
                pickaxe);

        // Checked before anything is spent, so full storage leaves the fuel, the block and the
        // cursor untouched, and the same block is retried next interval.
        if (!canFitAll(drops)) {
            blockedByStorage = true;
            setChangedAndSync();
            return;
        }

        // These shrinks change the stacks in place without the handler's change hook, so the
        // setChangedAndSync at the end is what saves and syncs them.
        items.getStackInSlot(FLESH_SLOT).shrink(getFleshCostPerBlock());
        items.getStackInSlot(CARBON_SLOT).shrink(1);
        serverLevel.setBlock(targetPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        insertDrops(drops);
        advanceCursor();

        // Particles appear at the mined block while the sound plays at the quarry, with pitch
        // between 0.75 and 1.0.
        Vec3 center = Vec3.atCenterOf(targetPos);
        serverLevel.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 4, 0.25, 0.25, 0.25, 0.01);
        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.x, center.y, center.z, 2, 0.18, 0.18, 0.18, 0.0);
        serverLevel.playSound(null, worldPosition, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.45F,
                0.75F + serverLevel.getRandom().nextFloat() * 0.25F);
        setChangedAndSync();
    }

    @Nullable
    private BlockPos findNextMineablePos(ServerLevel serverLevel) {
        // Scans down to the world's minimum Y, which can be negative; null means every remaining
        // position has been passed.
        int minY = serverLevel.getMinY();
        while (scanY >= minY) {
            // The vertical offset is relative to the quarry, so scanY - worldPosition.getY() is
            // negative, e.g. -1 on the first layer.
            BlockPos targetPos = worldPosition.offset(OFFSETS[scanIndex][0], scanY - worldPosition.getY(), OFFSETS[scanIndex][1]);
            BlockState targetState = serverLevel.getBlockState(targetPos);
            if (canMine(serverLevel, targetPos, targetState)) {
                return targetPos;
            }
            advanceCursor();
        }
        return null;
    }

    private boolean canMine(ServerLevel serverLevel, BlockPos targetPos, BlockState state) {
        // Skips air, unbreakable blocks with negative destroy speed, anything holding a fluid
        // (waterlogged blocks included) and bedrock.
        return !state.isAir()
                && state.getDestroySpeed(serverLevel, targetPos) >= 0.0F
                && state.getFluidState().isEmpty()
                && !state.is(Blocks.BEDROCK);
    }

    /**
     * After index 8 it wraps to 0 and drops one layer.
     */
    private void advanceCursor() {
        scanIndex++;
        if (scanIndex >= OFFSETS.length) {
            scanIndex = 0;
            scanY--;
        }
    }

    /**
     * Dry run on copies of the 36 storage stacks: each drop first tops up matching stacks, then
     * fills empty slots, and the answer is false as soon as one drop has leftovers. Drops share
     * the simulated space, so two drops cannot both claim one free slot.
     */
    private boolean canFitAll(List<ItemStack> drops) {
        ItemStack[] simulated = new ItemStack[STORAGE_SLOTS];
        for (int index = 0; index < STORAGE_SLOTS; index++) {
            simulated[index] = items.getStackInSlot(STORAGE_START + index).copy();
        }

        for (ItemStack drop : drops) {
            ItemStack remaining = drop.copy();
            for (int index = 0; index < simulated.length && !remaining.isEmpty(); index++) {
                ItemStack existing = simulated[index];
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, remaining)) {
                    // Room is bounded by both the item's maximum and the handler's slot limit;
                    // e.g. 60 cobblestone in a 64 stack leaves space for 4.
                    int space = Math.min(existing.getMaxStackSize(), items.getSlotLimit(STORAGE_START + index)) - existing.getCount();
                    if (space > 0) {
                        int moved = Math.min(space, remaining.getCount());
                        existing.grow(moved);
                        remaining.shrink(moved);
                    }
                }
            }

            for (int index = 0; index < simulated.length && !remaining.isEmpty(); index++) {
                if (simulated[index].isEmpty()) {
                    int moved = Math.min(remaining.getMaxStackSize(), remaining.getCount());
                    simulated[index] = remaining.copyWithCount(moved);
                    remaining.shrink(moved);
                }
            }

            if (!remaining.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs only after canFitAll has passed; insertItem returns the part that did not fit, which is
     * offered to the next slot.
     */
    private void insertDrops(List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            ItemStack remaining = drop.copy();
            for (int slot = STORAGE_START; slot < items.getSlots() && !remaining.isEmpty(); slot++) {
                remaining = items.insertItem(slot, remaining, false);
            }
        }
    }

    private void applyCurse(ServerLevel serverLevel) {
        // Keyed to world time, so every quarry in a level curses on the same ticks, every 80
        // ticks.
        if (serverLevel.getGameTime() % 80L != 0L) {
            return;
        }
        // A 10-block cube centred on the quarry, reaching 5 blocks each way.
        AABB curseArea = AABB.ofSize(Vec3.atCenterOf(worldPosition), 10.0D, 10.0D, 10.0D);
        for (Player player : serverLevel.getEntitiesOfClass(Player.class, curseArea,
                candidate -> candidate.isAlive() && !candidate.isCreative() && !candidate.isSpectator())) {
            // Each player gets one of seven effects at amplifier 0, chosen independently;
            // durations are in ticks, e.g. 120 is six seconds. nextInt(7) yields 0 to 6, so 6
            // takes the default.
            MobEffectInstance effect = switch (serverLevel.getRandom().nextInt(7)) {
                case 0 -> new MobEffectInstance(MobEffects.MINING_FATIGUE, 120, 0);
                case 1 -> new MobEffectInstance(MobEffects.HUNGER, 140, 0);
                case 2 -> new MobEffectInstance(MobEffects.WEAKNESS, 120, 0);
                case 3 -> new MobEffectInstance(MobEffects.SLOWNESS, 100, 0);
                case 4 -> new MobEffectInstance(MobEffects.NAUSEA, 100, 0);
                case 5 -> new MobEffectInstance(MobEffects.BLINDNESS, 80, 0);
                default -> new MobEffectInstance(MobEffects.DARKNESS, 100, 0);
            };
            player.addEffect(effect);
        }
    }

    public static boolean isCursedPickaxe(ItemStack stack) {
        return stack.is(Ghostworks.CURSED_PICKAXE.get());
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Empties all 40 slots, pickaxe and fuel included, at the block's position and clears each
     * one, so a repeated call drops nothing.
     */
    public void dropContents() {
        if (level == null || level.isClientSide()) {
            return;
        }

        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                items.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * On the server this also sends the block update that delivers getUpdatePacket to clients.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_quarry");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedQuarryMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // These keys must match those read in loadAdditional.
        items.serialize(output.child("Items"));
        output.putInt("TicksUntilMine", ticksUntilMine);
        output.putInt("ScanY", scanY);
        output.putInt("ScanIndex", scanIndex);
        output.putBoolean("MiningComplete", miningComplete);
        output.putBoolean("BlockedByStorage", blockedByStorage);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to a fresh quarry's values, including a scan layer one below the
        // block as in the constructor.
        input.child("Items").ifPresent(items::deserialize);
        ticksUntilMine = input.getIntOr("TicksUntilMine", BASE_INTERVAL_TICKS);
        scanY = input.getIntOr("ScanY", worldPosition.getY() - 1);
        scanIndex = input.getIntOr("ScanIndex", 0);
        miningComplete = input.getBooleanOr("MiningComplete", false);
        blockedByStorage = input.getBooleanOr("BlockedByStorage", false);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client copy receives the full saved state: inventory, cursor and status flags.
        return saveCustomOnly(registries);
    }
}
