/*
 * Makes sure a den home has its Gravebound boss, spawning one when none is alive nearby. It
 * returns false without spawning on Peaceful, when the home's chunk is not loaded, or when the
 * home is recorded as defeated. A living boss bound to the same home inside a wide search box
 * counts as present and returns true. Otherwise it tries fixed offsets around the home and keeps
 * the first spawn that passes placement checks.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.entity.GraveboundEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

public final class GraveboundResident {
    /**
     * These are x/z offsets from the home, tried in order; the spawn block is one above the home's
     * y. The first entry is the home column itself.
     */
    private static final int[][] SAFE_OFFSETS = {
            {0, 0}, {2, 0}, {-2, 0}, {0, 2}, {0, -2},
            {3, 2}, {-3, 2}, {3, -2}, {-3, -2}
    };

    private GraveboundResident() {
    }

    public static boolean ensure(ServerLevel level, BlockPos origin) {
        BlockPos home = GraveboundLayout.denHome(origin);
        if (level.getDifficulty() == Difficulty.PEACEFUL || !level.hasChunkAt(home)) {
            return false;
        }
        if (GraveboundPresenceData.get(level).isDefeated(home)) {
            return false;
        }

        // inflate grows each side of the one-block box, so the search covers about 145 × 49 × 145
        // blocks.
        AABB search = new AABB(home).inflate(72.0, 24.0, 72.0);
        if (!level.getEntitiesOfClass(GraveboundEntity.class, search, grave -> grave.isAlive()
                && grave.belongsTo(home)).isEmpty()) return true;

        for (int[] offset : SAFE_OFFSETS) {
            BlockPos pos = home.offset(offset[0], 1, offset[1]);
            // The candidate needs a loaded chunk and a solid-render block under its feet.
            if (!level.hasChunkAt(pos) || !level.getBlockState(pos.below()).isSolidRender()) continue;
            GraveboundEntity boss = Gravebound.ENTITY.get().create(level, EntitySpawnReason.STRUCTURE);
            // A failed entity creation ends the attempt instead of trying other offsets.
            if (boss == null) return false;
            boss.bind(home);
            // Adding 0.5 centres the boss on the block, and yaw 180 sets a fixed facing.
            boss.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
            boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.STRUCTURE, null);
            boss.setPersistenceRequired();
            // A boss that collides, touches liquid or is rejected by the level is discarded, and
            // the next offset is tried.
            if (level.noCollision(boss) && !level.containsAnyLiquid(boss.getBoundingBox()) && level.addFreshEntity(boss)) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        boss.getX(), boss.getY() + 1.4, boss.getZ(), 32, 0.8, 1.1, 0.8, 0.025);
                level.sendParticles(ParticleTypes.WITCH,
                        boss.getX(), boss.getY() + 1.4, boss.getZ(), 42, 1.0, 1.2, 1.0, 0.02);
                return true;
            }
            boss.discard();
        }
        // Reaching this point means no offset gave a valid spawn.
        return false;
    }
}
