/*
 * Drives a boss mob whose server-side aiStep chooses one of five combat states each tick from its
 * health ratio, a one-time charge flag and the overworld clock, then runs that state's
 * cooldown-gated attack. Above 68% health it fires petal beams. Below that it summons homing leaf
 * swarms and terror pulses. At or below 35% it holds an invulnerable 600-tick charge once, after
 * which daytime brings sunbeams and night brings melee stalking. The state is synced through
 * DATA_STATE so the boss bar colour, client particles and invulnerability all follow it. Leaf
 * swarms live in a list that advances every server tick whatever the state.
 */
package com.telrenor.ghostworks.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class EverbloomMatriarchEntity extends Monster {
    public static final double MAX_HEALTH = 520.0D;

    /**
     * These state ids are stored in DATA_STATE and matched by tickBossBar and
     * spawnClientBloomParticles, so the values must stay distinct.
     */
    private static final int STATE_PETALS = 0;
    private static final int STATE_LEAVES = 1;
    private static final int STATE_CHARGING = 2;
    private static final int STATE_DAY_BEAM = 3;
    private static final int STATE_NIGHT_STALK = 4;
    /**
     * Charge length in game ticks; at the standard 20 ticks per second this is 30 seconds of
     * invulnerability.
     */
    private static final int PHOTOSYNTHESIS_TICKS = 600;

    /**
     * Synced to clients so client particles match the server state; isInvulnerableTo also reads
     * this value to detect the charge.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(EverbloomMatriarchEntity.class, EntityDataSerializers.INT);

    /**
     * Players join this bar in startSeenByPlayer and leave it in stopSeenByPlayer; tickBossBar
     * refreshes its progress and colour every server tick.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(getUUID(),
            Component.literal("Everbloom Matriarch"), BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.NOTCHED_10)
            .setDarkenScreen(true);
    /**
     * Swarms in flight are not written by addAdditionalSaveData, so a reload drops them.
     */
    private final List<LeafSwarm> leafSwarms = new ArrayList<>();

    /**
     * Each cooldown counts down only while its own attack method runs, and the attack fires on the
     * call after it reaches zero. For example, petalCooldown 34 lets the first volley land on the
     * 35th petal-state tick.
     */
    private int petalCooldown = 34;
    private int leafCooldown = 60;
    private int beamCooldown = 34;
    private int slashCooldown = 28;
    /**
     * A value of -1 means the charge has not started. tickPhotosynthesis loads it with
     * PHOTOSYNTHESIS_TICKS on first use, and it is 0 once the charge is done.
     */
    private int chargeTicks = -1;
    /**
     * With 1, the first terror pulse fires on the second leaf-phase tick; tickLeaves resets it to
     * 1 when the phase awakens.
     */
    private int leafTerrorCooldown = 1;
    /**
     * Saved so the leaf-phase intro of sounds, particles and darkness plays only once per boss,
     * even across reloads.
     */
    private boolean leafPhaseAwakened;
    /**
     * Set once the charge completes and never cleared; it disables the charge check and unlocks
     * the day and night states.
     */
    private boolean charged;

    public EverbloomMatriarchEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 260;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.FOLLOW_RANGE, 80.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.92D)
                .add(Attributes.ARMOR, 16.0D);
    }

    /**
     * Refuses Peaceful difficulty, then defers to the standard mob spawn checks.
     */
    public static boolean checkSpawnRules(EntityType<EverbloomMatriarchEntity> type, LevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    public int getCombatState() {
        return this.getEntityData().get(DATA_STATE);
    }

    public boolean isChargingPhotosynthesis() {
        return getCombatState() == STATE_CHARGING;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, STATE_PETALS);
    }

    /**
     * None of these goals moves the boss toward a target or attacks; aiStep handles all of that
     * itself.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 26.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();

        if (this.level().isClientSide()) {
            spawnClientBloomParticles();
            return;
        }
        // A dying boss still runs this step until its body is removed, so its fight stops at death.
        if (!(this.level() instanceof ServerLevel serverLevel) || !this.isAlive()) return;

        // Restores the base damage to 12 whenever something changes it. The attacks below pass
        // fixed damage amounts anyway.
        AttributeInstance attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null && attackDamage.getBaseValue() != 12.0D) {
            attackDamage.setBaseValue(12.0D);
        }

        // Both run before the target check and the charge branch, so swarms keep flying while the
        // boss charges or has no target.
        tickBossBar();
        tickLeafSwarms(serverLevel);

        LivingEntity target = acquireTarget(serverLevel);
        // For example, 182 of 520 health gives 0.35, which starts the charge on the next check.
        float healthRatio = this.getHealth() / this.getMaxHealth();

        // Below 35% health the boss stops once to charge before entering its day/night phase
        if (!charged && healthRatio <= 0.35F) {
            tickPhotosynthesis(serverLevel);
            return;
        }

        // Before the charge the state stays at whatever it last was. After the charge it is
        // refreshed so the bar colour follows day and night.
        if (target == null) {
            this.getNavigation().stop();
            if (charged) setPostChargeState(serverLevel);
            return;
        }

        // The boundary is 0.68 × 520 = 353.6, so 354 health is petals and 353 is leaves. If a
        // charged boss heals above the line, it returns to petals.
        if (healthRatio > 0.68F) {
            setState(STATE_PETALS);
            this.getNavigation().stop();
            lookAtTarget(target);
            tickPetals(serverLevel, target);
        } else if (!charged) {
            setState(STATE_LEAVES);
            this.getNavigation().stop();
            lookAtTarget(target);
            tickLeaves(serverLevel, target);
        } else if (isDaytime(serverLevel)) {
            setState(STATE_DAY_BEAM);
            this.getNavigation().stop();
            lookAtTarget(target);
            // Keeps 35% of horizontal motion and zeroes vertical motion every tick, so the boss
            // barely drifts while it beams.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.35D, 0.0D, 0.35D));
            tickSunbeam(serverLevel, target);
        } else {
            setState(STATE_NIGHT_STALK);
            this.getNavigation().moveTo(target, 1.18D);
            lookAtTarget(target);
            tickNightSlash(serverLevel, target);
        }
    }

    private void tickBossBar() {
        this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        BossEvent.BossBarColor color = switch (getCombatState()) {
            case STATE_LEAVES -> BossEvent.BossBarColor.YELLOW;
            case STATE_DAY_BEAM, STATE_CHARGING -> BossEvent.BossBarColor.PINK;
            case STATE_NIGHT_STALK -> BossEvent.BossBarColor.PURPLE;
            default -> BossEvent.BossBarColor.GREEN;
        };
        this.bossEvent.setColor(color);
    }

    /**
     * Keeps the current target while it is alive and present. Otherwise it picks the nearest
     * player within 72 blocks who is not in creative or spectator mode. It returns null when there
     * is none, and aiStep then idles.
     */
    private LivingEntity acquireTarget(ServerLevel level) {
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive() && !target.isRemoved()) return target;
        Player nearest = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 72.0D, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
        if (nearest != null && !nearest.isSpectator() && !nearest.isCreative()) {
            this.setTarget(nearest);
            return nearest;
        }
        return null;
    }

    /**
     * On the first call, chargeTicks goes from -1 to 600. The calls where it reads 600 down to 1
     * return early, and the call that reads 0 finishes the charge. That makes 601 calls in all,
     * spent invulnerable because the state is CHARGING.
     */
    private void tickPhotosynthesis(ServerLevel level) {
        setState(STATE_CHARGING);
        this.setGlowingTag(true);
        this.getNavigation().stop();
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.1D, 0.0D, 0.1D));

        if (chargeTicks < 0) {
            chargeTicks = PHOTOSYNTHESIS_TICKS;
            this.playSound(SoundEvents.BEACON_ACTIVATE, 1.4F, 1.2F);
        }

        if (chargeTicks-- > 0) {
            // Particles are throttled to one burst every 10 ticks.
            if (this.tickCount % 10 == 0) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY(0.72), this.getZ(),
                        22, 1.25D, 0.65D, 1.25D, 0.025D);
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.9F, 0.35F),
                        this.getX(), this.getY(0.82), this.getZ(), 26, 1.05D, 0.55D, 1.05D, 0.0D);
            }
            return;
        }

        charged = true;
        // The post-decrement left it at -1, and 0 is the value readAdditionalSaveData assigns to a
        // charged boss.
        chargeTicks = 0;
        this.setGlowingTag(false);
        setPostChargeState(level);
        this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.8F, 1.8F);
        level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(0.7), this.getZ(), 3, 0.15D, 0.15D, 0.15D, 0.0D);
    }

    /**
     * The five volleys of 19 points give 95 purely visual particles along the line from 72% of
     * body height to the target's eyes. Damage is applied directly rather than by a projectile.
     */
    private void tickPetals(ServerLevel level, LivingEntity target) {
        if (petalCooldown-- > 0) return;
        // Gives a random delay of 34 to 51 ticks before the next volley.
        petalCooldown = 34 + random.nextInt(18);

        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.72D, 0.0D);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);

        for (int volley = 0; volley < 5; volley++) {
            for (int i = 0; i <= 18; i++) {
                Vec3 point = start.add(path.scale(i / 18.0D)).add(
                        (random.nextDouble() - 0.5D) * 0.35D,
                        (random.nextDouble() - 0.5D) * 0.2D,
                        (random.nextDouble() - 0.5D) * 0.35D);
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.55F, 0.82F),
                        point.x, point.y, point.z, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            }
        }

        // 3364 is 58 squared, so the hit needs the target within 58 blocks and in line of sight.
        if (this.distanceToSqr(target) <= 3364.0D && this.hasLineOfSight(target)) {
            target.hurtServer(level, this.damageSources().mobAttack(this), 7.0F);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0, false, true, true));
        }
        this.playSound(SoundEvents.CHERRY_LEAVES_STEP, 1.0F, 1.55F);
    }

    /**
     * Runs the terror pulse on every call, with its own cooldown, before the swarm cooldown gate.
     * The pulse therefore keeps its own rhythm between swarm waves.
     */
    private void tickLeaves(ServerLevel level, LivingEntity target) {
        if (!leafPhaseAwakened) {
            leafPhaseAwakened = true;
            leafCooldown = 18;
            leafTerrorCooldown = 1;
            this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.45F, 0.38F);
            this.playSound(SoundEvents.WITHER_AMBIENT, 0.9F, 0.62F);
            level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY(0.65), this.getZ(),
                    70, 1.8D, 0.75D, 1.8D, 0.065D);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY(0.58), this.getZ(),
                    36, 1.3D, 0.35D, 1.3D, 0.02D);
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 90, 0, false, true, true));
        }

        tickLeafTerrorPulse(level, target);

        if (leafCooldown-- > 0) return;
        // Waves come every 42 to 63 ticks.
        leafCooldown = 42 + random.nextInt(22);

        // Four or five swarms are spaced evenly around the boss, each jittered by up to 0.4
        // radians. With four, the base angles are 0, π/2, π and 3π/2. The x and z radii are drawn
        // separately between 1.4 and 2.4, so the ring is uneven. Spawn height is 1 to 2.55 blocks
        // up, and lifetime is 136 to 173 ticks.
        int swarmCount = 4 + random.nextInt(2);
        for (int i = 0; i < swarmCount; i++) {
            double angle = (Math.PI * 2.0D * i / swarmCount) + random.nextDouble() * 0.4D;
            Vec3 offset = new Vec3(
                    Math.cos(angle) * (1.4D + random.nextDouble()),
                    1.0D + random.nextDouble() * 1.55D,
                    Math.sin(angle) * (1.4D + random.nextDouble()));
            leafSwarms.add(new LeafSwarm(this.position().add(offset), target, 136 + random.nextInt(38)));
        }
        this.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 1.2F, 0.58F);
        this.playSound(SoundEvents.AZALEA_LEAVES_BREAK, 1.35F, 0.55F);
    }

    /**
     * Draws a 48-point soul ring of radius 2.2 to 3.6, with every third point (16 in all) also
     * getting a green puff. Effects reach the target within 34 blocks (1156 is 34 squared), and
     * the next pulse comes 64 to 91 ticks later.
     */
    private void tickLeafTerrorPulse(ServerLevel level, LivingEntity target) {
        if (leafTerrorCooldown-- > 0) return;
        leafTerrorCooldown = 64 + random.nextInt(28);

        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2.0D * i / 48.0D;
            double radius = 2.2D + random.nextDouble() * 1.4D;
            double x = this.getX() + Math.cos(angle) * radius;
            double z = this.getZ() + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.SOUL, x, this.getY(0.18), z, 1, 0.02D, 0.08D, 0.02D, 0.01D);
            if (i % 3 == 0) {
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.18F, 0.42F, 0.12F),
                        x, this.getY(0.62), z, 1, 0.08D, 0.08D, 0.08D, 0.0D);
            }
        }

        if (this.distanceToSqr(target) <= 1156.0D) {
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 70, 0, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 70, 1, false, true, true));
        }
        this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.85F, 0.46F);
    }

    /**
     * Dead swarms are removed through the iterator so the list is not changed behind the loop.
     */
    private void tickLeafSwarms(ServerLevel level) {
        Iterator<LeafSwarm> iterator = leafSwarms.iterator();
        while (iterator.hasNext()) {
            LeafSwarm swarm = iterator.next();
            if (!swarm.tick(level, this)) iterator.remove();
        }
    }

    /**
     * The beam is 35 sample points, with an end-rod sparkle on every fourth (0, 4, …, 32). It has
     * no range check of its own; it needs line of sight, and Glowing is applied only when the
     * damage actually landed.
     */
    private void tickSunbeam(ServerLevel level, LivingEntity target) {
        if (beamCooldown-- > 0) return;
        beamCooldown = 30 + random.nextInt(16);

        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.78D, 0.0D);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        for (int i = 0; i <= 34; i++) {
            Vec3 point = start.add(path.scale(i / 34.0D));
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.92F, 0.24F),
                    point.x, point.y, point.z, 2, 0.035D, 0.035D, 0.035D, 0.0D);
            if (i % 4 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }

        if (this.hasLineOfSight(target) && target.hurtServer(level, this.damageSources().mobAttack(this), 12.0F)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, true, true));
        }
        this.playSound(SoundEvents.BEACON_POWER_SELECT, 1.25F, 1.95F);
    }

    /**
     * The cooldown resets even when the target is out of reach, so a fleeing target waits a full
     * 24 to 35 ticks before the next check.
     */
    private void tickNightSlash(ServerLevel level, LivingEntity target) {
        if (slashCooldown-- > 0) return;
        slashCooldown = 24 + random.nextInt(12);
        // 19.36 is 4.4 squared, so slashes reach 4.4 blocks.
        if (this.distanceToSqr(target) > 19.360000000000003D) return;

        Vec3 center = target.position().add(0.0D, 1.0D, 0.0D);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 5, 0.65D, 0.3D, 0.65D, 0.0D);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y, center.z, 18, 0.65D, 0.3D, 0.65D, 0.08D);
        if (target.hurtServer(level, this.damageSources().mobAttack(this), 12.0F)) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0, false, true, true));
        }
        this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.2F, 0.72F);
    }

    /**
     * Sets the yaw directly instead of waiting for the look control to turn. The constant converts
     * radians to degrees, and subtracting 90 turns atan2's angle into Minecraft yaw, so a target
     * due +Z gives atan2 of 90° and a yaw of 0. Below 0.1 blocks of horizontal distance (0.01
     * squared), the yaw is left alone.
     */
    private void lookAtTarget(LivingEntity target) {
        this.getLookControl().setLookAt(target, 35.0F, 35.0F);
        Vec3 toTarget = target.position().subtract(this.position());
        if (toTarget.horizontalDistanceSqr() > 0.01D) {
            this.setYRot((float) (Mth.atan2(toTarget.z, toTarget.x) * 57.29577951308232D) - 90.0F);
            this.yBodyRot = this.getYRot();
        }
    }

    private void setState(int state) {
        this.getEntityData().set(DATA_STATE, state);
    }

    private void setPostChargeState(ServerLevel level) {
        this.setGlowingTag(false);
        setState(isDaytime(level) ? STATE_DAY_BEAM : STATE_NIGHT_STALK);
    }

    /**
     * For example, 12999 counts as day, 13000 through 23000 as night, and 23001 as day again.
     */
    private boolean isDaytime(ServerLevel level) {
        long time = level.getOverworldClockTime() % 24000L;
        return time < 13000L || time > 23000L;
    }

    /**
     * Runs on the client from the synced state, with a 1 in 2 chance per tick while charging and 1
     * in 6 otherwise. The green channel is brighter in the beam and charge states.
     */
    private void spawnClientBloomParticles() {
        if (random.nextInt(isChargingPhotosynthesis() ? 2 : 6) != 0) return;
        float gold = getCombatState() == STATE_DAY_BEAM || getCombatState() == STATE_CHARGING ? 0.95F : 0.55F;
        this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.82F, gold, 0.45F),
                this.getRandomX(1.4D), this.getRandomY() + 0.25D, this.getRandomZ(1.4D), 0.0D, 0.02D, 0.0D);
    }

    /**
     * Reads the synced state, so the boss ignores all damage for as long as tickPhotosynthesis
     * keeps it in CHARGING.
     */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isChargingPhotosynthesis() || super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Charged", charged);
        output.putInt("ChargeTicks", chargeTicks);
        output.putBoolean("LeafPhaseAwakened", leafPhaseAwakened);
    }

    /**
     * A charged boss gets chargeTicks 0. Otherwise the saved count is resumed, so a reload at 250
     * finishes after 250 more ticks, and a missing key gives -1, not started. The state is
     * refreshed only when the level is a server level.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        charged = input.getBooleanOr("Charged", false);
        chargeTicks = charged ? 0 : input.getIntOr("ChargeTicks", -1);
        leafPhaseAwakened = input.getBooleanOr("LeafPhaseAwakened", false);
        if (charged && this.level() instanceof ServerLevel level) {
            setPostChargeState(level);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AZALEA_LEAVES_STEP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SPORE_BLOSSOM_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BIG_DRIPLEAF_BREAK;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * Sends the death burst and empties the boss bar before the superclass handles death.
     */
    @Override
    public void die(DamageSource damageSource) {
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY(0.7), this.getZ(),
                    90, 1.4D, 0.65D, 1.4D, 0.08D);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, this.getX(), this.getY(0.8), this.getZ(),
                    120, 1.7D, 0.8D, 1.7D, 0.12D);
        }
        this.bossEvent.removeAllPlayers();
        super.die(damageSource);
    }

    // Homing leaf projectile simulated server-side with particles only
    private static class LeafSwarm {
        /**
         * Advanced by tick each step and also used for the expiry puff position.
         */
        private Vec3 position;
        private final LivingEntity target;
        /**
         * Remaining ticks, decremented once per tick call before anything else.
         */
        private int life;

        private LeafSwarm(Vec3 position, LivingEntity target, int life) {
            this.position = position;
            this.target = target;
            this.life = life;
        }

        /**
         * Returns false when the swarm should be dropped from the owner's list. Expiry is checked
         * first, so a swarm whose life is 0 vanishes on that call. At 0.43 blocks per tick, a
         * 136-tick life covers about 58 blocks.
         */
        private boolean tick(ServerLevel level, EverbloomMatriarchEntity owner) {
            if (life-- <= 0 || target == null || !target.isAlive() || target.isRemoved()) {
                level.sendParticles(ParticleTypes.LARGE_SMOKE, position.x, position.y, position.z, 12, 0.18D, 0.1D, 0.18D, 0.03D);
                level.sendParticles(ParticleTypes.SOUL, position.x, position.y, position.z, 5, 0.12D, 0.08D, 0.12D, 0.015D);
                return false;
            }

            Vec3 desired = target.getEyePosition().add(0.0D, -0.35D, 0.0D);
            Vec3 toTarget = desired.subtract(position);
            // The hit radius is about 1.1 blocks (the square root of 1.2) around a point 0.35
            // below the eyes. That exceeds the 0.43 step, so a swarm cannot jump past a still
            // target. It is used up on contact even when the damage is refused.
            if (toTarget.lengthSqr() < 1.2D) {
                if (target.hurtServer(level, owner.damageSources().mobAttack(owner), 7.0F)) {
                    target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 45, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0, false, true, true));
                }
                level.sendParticles(ParticleTypes.CHERRY_LEAVES, position.x, position.y, position.z, 30, 0.34D, 0.2D, 0.34D, 0.16D);
                level.sendParticles(ParticleTypes.SOUL, position.x, position.y, position.z, 14, 0.22D, 0.12D, 0.22D, 0.035D);
                return false;
            }

            Vec3 movement = toTarget.normalize().scale(0.43D);
            position = position.add(movement);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, position.x, position.y, position.z, 7, 0.14D, 0.08D, 0.14D, 0.055D);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.12F, 0.36F, 0.08F),
                    position.x, position.y, position.z, 2, 0.06D, 0.04D, 0.06D, 0.0D);
            // In its last 24 ticks, the swarm trails smoke on every fourth tick as a sign it is
            // fading.
            if (life < 24 && life % 4 == 0) {
                level.sendParticles(ParticleTypes.LARGE_SMOKE, position.x, position.y, position.z, 2, 0.08D, 0.04D, 0.08D, 0.01D);
            }
            return true;
        }
    }
}
