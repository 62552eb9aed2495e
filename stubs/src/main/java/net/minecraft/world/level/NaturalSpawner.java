// Stand-in for the game's natural spawning (the type the game names NaturalSpawner): a plain replacement written from the
// mod's calls, not the real code.
package net.minecraft.world.level;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Mobs that come by themselves, each tick of a level while the mob-spawning rule is on: in every chunk within eight of a
 * player, each mob category under its cap (hostile ones not on peaceful, persistent ones every 400 ticks) picks a spot,
 * takes a spawner of the biome there (the biome of the spot stands for the group's), and places up to three groups of its type where the type's spawn placement and rules,
 * and the mob's own, allow it, 24 blocks or more from the nearest player.
 */
public final class NaturalSpawner {
    private static final int RANGE_CHUNKS = 8;
    /** A category's cap is per this many chunks (a single player's square). */
    private static final int CAP_CHUNKS = 17 * 17;
    /** Each level's spawner draws from a source of its own, seeded from the world's seed, so the level's other draws stay as they were. */
    private static final Map<ServerLevel, RandomSource> RANDOMS = new java.util.WeakHashMap<>();

    private NaturalSpawner() {
    }

    public static void spawnForLevel(ServerLevel level) {
        List<ServerPlayer> players = level.players().stream().filter(player -> !player.isSpectator()).toList();
        if (!level.getGameRules().get(GameRules.SPAWN_MOBS) || players.isEmpty()) {
            return;
        }
        boolean enemies = level.getDifficulty() != Difficulty.PEACEFUL;
        boolean persistent = level.getGameTime() % 400L == 0L;
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        for (ServerPlayer player : players) {
            for (int dx = -RANGE_CHUNKS; dx <= RANGE_CHUNKS; dx++) {
                for (int dz = -RANGE_CHUNKS; dz <= RANGE_CHUNKS; dz++) {
                    chunks.add(new ChunkPos((player.getBlockX() >> 4) + dx, (player.getBlockZ() >> 4) + dz));
                }
            }
        }
        Map<MobCategory, Integer> counts = new EnumMap<>(MobCategory.class);
        // The caps count the mobs that may despawn in those chunks only, as the game's do.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Mob mob && !mob.isPersistenceRequired() && !mob.requiresCustomPersistence()
                    && chunks.contains(ChunkPos.containing(mob.blockPosition()))) {
                counts.merge(mob.getType().getCategory(), 1, Integer::sum);
            }
        }
        for (MobCategory category : MobCategory.values()) {
            if (category == MobCategory.MISC || !enemies && !category.isFriendly() || !persistent && category.isPersistent()) {
                continue;
            }
            int cap = category.getMaxInstancesPerChunk() * chunks.size() / CAP_CHUNKS;
            for (ChunkPos chunk : chunks) {
                if (counts.getOrDefault(category, 0) >= cap) {
                    break;
                }
                counts.merge(category, spawnInChunk(level, players, category, chunk), Integer::sum);
            }
        }
    }

    /** One try in the chunk: a random column, a random height up to its surface, then up to three groups around it. */
    private static int spawnInChunk(ServerLevel level, List<ServerPlayer> players, MobCategory category, ChunkPos chunk) {
        RandomSource random = RANDOMS.computeIfAbsent(level, key -> RandomSource.create(key.getSeed()));
        int x = chunk.getMinBlockX() + random.nextInt(16);
        int z = chunk.getMinBlockZ() + random.nextInt(16);
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) + 1;
        // A column with no blocks is ground the stand-in never made: nothing comes there.
        if (top <= level.getMinY() + 1) {
            return 0;
        }
        int y = level.getMinY() + random.nextInt(top - level.getMinY() + 1);
        BlockPos start = new BlockPos(x, y, z);
        WeightedList<MobSpawnSettings.SpawnerData> mobs = level.getBiome(start).value().getMobSettings().getMobs(category);
        if (y < level.getMinY() + 1 || mobs.isEmpty() || level.getBlockState(start).isCollisionShapeFullBlock(level, start)) {
            return 0;
        }
        double despawn = category.getDespawnDistance() * category.getDespawnDistance();
        int spawned = 0;
        for (int group = 0; group < 3; group++) {
            int px = x;
            int pz = z;
            MobSpawnSettings.SpawnerData data = null;
            SpawnGroupData groupData = null;
            int size = Mth.ceil(random.nextFloat() * 4.0F);
            for (int i = 0; i < size; i++) {
                px += random.nextInt(6) - random.nextInt(6);
                pz += random.nextInt(6) - random.nextInt(6);
                BlockPos pos = new BlockPos(px, y, pz);
                double distance = Double.MAX_VALUE;
                for (ServerPlayer player : players) {
                    distance = Math.min(distance, player.distanceToSqr(px + 0.5, y, pz + 0.5));
                }
                // Not within 24 blocks of a player, nor beyond the distance at which the category's mobs would despawn.
                if (distance <= 24.0 * 24.0 || distance > despawn) {
                    continue;
                }
                if (data == null) {
                    Optional<MobSpawnSettings.SpawnerData> picked = mobs.getRandom(random);
                    if (picked.isEmpty()) {
                        break;
                    }
                    data = picked.get();
                    size = data.minCount() + random.nextInt(1 + data.maxCount() - data.minCount());
                }
                Mob mob = place(level, data.type(), pos, random);
                if (mob != null) {
                    groupData = mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.NATURAL, groupData);
                    level.addFreshEntity(mob);
                    if (++spawned >= mob.getMaxSpawnClusterSize()) {
                        return spawned;
                    }
                }
            }
        }
        return spawned;
    }

    /** The mob, standing at the spot, when the type's placement and rules, the position check event and the mob allow it. */
    private static Mob place(ServerLevel level, EntityType<?> type, BlockPos pos, RandomSource random) {
        if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)
                || !SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, random)
                || !level.noCollision(type.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5))
                || !(type.create(level, EntitySpawnReason.NATURAL) instanceof Mob mob)) {
            return null;
        }
        mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        MobSpawnEvent.PositionCheck check = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, EntitySpawnReason.NATURAL, null));
        if (check.getResult() == MobSpawnEvent.PositionCheck.Result.FAIL || check.getResult() == MobSpawnEvent.PositionCheck.Result.DEFAULT
                && !(mob.checkSpawnRules(level, EntitySpawnReason.NATURAL) && mob.checkSpawnObstruction(level))) {
            mob.discard();
            return null;
        }
        return mob;
    }
}
