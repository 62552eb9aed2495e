/*
 * A neutral zombie guard that wields a worn iron weapon, attacks only players it is angry at, and
 * pulls nearby sentinels into fights. When configured for a procession it is not saved or
 * despawned by distance. It walks toward the procession destination each second while not angry.
 * It removes itself once the procession data reports the procession inactive or after 24000
 * roaming ticks. It reports its death to that data once. Targeting flows through setTarget, which
 * plays an alert and primes the alert timer. customServerAiStep then spreads the target to idle
 * sentinels nearby, and each of them repeats the process, so an alarm ripples outward.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.world.BellBoundProcessionData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.ZombieAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public class MoldswornSentinelEntity extends Zombie implements NeutralMob {
    /**
     * Samples 30–55 seconds, in ticks, each time persistent anger starts.
     */
    private static final UniformInt PERSISTENT_ANGER_TIME = TimeUtil.rangeOfSeconds(30, 55);
    /**
     * Pause between repeated alerts while this sentinel has a target, in ticks, sampled fresh
     * after each alert.
     */
    private static final UniformInt ALERT_INTERVAL = TimeUtil.rangeOfSeconds(3, 5);

    private long persistentAngerEndTime;
    @Nullable
    private EntityReference<LivingEntity> persistentAngerTarget;
    private int ticksUntilNextAlert;

    /**
     * Non-null only after configureForProcession; that marks this sentinel as a procession member
     * for saving, despawning and lifetime checks. None of the procession fields are written to
     * save data.
     */
    @Nullable
    private UUID processionId;
    @Nullable
    private BlockPos processionDestination;
    private boolean processionLeader;
    /**
     * Guards against reporting the same death twice if die runs more than once.
     */
    private boolean processionDeathReported;
    /**
     * Counts only while in a procession; at 24000 the sentinel removes itself.
     */
    private int roamingLifetime;

    public MoldswornSentinelEntity(EntityType<? extends MoldswornSentinelEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 14;
        // Forces an adult, since Zombie can otherwise produce babies.
        this.setBaby(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Zombie.createAttributes()
                .add(Attributes.MAX_HEALTH, 52.0D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.35D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, 36.0D)
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE, 0.0D);
    }

    @Override
    protected void addBehaviourGoals() {
        this.goalSelector.addGoal(2, new ZombieAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        // When hurt, this sentinel also rallies nearby sentinels and overlords against the
        // attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(
                MoldswornSentinelEntity.class,
                SentinelOverlordEntity.class
        ));
        // Scans for players every 10 ticks, needing line of sight, and picks only players this mob
        // is already angry at, so it stays passive until provoked.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isAngryAt));
        this.targetSelector.addGoal(3, new ResetUniversalAngerTargetGoal<>(this, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (this.processionId != null) {
            // Checked before anything else so that a disbanded or expired member is gone before
            // the anger or movement code runs.
            if (!BellBoundProcessionData.get(level).isActive(this.processionId) || ++this.roamingLifetime > 24000) {
                this.discard();
                return;
            }
            // Repaths once a second at a slow 0.18 speed, and only while calm, so that chasing a
            // target is not overridden.
            if (!this.isAngry() && this.processionDestination != null && this.tickCount % 20 == 0) {
                this.getNavigation().moveTo(
                        this.processionDestination.getX() + 0.5D,
                        this.processionDestination.getY(),
                        this.processionDestination.getZ() + 0.5D,
                        0.18D
                );
            }
        }
        updatePersistentAnger(level, true);
        // setTarget primes the counter to 1, so the first alert fires on the next server step and
        // then repeats every 3–5 seconds while a target remains.
        if (this.getTarget() != null && --this.ticksUntilNextAlert <= 0) {
            alertNearbySentinels();
            this.ticksUntilNextAlert = ALERT_INTERVAL.sample(this.random);
        }
        super.customServerAiStep(level);
    }

    public void configureForProcession(UUID processionId, BlockPos destination, boolean processionLeader) {
        this.processionId = processionId;
        // Copied as an immutable position so that later changes to a mutable position passed in
        // cannot move the destination.
        this.processionDestination = destination.immutable();
        this.processionLeader = processionLeader;
        this.roamingLifetime = 0;
    }

    @Nullable
    public UUID getProcessionId() {
        return this.processionId;
    }

    public boolean isProcessionLeader() {
        return this.processionLeader;
    }

    @Override
    public boolean shouldBeSaved() {
        return this.processionId == null && super.shouldBeSaved();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return this.processionId == null && super.removeWhenFarAway(distanceToClosestPlayer);
    }

    @Override
    public void die(DamageSource source) {
        // Reports only for procession members on the server, passing the death position to the
        // procession data before normal death handling.
        if (!this.processionDeathReported && this.processionId != null && this.level() instanceof ServerLevel serverLevel) {
            this.processionDeathReported = true;
            BellBoundProcessionData.get(serverLevel).sentinelDefeated(serverLevel, this.processionId, this.blockPosition());
        }
        super.die(source);
    }

    /**
     * Hands this sentinel's target to others within follow range (36 blocks by default) sideways
     * and 10 blocks up and down that have no target yet. An overlord is recruited only when the
     * caller is also an overlord. Sentinels allied to the target are skipped. Each recruit goes
     * through setTarget, so it alerts its own neighbours in turn.
     */
    private void alertNearbySentinels() {
        LivingEntity target = this.getTarget();
        if (target == null) {
            return;
        }

        double range = this.getAttributeValue(Attributes.FOLLOW_RANGE);
        AABB area = AABB.unitCubeFromLowerCorner(this.position()).inflate(range, 10.0D, range);
        this.level().getEntitiesOfClass(
                MoldswornSentinelEntity.class,
                area,
                EntitySelector.NO_SPECTATORS
        ).stream()
                .filter(other -> other != this && other.getTarget() == null)
                .filter(other -> !(other instanceof SentinelOverlordEntity) || this instanceof SentinelOverlordEntity)
                .filter(other -> !other.isAlliedTo(target))
                .forEach(other -> other.setTarget(target));
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Only the switch from no target to a target triggers the sound, particles and the quick
        // alert; changing between targets does not.
        if (this.getTarget() == null && target != null) {
            this.ticksUntilNextAlert = 1;
            this.playSound(getAlertSound(), 1.35F, 0.72F);
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                        ParticleTypes.ANGRY_VILLAGER,
                        this.getX(), this.getY() + this.getBbHeight() + 0.25D, this.getZ(),
                        8, 0.45D, 0.15D, 0.45D, 0.01D
                );
            }
        }
        super.setTarget(target);
    }

    /**
     * Overridable so that subclasses can use a different alarm sound.
     */
    protected SoundEvent getAlertSound() {
        return SoundEvents.ZOMBIFIED_PIGLIN_ANGRY;
    }

    @Override
    public void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // 58% sword, otherwise axe. It is pre-worn by 20–50% of max durability using integer math;
        // for example, an iron sword (250) at 30% gets 75 damage. It never drops.
        ItemStack weapon = new ItemStack(random.nextFloat() < 0.58F ? Items.IRON_SWORD : Items.IRON_AXE);
        int durability = 20 + random.nextInt(31);
        weapon.setDamageValue(weapon.getMaxDamage() * durability / 100);
        this.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    protected void randomizeReinforcementsChance() {
        // Pins the reinforcement chance to zero, matching the attribute default, so Zombie never
        // summons helpers.
        this.getAttribute(Attributes.SPAWN_REINFORCEMENTS_CHANCE).setBaseValue(0.0D);
    }

    @Override
    public void startPersistentAngerTimer() {
        this.setTimeToRemainAngry(PERSISTENT_ANGER_TIME.sample(this.random));
    }

    @Override
    public long getPersistentAngerEndTime() {
        return this.persistentAngerEndTime;
    }

    @Override
    public void setPersistentAngerEndTime(long endTime) {
        this.persistentAngerEndTime = endTime;
    }

    @Override
    public @Nullable EntityReference<LivingEntity> getPersistentAngerTarget() {
        return this.persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(@Nullable EntityReference<LivingEntity> target) {
        this.persistentAngerTarget = target;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        this.addPersistentAngerSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.readPersistentAngerSaveData(this.level(), input);
    }

    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        // Blocks sleeping only for a player this sentinel is angry at.
        return this.isAngryAt(player, level);
    }

    @Override
    public boolean wantsToPickUp(ServerLevel level, ItemStack stack) {
        // Refusing pickups keeps the generated weapon in hand.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return this.isAngry() ? SoundEvents.ZOMBIFIED_PIGLIN_ANGRY : SoundEvents.ZOMBIE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ZOMBIE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_DEATH;
    }
}
