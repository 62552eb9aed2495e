/*
 * Runs a mob that sits as a harmless villager in state 0, switches to a transforming state 1 when
 * a playable player comes within 7 blocks or when it is hurt, and after 36 ticks settles in a
 * cursed state 2 where it hunts players and spits projectiles. The state and two tick counters
 * live in synched entity data, so the client can read them through the getters while only the
 * server changes them in aiStep, tickTransformation, performRangedAttack and hurtServer. The state
 * and transform counter are written to save data and clamped back into range when loaded.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class FalseVillagerEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Length of the transforming phase in ticks; it is both the finishing point in
     * tickTransformation and the divisor for render progress.
     */
    public static final int TRANSFORM_DURATION = 36;

    /**
     * Squared form of 7 blocks, so the reveal check can compare against distanceToSqr without a
     * square root.
     */
    private static final double REVEAL_DISTANCE_SQR = 7.0D * 7.0D;

    /**
     * Holds 0 for disguised, 1 for transforming and 2 for cursed; the three is-methods below are
     * the only readers of these numbers.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(FalseVillagerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TRANSFORM_TICKS =
            SynchedEntityData.defineId(FalseVillagerEntity.class, EntityDataSerializers.INT);
    /**
     * Counts down from 14 after each spit, one per server tick in aiStep, and stops at 0; it is
     * not saved, so it restarts at 0 after loading.
     */
    private static final EntityDataAccessor<Integer> DATA_VOMIT_TICKS =
            SynchedEntityData.defineId(FalseVillagerEntity.class, EntityDataSerializers.INT);

    public FalseVillagerEntity(EntityType<? extends FalseVillagerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 16;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 34.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ARMOR, 2.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, 0);
        entityData.define(DATA_TRANSFORM_TICKS, 0);
        entityData.define(DATA_VOMIT_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The ranged goal can fire while the mob is still disguised or transforming, but
        // performRangedAttack does nothing until the cursed state.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.05D, 42, 18.0F));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.72D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public boolean isDisguised() {
        return entityData.get(DATA_STATE) == 0;
    }

    public boolean isTransforming() {
        return entityData.get(DATA_STATE) == 1;
    }

    public boolean isCursed() {
        return entityData.get(DATA_STATE) == 2;
    }

    public int getTransformTicks() {
        return entityData.get(DATA_TRANSFORM_TICKS);
    }

    public int getVomitTicks() {
        return entityData.get(DATA_VOMIT_TICKS);
    }

    /**
     * Gives 0 while disguised, 1 once cursed, and a smoothed fraction while transforming; for
     * example 18 ticks with partialTick 0.5 gives 18.5 / 36, about 0.51.
     */
    public float getTransformationProgress(float partialTick) {
        if (isCursed()) {
            return 1.0F;
        }
        if (!isTransforming()) {
            return 0.0F;
        }
        return Math.min(1.0F, (getTransformTicks() + partialTick) / TRANSFORM_DURATION);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Every state change below runs only on the server; clients just read the synched values.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        int vomitTicks = getVomitTicks();
        if (vomitTicks > 0) {
            entityData.set(DATA_VOMIT_TICKS, vomitTicks - 1);
        }

        // While disguised the mob does nothing but watch for a valid player within 7 blocks,
        // returning early so no target search happens.
        if (isDisguised()) {
            Player nearby = serverLevel.getNearestPlayer(this, 7.0D);
            if (isValidTarget(nearby) && distanceToSqr(nearby) <= REVEAL_DISTANCE_SQR) {
                beginTransformation(serverLevel, nearby);
            }
            return;
        }

        // During the transformation the tick is spent entirely on the countdown, so the target is
        // not refreshed until the cursed state.
        if (isTransforming()) {
            tickTransformation(serverLevel);
            return;
        }

        // Once cursed, a target that died or switched to creative or spectator is swapped for the
        // nearest valid player within 32 blocks, or cleared if none.
        LivingEntity target = getTarget();
        if (!isValidTarget(target)) {
            Player nearby = serverLevel.getNearestPlayer(this, 32.0D);
            setTarget(isValidTarget(nearby) ? nearby : null);
        }
    }

    /**
     * Restarts the counter at 0 and targets the given entity when there is one; a null target, as
     * from a non-living damage source, leaves the current target unchanged.
     */
    private void beginTransformation(ServerLevel level, LivingEntity target) {
        entityData.set(DATA_STATE, 1);
        entityData.set(DATA_TRANSFORM_TICKS, 0);
        if (target != null && target != this) {
            setTarget(target);
        }
        getNavigation().stop();
        level.playSound(null, blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED,
                SoundSource.HOSTILE, 1.0F, 0.48F);
    }

    /**
     * The counter reaches 1 on the first call, so the cursed state arrives after 36 calls;
     * navigation is stopped every tick to keep the mob in place while it changes.
     */
    private void tickTransformation(ServerLevel level) {
        int ticks = getTransformTicks() + 1;
        entityData.set(DATA_TRANSFORM_TICKS, ticks);
        getNavigation().stop();

        LivingEntity target = getTarget();
        if (target != null) {
            getLookControl().setLookAt(target, 35.0F, 35.0F);
        }

        // Particles appear every fourth tick, as poofs for ticks 4 to 16 and as a dark red effect
        // from tick 20 onward.
        if (ticks % 4 == 0) {
            level.sendParticles(ticks < 18
                            ? ParticleTypes.POOF
                            : ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.72F, 0.05F, 0.03F),
                    getX(), getY(0.62D), getZ(), 7, 0.36D, 0.58D, 0.36D, 0.02D);
        }

        // The counter is pinned at 36 so the saved value and the progress stay at the end point
        // after the switch to state 2.
        if (ticks >= TRANSFORM_DURATION) {
            entityData.set(DATA_STATE, 2);
            entityData.set(DATA_TRANSFORM_TICKS, TRANSFORM_DURATION);
            level.playSound(null, blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CURE,
                    SoundSource.HOSTILE, 1.15F, 0.35F);
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        if (!(level() instanceof ServerLevel serverLevel) || !isCursed()) {
            return;
        }

        PoisonVomitProjectile vomit = new PoisonVomitProjectile(level(), this);
        vomit.setPos(getX(), getEyeY() - 0.42D, getZ());

        double dx = target.getX() - getX();
        double dy = target.getY(0.55D) - vomit.getY();
        double dz = target.getZ() - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Raising the aim by 13 percent of the horizontal distance lifts the shot into an arc; a
        // target 10 blocks away adds 1.3 to the vertical component.
        vomit.shoot(dx, dy + horizontal * 0.13D, dz, 1.15F, 7.0F);

        serverLevel.addFreshEntity(vomit);
        entityData.set(DATA_VOMIT_TICKS, 14);
        playSound(SoundEvents.LLAMA_SPIT, 1.0F, 0.58F + random.nextFloat() * 0.12F);
    }

    /**
     * Any damage while disguised starts the transformation before the damage itself is applied,
     * and the attacker becomes the target when it is a living entity.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDisguised()) {
            LivingEntity attacker = source.getEntity() instanceof LivingEntity living ? living : null;
            beginTransformation(level, attacker);
        }
        return super.hurtServer(level, source, amount);
    }

    /**
     * Only living players outside creative and spectator count as targets, so null and non-player
     * entities are always rejected.
     */
    private static boolean isValidTarget(LivingEntity target) {
        return target instanceof Player player
                && player.isAlive()
                && !player.isCreative()
                && !player.isSpectator();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return isCursed() ? SoundEvents.ZOMBIE_VILLAGER_AMBIENT : SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return isCursed() ? SoundEvents.ZOMBIE_VILLAGER_HURT : SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_VILLAGER_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("FalseVillagerState", entityData.get(DATA_STATE));
        output.putInt("TransformTicks", getTransformTicks());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Out-of-range saved values are clamped to the known states 0 to 2 and to 0 through 36
        // ticks, and a missing key loads as disguised with no progress.
        entityData.set(DATA_STATE, Math.clamp(input.getIntOr("FalseVillagerState", 0), 0, 2));
        entityData.set(DATA_TRANSFORM_TICKS, Math.clamp(input.getIntOr("TransformTicks", 0), 0, TRANSFORM_DURATION));
    }
}
