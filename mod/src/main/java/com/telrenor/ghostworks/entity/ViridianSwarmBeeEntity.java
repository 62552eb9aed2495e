/*
 * A flying, goal-less monster that steers itself toward a target each server tick, stings it with
 * poison, and vanishes in a puff when its lifetime runs out. Ownership decides who it hunts.
 * setSummoner ties it to a colossus, and it then hunts the nearest survival or adventure player.
 * setPlayerOwner ties it to a player, and it then hunts nearby Enemy mobs other than bees and that
 * player. tick ages the bee, keeps or replaces its target through findTarget and validTarget, and
 * either orbits the target's eyes through steerToward or falls back to hover. Owner, ownership
 * kind and life counters survive saving and loading.
 */
package com.telrenor.ghostworks.entity;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class ViridianSwarmBeeEntity extends Monster {

    /**
     * 480 ticks, which is 24 seconds at the normal 20 ticks per second.
     */
    private static final int DEFAULT_MAX_LIFE = 20 * 24;

    /**
     * Holds either a colossus UUID or a player UUID; playerOwned says which, and isFrom compares
     * only the UUID.
     */
    private @Nullable UUID ownerId;
    private boolean playerOwned;
    /**
     * A fresh bee waits 12 ticks before its first sting; each sting resets this to 28.
     */
    private int attackCooldown = 12;
    private int lifeTicks;
    private int maxLifeTicks = DEFAULT_MAX_LIFE;

    public ViridianSwarmBeeEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 10.0)
            .add(Attributes.ATTACK_DAMAGE, 5.0)
            .add(Attributes.MOVEMENT_SPEED, 0.38)
            .add(Attributes.FLYING_SPEED, 0.62)
            .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    public void setSummoner(SwarmblossomColossusEntity summoner) {
        this.ownerId = summoner.getUUID();
        this.playerOwned = false;
    }

    public boolean isFrom(SwarmblossomColossusEntity summoner) {
        return this.ownerId != null && this.ownerId.equals(summoner.getUUID());
    }

    public void setPlayerOwner(Player owner) {
        this.ownerId = owner.getUUID();
        this.playerOwned = true;
    }

    /**
     * Floors the lifetime at 40 ticks, so a request of 10 gives 40, while 600 stays 600.
     */
    public void setLifetimeTicks(int lifetimeTicks) {
        this.maxLifeTicks = Math.max(40, lifetimeTicks);
    }

    /**
     * Registers no AI goals, because tick does all targeting and movement by hand.
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        // Reapplies the flag before super.tick runs movement, so the bee keeps floating.
        this.setNoGravity(true);
        super.tick();
        // The client only draws green particles, on roughly one tick in three, and returns; all
        // behaviour below runs on the server.
        if (this.level().isClientSide()) {
            if (this.random.nextInt(3) == 0) {
                this.level().addParticle(
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.12F, 0.82F, 0.08F),
                    this.getRandomX(0.32),
                    this.getRandomY(),
                    this.getRandomZ(0.32),
                    0.0,
                    0.0,
                    0.0
                );
            }
            return;
        }
        if (!(this.level() instanceof ServerLevel serverLevel)) return;

        // Counts only on the server and resumes from the saved value after loading; with the
        // default 480 the bee disperses on its 480th counted tick.
        this.lifeTicks++;
        if (this.lifeTicks >= this.maxLifeTicks) {
            disperse(serverLevel);
            return;
        }

        // A stored target is kept while it still passes validTarget; otherwise a new one is
        // searched for, and with none found the bee clears its target and hovers.
        LivingEntity target = this.getTarget();
        if (!this.validTarget(target)) {
            target = this.findTarget(serverLevel);
            if (this.validTarget(target)) {
                this.setTarget(target);
            } else {
                this.setTarget(null);
                this.hover();
                return;
            }
        }

        // Offsetting the phase by getId() * 11 makes bees with different ids circle out of step;
        // the phase advances 0.18 radians per tick, around a 0.42-block horizontal ring and a
        // 0.25-block vertical wobble.
        double orbit = (this.tickCount + this.getId() * 11) * 0.18;
        Vec3 destination = target.getEyePosition().add(
            Math.sin(orbit) * 0.42,
            Math.cos(orbit * 0.83) * 0.25,
            Math.cos(orbit) * 0.42
        );
        this.steerToward(destination, 0.14, 0.72, 0.68);
        if (this.attackCooldown > 0) this.attackCooldown--;

        // 1.7 is a squared distance, so the sting reaches about 1.3 blocks from the target's eyes, where the
        // bee flies.
        if (this.attackCooldown <= 0 && this.distanceToSqr(target.getEyePosition()) <= 1.7) {
            // Poison (60 ticks, level I) is added only when the hit lands, but the cooldown,
            // recoil and sound happen either way.
            if (target.hurtServer(serverLevel, this.damageSources().mobAttack(this), 5.0F)) {
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0, false, true, true));
            }
            this.attackCooldown = 28;
            // Knocks the bee away from the target's feet at 0.42 plus a 0.18 lift; when they are
            // within 0.1 blocks, the near-zero vector is not normalised and the bee keeps its
            // velocity.
            Vec3 recoil = this.position().subtract(target.position());
            if (recoil.lengthSqr() > 1.0E-2) {
                this.setDeltaMovement(recoil.normalize().scale(0.42).add(0.0, 0.18, 0.0));
            }
            this.playSound(SoundEvents.BEE_STING, 0.8F, 1.15F);
        }

        // Buzzes every 34 ticks at a pitch between 1.25 and 1.5.
        if (this.tickCount % 34 == 0) {
            this.playSound(SoundEvents.BEE_LOOP_AGGRESSIVE, 0.5F, 1.25F + this.random.nextFloat() * 0.25F);
        }
    }

    private @Nullable LivingEntity findTarget(ServerLevel level) {
        if (!this.playerOwned) {
            // Summoned bees go for the nearest player within 52 blocks; creative and spectator
            // players are skipped by the search.
            return level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 52.0, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
        }

        // Player-owned bees search a box grown by 36 blocks on each side, keep only entities that
        // pass validTarget, and pick the closest by squared distance, or null if none qualify.
        return level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(36.0), this::validTarget)
            .stream()
            .min(Comparator.comparingDouble(this::distanceToSqr))
            .orElse(null);
    }

    /**
     * For summoned bees, any other living entity qualifies except creative or spectator players;
     * for player-owned bees, only Enemy mobs that are not swarm bees and not the owner qualify.
     */
    private boolean validTarget(@Nullable LivingEntity target) {
        if (target == null || !target.isAlive() || target.isRemoved() || target == this) {
            return false;
        }

        if (this.playerOwned) {
            return target instanceof Enemy
                && !(target instanceof ViridianSwarmBeeEntity)
                && (this.ownerId == null || !this.ownerId.equals(target.getUUID()));
        }

        return !(target instanceof Player player) || !player.isCreative() && !player.isSpectator();
    }

    /**
     * Damps velocity to 76% each tick and adds a vertical bob of at most 0.012, so an idle bee
     * drifts to a near stop.
     */
    private void hover() {
        double bob = Math.sin((this.tickCount + this.getId()) * 0.22) * 0.012;
        this.setDeltaMovement(this.getDeltaMovement().scale(0.76).add(0.0, bob, 0.0));
    }

    /**
     * Keeps the inertia share of the old velocity and adds acceleration along the unit direction
     * to the destination. For example, 0.68 * 0.72 + 0.14 is about 0.63, under the 0.68 cap, which
     * is applied only when exceeded. The yaw turns to face the motion.
     */
    private void steerToward(Vec3 destination, double acceleration, double inertia, double maxSpeed) {
        Vec3 delta = destination.subtract(this.position());
        Vec3 motion = this.getDeltaMovement().scale(inertia);
        if (delta.lengthSqr() > 1.0E-2) {
            motion = motion.add(delta.normalize().scale(acceleration));
        }
        if (motion.lengthSqr() > maxSpeed * maxSpeed) {
            motion = motion.normalize().scale(maxSpeed);
        }
        this.setDeltaMovement(motion);
        if (motion.horizontalDistanceSqr() > 1.0E-4) {
            this.setYRot((float)(Mth.atan2(motion.z, motion.x) * 180.0 / Math.PI) - 90.0F);
            this.yBodyRot = this.getYRot();
        }
    }

    /**
     * Removes the bee with discard rather than killing it, so only the 12 poof particles mark its
     * end.
     */
    private void disperse(ServerLevel level) {
        level.sendParticles(
            ParticleTypes.POOF,
            this.getX(),
            this.getY(0.5),
            this.getZ(),
            12,
            0.28,
            0.2,
            0.28,
            0.04
        );
        this.discard();
    }

    /**
     * The bee never takes fall damage.
     */
    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Owner is written only when set; a missing key reads back as no owner.
        if (this.ownerId != null) {
            output.putString("Owner", this.ownerId.toString());
        }
        output.putBoolean("PlayerOwned", this.playerOwned);
        output.putInt("LifeTicks", this.lifeTicks);
        output.putInt("MaxLifeTicks", this.maxLifeTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Reads "Owner" first and falls back to a "Summoner" key; a malformed UUID string leaves
        // the bee ownerless instead of failing the load.
        String savedId = input.getStringOr("Owner", input.getStringOr("Summoner", ""));
        if (!savedId.isEmpty()) {
            try {
                this.ownerId = UUID.fromString(savedId);
            } catch (IllegalArgumentException ignored) {
                this.ownerId = null;
            }
        }
        // Missing fields fall back to a summoned bee with a fresh 480-tick life.
        this.playerOwned = input.getBooleanOr("PlayerOwned", false);
        this.lifeTicks = input.getIntOr("LifeTicks", 0);
        this.maxLifeTicks = input.getIntOr("MaxLifeTicks", DEFAULT_MAX_LIFE);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BEE_LOOP_AGGRESSIVE;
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
