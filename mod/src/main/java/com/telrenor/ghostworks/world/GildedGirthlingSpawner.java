/*
 * Naturally spawns Gilded Girthlings near Overworld players during the daytime part of the day
 * cycle. On each configured interval, `tick` skips players who are spectators, in a raid, near a
 * trackable boss, or already near a living girthling, then rolls a configured one-in-N chance. For
 * each player that passes, it looks for a surface spot on a ring around them. `canSpawnAt` holds
 * the terrain, biome-temperature, clearance, raid and boss checks, and `spawn` places the entity
 * only when it has room.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.entity.GildedGirthlingEntity;
import com.telrenor.ghostworks.item.BossfinderCompassItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class GildedGirthlingSpawner {
    private GildedGirthlingSpawner() {
    }

    public static void tick(ServerLevel level) {
        int interval = GhostworksConfig.GILDED_GIRTHLING_ATTEMPT_INTERVAL.get();
        if (!GhostworksConfig.GILDED_GIRTHLING_ENABLED.get() || level.dimension() != Level.OVERWORLD || level.players().isEmpty() || level.getGameTime() % interval != 0L) {
            return;
        }

        // `floorMod` reduces day time to a position within the current 24000-tick day, so time
        // from any day is handled the same way; anything after tick 14000 is skipped.
        long dayTime = Math.floorMod(level.getDayTime(), 24000L);
        if (dayTime > 14000L) {
            return;
        }

        int exclusion = GhostworksConfig.GILDED_GIRTHLING_EXCLUSION_RADIUS.get();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || level.getRaidAt(player.blockPosition()) != null || hasBossNearby(level, player.blockPosition(), 128.0D)) {
                continue;
            }
            // The exclusion box is the player's bounding box grown by the configured radius, and
            // only living girthlings inside it block a new spawn.
            if (!level.getEntitiesOfClass(GildedGirthlingEntity.class, player.getBoundingBox().inflate(exclusion), LivingEntity::isAlive).isEmpty()) {
                continue;
            }
            // With a denominator of 10, `nextInt(10)` returns 0 about once in ten tries, so each
            // eligible player spawns with that chance per interval.
            if (level.getRandom().nextInt(GhostworksConfig.GILDED_GIRTHLING_CHANCE_DENOMINATOR.get()) != 0) {
                continue;
            }

            BlockPos spawn = findSpawnPosition(level, player.blockPosition());
            if (spawn != null) {
                spawn(level, spawn);
            }
        }
    }

    /**
     * Makes up to 40 tries on a ring 28 to 56 blocks from the origin, since `nextInt(29)` adds 0
     * to 28. Y is the surface height with leaves ignored, and null is returned if no try passes.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, BlockPos origin) {
        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            int radius = 28 + level.getRandom().nextInt(29);
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * radius);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            if (canSpawnAt(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    public static boolean canSpawnAt(ServerLevel level, BlockPos position) {
        BlockPos floor = position.below();
        // The biome's base temperature must lie between 0.3 and 1.6 inclusive, the position must
        // be free of fluid, and the floor's top face must be sturdy.
        if (!level.getWorldBorder().isWithinBounds(position)
                || level.getBiome(position).value().getBaseTemperature() < 0.3F
                || level.getBiome(position).value().getBaseTemperature() > 1.6F
                || !level.getFluidState(position).isEmpty()
                || !level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
            return false;
        }
        // Needs a clear 3x3 area, two blocks tall
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!level.getBlockState(position.offset(x, 0, z)).isAir() || !level.getBlockState(position.offset(x, 1, z)).isAir()) {
                    return false;
                }
            }
        }
        // Rejects sites inside a raid or within 96 blocks of a trackable boss; these checks use
        // the spawn site itself, not the player.
        return level.getRaidAt(position) == null && !hasBossNearby(level, position, 96.0D);
    }

    private static boolean hasBossNearby(ServerLevel level, BlockPos center, double radius) {
        // The search area is a cube extending the given radius on each axis around the block, not
        // a sphere.
        return !level.getEntitiesOfClass(LivingEntity.class, new AABB(center).inflate(radius), BossfinderCompassItem::isTrackableBoss).isEmpty();
    }

    private static void spawn(ServerLevel level, BlockPos position) {
        GildedGirthlingEntity girthling = Ghostworks.GILDED_GIRTHLING.get().create(level, EntitySpawnReason.NATURAL);
        if (girthling == null) {
            return;
        }
        girthling.snapTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // Overlapping blocks or entities cause the new entity to be discarded unspawned, and the
        // whole attempt is then dropped without retrying another spot.
        if (!level.noCollision(girthling)) {
            girthling.discard();
            return;
        }
        level.addFreshEntity(girthling);
    }
}
