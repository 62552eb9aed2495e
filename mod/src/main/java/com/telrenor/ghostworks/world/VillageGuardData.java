/*
 * Saves, for each bell, the game time of its next allowed guard reinforcement, and spawns guard
 * villagers near bells in villages where players are present. tick runs every CHECK_INTERVAL ticks
 * in the overworld. For each player standing in a village it finds the nearest bell and handles
 * each bell once per pass. maintainPost counts living villagers and guards around the bell. On the
 * first visit it fills the whole shortfall, and after that it adds one guard per
 * REINFORCEMENT_DELAY. The bell-to-time map is written through CODEC as a list of GuardPost
 * records and is marked dirty after each deployment.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.GuardVillagerEntity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;

public final class VillageGuardData extends SavedData {
    /**
     * Minimum game ticks between single-guard reinforcements at a post that already has an entry;
     * 24,000 ticks is one full day-night cycle.
     */
    private static final long REINFORCEMENT_DELAY = 24_000L;
    private static final int CHECK_INTERVAL = 200; // 10 seconds
    
    /**
     * The bell is stored as the packed long from BlockPos.asLong, so it matches the keys in
     * guardPosts exactly.
     */
    private static final Codec<GuardPost> POST_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                            Codec.LONG.fieldOf("bell").forGetter(GuardPost::bell),
                            Codec.LONG.fieldOf("next_reinforcement").forGetter(GuardPost::nextReinforcement))
                    .apply(instance, GuardPost::new));

    /**
     * optionalFieldOf with an empty default lets saves that lack the key load as data with no
     * posts.
     */
    public static final Codec<VillageGuardData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(POST_CODEC.listOf().optionalFieldOf("guard_posts", List.of()).forGetter(VillageGuardData::savedPosts))
                    .apply(instance, VillageGuardData::new));

    public static final SavedDataType<VillageGuardData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "village_guards"),
            VillageGuardData::new,
            CODEC);

    /**
     * Maps a packed bell position to the game time of the next allowed reinforcement; a missing
     * key means the post has never been deployed.
     */
    private final Map<Long, Long> guardPosts = new HashMap<>();

    public VillageGuardData() {}

    /**
     * Loaded posts go into the HashMap in list order, so a repeated bell keeps the last saved
     * time.
     */
    private VillageGuardData(List<GuardPost> posts) {
        for (GuardPost post : posts) {
            this.guardPosts.put(post.bell(), post.nextReinforcement());
        }
    }

    /**
     * computeIfAbsent returns this level's stored instance, or builds an empty one through TYPE's
     * no-argument factory.
     */
    public static VillageGuardData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % CHECK_INTERVAL != 0 || level.players().isEmpty()) return;

        Set<Long> checkedBells = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (!level.isVillage(player.blockPosition())) continue;
            BlockPos bellPos = findNearestBell(level, player.blockPosition());
            // Set.add returns false for a bell an earlier player already reached in this pass, so
            // that post is maintained once per pass.
            if (bellPos == null || !checkedBells.add(bellPos.asLong())) continue;
            maintainPost(level, bellPos);
        }
    }

    private void maintainPost(ServerLevel level, BlockPos bellPos) {
        // The box spans 81 blocks in x and z and 25 in y, centred on the bell block.
        AABB pocket = new AABB(bellPos).inflate(40.0, 12.0, 40.0);
        int villagers = level.getEntitiesOfClass(Villager.class, pocket, LivingEntity::isAlive).size();
        if (villagers < 2) return;

        List<GuardVillagerEntity> guards = level.getEntitiesOfClass(GuardVillagerEntity.class, pocket, LivingEntity::isAlive);
        // For example, 8 villagers give 3 + 2 = 5 guards, 20 villagers give 8 which is clamped to
        // 7, and 2 villagers give 3.
        int target = Math.clamp(3 + villagers / 4, 3, 7);
        int missing = target - guards.size();
        // A post at or above full strength returns before its timer is touched.
        if (missing <= 0) return;

        long key = bellPos.asLong();
        long now = level.getGameTime();
        Long reinforcementAt = guardPosts.get(key);
        
        int toSpawn;
        // Example: target 5 with 1 live guard deploys up to 4 on the first visit; later visits add
        // only 1 once now reaches the stored time.
        if (reinforcementAt == null) {
            toSpawn = missing; // Initial deployment
        } else if (now >= reinforcementAt) {
            toSpawn = 1; // Daily reinforcement
        } else {
            return; // Not yet reinforcement time
        }

        int spawned = 0;
        for (int count = 0; count < toSpawn; count++) {
            BlockPos spawnPos = findSpawnPosition(level, bellPos);
            // Every third guard is ranged, counting live guards plus successful spawns. With 2
            // guards present, the next one is index 3 and so is ranged; a failed attempt leaves
            // the index where it was.
            boolean ranged = (guards.size() + spawned + 1) % 3 == 0;
            if (spawnPos != null && spawn(level, spawnPos, bellPos, ranged)) spawned++;
        }

        // The timer is reset even if no spawn succeeded, so the post then waits a full delay
        // before trying again.
        guardPosts.put(key, now + REINFORCEMENT_DELAY);
        setDirty();
    }

    private List<GuardPost> savedPosts() {
        List<GuardPost> posts = new ArrayList<>(guardPosts.size());
        guardPosts.forEach((bell, next) -> posts.add(new GuardPost(bell, next)));
        return posts;
    }

    /**
     * Scans a 65×21×65 block box around origin and keeps the bell with the smallest squared
     * distance. Ties keep the first one found, because the comparison is strict. Returns null when
     * no bell is in range.
     */
    public static BlockPos findNearestBell(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int x = -32; x <= 32; x++) {
            for (int y = -10; y <= 10; y++) {
                for (int z = -32; z <= 32; z++) {
                    pos.setWithOffset(origin, x, y, z);
                    if (!level.getBlockState(pos).is(Blocks.BELL)) continue;
                    double distance = pos.distSqr(origin);
                    if (distance >= bestDistance) continue;
                    bestDistance = distance;
                    // pos is reused on every step, so the best match must be copied with immutable
                    // before the loop moves it.
                    best = pos.immutable();
                }
            }
        }
        return best;
    }

    private static BlockPos findSpawnPosition(ServerLevel level, BlockPos center) {
        for (int attempt = 0; attempt < 64; attempt++) {
            // nextInt(25) - 12 gives offsets from -12 to 12, so candidates fall in a 25×25 column
            // area around the bell.
            int x = center.getX() + level.getRandom().nextInt(25) - 12;
            int z = center.getZ() + level.getRandom().nextInt(25) - 12;
            // The heightmap gives the first y above the highest motion-blocking block, ignoring
            // leaves, so the guard stands on the surface.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos below = pos.below();
            // A position is accepted only if it is inside a village, has two air blocks for the
            // guard's height with no fluid, and sits on a block whose top face is sturdy.
            if (level.isVillage(pos) && level.getBlockState(pos).isAir() &&
                    level.getBlockState(pos.above()).isAir() && level.getFluidState(pos).isEmpty() &&
                    level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                return pos;
            }
        }
        // After 64 rejected samples the caller skips this spawn attempt.
        return null;
    }

    private static boolean spawn(ServerLevel level, BlockPos pos, BlockPos home, boolean ranged) {
        // Guards are created with the STRUCTURE spawn reason; a null from create makes this
        // attempt fail.
        GuardVillagerEntity guard = Ghostworks.VILLAGE_GUARD.get().create(level, EntitySpawnReason.STRUCTURE);
        if (guard == null) return false;
        guard.setRanged(ranged);
        guard.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // The guard is tied to the bell with a home radius of 36, and persistence keeps it from
        // despawning.
        guard.setHomeTo(home, 36);
        guard.setPersistenceRequired();
        // A guard whose box overlaps blocks is discarded before it is ever added to the level.
        if (!level.noCollision(guard)) {
            guard.discard();
            return false;
        }
        return level.addFreshEntity(guard);
    }

    private record GuardPost(long bell, long nextReinforcement) {}
}
