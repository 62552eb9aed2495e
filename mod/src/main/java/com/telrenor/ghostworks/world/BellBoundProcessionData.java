/*
 * Keeps a saved list of ruin pairs and runs a procession of sentinels between each pair's start
 * and destination. Each pair has a start, a destination and a locked chest. On its periodic
 * checks, tick turns a waiting pair ACTIVE when a player comes near its start. It then places the
 * procession along a straight line toward the destination over TRAVEL_DURATION, keeping its
 * sentinels spawned and grouped there while someone watches. The procession ends as ARRIVED when
 * time runs out, or as VICTORY when sentinelDefeated counts down the last sentinel and places a
 * chest holding the key; unlock then marks the pair by its chest position. Each state change calls
 * setDirty, while the set of observed processions lives only in memory.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.MoldswornSentinelEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BellBoundProcessionData extends SavedData {
    /**
     * Sentinels a procession starts with, and the default for a saved pair that lacks a remaining
     * count.
     */
    public static final int SENTINEL_COUNT = 5;
    public static final int MAX_RUIN_PAIRS = 12;

    /**
     * Minimum straight-line distance in blocks between the starts of any two registered pairs;
     * canRegister compares it squared (1,440,000) against BlockPos.distSqr, which includes the Y
     * difference.
     */
    private static final double MIN_PAIR_SEPARATION = 1_200.0;
    /**
     * Ticks from activation to arrival; at 20 ticks per second this is 480 seconds.
     */
    private static final long TRAVEL_DURATION = 9_600L;
    /**
     * A non-spectator player within this many blocks of a waiting pair's start activates it.
     */
    private static final double ACTIVATION_RANGE = 88.0;
    /**
     * Blocks around the procession's current position within which a player counts as watching it.
     */
    private static final double OBSERVATION_RANGE = 112.0;

    /**
     * States are saved as lowercase names and read back by upper-casing them; a stored name that
     * matches no constant makes valueOf throw IllegalArgumentException.
     */
    private static final Codec<State> STATE_CODEC = Codec.STRING.xmap(
            value -> State.valueOf(value.toUpperCase(Locale.ROOT)),
            state -> state.name().toLowerCase(Locale.ROOT));

    /**
     * Only id, start, destination and locked_chest are required; a pair saved without the rest
     * loads as WAITING with both times 0 and SENTINEL_COUNT sentinels.
     */
    public static final Codec<Pair> PAIR_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(Pair::id),
            BlockPos.CODEC.fieldOf("start").forGetter(Pair::start),
            BlockPos.CODEC.fieldOf("destination").forGetter(Pair::destination),
            BlockPos.CODEC.fieldOf("locked_chest").forGetter(Pair::lockedChest),
            STATE_CODEC.optionalFieldOf("state", State.WAITING).forGetter(Pair::state),
            Codec.LONG.optionalFieldOf("start_time", 0L).forGetter(Pair::startTime),
            Codec.LONG.optionalFieldOf("arrival_time", 0L).forGetter(Pair::arrivalTime),
            Codec.INT.optionalFieldOf("remaining_sentinels", SENTINEL_COUNT).forGetter(Pair::remainingSentinels)
    ).apply(instance, Pair::new));

    /**
     * A missing "pairs" field loads as an empty list; saving reads the pairs through pairs(),
     * which returns a copy.
     */
    public static final Codec<BellBoundProcessionData> CODEC = PAIR_CODEC.listOf()
            .optionalFieldOf("pairs", List.of())
            .xmap(BellBoundProcessionData::new, BellBoundProcessionData::pairs)
            .codec();

    public static final SavedDataType<BellBoundProcessionData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "bell_bound_processions"),
            BellBoundProcessionData::new,
            CODEC);

    /**
     * WAITING becomes ACTIVE in tick; ACTIVE becomes ARRIVED when time runs out or VICTORY when
     * the last sentinel falls; unlock sets UNLOCKED from any other state.
     */
    public enum State { WAITING, ACTIVE, VICTORY, ARRIVED, UNLOCKED }

    /**
     * startTime and arrivalTime are game times set on activation, and remainingSentinels counts
     * sentinels still to be defeated in the current procession.
     */
    public record Pair(UUID id,
                       BlockPos start,
                       BlockPos destination,
                       BlockPos lockedChest,
                       State state,
                       long startTime,
                       long arrivalTime,
                       int remainingSentinels) {
        public Pair withState(State nextState) {
            return new Pair(id, start, destination, lockedChest, nextState,
                    startTime, arrivalTime, remainingSentinels);
        }

        public Pair withRemainingSentinels(int count) {
            return new Pair(id, start, destination, lockedChest, state,
                    startTime, arrivalTime, count);
        }
    }

    /**
     * Pairs are replaced in place by index when they change, so their order stays as registered.
     */
    private final List<Pair> pairs = new ArrayList<>();
    /**
     * Ids of active processions that had a watching player at the last check; it is not part of
     * the codec, so it starts empty after every load.
     */
    private final Set<UUID> currentlyObserved = new HashSet<>();

    public BellBoundProcessionData() {
    }

    public BellBoundProcessionData(List<Pair> loaded) {
        pairs.addAll(loaded);
    }

    public static BellBoundProcessionData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public List<Pair> pairs() {
        return List.copyOf(pairs);
    }

    /**
     * Refuses once MAX_RUIN_PAIRS pairs exist, or when any existing start lies closer than
     * MIN_PAIR_SEPARATION; for example, starts 1,000 blocks apart give 1,000,000 < 1,440,000 and
     * are refused.
     */
    public boolean canRegister(BlockPos start) {
        if (pairs.size() >= MAX_RUIN_PAIRS) return false;
        double minimumDistanceSqr = MIN_PAIR_SEPARATION * MIN_PAIR_SEPARATION;
        return pairs.stream().noneMatch(pair -> pair.start().distSqr(start) < minimumDistanceSqr);
    }

    /**
     * Stores immutable copies of the three positions so later changes to a mutable BlockPos cannot
     * move a saved pair.
     */
    public boolean registerPair(BlockPos start, BlockPos destination, BlockPos lockedChest) {
        if (!canRegister(start)) return false;
        pairs.add(new Pair(UUID.randomUUID(), start.immutable(), destination.immutable(),
                lockedChest.immutable(), State.WAITING, 0L, 0L, SENTINEL_COUNT));
        setDirty();
        return true;
    }

    public Optional<Pair> findByLockedChest(BlockPos chestPos) {
        return pairs.stream().filter(pair -> pair.lockedChest().equals(chestPos)).findFirst();
    }

    /**
     * Changes only the first pair with this chest that is not already UNLOCKED and drops it from
     * the observed set; it returns false when no such pair exists.
     */
    public boolean unlock(BlockPos chestPos) {
        for (int index = 0; index < pairs.size(); index++) {
            Pair pair = pairs.get(index);
            if (pair.lockedChest().equals(chestPos) && pair.state() != State.UNLOCKED) {
                pairs.set(index, pair.withState(State.UNLOCKED));
                currentlyObserved.remove(pair.id());
                setDirty();
                return true;
            }
        }
        return false;
    }

    public boolean isActive(UUID processionId) {
        return pairs.stream().anyMatch(pair -> pair.id().equals(processionId)
                && pair.state() == State.ACTIVE);
    }

    /**
     * An unknown id yields BlockPos.ZERO instead of an empty result.
     */
    public BlockPos expectedPosition(ServerLevel level, UUID processionId) {
        return pairs.stream()
                .filter(pair -> pair.id().equals(processionId))
                .findFirst()
                .map(pair -> expectedPosition(level, pair))
                .orElse(BlockPos.ZERO);
    }

    public void tick(ServerLevel level) {
        // Work runs only on game times divisible by 20, once per second.
        if (level.getGameTime() % 20L != 0L || pairs.isEmpty()) return;
        long now = level.getGameTime();

        // Indexed loop, since pairs.set replaces entries while iterating.
        for (int index = 0; index < pairs.size(); index++) {
            Pair pair = pairs.get(index);
            try {
                if (pair.state() == State.WAITING) {
                    ServerPlayer nearby = nearestPlayer(level, pair.start(), ACTIVATION_RANGE);
                    // Only one procession may be ACTIVE at a time.
                    if (nearby != null && !hasAnotherActivePair(pair.id())) {
                        // Activation resets the sentinel count and fixes the schedule, so arrival
                        // comes exactly TRAVEL_DURATION ticks after now.
                        Pair active = new Pair(pair.id(), pair.start(), pair.destination(),
                                pair.lockedChest(), State.ACTIVE, now, now + TRAVEL_DURATION,
                                SENTINEL_COUNT);
                        pairs.set(index, active);
                        // Marking it observed here keeps the resume message from reaching the
                        // player who just triggered the start.
                        currentlyObserved.add(active.id());
                        setDirty();
                        announceStart(level, active);
                        ensureSentinels(level, active);
                    }
                } else if (pair.state() == State.ACTIVE) {
                    if (now >= pair.arrivalTime()) {
                        pairs.set(index, pair.withState(State.ARRIVED));
                        currentlyObserved.remove(pair.id());
                        // Uses the pre-update pair; the discard box spans start to destination, so
                        // it covers wherever the sentinels walked.
                        discardLoadedSentinels(level, pair.id(), pair.start(), pair.destination());
                        setDirty();
                        announceArrivalFailure(level, pair);
                        continue;
                    }
                    BlockPos expected = expectedPosition(level, pair);
                    ServerPlayer observer = nearestPlayer(level, expected, OBSERVATION_RANGE);
                    if (observer == null) {
                        currentlyObserved.remove(pair.id());
                        continue;
                    }
                    // add returns true only when the procession was unobserved at the last check,
                    // so the resume message goes out once each time a watcher reappears.
                    if (currentlyObserved.add(pair.id())) {
                        // Straight-line distance between block centres, Y included, rounded up;
                        // 10.2 blocks is reported as 11.
                        int remaining = (int) Math.ceil(Vec3.atCenterOf(expected)
                                .distanceTo(Vec3.atCenterOf(pair.destination())));
                        observer.sendSystemMessage(
                                Component.translatable("message.ghostworks.procession_resumed",
                                        remaining,
                                        directionName(observer.blockPosition(), pair.destination())));
                    }
                    ensureSentinels(level, pair);
                    // Since now is already a multiple of 20, this fires on every fourth check.
                    if (now % 80L == 0L) {
                        level.playSound(null, expected, SoundEvents.BELL_BLOCK,
                                SoundSource.HOSTILE, 1.65F, 0.58F);
                        level.sendParticles(ParticleTypes.SOUL, expected.getX() + 0.5,
                                expected.getY() + 1.2, expected.getZ() + 0.5,
                                7, 1.4, 0.45, 1.4, 0.01);
                    }
                } else {
                    // Finished or unlocked pairs are never watched.
                    currentlyObserved.remove(pair.id());
                }
            } catch (RuntimeException exception) {
                Ghostworks.LOGGER.error("Bell-Bound Procession {} failed to tick safely.",
                        pair.id(), exception);
            }
        }
    }

    /**
     * Calls for unknown or non-active processions are ignored.
     */
    public void sentinelDefeated(ServerLevel level, UUID processionId, BlockPos deathPos) {
        for (int index = 0; index < pairs.size(); index++) {
            Pair pair = pairs.get(index);
            if (!pair.id().equals(processionId) || pair.state() != State.ACTIVE) continue;
            // Clamped at zero, so extra calls cannot go negative; counting 5 down, the fifth call
            // reaches 0, sets VICTORY and places the key chest at deathPos.
            int remaining = Math.max(0, pair.remainingSentinels() - 1);
            Pair updated = pair.withRemainingSentinels(remaining);
            if (remaining == 0) {
                updated = updated.withState(State.VICTORY);
                currentlyObserved.remove(pair.id());
                spawnKeyChest(level, deathPos, pair.id());
                announceVictory(level, deathPos);
            }
            pairs.set(index, updated);
            setDirty();
            return;
        }
    }

    private boolean hasAnotherActivePair(UUID ignoredId) {
        return pairs.stream().anyMatch(pair -> !pair.id().equals(ignoredId)
                && pair.state() == State.ACTIVE);
    }

    /**
     * Spawns sentinels until the loaded count near the expected position matches
     * remainingSentinels, then pulls stragglers back to it.
     */
    private void ensureSentinels(ServerLevel level, Pair pair) {
        BlockPos expected = expectedPosition(level, pair);
        // The one-block box grows by 48 on each horizontal side and 24 vertically, about 97 by 49
        // by 97 blocks.
        AABB searchArea = new AABB(expected).inflate(48.0, 24.0, 48.0);
        List<MoldswornSentinelEntity> loaded = level.getEntitiesOfClass(
                MoldswornSentinelEntity.class, searchArea,
                sentinel -> pair.id().equals(sentinel.getProcessionId()));
        int missing = Math.max(0, pair.remainingSentinels() - loaded.size());

        for (int index = 0; index < missing; index++) {
            MoldswornSentinelEntity sentinel = Ghostworks.MOLDSWORN_SENTINEL.get()
                    .create(level, EntitySpawnReason.EVENT);
            // A failed create simply leaves that slot empty; the shortfall is retried at the next
            // check.
            if (sentinel == null) continue;

            // Spreads new sentinels in a row centred on the position; with 5 missing the offsets
            // are -2.7, -1.35, 0, 1.35 and 2.7, while z alternates between -0.8 and +0.8.
            double side = (index - (missing - 1) * 0.5) * 1.35;
            sentinel.snapTo(expected.getX() + 0.5 + side, expected.getY(),
                    expected.getZ() + 0.5 + (index % 2 == 0 ? -0.8 : 0.8),
                    level.getRandom().nextFloat() * 360.0F, 0.0F);
            sentinel.populateDefaultEquipmentSlots(level.getRandom(),
                    level.getCurrentDifficultyAt(expected));
            // A leader is made only when none are loaded, so respawns while others survive never
            // add a second key carrier.
            boolean leader = loaded.isEmpty() && index == 0;
            sentinel.configureForProcession(pair.id(), pair.destination(), leader);
            if (leader) {
                sentinel.setItemSlot(EquipmentSlot.OFFHAND,
                        new ItemStack(Ghostworks.BELL_RELIQUARY_KEY.get()));
                // Drop chance 0 keeps the carried key from dropping when the leader dies.
                sentinel.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
            }
            level.addFreshEntity(sentinel);
        }

        for (MoldswornSentinelEntity sentinel : loaded) {
            // 144 is 12 squared, so sentinels more than 12 blocks from the centre are teleported
            // back.
            if (sentinel.distanceToSqr(Vec3.atCenterOf(expected)) > 144.0) {
                sentinel.teleportTo(expected.getX() + 0.5, expected.getY(),
                        expected.getZ() + 0.5);
            }
        }
    }

    private BlockPos expectedPosition(ServerLevel level, Pair pair) {
        // Non-active pairs, and pairs whose arrival is not after their start, stay at the start.
        if (pair.state() != State.ACTIVE || pair.arrivalTime() <= pair.startTime()) {
            return pair.start();
        }
        // Progress is elapsed time over travel time, clamped to 0..1; with a start at x=0, a
        // destination at x=1,200 and 2,400 of 9,600 ticks gone, progress is 0.25 and x is 300.
        double progress = Mth.clamp((level.getGameTime() - pair.startTime())
                / (double) (pair.arrivalTime() - pair.startTime()), 0.0, 1.0);
        int x = Mth.floor(Mth.lerp(progress, pair.start().getX(), pair.destination().getX()));
        int z = Mth.floor(Mth.lerp(progress, pair.start().getZ(), pair.destination().getZ()));
        // The returned Y comes from the surface heightmap at the interpolated column, ignoring
        // leaves.
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, Math.max(pair.start().getY(), pair.destination().getY()), z));
    }

    private void spawnKeyChest(ServerLevel level, BlockPos deathPos, UUID processionId) {
        BlockPos chestPos = deathPos;
        // Tries deathPos, then up to four blocks above it, stopping at the first replaceable
        // block.
        for (int rise = 0; rise <= 3 && !level.getBlockState(chestPos).canBeReplaced(); rise++) {
            chestPos = deathPos.above(rise + 1);
        }
        if (!level.getBlockState(chestPos).canBeReplaced()) {
            // When no candidate is replaceable, the key drops as an item at deathPos instead.
            level.addFreshEntity(new ItemEntity(level,
                    deathPos.getX() + 0.5, deathPos.getY() + 0.5, deathPos.getZ() + 0.5,
                    new ItemStack(Ghostworks.BELL_RELIQUARY_KEY.get())));
            return;
        }

        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.applyComponents(chest.components(), DataComponentPatch.builder()
                    .set(DataComponents.CUSTOM_NAME, Component.translatable("container.ghostworks.procession_spoils"))
                    .build());
            // Slot 13 is the centre of a single chest's 27 slots.
            chest.setItem(13, new ItemStack(Ghostworks.BELL_RELIQUARY_KEY.get()));
            chest.setChanged();
        }
        level.playSound(null, chestPos, SoundEvents.BELL_RESONATE,
                SoundSource.BLOCKS, 2.0F, 0.72F);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, chestPos.getX() + 0.5,
                chestPos.getY() + 0.8, chestPos.getZ() + 0.5, 32, 0.55, 0.45, 0.55, 0.02);
    }

    private void discardLoadedSentinels(ServerLevel level, UUID processionId,
                                        BlockPos start, BlockPos destination) {
        AABB area = new AABB(Vec3.atLowerCornerOf(start), Vec3.atLowerCornerOf(destination))
                .inflate(96.0, 64.0, 96.0);
        for (MoldswornSentinelEntity sentinel : level.getEntitiesOfClass(
                MoldswornSentinelEntity.class, area,
                candidate -> processionId.equals(candidate.getProcessionId()))) {
            sentinel.discard();
        }
    }

    private void announceStart(ServerLevel level, Pair pair) {
        for (ServerPlayer player : level.players()) {
            // Each player gets the direction from their own position to the start.
            String direction = directionName(player.blockPosition(), pair.start());
            player.sendSystemMessage(Component.translatable(
                    "message.ghostworks.procession_started", direction));
        }
        level.playSound(null, pair.start(), SoundEvents.BELL_RESONATE,
                SoundSource.HOSTILE, 3.0F, 0.52F);
        level.playSound(null, pair.destination(), SoundEvents.BELL_BLOCK,
                SoundSource.BLOCKS, 2.0F, 0.42F);
    }

    private void announceArrivalFailure(ServerLevel level, Pair pair) {
        for (ServerPlayer player : level.players()) {
            // Only players within 160 blocks of the destination hear of the arrival.
            if (player.blockPosition().closerThan(pair.destination(), 160.0)) {
                player.sendSystemMessage(Component.translatable(
                        "message.ghostworks.procession_arrived"));
            }
        }
        level.playSound(null, pair.destination(), SoundEvents.BELL_BLOCK,
                SoundSource.HOSTILE, 2.0F, 0.36F);
    }

    private void announceVictory(ServerLevel level, BlockPos pos) {
        for (ServerPlayer player : level.players()) {
            // Only players within 192 blocks of the final kill hear of the victory.
            if (player.blockPosition().closerThan(pos, 192.0)) {
                player.sendSystemMessage(Component.translatable(
                        "message.ghostworks.procession_defeated"));
            }
        }
    }

    /**
     * Returns null when no non-spectator is within range; the bound is inclusive, and a later
     * player at an equal distance replaces an earlier one.
     */
    private static ServerPlayer nearestPlayer(ServerLevel level, BlockPos pos, double range) {
        ServerPlayer nearest = null;
        double nearestDistance = range * range;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            double distance = player.distanceToSqr(Vec3.atCenterOf(pos));
            if (distance <= nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Picks the axis with the larger displacement, with positive x as east and positive z as
     * south; ties go to north or south, so dx=10 and dz=-10 gives "north", and zero displacement
     * gives "south".
     */
    private static String directionName(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dz = to.getZ() - from.getZ();
        if (Math.abs(dx) > Math.abs(dz)) return dx >= 0 ? "east" : "west";
        return dz >= 0 ? "south" : "north";
    }
}
