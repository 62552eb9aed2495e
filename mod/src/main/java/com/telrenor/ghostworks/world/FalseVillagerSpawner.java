package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FalseVillagerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Now and then at night sets a disguised False Villager on the surface some way off from a player,
 * where it waits for them to come close.
 */
public final class FalseVillagerSpawner {
    private static final int CHECK_INTERVAL = 600; // 30 seconds
    private static final int CHANCE_DENOMINATOR = 4;
    private static final double EXCLUSION_RADIUS = 64.0D;

    private FalseVillagerSpawner() {
    }

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % CHECK_INTERVAL != 0L
                || level.players().isEmpty() || level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }

        // Night only: ticks 13000 to 23000 of the day, floorMod keeping negative times in range.
        long dayTime = Math.floorMod(level.getDayTime(), 24000L);
        if (dayTime < 13000L || dayTime > 23000L) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isCreative()) continue;
            // One at a time around a player: any living one within the exclusion radius blocks the
            // roll.
            if (!level.getEntitiesOfClass(FalseVillagerEntity.class,
                    player.getBoundingBox().inflate(EXCLUSION_RADIUS), LivingEntity::isAlive).isEmpty()) {
                continue;
            }
            if (level.getRandom().nextInt(CHANCE_DENOMINATOR) != 0) continue;

            BlockPos spawnPos = findSpawnPosition(level, player.blockPosition());
            if (spawnPos != null) spawn(level, spawnPos);
        }
    }

    /**
     * Up to 32 tries on a ring 24 to 48 blocks from the player, at a random angle: beyond the
     * 7-block reveal distance, so the disguise is seen before it drops.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, BlockPos origin) {
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            int radius = 24 + level.getRandom().nextInt(25);
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * radius);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            BlockPos floor = candidate.below();
            if (level.getWorldBorder().isWithinBounds(candidate)
                    && level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()
                    && level.getFluidState(candidate).isEmpty()
                    && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                return candidate;
            }
        }
        return null;
    }

    private static void spawn(ServerLevel level, BlockPos pos) {
        FalseVillagerEntity villager = Ghostworks.FALSE_VILLAGER.get().create(level, EntitySpawnReason.NATURAL);
        if (villager == null) return;
        villager.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(villager)) {
            villager.discard();
            return;
        }
        level.addFreshEntity(villager);
    }
}
