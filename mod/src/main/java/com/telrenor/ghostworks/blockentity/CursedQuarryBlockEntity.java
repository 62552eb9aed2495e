/*
 * Mines a 3x3 column below its own position, one layer at a time down to the world's minimum
 * height, and keeps the drops in a 36-slot buffer. serverTick applies a periodic curse to nearby
 * players, counts down ticksUntilMine and then calls mineNextBlock. mineNextBlock needs an owner,
 * a cursed pickaxe, and enough rotten flesh and cursed carbon; speed cards shorten the interval
 * and raise the flesh cost. The cursor (scanY, scanIndex) moves past skipped blocks during the
 * scan and after each successful break. It stays put when a break is refused, storage is full or a
 * chunk is unloaded, so the same block is retried. Blocks are broken by a fake player carrying the
 * owner's profile, so that interaction checks and break events apply.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedQuarryMenu;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CursedQuarryBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Slots 0-3 hold the pickaxe, rotten flesh, cursed carbon and speed cards; slots 4 to 39 are
     * the output storage that canFitAll and insertDrops work on.
     */
    public static final int PICKAXE_SLOT    = 0;
    public static final int FLESH_SLOT      = 1;
    public static final int CARBON_SLOT     = 2;
    public static final int SPEED_SLOT      = 3;
    public static final int STORAGE_START   = 4;
    public static final int STORAGE_SLOTS   = 36;

    /**
     * The base delay of 20 ticks gives one block per second; MAX_SPEED is the blocks per second
     * reached with 64 speed cards.
     */
    private static final int BASE_INTERVAL_TICKS = 20;
    private static final int MAX_SPEED = 10;
    // 3x3 column footprint (x, z) mined layer by layer below the quarry
    private static final int[][] OFFSETS = {
            {-1, -1}, {0, -1}, {1, -1},
            {-1,  0}, {0,  0}, {1,  0},
            {-1,  1}, {0,  1}, {1,  1}
    };

    /**
     * Every content change marks the entity dirty and pushes a block update, so clients see fuel
     * and storage counts change.
     */
    private final ItemStackHandler items = new ItemStackHandler(4 + STORAGE_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            CursedQuarryBlockEntity.this.setChangedAndSync();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Each input slot accepts only its own item, while storage slots accept anything.
            return switch (slot) {
                case PICKAXE_SLOT -> isCursedPickaxe(stack);
                case FLESH_SLOT -> stack.is(Items.ROTTEN_FLESH);
                case CARBON_SLOT -> stack.is(Ghostworks.CURSED_CARBON.get());
                case SPEED_SLOT -> stack.is(Ghostworks.SPEED_CARD.get());
                default -> true;
            };
        }
    };

    /**
     * Countdown to the next mining attempt; serverTick reloads it from the speed, and a refused
     * break raises it to 100.
     */
    private int ticksUntilMine = BASE_INTERVAL_TICKS;
    /**
     * Cursor: the layer being scanned, and the column index into OFFSETS within that layer.
     */
    private int scanY;
    private int scanIndex;
    /**
     * blockedByProtection and waitingForChunk are recomputed on each attempt and are not saved;
     * the other flags are.
     */
    private boolean miningComplete;
    private boolean blockedByStorage;
    private UUID ownerId;
    private String ownerName = "";
    private boolean blockedByProtection;
    private boolean waitingForChunk;

    public void claimOwner(ServerPlayer player) {
        // Ownership is set only once: while unowned, by a player in the same level who may
        // interact at the quarry's position.
        if (this.ownerId == null && player.level() == this.level
                && this.level.mayInteract(player, this.worldPosition)) {
            this.ownerId = player.getUUID();
            this.ownerName = player.getGameProfile().name();
            setChangedAndSync();
        }
    }

    public UUID getOwnerId() {
        return this.ownerId;
    }

    public boolean isBlockedByProtection() {
        // An unowned quarry reports itself blocked, since mineNextBlock does nothing without an
        // owner.
        return this.blockedByProtection || this.ownerId == null;
    }

    public boolean isWaitingForChunk() {
        return this.waitingForChunk;
    }

    public CursedQuarryBlockEntity(BlockPos blockPos, BlockState blockState) {
        super(Ghostworks.CURSED_QUARRY_BE.get(), blockPos, blockState);
        // Mining starts with the layer directly below the quarry.
        this.scanY = blockPos.getY() - 1;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  CursedQuarryBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The curse runs before the countdown, so it applies even while the quarry is idle or out
        // of fuel.
        blockEntity.applyCurse(serverLevel);

        // With a reload value of N the quarry mines on every N-th call: 20 counts down to 1 over
        // 19 ticks and mines on the 20th.
        if (blockEntity.ticksUntilMine > 1) {
            blockEntity.ticksUntilMine--;
            return;
        }

        // The interval is 20 divided by blocks per second, with a floor of 2; e.g. 32 cards give 5
        // blocks/s and a 4-tick interval, and 64 cards give 10 blocks/s and 2 ticks.
        blockEntity.ticksUntilMine = Math.max(2, BASE_INTERVAL_TICKS / blockEntity.getBlocksPerSecond());
        blockEntity.mineNextBlock(serverLevel);
    }

    public ItemStackHandler getItems() {
        return this.items;
    }

    public int getBlocksPerSecond() {
        // The count is capped at 64 and integer division rounds down: 0 to 7 cards give 1 (7*9/64
        // = 0), 8 cards give 2, and 64 give 10.
        int cardCount = Math.min(64, this.items.getStackInSlot(SPEED_SLOT).getCount());
        return 1 + (cardCount * (MAX_SPEED - 1) / 64);
    }

    public int getFleshCostPerBlock() {
        int cardCount = Math.min(64, this.items.getStackInSlot(SPEED_SLOT).getCount());
        // Flesh per block rises from 8 with no cards to 32 with 64 cards; 32 cards cost 8 + 768/64
        // = 20.
        return 8 + (cardCount * 24 / 64);
    }

    public boolean hasValidPickaxe() {
        return isCursedPickaxe(this.items.getStackInSlot(PICKAXE_SLOT));
    }

    public boolean hasFuel() {
        // One block needs the current flesh cost plus one carbon; both are taken only after a
        // successful break.
        return this.items.getStackInSlot(FLESH_SLOT).getCount() >= getFleshCostPerBlock()
                && this.items.getStackInSlot(CARBON_SLOT).getCount() > 0;
    }

    public boolean isMiningComplete() {
        return this.miningComplete;
    }

    public boolean isBlockedByStorage() {
        return this.blockedByStorage;
    }

    public int getCurrentY() {
        return this.scanY;
    }

    private void mineNextBlock(ServerLevel serverLevel) {
        // Transient flags are cleared so they describe only this attempt; blockedByProtection
        // stays true when there is no owner.
        this.blockedByStorage = false;
        this.blockedByProtection = this.ownerId == null;
        this.waitingForChunk = false;
        if (this.miningComplete || this.ownerId == null || !hasValidPickaxe() || !hasFuel()) {
            return;
        }

        BlockPos targetPos = findNextMineablePos(serverLevel);
        // Null means one of three things: an unloaded chunk, an exhausted scan budget, or a cursor
        // below the minimum height. Only the last marks the quarry complete; the other two retry
        // on the next attempt.
        if (targetPos == null) {
            this.miningComplete = this.scanY < serverLevel.getMinY();
            setChangedAndSync();
            return;
        }

        BlockState targetState = serverLevel.getBlockState(targetPos);
        ItemStack pickaxe = this.items.getStackInSlot(PICKAXE_SLOT);
        // Break blocks as the owner so protection mods can veto the action
        FakePlayer miner = FakePlayerFactory.get(serverLevel,
                new GameProfile(this.ownerId, this.ownerName));
        // The fake player is put in survival mode, placed at the quarry's centre and given a copy
        // of the pickaxe, so the checks and the drop roll below see a survival player holding the
        // tool.
        miner.setGameMode(GameType.SURVIVAL);
        miner.snapTo(this.worldPosition.getX() + 0.5, this.worldPosition.getY(),
                this.worldPosition.getZ() + 0.5, 0.0F, 0.0F);
        miner.setItemInHand(InteractionHand.MAIN_HAND, pickaxe.copy());
        try {
            // Any of these three vetoes marks the quarry blocked and backs off for 100 ticks; the
            // cursor does not move, so the same block is tried again later.
            if (!serverLevel.mayInteract(miner, targetPos)
                    || miner.blockActionRestricted(serverLevel, targetPos, GameType.SURVIVAL)
                    || CommonHooks.fireBlockBreak(serverLevel, GameType.SURVIVAL, miner,
                    targetPos, targetState).isCanceled()) {
                this.blockedByProtection = true;
                this.ticksUntilMine = BASE_INTERVAL_TICKS * 5;
                setChangedAndSync();
                return;
            }

            // If a break-event listener changed the block, this attempt ends with no fuel spent,
            // and the block is read again next time.
            if (serverLevel.getBlockState(targetPos) != targetState) {
                return;
            }

            BlockEntity targetEntity = serverLevel.getBlockEntity(targetPos);
            // Drops are rolled with the pickaxe stack itself, the fake player and any block
            // entity, so the tool's enchantments affect the loot.
            List<ItemStack> drops = Block.getDrops(targetState, serverLevel, targetPos,
                    targetEntity, miner, pickaxe);
            // Storage is checked before anything is destroyed, so a full buffer stops mining with
            // no drops or fuel lost.
            if (!canFitAll(drops)) {
                this.blockedByStorage = true;
                setChangedAndSync();
                return;
            }

            // A false result from onDestroyedByPlayer is handled like a protection veto, with the
            // same 100-tick backoff.
            if (!targetState.onDestroyedByPlayer(serverLevel, targetPos, miner,
                    pickaxe.copy(), true, serverLevel.getFluidState(targetPos))) {
                this.blockedByProtection = true;
                this.ticksUntilMine = BASE_INTERVAL_TICKS * 5;
                setChangedAndSync();
                return;
            }
            // Fuel is charged only here, at the same per-block cost that hasFuel checked, since
            // the speed slot has not changed in between.
            targetState.getBlock().destroy(serverLevel, targetPos, targetState);
            this.items.getStackInSlot(FLESH_SLOT).shrink(getFleshCostPerBlock());
            this.items.getStackInSlot(CARBON_SLOT).shrink(1);
            insertDrops(drops);
            // The cursor moves on only after a successful break.
            advanceCursor();

            Vec3 center = Vec3.atCenterOf(targetPos);
            serverLevel.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z,
                    4, 0.25D, 0.25D, 0.25D, 0.01D);
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.x, center.y, center.z,
                    2, 0.18D, 0.18D, 0.18D, 0.0D);
            serverLevel.playSound(null, this.worldPosition, SoundEvents.STONE_BREAK,
                    SoundSource.BLOCKS, 0.45F, 0.75F + serverLevel.getRandom().nextFloat() * 0.25F);
            setChangedAndSync();
        } finally {
            // FakePlayerFactory hands back a player tied to the profile, so its hand is emptied
            // even when an early return leaves the try block.
            miner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * Caps how many positions one attempt examines, so long runs of air, fluid or bedrock are
     * crossed over several attempts; a fully empty layer uses 9 of the 32.
     */
    public static final int SCAN_BUDGET = 32;

    @Nullable
    private BlockPos findNextMineablePos(ServerLevel serverLevel) {
        int minY = serverLevel.getMinY();
        int scanned = 0;
        // Stops at the budget, or once the cursor is below the minimum height, which mineNextBlock
        // reads as completion.
        while (scanned < SCAN_BUDGET && this.scanY >= minY) {
            scanned++;
            // scanY is absolute, so it is turned into a vertical offset from the quarry.
            BlockPos targetPos = this.worldPosition.offset(
                    OFFSETS[this.scanIndex][0], this.scanY - this.worldPosition.getY(),
                    OFFSETS[this.scanIndex][1]);
            // For an unloaded chunk the cursor is not advanced, so scanning resumes at this spot
            // once the chunk loads.
            if (!serverLevel.hasChunkAt(targetPos)) {
                this.waitingForChunk = true;
                return null;
            }
            BlockState targetState = serverLevel.getBlockState(targetPos);
            if (canMine(serverLevel, targetPos, targetState)) {
                return targetPos;
            }
            advanceCursor();
        }
        return null;
    }

    private boolean canMine(ServerLevel serverLevel, BlockPos targetPos, BlockState state) {
        // Skips air, unbreakable blocks (negative hardness), any block holding fluid, and bedrock.
        return !state.isAir()
                && state.getDestroySpeed(serverLevel, targetPos) >= 0.0F
                && state.getFluidState().isEmpty()
                && !state.is(Blocks.BEDROCK);
    }

    private void advanceCursor() {
        // Walks the nine columns in OFFSETS order, then wraps to index 0 one layer lower.
        this.scanIndex++;
        if (this.scanIndex >= OFFSETS.length) {
            this.scanIndex = 0;
            this.scanY--;
        }
    }

    private boolean canFitAll(List<ItemStack> drops) {
        // Insertion is simulated on copies of the 36 storage stacks, so the real handler is
        // untouched. Drops are placed one after another, so two drops competing for the same space
        // are both counted.
        ItemStack[] simulated = new ItemStack[STORAGE_SLOTS];
        for (int i = 0; i < STORAGE_SLOTS; i++) {
            simulated[i] = this.items.getStackInSlot(STORAGE_START + i).copy();
        }

        for (ItemStack drop : drops) {
            ItemStack remaining = drop.copy();
            for (int i = 0; i < simulated.length && !remaining.isEmpty(); i++) {
                ItemStack existing = simulated[i];
                if (!existing.isEmpty()
                        && ItemStack.isSameItemSameComponents(existing, remaining)) {
                    // Room in a matching stack is the smaller of its max stack size and the slot
                    // limit, minus its count; e.g. 60 cobblestone in a 64 slot takes 4 more.
                    int space = Math.min(existing.getMaxStackSize(),
                            this.items.getSlotLimit(STORAGE_START + i)) - existing.getCount();
                    int moved = Math.min(space, remaining.getCount());
                    if (moved > 0) {
                        existing.grow(moved);
                        remaining.shrink(moved);
                    }
                }
            }
            // Whatever did not merge fills empty slots, one max-size stack per slot.
            for (int i = 0; i < simulated.length && !remaining.isEmpty(); i++) {
                if (simulated[i].isEmpty()) {
                    int moved = Math.min(remaining.getMaxStackSize(), remaining.getCount());
                    simulated[i] = remaining.copyWithCount(moved);
                    remaining.shrink(moved);
                }
            }
            if (!remaining.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void insertDrops(List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            ItemStack remaining = drop.copy();
            // Inserts into the storage slots in order, carrying the leftover on to the next slot.
            for (int slot = STORAGE_START; slot < this.items.getSlots() && !remaining.isEmpty(); slot++) {
                remaining = this.items.insertItem(slot, remaining, false);
            }
            // Anything still left over is spilled one block above the quarry.
            if (!remaining.isEmpty() && this.level != null) {
                Containers.dropItemStack(this.level,
                        this.worldPosition.getX() + 0.5,
                        this.worldPosition.getY() + 1,
                        this.worldPosition.getZ() + 0.5,
                        remaining);
            }
        }
    }

    private void applyCurse(ServerLevel serverLevel) {
        // Runs when the game time is a multiple of 80, i.e. every 4 seconds.
        if (serverLevel.getGameTime() % 80L != 0L) {
            return;
        }

        // A 10-block cube centered on the quarry, reaching 5 blocks in each direction.
        AABB curseArea = AABB.ofSize(Vec3.atCenterOf(this.worldPosition), 10.0D, 10.0D, 10.0D);
        for (Player player : serverLevel.getEntitiesOfClass(Player.class, curseArea,
                candidate -> candidate.isAlive()
                        && !candidate.isCreative()
                        && !candidate.isSpectator())) {
            // One of seven effects is chosen separately for each player, all at amplifier 0;
            // durations are in ticks, so 120 is 6 seconds.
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
        // Contents spill when the block is removed.
        this.dropContents();
    }

    public void dropContents() {
        // Runs on the server only; each slot is emptied after its drop, so a second call drops
        // nothing.
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        for (int slot = 0; slot < this.items.getSlots(); slot++) {
            ItemStack stack = this.items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(this.level, this.worldPosition.getX(),
                        this.worldPosition.getY(), this.worldPosition.getZ(), stack);
                this.items.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            // Sending a block update with the unchanged state makes the server send
            // getUpdatePacket to clients, so status flags and counts reach the menu side.
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(),
                    Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_quarry");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory,
                                                      Player player) {
        return new CursedQuarryMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        this.items.serialize(output.child("Items"));
        output.putInt("TicksUntilMine", this.ticksUntilMine);
        output.putInt("ScanY", this.scanY);
        output.putInt("ScanIndex", this.scanIndex);
        output.putBoolean("MiningComplete", this.miningComplete);
        output.putBoolean("BlockedByStorage", this.blockedByStorage);
        if (this.ownerId != null) {
            output.putString("QuarryOwner", this.ownerId.toString());
            output.putString("QuarryOwnerName", this.ownerName);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(this.items::deserialize);
        this.ticksUntilMine = input.getIntOr("TicksUntilMine", BASE_INTERVAL_TICKS);
        // Missing values fall back to the constructor's start: an interval of 20, the layer below
        // the quarry, and index 0.
        this.scanY = input.getIntOr("ScanY", this.worldPosition.getY() - 1);
        // Clamping keeps scanIndex a valid OFFSETS index even when the saved data is bad.
        this.scanIndex = Math.clamp(input.getIntOr("ScanIndex", 0), 0, OFFSETS.length - 1);
        // The owner is cleared first, so a blank or malformed UUID leaves the quarry unowned, and
        // it will not mine until someone claims it.
        this.ownerId = null;
        try {
            String savedOwner = input.getStringOr("QuarryOwner", "");
            if (!savedOwner.isBlank()) {
                this.ownerId = UUID.fromString(savedOwner);
            }
        } catch (IllegalArgumentException ignored) {
        }
        this.ownerName = input.getStringOr("QuarryOwnerName", "QuarryOwner");
        this.miningComplete = input.getBooleanOr("MiningComplete", false);
        this.blockedByStorage = input.getBooleanOr("BlockedByStorage", false);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same custom data as a save, including items, cursor and owner.
        return saveCustomOnly(registries);
    }
}
