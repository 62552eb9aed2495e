// Stand-in for the loader's event net.neoforged.neoforge.event.entity.living.MobSpawnEvent: the spawn placement and position checks that listeners may override.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

/**
 * No class in this stub extends MobSpawnEvent, so a listener for it gets neither nested event; in
 * the loader, PositionCheck is a MobSpawnEvent.
 */
public abstract class MobSpawnEvent extends Event {
    /** Posted before a spawn is tried at a position: SUCCEED allows it, FAIL refuses it, DEFAULT leaves it to the type's rules. */
    public static class SpawnPlacementCheck extends Event {
        private final EntityType<?> entityType;
        private final ServerLevelAccessor level;
        private final EntitySpawnReason spawnType;
        private final BlockPos pos;
        private Result result = Result.DEFAULT;

        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevelAccessor level, EntitySpawnReason spawnType, BlockPos pos) {
            this.entityType = entityType;
            this.level = level;
            this.spawnType = spawnType;
            this.pos = pos;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public EntitySpawnReason getSpawnType() {
            return spawnType;
        }

        public BlockPos getPos() {
            return pos;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }

        public enum Result {
            SUCCEED,
            DEFAULT,
            FAIL
        }
    }

    /** Posted once a mob stands where it would spawn. */
    public static class PositionCheck extends Event {
        private final Mob entity;
        private final ServerLevelAccessor level;
        private final EntitySpawnReason spawnType;
        private final BaseSpawner spawner;
        private Result result = Result.DEFAULT;

        public PositionCheck(Mob entity, ServerLevelAccessor level, EntitySpawnReason spawnType, BaseSpawner spawner) {
            this.entity = entity;
            this.level = level;
            this.spawnType = spawnType;
            this.spawner = spawner;
        }

        public Mob getEntity() {
            return entity;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public EntitySpawnReason getSpawnType() {
            return spawnType;
        }

        public BaseSpawner getSpawner() {
            return spawner;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }

        public enum Result {
            SUCCEED,
            DEFAULT,
            FAIL
        }
    }
}
