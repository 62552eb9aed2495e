/*
 * Drives a gravity-free swarm with no AI goals: each server tick it either hovers around its
 * target player's eyes and bites on a cooldown, or flees. It switches to fleeing once, through
 * frighten, when the target is no longer a valid player, when that player sleeps at night, is
 * underwater, or has a thrown splash potion or experience bottle of their own nearby. While
 * fleeing it steers up and away for 55 ticks, or until it nears the top of the world, then
 * vanishes in a puff. Outside code starts a swarm with awakenFor and can scatter every swarm
 * chasing a player with scareSwarmsAround.
 */
package com.telrenor.ghostworks.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class FlySwarmEntity extends Monster {
    private static final float BITE_DAMAGE = 1.0F;
    private static final int BITE_COOLDOWN_TICKS = 32;
    private static final int ESCAPE_TICKS = 55;
    private static final double SCARE_SEARCH_RADIUS = 32.0D;

    /**
     * Starts at 18 rather than the full 32-tick cooldown, so the first bite can land sooner after
     * spawning.
     */
    private int biteCooldown = 18;
    private int escapeTicks;
    private boolean escaping;
    /**
     * Unit vector fixed when fleeing begins and reused by every escape tick.
     */
    private Vec3 escapeDirection = Vec3.ZERO;

    public FlySwarmEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        setNoGravity(true);
        xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.ATTACK_DAMAGE, BITE_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.35D)
                .add(Attributes.FLYING_SPEED, 0.48D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    /**
     * Gives an upward kick of 0.18 with a small random sideways drift of at most 0.125 per axis,
     * so freshly woken swarms spread out.
     */
    public void awakenFor(Player player) {
        setTarget(player);
        setDeltaMovement((random.nextDouble() - 0.5D) * 0.25D, 0.18D, (random.nextDouble() - 0.5D) * 0.25D);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        // No-gravity is set again before each tick, so the flag stays on whatever changed it since
        // the constructor.
        setNoGravity(true);
        super.tick();
        if (level().isClientSide() || !(level() instanceof ServerLevel serverLevel)) return;

        // Once fleeing, the swarm never returns to chasing; the escape ends only by discarding the
        // entity.
        if (escaping) {
            tickEscape(serverLevel);
            return;
        }

        LivingEntity target = getTarget();
        // A null target also lands here, and frighten then flees along the current velocity.
        if (!(target instanceof Player player) || !player.isAlive() || player.isCreative() || player.isSpectator()) {
            frighten(target);
            return;
        }

        // floorMod keeps the time of day in 0 to 23999 even if the clock value is negative;
        // sleeping counts as scary only within ticks 12542 to 23460.
        long dayTime = Math.floorMod(serverLevel.getOverworldClockTime(), 24000L);
        boolean night = dayTime >= 12542L && dayTime <= 23460L;
        if ((player.isSleeping() && night) || player.isUnderWater() || hasScaringThrowable(serverLevel, player)) {
            frighten(player);
            return;
        }

        // The hover point orbits the eyes within 0.65 blocks sideways and bobs between -0.12 and
        // 0.36 blocks up; the entity id shifts the phase so several swarms on one player do not
        // overlap.
        Vec3 hoverPoint = player.getEyePosition().add(
                Math.sin((tickCount + getId() * 7) * 0.16D) * 0.65D,
                0.12D + Math.sin(tickCount * 0.22D) * 0.24D,
                Math.cos((tickCount + getId() * 7) * 0.14D) * 0.65D);
        steerToward(hoverPoint, 0.105D, 0.76D, 0.46D);

        // The cooldown only counts down while the swarm is chasing a valid player.
        if (biteCooldown > 0) biteCooldown--;
        // 2.25 is 1.5 squared, so a bite needs the swarm within 1.5 blocks of the eyes it hovers around.
        if (biteCooldown <= 0 && distanceToSqr(player.getEyePosition()) <= 2.25D) {
            player.hurtServer(serverLevel, damageSources().mobAttack(this), BITE_DAMAGE);
            biteCooldown = BITE_COOLDOWN_TICKS;
            playSound(SoundEvents.BEE_STING, 0.35F, 1.7F + random.nextFloat() * 0.25F);
        }

        emitSwarmParticles(serverLevel, false);
        if (tickCount % 38 == 0) {
            playSound(SoundEvents.BEE_LOOP_AGGRESSIVE, 0.28F, 1.65F);
        }
    }

    /**
     * Only throwables owned by this player within 10 blocks of their bounding box count, so other
     * players' potions do not scatter the swarm.
     */
    private boolean hasScaringThrowable(ServerLevel level, Player player) {
        AABB area = player.getBoundingBox().inflate(10.0D);
        List<ThrownSplashPotion> potions = level.getEntitiesOfClass(ThrownSplashPotion.class, area,
                potion -> potion.getOwner() == player);
        if (!potions.isEmpty()) return true;
        List<ThrownExperienceBottle> bottles = level.getEntitiesOfClass(ThrownExperienceBottle.class, area,
                bottle -> bottle.getOwner() == player);
        return !bottles.isEmpty();
    }

    /**
     * Calls after the first are ignored, so a swarm keeps the escape direction and timer it got
     * first.
     */
    public void frighten(LivingEntity threat) {
        if (escaping) return;
        escaping = true;
        escapeTicks = ESCAPE_TICKS;
        setTarget(null);

        // The swarm flees horizontally away from the threat; with no threat it keeps going the way
        // it was already moving.
        Vec3 away = threat == null ? getDeltaMovement() : position().subtract(threat.position());
        Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
        // Below 0.1 blocks of horizontal offset the direction is too unstable to normalize, so a
        // random compass direction is used instead.
        if (horizontal.lengthSqr() < 0.01D) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            horizontal = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }
        // Mixing 0.72 of horizontal with 1.0 upward gives a steep climb; a horizontal of (1, 0, 0)
        // becomes about (0.58, 0.81, 0) after normalizing.
        escapeDirection = horizontal.normalize().scale(0.72D).add(0.0D, 1.0D, 0.0D).normalize();
        playSound(SoundEvents.BEE_HURT, 0.65F, 1.8F);
    }

    public boolean isEscaping() {
        return escaping;
    }

    /**
     * Only living swarms whose current target is this player and that lie within 32 blocks of them
     * are frightened.
     */
    public static void scareSwarmsAround(ServerLevel level, Player player) {
        AABB area = player.getBoundingBox().inflate(SCARE_SEARCH_RADIUS);
        List<FlySwarmEntity> swarms = level.getEntitiesOfClass(FlySwarmEntity.class, area,
                entity -> entity.isAlive() && entity.getTarget() == player);
        for (FlySwarmEntity swarm : swarms) {
            swarm.frighten(player);
        }
    }

    /**
     * Aims 10 blocks ahead along the fixed escape direction each tick, so the swarm keeps
     * accelerating that way up to 0.70 per tick.
     */
    private void tickEscape(ServerLevel level) {
        escapeTicks--;
        steerToward(position().add(escapeDirection.scale(10.0D)), 0.12D, 0.84D, 0.70D);
        emitSwarmParticles(level, true);
        // Ending 4 blocks below the build limit stops the swarm from lingering against the ceiling
        // before its timer runs out.
        if (escapeTicks <= 0 || getY() >= level.getMaxY() - 4) {
            level.sendParticles(ParticleTypes.POOF, getX(), getY(0.5D), getZ(), 12, 0.4D, 0.28D, 0.4D, 0.045D);
            discard();
        }
    }

    /**
     * Fleeing swarms puff every second tick with fewer, tighter particles; chasing swarms puff
     * every third tick with a wider cloud.
     */
    private void emitSwarmParticles(ServerLevel level, boolean fleeing) {
        if (tickCount % (fleeing ? 2 : 3) != 0) return;
        level.sendParticles(ParticleTypes.SMOKE, getX(), getY(0.5D), getZ(), fleeing ? 3 : 5,
                fleeing ? 0.32D : 0.55D, fleeing ? 0.24D : 0.4D, fleeing ? 0.32D : 0.55D,
                fleeing ? 0.028D : 0.018D);
        level.sendParticles(ParticleTypes.ASH, getX(), getY(0.5D), getZ(), fleeing ? 2 : 4,
                0.48D, 0.32D, 0.48D, 0.02D);
    }

    /**
     * New velocity is the old one scaled by inertia plus a fixed push toward the destination,
     * capped at maxSpeed; hovering at 0.5 gives 0.38 + 0.105 = 0.485, which is cut to 0.46.
     */
    private void steerToward(Vec3 destination, double acceleration, double inertia, double maxSpeed) {
        Vec3 delta = destination.subtract(position());
        Vec3 motion = getDeltaMovement().scale(inertia);
        // No push is added within 0.1 blocks of the destination, where the direction would jitter.
        if (delta.lengthSqr() > 1.0E-2D) {
            motion = motion.add(delta.normalize().scale(acceleration));
        }
        if (motion.lengthSqr() > maxSpeed * maxSpeed) {
            motion = motion.normalize().scale(maxSpeed);
        }
        setDeltaMovement(motion);
        if (motion.horizontalDistanceSqr() > 1.0E-4D) {
            // Converts the travel direction into yaw degrees, subtracting 90 because yaw 0 faces
            // along positive z rather than positive x.
            setYRot((float) (Math.atan2(motion.z, motion.x) * 180.0D / Math.PI) - 90.0F);
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BEE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BEE_DEATH;
    }
}
