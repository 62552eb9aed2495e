/*
 * A boss monster with a red, screen-darkening boss bar that hunts the nearest player and grows
 * stronger as its health drops. On the server, aiStep calls tickBoss every tick. tickBoss updates
 * the bar, picks a target and, at 75% and 30% health, adds swords and starts a short invulnerable
 * phase. At 30% it also raises damage and speed. It then runs timed sword slashes and spin
 * attacks. Sword count, invulnerability and spinning are synced entity data: clients use it for
 * particle density, and DemonBladeGoal reads it to pause its chase and melee. Phase flags and the
 * phase and spin timers are saved and read back, so a reloaded boss resumes its fight state.
 */
package com.telrenor.ghostworks.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DemonSlayerBossEntity extends Monster {
    public static final double MAX_HEALTH = 450.0D;
    /**
     * The base attack damage is swapped to LOW_HEALTH_ATTACK_DAMAGE once the 30% phase has
     * started.
     */
    public static final double NORMAL_ATTACK_DAMAGE = 14.0D;
    public static final double LOW_HEALTH_ATTACK_DAMAGE = 18.0D;

    /**
     * Holds 1 to 3 (setSwordCount clamps it). It drives the slash blade count, slash damage,
     * cooldowns and chase speed.
     */
    private static final EntityDataAccessor<Integer> DATA_SWORD_COUNT =
            SynchedEntityData.defineId(DemonSlayerBossEntity.class, EntityDataSerializers.INT);
    /**
     * Mirrors phaseInvulnerableTicks > 0; while true, isInvulnerableTo rejects every damage
     * source.
     */
    private static final EntityDataAccessor<Boolean> DATA_INVULNERABLE_PHASE =
            SynchedEntityData.defineId(DemonSlayerBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SPINNING =
            SynchedEntityData.defineId(DemonSlayerBossEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Players are added as they start tracking the boss and removed when they stop tracking it or
     * when it dies.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(
            getUUID(),
            Component.literal("The Demon Slayer Boss"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_10
    ).setDarkenScreen(true);

    /**
     * Starts at 80, so a newly spawned boss is invulnerable for its first 80 server ticks; loading
     * a save replaces this with the stored value.
     */
    private int phaseInvulnerableTicks = 80;
    /**
     * Counts down only while slashing is allowed, so the first slash comes 45 eligible ticks after
     * the 75% phase ends.
     */
    private int slashCooldown = 45;
    /**
     * Ticks left before the next spin may start; reset to 125 whenever a spin begins.
     */
    private int spinAttackCooldown = 130;
    private int spinAttackTicks = 0;
    /**
     * One-shot flags, so each health threshold fires once even if the boss heals back above it.
     */
    private boolean phase75Started = false;
    private boolean phase30Started = false;

    public DemonSlayerBossEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 180;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, NORMAL_ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.29D)
                .add(Attributes.FOLLOW_RANGE, 72.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.90D)
                .add(Attributes.ARMOR, 12.0D);
    }

    public int getSwordCount() {
        return this.getEntityData().get(DATA_SWORD_COUNT);
    }

    public boolean isInInvulnerablePhase() {
        return this.getEntityData().get(DATA_INVULNERABLE_PHASE);
    }

    public boolean isSpinningAttack() {
        return this.getEntityData().get(DATA_SPINNING);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new boss starts with one sword, which means no slashes or spins until the 75% phase.
        builder.define(DATA_SWORD_COUNT, 1);
        builder.define(DATA_INVULNERABLE_PHASE, false);
        builder.define(DATA_SPINNING, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The custom goal does all chasing and melee; the target goal picks players, with its true
        // argument requiring them to be visible.
        this.goalSelector.addGoal(2, new DemonBladeGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Effects are applied only when the hit lands: poison for 120 ticks and unluck for 180,
        // both at level I.
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt && target instanceof LivingEntity livingEntity) {
            livingEntity.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 0, false, true, true));
            livingEntity.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 180, 0, false, true, true));
        }
        return hurt;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource damageSource) {
        return this.isInInvulnerablePhase() || super.isInvulnerableTo(level, damageSource);
    }

    @Override
    public boolean causeFallDamage(double distance, float damageModifier, DamageSource damageSource) {
        // Resetting fall distance and returning false means the boss never takes fall damage,
        // including after the lift added during spins.
        this.resetFallDistance();
        return false;
    }

    @Override
    public void aiStep() {
        super.aiStep();

        if (this.level().isClientSide()) {
            // Red particles appear on a 1-in-2 roll per tick while invulnerable, and 1-in-5
            // otherwise.
            if (this.random.nextInt(this.isInInvulnerablePhase() ? 2 : 5) == 0) {
                this.level().addParticle(
                        ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.03F, 0.02F),
                        this.getRandomX(0.65D),
                        this.getRandomY(),
                        this.getRandomZ(0.65D),
                        0.0D,
                        0.0D,
                        0.0D
                );
            }
            // Clients stop here, so all boss logic below runs only on the server.
            return;
        }

        if (this.isAlive() && this.level() instanceof ServerLevel serverLevel) {
            this.tickBoss(serverLevel);
        }
    }

    private void tickBoss(ServerLevel level) {
        // For example, 300 / 450 gives 0.667, which is already below the 75% threshold.
        float healthRatio = this.getHealth() / this.getMaxHealth();
        // Set every tick from the phase flag, so attack damage always matches the current phase.
        this.setAttributeBase(Attributes.ATTACK_DAMAGE, phase30Started ? LOW_HEALTH_ATTACK_DAMAGE : NORMAL_ATTACK_DAMAGE);
        this.bossEvent.setProgress(Mth.clamp(healthRatio, 0.0F, 1.0F));
        if (this.getCustomName() != null) {
            this.bossEvent.setName(this.getCustomName());
        }

        // If the current target is unusable, the nearest eligible player is taken; when none
        // exists, target stays null and the attacks below are skipped.
        LivingEntity target = this.getTarget();
        if (!isValidTarget(target)) {
            target = findNearestPlayer(level);
            if (target != null) {
                this.setTarget(target);
            }
        }

        // Health thresholds add swords and trigger a short invulnerable phase
        if (healthRatio <= 0.75F && !phase75Started) {
            phase75Started = true;
            this.setSwordCount(2);
            beginInvulnerablePhase(level, 90, SoundEvents.WITHER_SPAWN, 0.62F);
        }

        // A hit that drops health past both thresholds runs both blocks in one tick: swords go 2
        // then 3, and invulnerability becomes max(90, 110) = 110 ticks.
        if (healthRatio <= 0.30F && !phase30Started) {
            phase30Started = true;
            this.setSwordCount(3);
            this.setAttributeBase(Attributes.ATTACK_DAMAGE, LOW_HEALTH_ATTACK_DAMAGE);
            this.setAttributeBase(Attributes.MOVEMENT_SPEED, 0.36D);
            beginInvulnerablePhase(level, 110, SoundEvents.ENDERMAN_SCREAM, 0.42F);
            // This queues a 90-tick spin that starts as soon as the 110-tick invulnerability ends.
            spinAttackTicks = 90;
        }

        // Decrements once per tick and bursts particles whenever the remaining count is a multiple
        // of 10, about every half second.
        if (phaseInvulnerableTicks > 0) {
            phaseInvulnerableTicks--;
            this.getEntityData().set(DATA_INVULNERABLE_PHASE, true);
            if (phaseInvulnerableTicks % 10 == 0) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY(0.62D), this.getZ(), 18, 0.75D, 0.35D, 0.75D, 0.04D);
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.02F, 0.02F), this.getX(), this.getY(0.62D), this.getZ(), 18, 0.80D, 0.40D, 0.80D, 0.0D);
            }
        } else {
            this.getEntityData().set(DATA_INVULNERABLE_PHASE, false);
        }

        // Without a target, slash and spin cooldowns stop counting down, and any spin flag is
        // cleared.
        if (target == null) {
            this.getEntityData().set(DATA_SPINNING, false);
            return;
        }

        // Once the cooldown reaches 0 it stays there until the target is in sight, then slashes on
        // that tick. The reset is 30 ticks with three swords and 48 with two.
        if (this.getSwordCount() >= 2 && !this.isInInvulnerablePhase()) {
            if (slashCooldown > 0) {
                slashCooldown--;
            } else if (hasLineOfSight(target)) {
                swordSlash(level, target);
                slashCooldown = this.getSwordCount() >= 3 ? 30 : 48;
            }
        }

        // If a spin is running it advances; otherwise the cooldown ticks down, and at 0 a 78-tick
        // spin starts. DATA_SPINNING turns true on the next tick, when spinAttack first runs.
        if (this.getSwordCount() >= 3 && !this.isInInvulnerablePhase()) {
            if (spinAttackTicks > 0) {
                spinAttack(level, target);
            } else if (spinAttackCooldown > 0) {
                spinAttackCooldown--;
                this.getEntityData().set(DATA_SPINNING, false);
            } else {
                spinAttackTicks = 78;
                spinAttackCooldown = 125;
                this.playSound(SoundEvents.ENDERMAN_SCREAM, 1.2F, 0.38F);
            }
        }
    }

    private void beginInvulnerablePhase(ServerLevel level, int duration, SoundEvent sound, float pitch) {
        // Taking the max means a new phase never shortens invulnerability that is already running.
        this.phaseInvulnerableTicks = Math.max(this.phaseInvulnerableTicks, duration);
        this.getNavigation().stop();
        // The vertical factor of 0 cancels rising or falling, while horizontal speed drops to a
        // quarter.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.25D, 0.0D, 0.25D));
        this.playSound(sound, 1.35F, pitch);
        level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(0.55D), this.getZ(), 58, 1.0D, 0.5D, 1.0D, 0.08D);
        level.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY(0.82D), this.getZ(), 42, 0.75D, 0.45D, 0.75D, 0.14D);
    }

    private void swordSlash(ServerLevel level, LivingEntity target) {
        // Flattening to the horizontal plane leaves a near-zero vector when the target is straight
        // above or below, so the current yaw is used instead.
        Vec3 forward = target.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D).normalize();
        if (forward.lengthSqr() < 0.01D) {
            forward = Vec3.directionFromRotation(0.0F, this.getYRot()).normalize();
        }
        // Converts the direction to a yaw: for forward (0, 0, 1), atan2 gives 90 degrees, and
        // minus 90 gives yaw 0, facing +Z.
        this.setYRot((float) (Mth.atan2(forward.z, forward.x) * (180.0D / Math.PI)) - 90.0F);
        this.yBodyRot = this.getYRot();

        // This vector is forward turned 90 degrees in the horizontal plane, used to spread the
        // blades sideways.
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        int swords = this.getSwordCount();

        for (int blade = 0; blade < swords; blade++) {
            // Blades are centred 0.5 apart: three swords give offsets -0.5, 0 and 0.5; two give
            // -0.25 and 0.25.
            double sideOffset = (blade - (swords - 1) * 0.5D) * 0.5D;
            // Each blade has 13 points spaced 0.58 apart, reaching about 7.5 blocks, with a sine
            // wobble of up to 0.25 sideways.
            for (int i = 1; i <= 13; i++) {
                Vec3 point = start
                        .add(forward.scale(i * 0.58D))
                        .add(side.scale(sideOffset + Mth.sin(i * 0.7F) * 0.25D));
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.02F, 0.02F), point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }

        // The box only pre-filters; the horizontal distance of 8 and the facing test below pick
        // who is actually hit. Creative and spectator players are excluded.
        AABB slashBox = this.getBoundingBox().inflate(8.0D, 2.0D, 8.0D);
        for (Player player : level.getEntitiesOfClass(Player.class, slashBox, player -> player.isAlive() && !player.isSpectator() && !player.isCreative())) {
            Vec3 toPlayer = player.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
            double distance = toPlayer.length();
            // Only players within range and roughly in front of the boss are hit
            if (distance <= 8.0D && distance > 0.001D && forward.dot(toPlayer.normalize()) > 0.28D) {
                // Slashes deal 14 damage with three swords and 10 with two; effects and push apply
                // only if the damage went through.
                if (player.hurtServer(level, this.damageSources().mobAttack(this), swords >= 3 ? 14.0F : 10.0F)) {
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 0, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.UNLUCK, 180, 0, false, true, true));
                    player.push(forward.x * 0.7D, 0.18D, forward.z * 0.7D);
                }
            }
        }

        this.swing(InteractionHand.MAIN_HAND);
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.1F, 0.46F + this.random.nextFloat() * 0.15F);
    }

    /**
     * A spin lasts until spinAttackTicks reaches 0 or the target becomes invalid. Each tick the
     * boss turns 58 degrees and is pulled toward the target. Both the 78-tick and 90-tick starts
     * give pulses at 72, 54, 36, 18 and 0: five in all.
     */
    private void spinAttack(ServerLevel level, LivingEntity target) {
        if (!isValidTarget(target)) {
            spinAttackTicks = 0;
            this.getEntityData().set(DATA_SPINNING, false);
            return;
        }

        spinAttackTicks--;
        this.getEntityData().set(DATA_SPINNING, true);
        this.setYRot(this.getYRot() + 58.0F);
        this.yBodyRot = this.getYRot();

        // The pull includes the vertical difference and adds to existing motion each tick, so the
        // boss speeds up toward its target.
        Vec3 direction = target.position().subtract(this.position()).normalize();
        this.addDeltaMovement(direction.scale(0.42D).add(0.0D, 0.035D, 0.0D));
        this.resetFallDistance();

        if (spinAttackTicks % 18 == 0) {
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, this.getX(), this.getY(0.55D), this.getZ(), 6, 1.0D, 0.2D, 1.0D, 0.0D);
            level.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY(0.55D), this.getZ(), 18, 1.10D, 0.34D, 1.10D, 0.12D);
            for (Player player : level.players()) {
                // Every player in the level is checked against a 6.5-block radius by comparing
                // squared distances, so no square root is needed.
                if (player.isAlive() && !player.isSpectator() && !player.isCreative() && player.distanceToSqr(this) <= (6.5D * 6.5D)) {
                    if (player.hurtServer(level, this.damageSources().mobAttack(this), 12.0F)) {
                        // Amplifier 1 is Poison II for 160 ticks, stronger than the slash and
                        // melee poison.
                        player.addEffect(new MobEffectInstance(MobEffects.POISON, 160, 1, false, true, true));
                        // The push points away from the boss, scaled to 1.15, with a fixed upward
                        // kick.
                        Vec3 knock = player.position().subtract(this.position()).normalize().scale(1.15D);
                        player.push(knock.x, 0.28D, knock.z);
                    }
                }
            }
        }

        // Clears the flag on the spin's last tick, so clients and DemonBladeGoal see it end right
        // away.
        if (spinAttackTicks <= 0) {
            this.getEntityData().set(DATA_SPINNING, false);
        }
    }

    private Player findNearestPlayer(ServerLevel level) {
        List<ServerPlayer> players = level.players();
        Player nearest = null;
        // Starting at 80 squared means only players closer than 80 blocks qualify; spectators and
        // dead players are skipped.
        double nearestDistance = 80.0D * 80.0D;
        for (ServerPlayer player : players) {
            if (!player.isSpectator() && player.isAlive()) {
                double distance = this.distanceToSqr(player);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    private boolean isValidTarget(LivingEntity target) {
        // Rejects targets that are null, dead, removed or in another level.
        return target != null && target.isAlive() && !target.isRemoved() && target.level() == this.level();
    }

    private void setSwordCount(int swordCount) {
        // Clamping keeps the synced count within 1 to 3, the range the slash and speed logic
        // expects.
        this.getEntityData().set(DATA_SWORD_COUNT, Mth.clamp(swordCount, 1, 3));
    }

    /**
     * Missing attributes are skipped rather than causing an error.
     */
    private void setAttributeBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITHER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.WITHER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        // Picks a pitch from 0.38 to 0.50, so the boss's voice sounds deep.
        return 0.38F + this.random.nextFloat() * 0.12F;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource damageSource) {
        // Clears the bar before death handling, so no player is left with a stale bar.
        this.bossEvent.removeAllPlayers();
        super.die(damageSource);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("SwordCount", getSwordCount());
        output.putInt("InvulnerableTicks", this.phaseInvulnerableTicks);
        output.putInt("SpinAttackTicks", this.spinAttackTicks);
        output.putBoolean("Phase75Started", this.phase75Started);
        output.putBoolean("Phase30Started", this.phase30Started);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys default to one sword, no invulnerability, no spin and neither phase
        // started.
        this.setSwordCount(input.getIntOr("SwordCount", 1));
        this.phaseInvulnerableTicks = input.getIntOr("InvulnerableTicks", 0);
        this.spinAttackTicks = input.getIntOr("SpinAttackTicks", 0);
        this.phase75Started = input.getBooleanOr("Phase75Started", false);
        this.phase30Started = input.getBooleanOr("Phase30Started", false);
        // The synced flags are rebuilt from the loaded timers, so clients match the saved state
        // without waiting for a tick.
        this.getEntityData().set(DATA_INVULNERABLE_PHASE, this.phaseInvulnerableTicks > 0);
        this.getEntityData().set(DATA_SPINNING, this.spinAttackTicks > 0);
        // Reapplies the 30% phase damage and speed bases, since the threshold check never fires
        // again once the flag is true.
        if (phase30Started) {
            this.setAttributeBase(Attributes.ATTACK_DAMAGE, LOW_HEALTH_ATTACK_DAMAGE);
            this.setAttributeBase(Attributes.MOVEMENT_SPEED, 0.36D);
        }
    }

    /**
     * Chases the target and lands melee hits on its own cooldown, separate from the slash and spin
     * timers in tickBoss.
     */
    private static class DemonBladeGoal extends Goal {
        private final DemonSlayerBossEntity boss;
        private int meleeCooldown;

        DemonBladeGoal(DemonSlayerBossEntity boss) {
            this.boss = boss;
            // It claims movement and looking, so lower-priority goals that need them, such as
            // LookAtPlayerGoal, are held back while it runs.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return this.boss.isValidTarget(this.boss.getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            return this.boss.isValidTarget(this.boss.getTarget());
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs the goal every tick so that chasing and melee timing are not halved.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.boss.getTarget();
            // Standing down during invulnerability and spins leaves movement to the phase stop and
            // the spin's own pull.
            if (!this.boss.isValidTarget(target) || this.boss.isInInvulnerablePhase() || this.boss.isSpinningAttack()) {
                return;
            }

            this.boss.getLookControl().setLookAt(target, 35.0F, 35.0F);
            double distance = this.boss.distanceToSqr(target);
            // Chase speed rises with the sword count: 0.86, 1.02, then 1.18.
            double speed = this.boss.getSwordCount() >= 3 ? 1.18D : this.boss.getSwordCount() >= 2 ? 1.02D : 0.86D;
            this.boss.getNavigation().moveTo(target, speed);

            if (this.meleeCooldown > 0) {
                this.meleeCooldown--;
            }

            // A squared distance of 9 means within 3 blocks. The cooldown resets (16 ticks, or 10
            // with three swords) only after a landed hit, so a failed hit retries on the next
            // tick.
            if (distance <= 9.0D && this.meleeCooldown <= 0 && this.boss.level() instanceof ServerLevel serverLevel) {
                if (this.boss.doHurtTarget(serverLevel, target)) {
                    this.boss.swing(InteractionHand.MAIN_HAND);
                    this.meleeCooldown = this.boss.getSwordCount() >= 3 ? 10 : 16;
                }
            }
        }
    }
}
