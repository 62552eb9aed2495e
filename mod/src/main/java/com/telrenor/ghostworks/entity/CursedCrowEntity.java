/*
 * A flying hostile mob with two modes, both driven from tick() on the server with no AI goals. In
 * harass mode, set up by awakenFor, it alternates retreats and dives at one target, dealing a
 * fixed hit per pass, and after three hits flies off and is discarded. In guardian mode, set up by
 * guardPlayer, it circles a player, strikes monsters near that player on a cooldown, and vanishes
 * when its duration ends or the player is gone. beginEscape starts a one-way climb that ends in
 * discard. All movement goes through navigateFlight, which uses flightPathRefresh and
 * flightDestination to limit how often a new path is computed.
 */
package com.telrenor.ghostworks.entity;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CursedCrowEntity extends Monster {
    /**
     * Tick counts are game ticks; at 20 per second MAX_LIFE_TICKS is 35 seconds of harassing and
     * ESCAPE_TICKS under four seconds of flight before removal.
     */
    private static final int TOTAL_ATTACKS = 3;
    private static final int RETREAT_TICKS = 26;
    private static final int ESCAPE_TICKS = 75;
    private static final int MAX_LIFE_TICKS = 700;
    /**
     * Used both to size the search box around the owner and as a spherical limit, compared squared
     * (100) against distances.
     */
    private static final double GUARDIAN_RANGE = 10.0;
    private static final float GUARDIAN_ATTACK_DAMAGE = 7.0F;
    private static final int GUARDIAN_ATTACK_COOLDOWN = 16;

    private int attacksRemaining = TOTAL_ATTACKS;
    private int retreatTicks;
    private int escapeTicks;
    /**
     * Only counts down outside guardian mode; a guardian's lifespan comes from guardianTicks
     * alone.
     */
    private int lifeTicks = MAX_LIFE_TICKS;
    private boolean escaping;
    /**
     * An offset added to the target's eye position, not a unit vector, so the retreat point
     * follows the target as it moves.
     */
    private Vec3 retreatDirection = Vec3.ZERO;
    private Vec3 escapeDirection = Vec3.ZERO;
    private boolean guardian;
    private UUID guardianOwner;
    /**
     * Cached owner; tickGuardian looks it up again by guardianOwner when the cache is null or the
     * player is in another level.
     */
    private Player guardianOwnerEntity;
    private int guardianTicks;
    private int guardianAttackCooldown;
    /**
     * Ticks left before navigateFlight may compute a new path; setting it to 0 forces a new path
     * on the next call.
     */
    private int flightPathRefresh;
    private Vec3 flightDestination = Vec3.ZERO;

    public CursedCrowEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Flying move control with a turn limit of 16 and hovering enabled, paired with no gravity
        // so the crow holds altitude.
        this.moveControl = new FlyingMoveControl(this, 16, true);
        this.setNoGravity(true);
        this.xpReward = 0;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.38)
                .add(Attributes.FLYING_SPEED, 0.62)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    /**
     * escaping and lifeTicks keep their current values. The first 12 ticks send the crow to a
     * point 5 blocks horizontally away from the player and 2.6 above the player's eyes before the
     * first dive.
     */
    public void awakenFor(Player player) {
        this.guardian = false;
        this.guardianOwner = null;
        this.guardianOwnerEntity = null;
        this.flightPathRefresh = 0;
        this.flightDestination = this.position();
        this.setTarget(player);
        this.attacksRemaining = TOTAL_ATTACKS;
        this.retreatTicks = 12;
        Vec3 away = this.position().subtract(player.position());
        this.retreatDirection = horizontalOrRandom(away).scale(5.0).add(0.0, 2.6, 0.0);
    }

    public void guardPlayer(Player player, int durationTicks) {
        this.guardian = true;
        this.guardianOwner = player.getUUID();
        this.guardianOwnerEntity = player;
        // Clamped so a zero or negative duration still yields one tick, which ends guarding on the
        // first guardian tick.
        this.guardianTicks = Math.max(1, durationTicks);
        // A cooldown of 8 lets the crow chase a target at once (chasing needs 8 or less) while
        // delaying its first strike by 8 ticks.
        this.guardianAttackCooldown = 8;
        this.flightPathRefresh = 0;
        this.flightDestination = this.position();
        this.escaping = false;
        this.setTarget(null);
    }

    public boolean isGuardianFor(Player player) {
        return this.guardian && this.guardianOwner != null && this.guardianOwner.equals(player.getUUID()) && this.isAlive();
    }

    /**
     * Left empty so no goals compete with the steering done in tick().
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        this.setNoGravity(true);
        super.tick();
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Returning here skips the lifeTicks countdown and escape handling while guarding.
        if (this.guardian) {
            this.tickGuardian(serverLevel);
            return;
        }

        if (--this.lifeTicks <= 0) {
            this.beginEscape(null);
        }

        if (this.escaping) {
            this.tickEscape(serverLevel);
            return;
        }

        LivingEntity target = this.getTarget();
        // A null, dead or spectating target, or a creative-mode player, sends the crow away;
        // beginEscape also accepts null.
        if (!isValidTarget(target)) {
            this.beginEscape(target);
            return;
        }

        if (this.retreatTicks > 0) {
            this.retreatTicks--;
            Vec3 retreatPoint = target.getEyePosition().add(this.retreatDirection);
            this.navigateFlight(retreatPoint, 1.05, 6);
            return;
        }

        // Dives at a point just below the target's eyes, repathing at most every 3 ticks, and hits
        // within about 1.43 blocks (squared 2.05).
        Vec3 divePoint = target.getEyePosition().add(0.0, -0.15, 0.0);
        this.navigateFlight(divePoint, 1.4, 3);
        if (this.distanceToSqr(target) <= 2.05) {
            this.performAttackPass(serverLevel, target);
        }
    }

    private void performAttackPass(ServerLevel level, LivingEntity target) {
        // Always deals 1 damage, whatever the ATTACK_DAMAGE attribute is.
        target.hurtServer(level, this.damageSources().mobAttack(this), 1.0F);
        Vec3 push = target.position().subtract(this.position());
        // Skips knockback when the two positions almost coincide, so a near-zero vector is never
        // normalised.
        if (push.lengthSqr() > 0.001) {
            push = push.normalize().scale(0.34);
            target.push(push.x, 0.14, push.z);
        }
        this.attacksRemaining--;
        level.sendParticles(
                ParticleTypes.SWEEP_ATTACK,
                target.getX(),
                target.getY(0.6),
                target.getZ(),
                4,
                0.24,
                0.22,
                0.24,
                0.0);
        this.playSound(SoundEvents.PHANTOM_BITE, 0.8F, 1.55F + this.random.nextFloat() * 0.18F);

        // TOTAL_ATTACKS of 3 gives counts 2, 1, 0 after the hits, so the third hit starts the
        // escape.
        if (this.attacksRemaining <= 0) {
            this.beginEscape(target);
            return;
        }

        this.retreatTicks = RETREAT_TICKS;
        Vec3 away = this.position().subtract(target.position());
        // Retreats 6.5 to 8.5 blocks horizontally and 2.8 to 4.6 above the target's eyes. The
        // impulse and the zeroed refresh make the crow leave at once instead of finishing its dive
        // path.
        this.retreatDirection = horizontalOrRandom(away).scale(6.5 + this.random.nextDouble() * 2.0)
                .add(0.0, 2.8 + this.random.nextDouble() * 1.8, 0.0);
        this.setDeltaMovement(this.getDeltaMovement().add(this.retreatDirection.normalize().scale(0.42)));
        this.getNavigation().stop();
        this.flightPathRefresh = 0;
    }

    private void tickGuardian(ServerLevel level) {
        Player owner = this.guardianOwnerEntity;
        if (owner == null || owner.level() != level) {
            owner = this.guardianOwner == null ? null : level.getPlayerByUUID(this.guardianOwner);
            this.guardianOwnerEntity = owner;
        }
        // Short-circuit order means guardianTicks only counts down while the owner is valid.
        if (owner == null || !owner.isAlive() || owner.isSpectator() || --this.guardianTicks <= 0) {
            this.finishGuardian(level);
            return;
        }

        if (this.guardianAttackCooldown > 0) {
            this.guardianAttackCooldown--;
        }

        // 576 is 24 squared, so an owner more than 24 blocks away pulls the crow to them by
        // teleport.
        if (this.distanceToSqr(owner) > 576.0) {
            this.catchUpToOwner(level, owner);
        }

        LivingEntity target = this.getTarget();
        if (!isGuardianTarget(owner, target)) {
            target = this.findGuardianTarget(level, owner);
            this.setTarget(target);
        }

        // After a strike the cooldown is 16. The crow orbits while it drops to 15 through 9,
        // chases from 8, and can strike again only at 0.
        if (target != null && this.guardianAttackCooldown <= 8) {
            this.navigateFlight(target.getEyePosition(), 1.4, 4);
            if (this.guardianAttackCooldown <= 0 && this.distanceToSqr(target) <= 2.15) {
                this.performGuardianAttack(level, owner, target);
            }
        } else {
            // The angle advances 0.16 radians per tick; adding the entity id staggers several
            // guardians around the same owner, on a 3.2-block radius at 2.4 ± 0.55 height.
            double angle = this.tickCount * 0.16 + this.getId() * 0.7;
            Vec3 orbitPoint = owner.position().add(
                    Math.cos(angle) * 3.2,
                    2.4 + Math.sin(this.tickCount * 0.13) * 0.55,
                    Math.sin(angle) * 3.2);
            this.navigateFlight(this.findOpenFlightPoint(level, orbitPoint, owner), 1.05, 7);
        }

        if (this.tickCount % 12 == 0) {
            level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(0.45), this.getZ(), 1, 0.08, 0.08, 0.08, 0.004);
        }
    }

    private void navigateFlight(Vec3 destination, double speed, int refreshDelay) {
        this.flightPathRefresh--;
        // 2.25 is 1.5 squared: a goal that moved more than 1.5 blocks forces a new path before the
        // delay runs out.
        boolean destinationMoved = this.flightDestination.distanceToSqr(destination) > 2.25;
        if (this.flightPathRefresh <= 0 || this.getNavigation().isDone() || destinationMoved) {
            this.getNavigation().moveTo(destination.x, destination.y, destination.z, speed);
            this.flightDestination = destination;
            this.flightPathRefresh = refreshDelay;
        }
    }

    /**
     * Only tests whether the crow's box would collide at each candidate, not along the way.
     * Candidates are tried in order, and the final fallback of the owner's eyes is not checked.
     */
    private Vec3 findOpenFlightPoint(ServerLevel level, Vec3 desired, Player owner) {
        Vec3[] candidates = {
                desired,
                desired.add(0.0, 1.0, 0.0),
                desired.add(0.0, 2.0, 0.0),
                owner.getEyePosition().add(0.0, 1.5, 0.0)
        };
        for (Vec3 candidate : candidates) {
            Vec3 movement = candidate.subtract(this.position());
            if (level.noCollision(this, this.getBoundingBox().move(movement))) {
                return candidate;
            }
        }
        return owner.getEyePosition();
    }

    private void catchUpToOwner(ServerLevel level, Player owner) {
        Vec3 destination = this.findOpenFlightPoint(level, owner.getEyePosition().add(0.0, 1.5, 0.0), owner);
        // Teleports rather than flying, then clears velocity and the old path so the next
        // navigateFlight starts fresh.
        this.snapTo(destination.x, destination.y, destination.z, this.getYRot(), this.getXRot());
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        this.flightPathRefresh = 0;
        level.sendParticles(ParticleTypes.POOF, destination.x, destination.y, destination.z, 8, 0.2, 0.2, 0.2, 0.025);
    }

    private LivingEntity findGuardianTarget(ServerLevel level, Player owner) {
        // The box reaches 10 blocks horizontally and 6 vertically; the filter then trims it to a
        // 10-block sphere. The closest monster to the owner, not to the crow, is chosen.
        return level.getEntitiesOfClass(
                        Monster.class,
                        owner.getBoundingBox().inflate(GUARDIAN_RANGE, 6.0, GUARDIAN_RANGE),
                        mob -> mob != this
                                && !(mob instanceof CursedCrowEntity)
                                && mob.isAlive()
                                && mob.distanceToSqr(owner) <= GUARDIAN_RANGE * GUARDIAN_RANGE)
                .stream()
                .min(Comparator.comparingDouble(owner::distanceToSqr))
                .orElse(null);
    }

    private void performGuardianAttack(ServerLevel level, Player owner, LivingEntity target) {
        // 7 damage credited to the owner as a player attack, with lighter knockback than harass
        // mode.
        target.hurtServer(level, this.damageSources().playerAttack(owner), GUARDIAN_ATTACK_DAMAGE);
        Vec3 push = target.position().subtract(this.position());
        if (push.lengthSqr() > 0.001) {
            push = push.normalize().scale(0.22);
            target.push(push.x, 0.08, push.z);
        }
        this.guardianAttackCooldown = GUARDIAN_ATTACK_COOLDOWN;
        level.sendParticles(
                ParticleTypes.SWEEP_ATTACK,
                target.getX(),
                target.getY(0.6),
                target.getZ(),
                4,
                0.2,
                0.2,
                0.2,
                0.0);
        this.playSound(SoundEvents.PHANTOM_BITE, 0.75F, 1.7F + this.random.nextFloat() * 0.15F);
    }

    private static boolean isGuardianTarget(Player owner, LivingEntity target) {
        // Matches the search filter, so a chosen target is kept until it dies or leaves the
        // 10-block sphere around the owner.
        return target instanceof Monster
                && !(target instanceof CursedCrowEntity)
                && target.isAlive()
                && target.distanceToSqr(owner) <= GUARDIAN_RANGE * GUARDIAN_RANGE;
    }

    private void finishGuardian(ServerLevel level) {
        level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY(0.5), this.getZ(), 14, 0.28, 0.25, 0.28, 0.035);
        this.playSound(SoundEvents.PHANTOM_FLAP, 0.65F, 1.6F);
        this.discard();
    }

    private void beginEscape(LivingEntity target) {
        // Repeat calls are ignored, so the first escape direction sticks.
        if (this.escaping) {
            return;
        }
        this.escaping = true;
        this.escapeTicks = ESCAPE_TICKS;
        this.setTarget(null);
        Vec3 away = target == null ? this.getDeltaMovement() : this.position().subtract(target.position());
        // A horizontal unit vector plus 1.15 up, normalised: (1,0,0) becomes about (0.66,0.75,0),
        // a climb of about 49 degrees.
        this.escapeDirection = horizontalOrRandom(away).scale(1.0).add(0.0, 1.15, 0.0).normalize();
        this.getNavigation().stop();
        this.flightPathRefresh = 0;
    }

    private void tickEscape(ServerLevel level) {
        this.escapeTicks--;
        // The goal is 12 blocks ahead of the crow's current position, so it moves each tick.
        // navigateFlight repaths when it has shifted more than 1.5 blocks or every 5 ticks.
        Vec3 desired = this.position().add(this.escapeDirection.scale(12.0));
        this.navigateFlight(desired, 1.15, 5);
        if (this.tickCount % 7 == 0) {
            level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(0.45), this.getZ(), 2, 0.12, 0.12, 0.12, 0.008);
        }
        // Removed after ESCAPE_TICKS or within 4 blocks of the level's maximum height, whichever
        // comes first.
        if (this.escapeTicks <= 0 || this.getY() >= level.getMaxY() - 4) {
            level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY(0.5), this.getZ(), 10, 0.3, 0.25, 0.3, 0.04);
            this.discard();
        }
    }

    private Vec3 horizontalOrRandom(Vec3 direction) {
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        // A horizontal length under 0.1, such as a crow directly above its target or at rest, gets
        // a random heading instead of a degenerate normalise.
        if (horizontal.lengthSqr() < 0.01) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            return new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
        }
        return horizontal.normalize();
    }

    private static boolean isValidTarget(LivingEntity target) {
        return target != null
                && target.isAlive()
                && !target.isSpectator()
                && (!(target instanceof Player player) || !player.isCreative());
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Plays a parrot call on one in six ambient checks; null leaves the rest silent.
        return this.random.nextInt(6) == 0 ? SoundEvents.PARROT_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PARROT_DEATH;
    }
}
