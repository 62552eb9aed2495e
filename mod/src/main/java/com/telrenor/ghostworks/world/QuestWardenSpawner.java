package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.QuestWardenEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Keeps one Quest Warden in each village a player stands in, homed on the village bell.
 */
public final class QuestWardenSpawner {
    private static final int CHECK_INTERVAL = 200; // 10 seconds

    private QuestWardenSpawner() {
    }

    public static void tick(ServerLevel level) {
        // Overworld only, every CHECK_INTERVAL ticks, and only while players are present.
        if (level.dimension() != Level.OVERWORLD || level.getGameTime() % CHECK_INTERVAL != 0L
                || level.players().isEmpty()) {
            return;
        }

        // Several players in one village resolve to the same bell; it is checked once.
        Set<Long> checkedBells = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !level.isVillage(player.blockPosition())) continue;
            BlockPos bell = VillageGuardData.findNearestBell(level, player.blockPosition());
            if (bell == null || !checkedBells.add(bell.asLong())) continue;
            // A living warden anywhere in the village pocket around the bell already serves it.
            AABB village = new AABB(bell).inflate(48.0D, 16.0D, 48.0D);
            if (!level.getEntitiesOfClass(QuestWardenEntity.class, village, LivingEntity::isAlive).isEmpty()) continue;

            BlockPos spawnPos = findSpawnPosition(level, bell);
            if (spawnPos != null) spawn(level, spawnPos, bell);
        }
    }

    /**
     * Tries up to 48 random surface columns within 12 blocks of the bell for two blocks of air over
     * a sturdy floor, with no fluid, inside the village.
     */
    private static BlockPos findSpawnPosition(ServerLevel level, BlockPos bell) {
        for (int attempt = 0; attempt < 48; attempt++) {
            int x = bell.getX() + level.getRandom().nextInt(25) - 12;
            int z = bell.getZ() + level.getRandom().nextInt(25) - 12;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            BlockPos floor = candidate.below();
            if (level.isVillage(candidate)
                    && level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()
                    && level.getFluidState(candidate).isEmpty()
                    && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean spawn(ServerLevel level, BlockPos pos, BlockPos bell) {
        QuestWardenEntity warden = Ghostworks.QUEST_WARDEN.get().create(level, EntitySpawnReason.STRUCTURE);
        if (warden == null) return false;
        warden.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // The quest area (HOME_RADIUS) is centred on the bell, so the warden keeps to the square.
        warden.setQuestHome(bell);
        // A warden that would overlap blocks is dropped; the next check tries again.
        if (!level.noCollision(warden)) {
            warden.discard();
            return false;
        }
        return level.addFreshEntity(warden);
    }
}
