/*
 * Detects when a keeper mob cannot reach its player and, after a warning buildup, teleports it
 * near that player. The owner calls remember on damage and tick on each server tick. The player is
 * the current target, or else the last player who dealt damage. After 45 blocked ticks a sound
 * plays, then particles appear every 5 ticks until tick 65, when a landing spot is searched and a
 * 120-tick cooldown starts.
 */
package com.telrenor.ghostworks.entity;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

final class KeeperEscape {
    private UUID lastAttacker;
    /**
     * blockedTicks counts consecutive blocked ticks and resets on any clear tick; cooldown counts
     * down each tick.
     */
    private int blockedTicks, cooldown;

    void remember(DamageSource source) {
        if (source.getEntity() instanceof Player player) lastAttacker = player.getUUID();
    }
    void tick(ServerLevel level, Mob keeper, Player current, Predicate<Player> valid, Predicate<Vec3> inArena, double attackRange) {
        if (cooldown > 0) cooldown--;
        Player player = current != null ? current : lastAttacker != null ? level.getPlayerByUUID(lastAttacker) : null;
        if (player == null || !valid.test(player) || cooldown > 0) { blockedTicks = 0; return; }
        // The keeper counts as blocked when it lacks line of sight, or when it is beyond attack
        // range with no active path.
        boolean blocked = !keeper.hasLineOfSight(player)
                || keeper.distanceTo(player) > attackRange && (keeper.getNavigation().getPath() == null || keeper.getNavigation().isDone());
        if (!blocked) { blockedTicks = 0; return; }
        blockedTicks++;
        if (blockedTicks == 45) level.playSound(null, keeper.blockPosition(), SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 1.0F, 0.55F);
        if (blockedTicks >= 45 && blockedTicks < 65 && blockedTicks % 5 == 0) level.sendParticles(ParticleTypes.REVERSE_PORTAL, keeper.getX(), keeper.getY()+1, keeper.getZ(), 18, 0.8, 0.6, 0.8, 0.03);
        if (blockedTicks < 65) return;
        // The cooldown starts even if the search below finds no spot.
        blockedTicks = 0; cooldown = 120;
        // Tries radii 4, 6 and 8, each with 12 points 30 degrees apart, and for each point y
        // offsets 0, −1, 1, −2 and 2 from the player's floored height: 180 candidates at most. The
        // first spot inside the arena, in a loaded chunk, with a sturdy top face below and no
        // collision for the keeper's moved box, wins.
        for (int radius : new int[] {4, 6, 8}) for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI / 6;
            double x = player.getX() + Math.cos(angle) * radius, z = player.getZ() + Math.sin(angle) * radius;
            for (int dy : new int[] {0, -1, 1, -2, 2}) {
                double y = Math.floor(player.getY()) + dy;
                Vec3 destination = new Vec3(x, y, z);
                BlockPos feet = BlockPos.containing(destination);
                if (!inArena.test(destination) || !level.hasChunkAt(feet) || !level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
                        || !level.noCollision(keeper, keeper.getBoundingBox().move(destination.subtract(keeper.position())))) continue;
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, keeper.getX(), keeper.getY()+1, keeper.getZ(), 36, 0.8, 0.6, 0.8, 0.05);
                keeper.snapTo(x, y, z, keeper.getYRot(), keeper.getXRot());
                // Clearing velocity and path stops the keeper from carrying on along its old
                // route.
                keeper.setDeltaMovement(Vec3.ZERO); keeper.getNavigation().stop();
                level.playSound(null, feet, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.9F, 0.7F);
                return;
            }
        }
    }
}
