/*
 * Keeps a saved set of ruin centres and, every 40 ticks in the overworld, plays short haunting
 * effects for players near a tracked ruin, a completed ruined castle or a procession endpoint.
 * Only the centres pass through the codec, so per-player timers and the queued footsteps, door
 * closings and silhouette removals live only in memory and start empty after a load. tick calls
 * processPending first on every tick so queued effects fire on time. On check ticks it then walks
 * each non-spectator player: it clears stray silhouettes, sometimes scans for an unregistered
 * ruin, picks a haunt centre and fires one random effect when that player's timer is due.
 */
package com.telrenor.ghostworks.world;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HauntedRuinsData extends SavedData {
    /**
     * Ticks between player checks; the legacy scan interval is a multiple of it, so every scan
     * tick is also a check tick.
     */
    private static final int CHECK_INTERVAL = 40;
    private static final int LEGACY_SCAN_INTERVAL = 200;
    /**
     * Ranges are kept squared so they compare directly with distSqr, e.g. 48 blocks gives 2304;
     * the castle range is compared horizontally only.
     */
    private static final double FAE_RUIN_RANGE_SQR = 48.0 * 48.0;
    private static final double PROCESSION_RUIN_RANGE_SQR = 52.0 * 52.0;
    private static final double CASTLE_RANGE_SQR = 104.0 * 104.0;
    private static final String SILHOUETTE_TAG = "GhostworksHauntedSilhouette";

    /**
     * A missing "ruins" field decodes to an empty set; encoding copies the set into a list in hash
     * iteration order.
     */
    public static final Codec<HauntedRuinsData> CODEC = BlockPos.CODEC.listOf()
            .optionalFieldOf("ruins", List.of())
            .xmap(HauntedRuinsData::new, data -> new ArrayList<>(data.ruinCenters))
            .codec();

    public static final SavedDataType<HauntedRuinsData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "haunted_ruins"),
            HauntedRuinsData::new,
            CODEC
    );

    /**
     * The only saved state; positions are stored immutable, so a duplicate register call changes
     * nothing.
     */
    private final Set<BlockPos> ruinCenters = new HashSet<>();
    /**
     * Game time at which each player's next haunt may fire; the entry is removed when the player
     * has no haunt centre, so coming back later starts a fresh initial delay.
     */
    private final Map<UUID, Long> nextHaunt = new HashMap<>();
    private final List<PendingStep> pendingSteps = new ArrayList<>();
    private final List<PendingDoor> pendingDoors = new ArrayList<>();
    private final List<PendingSilhouette> pendingSilhouettes = new ArrayList<>();

    public HauntedRuinsData() {
    }

    /**
     * Each decoded position is copied as immutable before it is hashed into the set.
     */
    private HauntedRuinsData(List<BlockPos> ruins) {
        ruins.stream().map(BlockPos::immutable).forEach(ruinCenters::add);
    }

    public static HauntedRuinsData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * setDirty runs only when the centre is new, so repeat registrations don't force a save.
     */
    public void register(BlockPos center) {
        if (ruinCenters.add(center.immutable())) {
            setDirty();
        }
    }

    /**
     * Exact position match, unlike the range test used for haunting.
     */
    public boolean isTracked(BlockPos center) {
        return ruinCenters.contains(center);
    }

    public void tick(ServerLevel level) {
        processPending(level);
        long now = level.getGameTime();
        // Returns only after processPending, so queued effects still finish in other dimensions,
        // on non-check ticks and when the last player has left.
        if (level.dimension() != Level.OVERWORLD || level.players().isEmpty() || now % CHECK_INTERVAL != 0L) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }

            // Runs before this player's haunt, so a silhouette spawned for an earlier player in
            // this loop is already queued and survives.
            discardStraySilhouettes(level, player);

            // Scans only when no tracked ruin lies within 48 blocks, so a second centre is not
            // registered beside an existing one.
            if (now % LEGACY_SCAN_INTERVAL == 0L && nearestTrackedRuin(player.blockPosition()) == null) {
                discoverLegacyRuin(level, player);
            }

            BlockPos center = hauntCenter(level, player);
            if (center == null) {
                nextHaunt.remove(player.getUUID());
                continue;
            }

            // computeIfAbsent keeps an existing due time; only a player newly in range gets the
            // initial delay.
            long due = nextHaunt.computeIfAbsent(
                    player.getUUID(),
                    ignored -> now + initialDelay(level.getRandom(), isNight(level))
            );
            if (now < due) {
                continue;
            }

            triggerHaunt(level, player, center);
            nextHaunt.put(player.getUUID(), now + repeatDelay(level.getRandom(), isNight(level)));
        }
    }

    /**
     * Priority is the nearest tracked ruin within 48 blocks, then a completed castle within 104
     * blocks horizontally, then the first procession start or destination within 52 blocks in
     * pairs() order.
     */
    private BlockPos hauntCenter(ServerLevel level, ServerPlayer player) {
        BlockPos tracked = nearestTrackedRuin(player.blockPosition());
        if (tracked != null) {
            return tracked;
        }

        RuinedCastleData castle = RuinedCastleData.get(level);
        if (castle.isComplete()) {
            BlockPos castleCenter = new BlockPos(castle.getCenterX(), castle.getBaseY(), castle.getCenterZ());
            if (horizontalDistanceSqr(player.blockPosition(), castleCenter) <= CASTLE_RANGE_SQR) {
                return castleCenter;
            }
        }

        for (BellBoundProcessionData.Pair pair : BellBoundProcessionData.get(level).pairs()) {
            if (player.blockPosition().distSqr(pair.start()) <= PROCESSION_RUIN_RANGE_SQR) {
                return pair.start();
            }
            if (player.blockPosition().distSqr(pair.destination()) <= PROCESSION_RUIN_RANGE_SQR) {
                return pair.destination();
            }
        }

        return null;
    }

    /**
     * The range is the starting threshold and the test is <=, so a ruin exactly 48 blocks away
     * counts; a player at (0,64,0) with ruins at (30,64,0) and (0,64,40) gets the first, at 900
     * against 1600.
     */
    private BlockPos nearestTrackedRuin(BlockPos playerPos) {
        BlockPos nearest = null;
        double nearestDistance = FAE_RUIN_RANGE_SQR;
        for (BlockPos center : ruinCenters) {
            double distance = playerPos.distSqr(center);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = center;
            }
        }
        return nearest;
    }

    /**
     * Scans a 21 by 10 by 21 box of 4410 blocks and stops as soon as 18 ruin blocks and 2 age
     * markers are counted, registering the player's own position rather than a structure centre.
     */
    private void discoverLegacyRuin(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        int ruinBlocks = 0;
        int ageMarkers = 0;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-10, -4, -10), origin.offset(10, 5, 10))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.CRACKED_STONE_BRICKS) || state.is(Blocks.MOSSY_STONE_BRICKS)) {
                ruinBlocks++;
            } else if (state.is(Blocks.COBWEB) || state.is(Blocks.CHISELED_STONE_BRICKS) || state.is(Blocks.POTTED_WITHER_ROSE)) {
                ageMarkers++;
            }

            if (ruinBlocks >= 18 && ageMarkers >= 2) {
                register(origin);
                return;
            }
        }
    }

    private void triggerHaunt(ServerLevel level, ServerPlayer player, BlockPos center) {
        // nextInt(5) yields 0 to 4, and 4 falls to the default whisper; door, item and silhouette
        // effects fall back to another effect when they find nothing to use.
        switch (level.getRandom().nextInt(5)) {
            case 0 -> queueFootsteps(level, player);
            case 1 -> {
                if (!openNearbyDoor(level, player)) {
                    whisper(level, player);
                }
            }
            case 2 -> showSilhouette(level, player);
            case 3 -> {
                if (!moveDroppedItem(level, player, center)) {
                    queueFootsteps(level, player);
                }
            }
            default -> whisper(level, player);
        }
    }

    private void queueFootsteps(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves a near-zero horizontal vector, which is
        // replaced by +Z before normalizing.
        if (horizontal.lengthSqr() < 1.0E-2) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        horizontal = horizontal.normalize();
        // The look direction turned 90 degrees; facing +Z gives side (-1,0,0), so steps land 7
        // blocks off in X at Z offsets -2, -0.75, 0.5 and 1.75.
        Vec3 side = new Vec3(-horizontal.z, 0.0, horizontal.x);
        Vec3 start = player.position()
                .add(side.scale(level.getRandom().nextBoolean() ? 7.0 : -7.0))
                .subtract(horizontal.scale(2.0));

        long now = level.getGameTime();
        for (int step = 0; step < 4; step++) {
            Vec3 point = start.add(horizontal.scale(step * 1.25));
            // The first step is due now, but processPending already ran this tick, so it plays on
            // the next tick; pitches fall between 0.72 and 0.88.
            pendingSteps.add(new PendingStep(
                    BlockPos.containing(point.x, player.getY(), point.z),
                    now + step * 7L,
                    0.72F + level.getRandom().nextFloat() * 0.16F
            ));
        }
    }

    /**
     * Collects closed doors in a 23 by 9 by 23 box, opens one at random with both halves and
     * queues its closing 36 to 70 ticks later.
     */
    private boolean openNearbyDoor(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        List<BlockPos> doors = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-11, -4, -11), origin.offset(11, 4, 11))) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof DoorBlock) || !state.hasProperty(DoorBlock.OPEN) || state.getValue(DoorBlock.OPEN)) {
                continue;
            }

            // Both halves map to the lower position so each door is listed once; the lower copy is
            // made immutable because betweenClosed reuses one mutable position.
            BlockPos lower = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER
                    ? pos.below()
                    : pos.immutable();
            if (!doors.contains(lower)) {
                doors.add(lower);
            }
        }

        if (doors.isEmpty()) {
            return false;
        }

        BlockPos lower = doors.get(level.getRandom().nextInt(doors.size()));
        Block block = level.getBlockState(lower).getBlock();
        setDoorOpen(level, lower, block, true);
        level.playSound(null, lower, SoundEvents.WOODEN_DOOR_OPEN, SoundSource.AMBIENT, 0.58F, 0.72F);
        // The block is kept so the closing step can tell whether the door was replaced meanwhile.
        pendingDoors.add(new PendingDoor(lower, block, level.getGameTime() + 36L + level.getRandom().nextInt(35)));
        return true;
    }

    /**
     * Places an invisible armor stand 9 blocks behind and 3 to one side of the player, so only its
     * skull and leather armor show, turned to face the player.
     */
    private void showSilhouette(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        if (horizontal.lengthSqr() < 1.0E-2) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        horizontal = horizontal.normalize();
        Vec3 side = new Vec3(-horizontal.z, 0.0, horizontal.x)
                .scale(level.getRandom().nextBoolean() ? 3.0 : -3.0);
        Vec3 desired = player.position().subtract(horizontal.scale(9.0)).add(side);
        BlockPos position = findStandingPosition(level, BlockPos.containing(desired));
        if (position == null) {
            whisper(level, player);
            return;
        }

        ArmorStand stand = new ArmorStand(level, position.getX() + 0.5, position.getY(), position.getZ() + 0.5);
        stand.setInvisible(true);
        stand.setNoGravity(true);
        stand.setSilent(true);
        stand.setInvulnerable(true);
        stand.setShowArms(true);
        stand.setYRot(player.getYRot() + 180.0F);
        stand.setItemSlot(EquipmentSlot.HEAD, Items.WITHER_SKELETON_SKULL.getDefaultInstance());
        stand.setItemSlot(EquipmentSlot.CHEST, Items.LEATHER_CHESTPLATE.getDefaultInstance());
        stand.setItemSlot(EquipmentSlot.LEGS, Items.LEATHER_LEGGINGS.getDefaultInstance());
        stand.setItemSlot(EquipmentSlot.FEET, Items.LEATHER_BOOTS.getDefaultInstance());
        // The tag marks these stands as silhouettes. Scheduled removal goes through the UUID kept in
        // pendingSilhouettes. Tagged stands that are no longer scheduled are discarded later.
        stand.addTag(SILHOUETTE_TAG);

        if (level.addFreshEntity(stand)) {
            // Queued only when the spawn succeeds, for removal 32 ticks later.
            pendingSilhouettes.add(new PendingSilhouette(stand.getUUID(), level.getGameTime() + 32L));
            level.sendParticles(ParticleTypes.LARGE_SMOKE, stand.getX(), stand.getY(0.55), stand.getZ(), 8, 0.28, 0.65, 0.28, 0.012);
            level.playSound(null, position, SoundEvents.SOUL_ESCAPE.value(), SoundSource.AMBIENT, 0.38F, 0.55F);
        }
    }

    /**
     * Picks a random live, non-empty item within 10 blocks horizontally and 5 vertically and
     * nudges it toward the haunt centre with a small hop.
     */
    private boolean moveDroppedItem(ServerLevel level, ServerPlayer player, BlockPos center) {
        List<ItemEntity> items = level.getEntitiesOfClass(
                ItemEntity.class,
                new AABB(player.blockPosition()).inflate(10.0, 5.0, 10.0),
                entity -> entity.isAlive() && !entity.getItem().isEmpty()
        );
        if (items.isEmpty()) {
            return false;
        }

        ItemEntity item = items.get(level.getRandom().nextInt(items.size()));
        Vec3 pull = Vec3.atCenterOf(center).subtract(item.position());
        // An item within 0.1 blocks of the centre keeps its tiny unnormalized vector, so it only
        // hops upward.
        if (pull.lengthSqr() > 1.0E-2) {
            pull = pull.normalize();
        }
        item.push(pull.x * 0.18, 0.16, pull.z * 0.18);
        level.playSound(null, item.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.AMBIENT, 0.42F, 0.55F);
        level.sendParticles(ParticleTypes.SMOKE, item.getX(), item.getY() + 0.12, item.getZ(), 4, 0.10, 0.08, 0.10, 0.010);
        return true;
    }

    /**
     * Plays the sound at a random angle 6 to 13 blocks away and up to 2 blocks above the player.
     */
    private void whisper(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = 6.0 + random.nextDouble() * 7.0;
        BlockPos soundPos = BlockPos.containing(
                player.getX() + Math.cos(angle) * distance,
                player.getY() + random.nextDouble() * 2.0,
                player.getZ() + Math.sin(angle) * distance
        );
        level.playSound(null, soundPos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.AMBIENT, 0.46F, 0.48F + random.nextFloat() * 0.22F);
        level.sendParticles(ParticleTypes.ASH, soundPos.getX() + 0.5, soundPos.getY() + 0.5, soundPos.getZ() + 0.5, 5, 0.35, 0.45, 0.35, 0.004);
    }

    /**
     * Each queue is walked with its iterator so due entries can be removed in place; entries not
     * yet due are kept for a later tick.
     */
    private void processPending(ServerLevel level) {
        long now = level.getGameTime();

        Iterator<PendingStep> steps = pendingSteps.iterator();
        while (steps.hasNext()) {
            PendingStep step = steps.next();
            if (step.dueTime() > now) {
                continue;
            }

            level.playSound(null, step.position(), SoundEvents.ZOMBIE_STEP, SoundSource.AMBIENT, 0.24F, step.pitch());
            level.sendParticles(ParticleTypes.SMOKE, step.position().getX() + 0.5, step.position().getY() + 0.12, step.position().getZ() + 0.5, 2, 0.12, 0.02, 0.12, 0.005);
            steps.remove();
        }

        Iterator<PendingDoor> doors = pendingDoors.iterator();
        while (doors.hasNext()) {
            PendingDoor door = doors.next();
            if (door.dueTime() > now) {
                continue;
            }

            // Closes only if the same block is still there; the entry is removed either way, so a
            // changed door is left alone.
            if (level.getBlockState(door.lowerPosition()).getBlock() == door.block()) {
                setDoorOpen(level, door.lowerPosition(), door.block(), false);
                level.playSound(null, door.lowerPosition(), SoundEvents.WOODEN_DOOR_CLOSE, SoundSource.AMBIENT, 0.48F, 0.68F);
            }
            doors.remove();
        }

        Iterator<PendingSilhouette> silhouettes = pendingSilhouettes.iterator();
        while (silhouettes.hasNext()) {
            PendingSilhouette pending = silhouettes.next();
            if (pending.dueTime() > now) {
                continue;
            }

            // The entry for a stand that is no longer loaded or no longer exists is dropped. A stand
            // left behind is discarded by its tag once it is loaded near a player again.
            if (level.getEntity(pending.entityId()) instanceof ArmorStand stand) {
                level.sendParticles(ParticleTypes.LARGE_SMOKE, stand.getX(), stand.getY(0.55), stand.getZ(), 9, 0.25, 0.62, 0.25, 0.015);
                stand.discard();
            }
            silhouettes.remove();
        }
    }

    /**
     * Searches 32 blocks around the player; a tagged stand matches only if no queued entry holds
     * its UUID, checked by a linear pass over the queue.
     */
    private void discardStraySilhouettes(ServerLevel level, ServerPlayer player) {
        for (ArmorStand stand : level.getEntitiesOfClass(ArmorStand.class, new AABB(player.blockPosition()).inflate(32.0),
                entity -> entity.entityTags().contains(SILHOUETTE_TAG)
                        && pendingSilhouettes.stream().noneMatch(pending -> pending.entityId().equals(entity.getUUID())))) {
            stand.discard();
        }
    }

    /**
     * Each half is set only while it is still the given block and has OPEN; flag 3 updates
     * neighbours and sends the change to clients.
     */
    private static void setDoorOpen(ServerLevel level, BlockPos lower, Block block, boolean open) {
        BlockPos upper = lower.above();
        BlockState lowerState = level.getBlockState(lower);
        BlockState upperState = level.getBlockState(upper);
        if (lowerState.getBlock() == block && lowerState.hasProperty(DoorBlock.OPEN)) {
            level.setBlock(lower, lowerState.setValue(DoorBlock.OPEN, open), 3);
        }
        if (upperState.getBlock() == block && upperState.hasProperty(DoorBlock.OPEN)) {
            level.setBlock(upper, upperState.setValue(DoorBlock.OPEN, open), 3);
        }
    }

    /**
     * Tries 8 heights from 3 above to 4 below, top first, taking the first with air at feet and
     * head over a sturdy top face; null when none fit.
     */
    private static BlockPos findStandingPosition(ServerLevel level, BlockPos desired) {
        for (int yOffset = 3; yOffset >= -4; yOffset--) {
            BlockPos candidate = desired.offset(0, yOffset, 0);
            if (level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()
                    && level.getBlockState(candidate.below()).isFaceSturdy(level, candidate.below(), Direction.UP)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * nextInt(801) gives 0 to 800, so nights give 400 to 1200 ticks and days 900 to 2100; firing
     * waits for the next check tick after that.
     */
    private static long initialDelay(RandomSource random, boolean night) {
        return night ? 400L + random.nextInt(801) : 900L + random.nextInt(1_201);
    }

    private static boolean isNight(ServerLevel level) {
        return level.isDarkOutside();
    }

    /**
     * Night repeats come 700 to 1800 ticks apart and day repeats 1400 to 3000.
     */
    private static long repeatDelay(RandomSource random, boolean night) {
        return night ? 700L + random.nextInt(1_101) : 1_400L + random.nextInt(1_601);
    }

    /**
     * Ignores Y, so height within the castle does not affect the castle range.
     */
    private static double horizontalDistanceSqr(BlockPos first, BlockPos second) {
        double x = first.getX() - second.getX();
        double z = first.getZ() - second.getZ();
        return x * x + z * z;
    }

    private record PendingStep(BlockPos position, long dueTime, float pitch) {
    }

    private record PendingDoor(BlockPos lowerPosition, Block block, long dueTime) {
    }

    /**
     * Keeps the UUID rather than the entity, which is looked up again when due and may by then be
     * unloaded or gone.
     */
    private record PendingSilhouette(UUID entityId, long dueTime) {
    }
}
