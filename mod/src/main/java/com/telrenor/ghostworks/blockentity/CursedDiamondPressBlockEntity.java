/*
 * Runs a timed press that turns sixteen cursed carbon, one TNT and one flint into a cursed
 * diamond, while cursing nearby players and sending sounds and particles. A cycle starts either on
 * a rising redstone edge in serverTick or through startManualPress. It lasts PRESS_CYCLE_TICKS
 * game ticks, counted from pressCycleStartGameTime, and ends in finishPressCycle, which checks the
 * inputs again before taking them. The item handler and cycle fields are shared by the tick, the
 * menu and saving. Each change goes through setChangedAndSync, so the chunk is saved and clients
 * get the state through the update packet and tag.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.CursedDiamondPressMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class CursedDiamondPressBlockEntity extends BlockEntity implements MenuProvider {
    private static final int CARBON_SLOT = 0;
    private static final int TNT_SLOT = 1;
    private static final int FLINT_SLOT = 2;
    private static final int OUTPUT_SLOT = 3;
    /**
     * Carbon taken per finished press; canPressDiamond needs at least this many, so a stack of 15
     * never lets a manual press start.
     */
    private static final int CARBON_PER_DIAMOND = 16;

    /**
     * Also the upper bound of getPressCycleProgress; at 20 ticks per second a cycle lasts four
     * seconds.
     */
    public static final int PRESS_CYCLE_TICKS = 80;
    /**
     * Used twice in curseNearbyPlayers: to grow the search box and as a spherical cutoff, compared
     * squared as 9.0.
     */
    private static final double CURSE_RADIUS = 3.0D;
    /**
     * Each curse lasts 120 ticks, longer than the 40-tick gap between curses in a cycle, so rolled
     * effects overlap.
     */
    private static final int CURSE_DURATION_TICKS = 120;

    /**
     * One entry is picked uniformly at random for each player on each curse.
     */
    private static final List<Holder<MobEffect>> CURSE_EFFECTS = List.of(
            MobEffects.WEAKNESS,
            MobEffects.HUNGER,
            MobEffects.BLINDNESS,
            MobEffects.DARKNESS,
            MobEffects.WITHER
    );

    /**
     * Slots 0 to 2 accept only carbon, TNT and flint; the output slot and any other index report
     * no valid item.
     */
    private final ItemStackHandler items = new ItemStackHandler(4) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case CARBON_SLOT -> stack.is(Ghostworks.CURSED_CARBON.get());
                case TNT_SLOT -> stack.is(Items.TNT);
                case FLINT_SLOT -> stack.is(Items.FLINT);
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };

    /**
     * Only a false-to-true change starts a cycle; the value is saved so a reload while still
     * powered is not read as a new edge.
     */
    private boolean wasPowered;
    private long lastPressGameTime = -100L;
    /**
     * Set at start as a forecast from canPressDiamond, then overwritten with the real result in
     * finishPressCycle.
     */
    private boolean lastPressSuccessful;
    private boolean pressCycleActive;
    /**
     * The cycle age used for effects and completion is the current game time minus this value.
     */
    private long pressCycleStartGameTime = -100L;

    public CursedDiamondPressBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.CURSED_DIAMOND_PRESS_BE.get(), pos, blockState);
    }

    /**
     * Order matters: a cycle started here is followed in the same tick by tickCursedEffects at age
     * 0, which adds smoke and a curse. Completion is checked after effects, so the age-80 tick
     * still gives its smoke and curse before finishing.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CursedDiamondPressBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        boolean powered = level.hasNeighborSignal(pos);
        // The redstone path skips canPressDiamond, so a powered press with missing inputs still
        // runs the full cycle and fails at the end; a held signal cannot restart it until it drops
        // and rises again.
        if (powered && !blockEntity.wasPowered && !blockEntity.pressCycleActive) {
            blockEntity.startPressCycle(serverLevel);
        }

        if (blockEntity.pressCycleActive) {
            blockEntity.tickCursedEffects(serverLevel);
        }

        if (blockEntity.pressCycleActive
                && serverLevel.getGameTime() - blockEntity.pressCycleStartGameTime >= PRESS_CYCLE_TICKS) {
            blockEntity.finishPressCycle(serverLevel);
        }

        // Updated even during a cycle, so a signal that rises mid-cycle is used up and does not
        // start a second cycle once the first ends.
        blockEntity.wasPowered = powered;
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public long getLastPressGameTime() {
        return lastPressGameTime;
    }

    public boolean wasLastPressSuccessful() {
        return lastPressSuccessful;
    }

    public boolean isPressCycleActive() {
        return pressCycleActive;
    }

    /**
     * Clamped to 0..PRESS_CYCLE_TICKS; a cycle started at game time 1000 reads 30 at 1030 and 80
     * at 1090. Idle or level-less presses read 0.
     */
    public int getPressCycleProgress() {
        if (!pressCycleActive || level == null) return 0;
        return (int) Math.min(PRESS_CYCLE_TICKS, Math.max(0L, level.getGameTime() - pressCycleStartGameTime));
    }

    /**
     * Unlike the redstone path, this needs the inputs present now. It returns false on the client,
     * while a cycle runs, or when canPressDiamond fails.
     */
    public boolean startManualPress(Player player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return false;
        if (pressCycleActive || !canPressDiamond()) return false;
        startPressCycle(serverLevel);
        return true;
    }

    /**
     * Nothing is taken here; inputs are only taken in finishPressCycle, so items may change during
     * the cycle.
     */
    private void startPressCycle(ServerLevel level) {
        lastPressGameTime = level.getGameTime();
        pressCycleActive = true;
        pressCycleStartGameTime = lastPressGameTime;
        lastPressSuccessful = canPressDiamond();

        level.playSound(null, worldPosition, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.45F, 0.65F);
        level.playSound(null, worldPosition, SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.BLOCKS, 0.22F, 0.55F);
        emitSoulSmoke(level, 10);
        curseNearbyPlayers(level);

        setChangedAndSync();
    }

    private void tickCursedEffects(ServerLevel level) {
        // Smoke comes every 8 ticks, the skull pulse once at age 52, and a curse at each multiple
        // of 40.
        long age = level.getGameTime() - pressCycleStartGameTime;

        if (age % 8 == 0) {
            emitSoulSmoke(level, 3);
        }

        if (age == 52) {
            emitSkullPulse(level);
        }

        if (age % 40 == 0) {
            curseNearbyPlayers(level);
        }
    }

    /**
     * Inputs are checked again because they may have changed during the cycle; a failure takes
     * nothing, plays a different sound set and still curses players.
     */
    private void finishPressCycle(ServerLevel level) {
        pressCycleActive = false;
        if (!canPressDiamond()) {
            lastPressSuccessful = false;
            level.playSound(null, worldPosition, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.45F, 0.75F);
            level.playSound(null, worldPosition, SoundEvents.WITHER_SKELETON_HURT, SoundSource.BLOCKS, 0.28F, 0.7F);
            emitSoulSmoke(level, 12);
            curseNearbyPlayers(level);
            setChangedAndSync();
            return;
        }

        lastPressSuccessful = true;

        // shrink edits the stacks in place without calling onContentsChanged; the later
        // setStackInSlot and the final setChangedAndSync save and sync the change.
        items.getStackInSlot(CARBON_SLOT).shrink(CARBON_PER_DIAMOND);
        items.getStackInSlot(TNT_SLOT).shrink(1);
        items.getStackInSlot(FLINT_SLOT).shrink(1);

        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        // canPressDiamond already ensured the output is empty or holds cursed diamonds below the
        // max stack size, so grow(1) cannot overflow it.
        if (output.isEmpty()) {
            items.setStackInSlot(OUTPUT_SLOT, new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
        } else {
            output.grow(1);
            items.setStackInSlot(OUTPUT_SLOT, output);
        }

        level.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.8F, 0.7F);
        level.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.55F, 0.75F);
        level.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.45F, 1.5F);
        level.playSound(null, worldPosition, SoundEvents.WITHER_SHOOT, SoundSource.BLOCKS, 0.38F, 0.6F);
        level.sendParticles(ParticleTypes.EXPLOSION, worldPosition.getX() + 0.5D, worldPosition.getY() + 0.6D, worldPosition.getZ() + 0.5D,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.CRIT, worldPosition.getX() + 0.5D, worldPosition.getY() + 0.65D, worldPosition.getZ() + 0.5D,
                12, 0.3D, 0.2D, 0.3D, 0.03D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, worldPosition.getX() + 0.5D, worldPosition.getY() + 1.08D, worldPosition.getZ() + 0.5D,
                14, 0.24D, 0.04D, 0.24D, 0.03D);
        emitBlackSparkBurst(level);
        curseNearbyPlayers(level);

        setChangedAndSync();
    }

    /**
     * Counts scale from count: 10 gives 5 soul, 3 flame and 10 smoke; 3 gives 1, 1 and 3, with
     * Math.max keeping at least one of each.
     */
    private void emitSoulSmoke(ServerLevel level, int count) {
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 1.62D;
        double z = worldPosition.getZ() + 0.5D;

        level.sendParticles(ParticleTypes.SOUL, x, y, z, Math.max(1, count / 2), 0.42D, 0.18D, 0.42D, 0.015D);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y - 0.12D, z, Math.max(1, count / 3), 0.32D, 0.10D, 0.32D, 0.01D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, count, 0.4D, 0.18D, 0.4D, 0.012D);
    }

    private void emitSkullPulse(ServerLevel level) {
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 1.28D;
        double z = worldPosition.getZ() + 0.5D;

        level.sendParticles(ParticleTypes.SOUL, x, y, z, 18, 0.28D, 0.18D, 0.28D, 0.035D);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, x, y, z, 10, 0.22D, 0.12D, 0.22D, 0.035D);
    }

    private void emitBlackSparkBurst(ServerLevel level) {
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 1.08D;
        double z = worldPosition.getZ() + 0.5D;

        level.sendParticles(ParticleTypes.SMOKE, x, y, z, 24, 0.42D, 0.20D, 0.42D, 0.045D);
        level.sendParticles(ParticleTypes.SOUL, x, y + 0.12D, z, 18, 0.35D, 0.18D, 0.35D, 0.04D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y + 0.05D, z, 18, 0.32D, 0.12D, 0.32D, 0.06D);
    }

    private void curseNearbyPlayers(ServerLevel level) {
        // The box is a coarse filter; the squared-distance check trims it to a sphere around the
        // block centre. A player 2.5 blocks off on two axes (about 3.54) is inside the box but
        // skipped.
        AABB area = new AABB(worldPosition).inflate(CURSE_RADIUS);
        for (Player player : level.getEntitiesOfClass(Player.class, area)) {
            if (player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) > CURSE_RADIUS * CURSE_RADIUS) {
                continue;
            }

            Holder<MobEffect> effect = CURSE_EFFECTS.get(level.getRandom().nextInt(CURSE_EFFECTS.size()));
            player.addEffect(new MobEffectInstance(effect, CURSE_DURATION_TICKS, 0, false, true, true));
            level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 1.0D, player.getZ(), 4, 0.2D, 0.3D, 0.2D, 0.02D);
        }
    }

    /**
     * TNT and flint need only one item each, which matches what finishPressCycle takes; the output
     * must be empty or hold cursed diamonds with room for one more.
     */
    public boolean canPressDiamond() {
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        return items.getStackInSlot(CARBON_SLOT).getCount() >= CARBON_PER_DIAMOND
                && items.getStackInSlot(TNT_SLOT).is(Items.TNT)
                && items.getStackInSlot(FLINT_SLOT).is(Items.FLINT)
                && (output.isEmpty() || (output.is(Ghostworks.CURSED_DIAMOND.get()) && output.getCount() < output.getMaxStackSize()));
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
     * Flag 3 combines neighbour update and client notification; the client then gets
     * getUpdatePacket, whose tag carries the items and cycle fields written by saveAdditional.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_diamond_press");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedDiamondPressMenu(containerId, playerInventory, this);
    }

    /**
     * An active cycle's start time is saved, so after a reload the cycle resumes with its
     * remaining ticks, since game time keeps counting.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putBoolean("WasPowered", wasPowered);
        output.putLong("LastPressGameTime", lastPressGameTime);
        output.putBoolean("LastPressSuccessful", lastPressSuccessful);
        output.putBoolean("PressCycleActive", pressCycleActive);
        output.putLong("PressCycleStartGameTime", pressCycleStartGameTime);
    }

    /**
     * Missing keys fall back to the field defaults; a missing Items child leaves the handler
     * unchanged.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        wasPowered = input.getBooleanOr("WasPowered", false);
        lastPressGameTime = input.getLongOr("LastPressGameTime", -100L);
        lastPressSuccessful = input.getBooleanOr("LastPressSuccessful", false);
        pressCycleActive = input.getBooleanOr("PressCycleActive", false);
        pressCycleStartGameTime = input.getLongOr("PressCycleStartGameTime", -100L);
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
