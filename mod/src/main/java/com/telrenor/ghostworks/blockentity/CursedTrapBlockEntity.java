/*
 * Runs a bait-driven trap that lures nearby cursed mobs, then burns the ones standing on it or on
 * adjacent extender blocks, paying out cursed carbon after enough mobs. The static server tick
 * gates work to one pulse every 20 ticks; each pulse lures the closest cursed mobs, finds those
 * touching the trap surface, claims them and burns them, then stores the burn count as the active
 * count. Claiming spends one bait per newly credited mob and counts toward a target; reaching it
 * adds carbon to the output slots. Claims, credit, sear pulses and the kill flag live in each
 * mob's persistent data, while the inventory and counters live here and are synced to clients on
 * change.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.CursedTrapBlock;
import com.telrenor.ghostworks.entity.CursedAnimalEntity;
import com.telrenor.ghostworks.entity.CursedSpiderEntity;
import com.telrenor.ghostworks.entity.FalseVillagerEntity;
import com.telrenor.ghostworks.menu.CursedTrapMenu;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public final class CursedTrapBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slots 0 to 8 hold bait and slots 9 to 17 hold output, so the output range starts right after
     * the bait range.
     */
    public static final int BAIT_SLOT_COUNT = 9;
    public static final int OUTPUT_SLOT_COUNT = 9;
    public static final int OUTPUT_SLOT_START = BAIT_SLOT_COUNT;
    public static final int TOTAL_SLOT_COUNT = BAIT_SLOT_COUNT + OUTPUT_SLOT_COUNT;

    /**
     * Carbon is produced after a target drawn from 4 to 8 credited mobs inclusive.
     */
    public static final int MIN_MOBS_PER_CARBON = 4;
    public static final int MAX_MOBS_PER_CARBON = 8;
    /**
     * Caps both the mobs lured and the mobs burned in one pulse.
     */
    public static final int MAX_ACTIVE_MOBS = 3;
    /**
     * Horizontal reach only; the vertical reach of 5 is fixed in tickTrap.
     */
    public static final int ATTRACTION_RADIUS = 12;
    /**
     * With a sear fraction of 0.125, eight pulses bring the health cap to exactly zero, which is
     * why eight is the kill pulse.
     */
    public static final int SEAR_KILL_PULSES = 8;

    private static final float SEAR_HEALTH_FRACTION = 0.125F;
    private static final int TICK_INTERVAL = 20;
    /**
     * A claim lasts 12000 game ticks, which is ten minutes at 20 ticks per second.
     */
    private static final int CLAIM_COOLDOWN_TICKS = 12000;
    /**
     * These keys are stored in the mob's persistent data, so claims and sear progress stay with
     * the mob rather than the trap.
     */
    private static final String CLAIMED_TRAP_TAG = "GhostworksCursedTrapPos";
    private static final String CLAIMED_UNTIL_TAG = "GhostworksCursedTrapUntil";
    private static final String CREDITED_TAG = "GhostworksCursedTrapCredited";
    private static final String SEAR_PULSES_TAG = "GhostworksCursedTrapSearPulses";
    private static final String KILLED_BY_TRAP_TAG = "GhostworksCursedTrapKilled";
    private static final String CURSED_ZOMBIE_TAG = "GhostworksCursedZombie";
    private static final String SPIDER_OWNER_TAG = "GhostworksSpiderOwner";

    /**
     * Only bait is valid, and only in the bait slots, so inserts that check validity cannot put
     * items into the output slots; the trap fills those itself through setStackInSlot.
     */
    private final ItemStackHandler items = new ItemStackHandler(TOTAL_SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot >= 0 && slot < BAIT_SLOT_COUNT && isBait(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Each content change, including bait use and carbon output, marks the entity for
            // saving and pushes a block update.
            setChangedAndSync();
        }
    };

    /**
     * Counts credited mobs since the last carbon and resets to zero when targetMobs is reached.
     */
    private int processedMobs;
    private int targetMobs;
    /**
     * Number of mobs burned in the latest pulse, from 0 to 3; drives the block's ACTIVE property.
     */
    private int activeMobs;
    /**
     * Ticks left before the next pulse.
     */
    private int tickCooldown;

    public CursedTrapBlockEntity(BlockPos pos, BlockState state) {
        super(Ghostworks.CURSED_TRAP_BE.get(), pos, state);
        // floorMod keeps the result in 0..4 even for a negative hash, so the first target is 4..8
        // and fixed per position; for example a hash of 13 gives 13 mod 5 = 3 and a target of 7.
        // Later targets are random.
        this.targetMobs = MIN_MOBS_PER_CARBON + Math.floorMod(Long.hashCode(pos.asLong()), MAX_MOBS_PER_CARBON - MIN_MOBS_PER_CARBON + 1);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CursedTrapBlockEntity trap) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // After a pulse the cooldown is set to 19 and counts down over the next 19 ticks, so the
        // trap pulses once every 20 ticks.
        if (trap.tickCooldown > 0) {
            trap.tickCooldown--;
            return;
        }

        trap.tickCooldown = TICK_INTERVAL - 1;
        trap.tickTrap(serverLevel);
    }

    private void tickTrap(ServerLevel level) {
        // Half a block below the block centre; used both as the navigation goal and as the
        // reference for sorting by distance.
        Vec3 center = Vec3.atCenterOf(worldPosition).add(0, -0.25, 0);
        if (hasBait()) {
            // Luring happens only while some bait slot holds bait, but burning below runs
            // regardless.
            AABB searchArea = new AABB(worldPosition).inflate(ATTRACTION_RADIUS, 5, ATTRACTION_RADIUS);
            List<Mob> candidates = level.getEntitiesOfClass(Mob.class, searchArea,
                    CursedTrapBlockEntity::isCursedTarget);
            // Nearest first, so at most the three closest eligible mobs are lured.
            candidates.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(center)));
            int attracted = 0;
            for (Mob mob : candidates) {
                if (attracted >= MAX_ACTIVE_MOBS) {
                    break;
                }
                LivingEntity target = mob.getTarget();
                // 64 is 8 squared: a mob chasing a player within 8 blocks is left alone and does
                // not use up a lure slot. A farther chase is dropped so that the target does not
                // override the path to the trap.
                if (target instanceof Player && mob.distanceToSqr(target) <= 64.0D) {
                    continue;
                }
                if (target instanceof Player) {
                    mob.setTarget(null);
                }
                // Counted as lured once a move is requested, whether or not a path is found.
                mob.getNavigation().moveTo(center.x, center.y, center.z, 1.05D);
                attracted++;
            }
        }

        // Covers the 3x3 columns centred on the trap, from the trap's floor up to 1.75 blocks.
        AABB trapArea = new AABB(worldPosition.getX() - 1, worldPosition.getY(),
                worldPosition.getZ() - 1, worldPosition.getX() + 2, worldPosition.getY() + 1.75D,
                worldPosition.getZ() + 2);
        List<Mob> onTrap = level.getEntitiesOfClass(Mob.class, trapArea,
                candidate -> isCursedTarget(candidate) && touchesTrapSurface(level, candidate));
        onTrap.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(center)));
        int handled = 0;
        for (Mob mob : onTrap) {
            if (handled >= MAX_ACTIVE_MOBS) {
                break;
            }
            // Mobs that cannot be claimed are skipped and do not use up one of the three burn
            // slots.
            if (claimMob(level, mob)) {
                burnMob(level, mob);
                handled++;
            }
        }
        // Called every pulse, so the trap goes inactive as soon as a pulse burns nothing.
        setActiveMobs(handled);
    }

    /**
     * The mob's footprint is clipped to the 3x3 around the trap at the trap's own height. The
     * epsilon stops a box ending exactly on a block edge from counting the next block: maxX 5.0
     * gives floor(4.9999999) = 4.
     */
    private boolean touchesTrapSurface(ServerLevel level, Mob mob) {
        AABB bounds = mob.getBoundingBox();
        int minX = Math.max(worldPosition.getX() - 1, Mth.floor(bounds.minX));
        int maxX = Math.min(worldPosition.getX() + 1, Mth.floor(bounds.maxX - 1.0E-7D));
        int minZ = Math.max(worldPosition.getZ() - 1, Mth.floor(bounds.minZ));
        int maxZ = Math.min(worldPosition.getZ() + 1, Mth.floor(bounds.maxZ - 1.0E-7D));
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                BlockPos surfacePos = new BlockPos(x, worldPosition.getY(), z);
                if (surfacePos.equals(worldPosition)
                        || level.getBlockState(surfacePos).is(Ghostworks.CURSED_TRAP_EXTENDER.get())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean claimMob(ServerLevel level, Mob mob) {
        long now = level.getGameTime();
        // The defaults mean "no trap" and "claim expired", so an unmarked mob falls through to the
        // bait path.
        long claimedTrap = mob.getPersistentData().getLong(CLAIMED_TRAP_TAG).orElse(Long.MIN_VALUE);
        long claimedUntil = mob.getPersistentData().getLong(CLAIMED_UNTIL_TAG).orElse(0L);
        boolean alreadyCredited = mob.getPersistentData().getBoolean(CREDITED_TAG).orElse(false);

        // While a claim is live, only the claiming trap may burn the mob, at no bait cost and
        // without counting it again.
        if (claimedUntil > now) {
            boolean claimedHere = claimedTrap == worldPosition.asLong();
            if (claimedHere && !alreadyCredited) {
                mob.getPersistentData().putBoolean(CREDITED_TAG, true);
            }
            return claimedHere;
        }

        // Short-circuits so bait is consumed only for mobs never credited; a credited mob whose
        // claim expired is reclaimed for free.
        if (!alreadyCredited && !consumeBait()) {
            return false;
        }

        mob.getPersistentData().putLong(CLAIMED_TRAP_TAG, worldPosition.asLong());
        mob.getPersistentData().putLong(CLAIMED_UNTIL_TAG, now + CLAIM_COOLDOWN_TICKS);
        if (alreadyCredited) {
            return true;
        }
        mob.getPersistentData().putBoolean(CREDITED_TAG, true);

        processedMobs++;
        // Reaching the target adds carbon, restarts the count and draws a fresh random target from
        // 4 to 8.
        if (processedMobs >= targetMobs) {
            insertCarbon(level);
            processedMobs = 0;
            targetMobs = MIN_MOBS_PER_CARBON + level.getRandom().nextInt(MAX_MOBS_PER_CARBON - MIN_MOBS_PER_CARBON + 1);
        }

        // The flame and sound play only when a mob is first counted, not on each burn pulse.
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, mob.getX(), mob.getY() + 0.15D,
                mob.getZ(), 10, 0.25D, 0.08D, 0.25D, 0.015D);
        level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
                0.55F, 0.72F);
        setChangedAndSync();
        return true;
    }

    private static void burnMob(ServerLevel level, Mob mob) {
        // Pulses go up by one per burn and stop at 8. Damage is max(1, maxHealth/8) and health is
        // capped at maxHealth times (1 minus pulses/8). For 20 max health at pulse 3, that is 2.5
        // damage and a 12.5 cap.
        int searPulses = Math.min(SEAR_KILL_PULSES, mob.getPersistentData().getInt(SEAR_PULSES_TAG)
                .orElse(0) + 1);
        mob.getPersistentData().putInt(SEAR_PULSES_TAG, searPulses);

        float maximumHealth = mob.getMaxHealth();
        float percentageDamage = Math.max(1F, maximumHealth * SEAR_HEALTH_FRACTION);
        float healthCap = Math.max(0F, maximumHealth * (1F - searPulses * SEAR_HEALTH_FRACTION));
        if (searPulses >= SEAR_KILL_PULSES) {
            // The kill flag is set before damage so that anything reacting to this death can read
            // it. It is removed afterwards if the mob survived.
            markKilledByTrap(mob);
        }

        // Clearing the invulnerability frames lets each pulse land even though pulses are only 20
        // ticks apart.
        mob.invulnerableTime = 0;
        mob.hurtServer(level, mob.damageSources().magic(), percentageDamage);
        if (mob.isAlive() && healthCap <= 0F) {
            mob.invulnerableTime = 0;
            // At a zero cap the damage exceeds max health plus current health, so a mob that took
            // the hit dies.
            mob.hurtServer(level, mob.damageSources().magic(), maximumHealth + mob.getHealth());
        } else if (mob.isAlive() && mob.getHealth() > healthCap) {
            // Enforces the cap even when the damage was reduced.
            mob.setHealth(healthCap);
        }
        if (searPulses >= SEAR_KILL_PULSES && mob.isAlive()) {
            mob.getPersistentData().remove(KILLED_BY_TRAP_TAG);
        }
        // Spiders get soul-fire particles in place of burning.
        if (mob instanceof CursedSpiderEntity) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, mob.getX(), mob.getY() + 0.25D,
                    mob.getZ(), 4, 0.2D, 0.12D, 0.2D, 0.01D);
        } else {
            mob.igniteForSeconds(2.5F);
        }
        level.sendParticles(ParticleTypes.SMOKE, mob.getX(), mob.getY() + 0.2D, mob.getZ(), 2,
                0.16D, 0.08D, 0.16D, 0.005D);
    }

    /**
     * A missing flag reads as false.
     */
    public static boolean wasKilledByTrap(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(KILLED_BY_TRAP_TAG).orElse(false);
    }

    public static void markKilledByTrap(LivingEntity entity) {
        entity.getPersistentData().putBoolean(KILLED_BY_TRAP_TAG, true);
    }

    /**
     * True after the first burn pulse; this class never clears the pulse count.
     */
    public static boolean isBeingSearedByTrap(LivingEntity entity) {
        return entity.getPersistentData().getInt(SEAR_PULSES_TAG).orElse(0) > 0;
    }

    /**
     * Dead mobs never qualify. Cursed animals always qualify. False villagers qualify only while
     * cursed. Spiders qualify only with a missing or empty owner tag. Zombies qualify only when
     * the cursed-zombie flag is set.
     */
    public static boolean isCursedTarget(Mob mob) {
        if (!mob.isAlive()) {
            return false;
        }
        if (mob instanceof CursedAnimalEntity) {
            return true;
        }
        if (mob instanceof FalseVillagerEntity falseVillager) {
            return falseVillager.isCursed();
        }
        if (mob instanceof CursedSpiderEntity) {
            return mob.getPersistentData().getStringOr(SPIDER_OWNER_TAG, "").isEmpty();
        }
        return mob instanceof Zombie
                && mob.getPersistentData().getBoolean(CURSED_ZOMBIE_TAG).orElse(false);
    }

    public static boolean isBait(ItemStack stack) {
        return stack.is(Ghostworks.MONSTER_BAIT.get());
    }

    /**
     * Takes one item from the first bait stack in slot order. Writing the stack back fires
     * onContentsChanged so the change is saved and synced.
     */
    private boolean consumeBait() {
        for (int slot = 0; slot < BAIT_SLOT_COUNT; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (isBait(stack)) {
                stack.shrink(1);
                items.setStackInSlot(slot, stack);
                return true;
            }
        }
        return false;
    }

    /**
     * First adds to a carbon stack that is not full, then uses the first empty output slot. If
     * every output slot is full of other items or full stacks, the carbon drops in the world above
     * the trap.
     */
    private void insertCarbon(ServerLevel level) {
        for (int slot = OUTPUT_SLOT_START; slot < TOTAL_SLOT_COUNT; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (stack.is(Ghostworks.CURSED_CARBON.get()) && stack.getCount() < stack.getMaxStackSize()) {
                stack.grow(1);
                items.setStackInSlot(slot, stack);
                return;
            }
        }

        for (int slot = OUTPUT_SLOT_START; slot < TOTAL_SLOT_COUNT; slot++) {
            if (items.getStackInSlot(slot).isEmpty()) {
                items.setStackInSlot(slot, Ghostworks.CURSED_CARBON.get().getDefaultInstance());
                return;
            }
        }

        Containers.dropItemStack(level, worldPosition.getX() + 0.5D, worldPosition.getY() + 0.45D,
                worldPosition.getZ() + 0.5D, Ghostworks.CURSED_CARBON.get().getDefaultInstance());
    }

    public boolean hasBait() {
        for (int slot = 0; slot < BAIT_SLOT_COUNT; slot++) {
            if (isBait(items.getStackInSlot(slot))) {
                return true;
            }
        }
        return false;
    }

    public ItemStackHandler getItems() {
        return items;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops all 18 slots, bait and output alike.
        Containers.dropContents(level, pos, getItemsAsContainer());
    }

    /**
     * Builds an 18-slot container holding the handler's stacks in the same slot order.
     */
    public Container getItemsAsContainer() {
        SimpleContainer container = new SimpleContainer(TOTAL_SLOT_COUNT);
        for (int slot = 0; slot < TOTAL_SLOT_COUNT; slot++) {
            container.setItem(slot, items.getStackInSlot(slot));
        }
        return container;
    }

    public int getProcessedMobs() {
        return processedMobs;
    }

    public void setProcessedMobs(int value) {
        // Negative values become 0.
        processedMobs = Math.max(0, value);
    }

    public int getTargetMobs() {
        return targetMobs;
    }

    public void setTargetMobs(int value) {
        // Keeps the target within 4 to 8, the same range the tick logic draws from.
        targetMobs = Math.clamp(value, MIN_MOBS_PER_CARBON, MAX_MOBS_PER_CARBON);
    }

    public int getActiveMobs() {
        return activeMobs;
    }

    public void setActiveMobs(int value) {
        // Values are clamped to 0..3. The block is rewritten only when its ACTIVE flag disagrees
        // with whether the count is positive, and flag 3 notifies neighbours and clients. Sync
        // happens only when the count itself changed.
        int clamped = Math.clamp(value, 0, MAX_ACTIVE_MOBS);
        boolean changed = activeMobs != clamped;
        activeMobs = clamped;

        BlockState state = getBlockState();
        if (level != null && state.hasProperty(CursedTrapBlock.ACTIVE)
                && state.getValue(CursedTrapBlock.ACTIVE) != activeMobs > 0) {
            level.setBlock(worldPosition, state.setValue(CursedTrapBlock.ACTIVE, activeMobs > 0), 3);
        }
        if (changed) {
            setChangedAndSync();
        }
    }

    public int getProgressPercent() {
        // Uses integer division: 3 of 7 gives 300 / 7 = 42 percent.
        return targetMobs <= 0 ? 0 : Math.min(100, processedMobs * 100 / targetMobs);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.cursed_trap");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CursedTrapMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putInt("ProcessedMobs", processedMobs);
        output.putInt("TargetMobs", targetMobs);
        // Saving the cooldown keeps the 20-tick pulse phase across reloads.
        output.putInt("TickCooldown", tickCooldown);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        // Must run after deserializing, because the loaded handler may have a slot count other
        // than 18.
        migrateLegacyInventory();
        processedMobs = Math.max(0, input.getIntOr("ProcessedMobs", 0));
        targetMobs = Math.clamp(input.getIntOr("TargetMobs", MIN_MOBS_PER_CARBON),
                MIN_MOBS_PER_CARBON, MAX_MOBS_PER_CARBON);
        // Out-of-range saved cooldowns are clamped to 0..19.
        tickCooldown = Math.clamp(input.getIntOr("TickCooldown", 0), 0, TICK_INTERVAL - 1);
    }

    private void migrateLegacyInventory() {
        // Runs only when the slot count is not 18. It gathers copies of the non-empty stacks,
        // resizes to 18, then places bait into the bait slots in order and everything else into
        // the output slots in order.
        if (items.getSlots() == TOTAL_SLOT_COUNT) {
            return;
        }
        List<ItemStack> legacyStacks = new ArrayList<>(items.getSlots());
        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                legacyStacks.add(stack.copy());
            }
        }
        items.setSize(TOTAL_SLOT_COUNT);
        int nextBaitSlot = 0;
        int nextOutputSlot = OUTPUT_SLOT_START;
        for (ItemStack stack : legacyStacks) {
            if (isBait(stack) && nextBaitSlot < BAIT_SLOT_COUNT) {
                items.setStackInSlot(nextBaitSlot++, stack);
            } else if (nextOutputSlot < TOTAL_SLOT_COUNT) {
                items.setStackInSlot(nextOutputSlot++, stack);
            }
        }
    }

    private void setChangedAndSync() {
        // On the server, setChanged marks the entity for saving, and sendBlockUpdated with an
        // unchanged state makes the client receive getUpdatePacket.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the data from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same custom data saveAdditional writes (items, counts and cooldown) without
        // the id and position metadata.
        return saveCustomOnly(registries);
    }
}
