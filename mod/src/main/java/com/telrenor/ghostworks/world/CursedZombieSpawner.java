package com.telrenor.ghostworks.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Brings the Cursed Zombie while hostile mobs spawn: on a day its spawn data allows, one zombie marked as cursed comes on the ground near a random
 * player of the overworld, and the next may come five days later; a player's kill of it puts the next off (see
 * CursedZombieSpawnData).
 */
public final class CursedZombieSpawner {
    /** The mark of the Cursed Zombie, which the cursed trap reads. */
    public static final String CURSED_ZOMBIE_TAG = "GhostworksCursedZombie";

    private CursedZombieSpawner() {
    }

    private static long day(ServerLevel level) {
        return Math.floorDiv(level.getOverworldClockTime(), 24000L);
    }

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD || level.players().isEmpty() || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().get(GameRules.SPAWN_MOBS)) {
            return;
        }
        CursedZombieSpawnData data = CursedZombieSpawnData.get(level);
        long day = day(level);
        if (!data.canSpawn(day)) {
            return;
        }
        ServerPlayer player = level.players().get(level.getRandom().nextInt(level.players().size()));
        BlockPos pos = GloamButcherSpawner.findSpawnPositionNear(level, level.getRandom(), EntityTypes.ZOMBIE, player.blockPosition(), 48);
        Zombie zombie = pos == null ? null : EntityTypes.ZOMBIE.create(level, EntitySpawnReason.EVENT);
        if (zombie == null) {
            return;
        }
        zombie.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        zombie.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.EVENT, null);
        zombie.getPersistentData().putBoolean(CURSED_ZOMBIE_TAG, true);
        if (level.noCollision(zombie) && level.addFreshEntity(zombie)) {
            data.markSpawned(day);
        }
    }

    /** A player's kill of the Cursed Zombie. */
    public static void markPlayerKill(LivingDeathEvent event) {
        if (event.getEntity() instanceof Zombie zombie && zombie.getPersistentData().getBooleanOr(CURSED_ZOMBIE_TAG, false)
                && event.getSource().getEntity() instanceof Player && zombie.level() instanceof ServerLevel level) {
            CursedZombieSpawnData.get(level).markKilledByPlayer(day(level));
        }
    }
}
