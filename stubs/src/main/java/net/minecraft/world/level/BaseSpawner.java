// Stand-in for the game's monster-spawner logic (the type the game names BaseSpawner): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Spawns mobs of one type around a position while a player is near: after each delay it places up
 * to spawnCount of them on free spots within spawnRange, unless maxNearbyEntities are already there.
 */
public class BaseSpawner {
    private EntityType<?> entityType;
    private int spawnDelay = 20;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;
    private Either<BlockEntity, Entity> owner;
    /** The entity the next spawn copies (its "id", and its place when it has one), and the weighted choices after it. */
    private SpawnData nextSpawnData;
    private net.minecraft.util.random.WeightedList<SpawnData> spawnPotentials;

    /** The block entity (or entity) this spawner belongs to. */
    public Either<BlockEntity, Entity> getOwner() {
        return owner;
    }

    public void setOwner(Either<BlockEntity, Entity> owner) {
        this.owner = owner;
    }

    /**
     * Ignores level, random and pos and drops the spawn data and potentials; the game's spawner
     * writes the type's id into its next spawn data instead.
     */
    public void setEntityId(EntityType<?> type, Level level, RandomSource random, BlockPos pos) {
        this.entityType = type;
        this.nextSpawnData = null;
        this.spawnPotentials = null;
    }

    public EntityType<?> getEntityType() {
        return entityType;
    }

    private boolean isNearPlayer(Level level, BlockPos pos) {
        return level.hasNearbyAlivePlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, requiredPlayerRange);
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        net.minecraft.nbt.CompoundTag data = nextSpawnData == null ? null : nextSpawnData.entityToSpawn();
        EntityType<?> entityType = data == null ? this.entityType : data.getString("id").map(Identifier::tryParse)
                .map(BuiltInRegistries.ENTITY_TYPE::getValue).orElse(this.entityType);
        if (entityType == null || !isNearPlayer(level, pos)) return;
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        RandomSource random = level.getRandom();
        for (int i = 0; i < spawnCount; i++) {
            double x = pos.getX() + (random.nextDouble() - random.nextDouble()) * spawnRange + 0.5;
            double y = pos.getY() + random.nextInt(3) - 1;
            double z = pos.getZ() + (random.nextDouble() - random.nextDouble()) * spawnRange + 0.5;
            int nearby = level.getEntitiesOfClass(Entity.class,
                    new net.minecraft.world.phys.AABB(pos).inflate(spawnRange), e -> e.getType() == entityType).size();
            if (nearby >= maxNearbyEntities) break;
            MobSpawnEvent.SpawnPlacementCheck placement = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(
                    entityType, level, EntitySpawnReason.SPAWNER, BlockPos.containing(x, y, z)));
            // Only FAIL skips the spot; when listeners leave the default, the game's spawner also
            // applies the type's placement rules and any light limits in the spawn data.
            if (placement.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.FAIL) continue;
            Entity entity = entityType.create(level, EntitySpawnReason.SPAWNER);
            if (entity == null) break;
            entity.snapTo(x, y, z, random.nextFloat() * 360.0F, 0.0F);
            // A spawn entity saved with its place appears there, equipped as saved
            if (data != null && data.contains("PosX")) entity.load(net.minecraft.world.level.storage.TagValueInput.create(
                    net.minecraft.util.ProblemReporter.DISCARDING, level.registryAccess(), data));
            // No finalizeSpawn call follows here, unlike the game's spawner, which makes one when
            // the spawn data holds only an id.
            if (entity instanceof Mob mob) {
                // Listeners may force or forbid the spot; by default the mob needs room.
                MobSpawnEvent.PositionCheck check = NeoForge.EVENT_BUS.post(
                        new MobSpawnEvent.PositionCheck(mob, level, EntitySpawnReason.SPAWNER, this));
                if (check.getResult() == MobSpawnEvent.PositionCheck.Result.FAIL) continue;
                if (check.getResult() == MobSpawnEvent.PositionCheck.Result.DEFAULT
                        && (!level.noCollision(mob) || !mob.checkSpawnObstruction(level))) continue;
            } else if (!level.noCollision(entity)) {
                continue;
            }
            level.addFreshEntity(entity);
            if (spawnPotentials != null) spawnPotentials.getRandom(random).ifPresent(next -> nextSpawnData = next);
        }
        // Reached after any spawning tick, even one where every spot failed; the game's spawner
        // resets its delay only after a spawn or on hitting the nearby limit, and otherwise
        // retries next tick.
        spawnDelay = minSpawnDelay + (maxSpawnDelay > minSpawnDelay ? random.nextInt(maxSpawnDelay - minSpawnDelay) : 0);
    }

    public void load(Level level, BlockPos pos, ValueInput input) {
        spawnDelay = input.getShortOr("Delay", (short) 20);
        minSpawnDelay = input.getShortOr("MinSpawnDelay", (short) 200);
        maxSpawnDelay = input.getShortOr("MaxSpawnDelay", (short) 800);
        spawnCount = input.getShortOr("SpawnCount", (short) 4);
        maxNearbyEntities = input.getShortOr("MaxNearbyEntities", (short) 6);
        requiredPlayerRange = input.getShortOr("RequiredPlayerRange", (short) 16);
        spawnRange = input.getShortOr("SpawnRange", (short) 4);
        input.getString("EntityId").map(Identifier::tryParse).map(BuiltInRegistries.ENTITY_TYPE::getValue)
                .ifPresent(type -> entityType = type);
        input.read("SpawnData", SpawnData.CODEC).ifPresent(spawn -> nextSpawnData = spawn);
        input.read("SpawnPotentials", SpawnData.LIST_CODEC).ifPresent(potentials -> spawnPotentials = potentials);
    }

    public void save(ValueOutput output) {
        output.putShort("Delay", (short) spawnDelay);
        output.putShort("MinSpawnDelay", (short) minSpawnDelay);
        output.putShort("MaxSpawnDelay", (short) maxSpawnDelay);
        output.putShort("SpawnCount", (short) spawnCount);
        output.putShort("MaxNearbyEntities", (short) maxNearbyEntities);
        output.putShort("RequiredPlayerRange", (short) requiredPlayerRange);
        output.putShort("SpawnRange", (short) spawnRange);
        if (entityType != null) output.putString("EntityId", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entityType)));
        if (nextSpawnData != null) output.store("SpawnData", SpawnData.CODEC, nextSpawnData);
        if (spawnPotentials != null) output.store("SpawnPotentials", SpawnData.LIST_CODEC, spawnPotentials);
    }
}
