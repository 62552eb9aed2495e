/*
 * Defines a village guard mob that switches between a melee loadout and a crossbow loadout, keeps
 * its mode and a four-way look variant in synced data, and saves both with the entity. Targeting
 * comes from the target goals and the setTarget filter, and the private combat goal turns the
 * current target into movement and attacks each tick. Ranged guards call hasClearRangedShot before
 * every shot and sidestep while it fails. Damage from other guards is refused in hurtServer, and
 * setTarget blocks guards as targets.
 */
package com.telrenor.ghostworks.entity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A Gravewatch village guard, posted at a bell by VillageGuardData. Melee guards carry an iron axe and a soul
 * lantern, ranged guards a crossbow. Guards never hurt one another, and a ranged guard only shoots along a line that
 * no other guard stands in; otherwise it steps aside first.
 */
public class GuardVillagerEntity extends PathfinderMob {
    /**
     * Synced so the client sees the current mode; equip writes it together with the hand items,
     * which keeps the two in step.
     */
    private static final EntityDataAccessor<Boolean> DATA_RANGED =
            SynchedEntityData.defineId(GuardVillagerEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_APPEARANCE =
            SynchedEntityData.defineId(GuardVillagerEntity.class, EntityDataSerializers.INT);

    /**
     * The Entity constructor defines the synced data, so the accessors exist before these calls
     * set them. A new guard gets a random variant from 0 to 3 and starts in melee mode.
     */
    public GuardVillagerEntity(EntityType<? extends GuardVillagerEntity> type, Level level) {
        super(type, level);
        // Guards drop no experience on death.
        xpReward = 0;
        setAppearanceVariant(random.nextInt(4));
        equip(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 15.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.20);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_RANGED, false);
        builder.define(DATA_APPEARANCE, 0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete. The combat goal at 1 outranks strolling and
        // looking, and floating at 0 keeps the guard from drowning mid-fight.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new GuardCombatGoal(this));
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // The class argument makes the guard ignore hits from other guards when picking whom to
        // retaliate against.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, GuardVillagerEntity.class));
        // The true flag requires the guard to see a monster before choosing it as a target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    public boolean isRanged() {
        return entityData.get(DATA_RANGED);
    }

    /** Swaps the guard's loadout: a crossbow with an empty off hand, or an iron axe with a soul lantern. */
    public void setRanged(boolean ranged) {
        equip(ranged);
    }

    private void equip(boolean ranged) {
        entityData.set(DATA_RANGED, ranged);
        // Both hands and the mode flag are rewritten together, so a saved or switched mode never
        // leaves stale items from the other loadout.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ranged ? Items.CROSSBOW : Items.IRON_AXE));
        setItemSlot(EquipmentSlot.OFFHAND, ranged ? ItemStack.EMPTY : new ItemStack(Items.SOUL_LANTERN));
        // A drop chance of zero keeps the axe, crossbow and lantern from dropping when the guard
        // dies.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        setDropChance(EquipmentSlot.OFFHAND, 0.0f);
    }

    public int getAppearanceVariant() {
        // floorMod keeps the result in 0 to 3 even for a negative stored value: -1 gives 3.
        return Math.floorMod(entityData.get(DATA_APPEARANCE), 4);
    }

    private void setAppearanceVariant(int variant) {
        entityData.set(DATA_APPEARANCE, Math.floorMod(variant, 4));
    }

    /** Whether a bolt from this guard's eyes to the target's would pass no other guard and no wall. */
    public boolean hasClearRangedShot(LivingEntity target) {
        Vec3 from = getEyePosition();
        Vec3 to = target.getEyePosition();
        // The search box spans the two eye points and is grown by 1 block, so guards whose body
        // sticks out past the straight segment are still found.
        for (GuardVillagerEntity ally : level().getEntitiesOfClass(GuardVillagerEntity.class,
                new AABB(from, to).inflate(1.0), LivingEntity::isAlive)) {
            // Each other guard's box is grown by 0.3 before the segment test, so a bolt passing
            // close beside an ally also counts as blocked. The guard's own box is skipped, since
            // the segment starts inside it.
            if (ally != this && ally.getBoundingBox().inflate(0.3).clip(from, to).isPresent()) {
                return false;
            }
        }
        // Runs only after no ally blocks the line, and also covers blocks in the way.
        return hasLineOfSight(target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Guards share a post: a blow or bolt from another guard is refused.
        if (source.getEntity() instanceof GuardVillagerEntity) {
            // Returning false means the hit is refused and does no damage.
            return false;
        }
        return super.hurtServer(level, source, damage);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Any guard passed here is replaced with null, so no goal or caller can make one guard aim
        // at another.
        super.setTarget(target instanceof GuardVillagerEntity ? null : target);
    }

    private void performRangedAttack(ServerLevel level, LivingEntity target) {
        // The crossbow in the main hand is passed as the weapon that fired the arrow.
        Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), getMainHandItem());
        double x = target.getX() - getX();
        // Aims at 45% of the target's height, measured from the arrow's own spawn height.
        double y = target.getY(0.45) - arrow.getY();
        double z = target.getZ() - getZ();
        double horizontal = Math.sqrt(x * x + z * z);
        arrow.setBaseDamage(3.5);
        // Adds 0.14 upward per block of horizontal distance so the arc makes up for gravity. A
        // target 10 blocks away gets 1.4 extra rise. The shot has speed 1.65 and spread 5.
        arrow.shoot(x, y + horizontal * 0.14, z, 1.65f, 5.0f);
        level.addFreshEntity(arrow);
        playSound(SoundEvents.ARROW_SHOOT, 1.0f, 0.9f + random.nextFloat() * 0.2f);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Guards are never despawned for being far from players.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("GuardRanged", isRanged());
        output.putInt("GuardAppearance", getAppearanceVariant());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing appearance key keeps the variant rolled in the constructor.
        setAppearanceVariant(input.getIntOr("GuardAppearance", getAppearanceVariant()));
        // A missing mode key loads as melee. equip runs last, so the hands always match the saved
        // mode.
        equip(input.getBooleanOr("GuardRanged", false));
    }

    /**
     * Melee guards close in and swing; ranged guards keep their distance and shoot when the line is clear, and step
     * sideways, across the line to the target, while another guard stands in it.
     */
    private static final class GuardCombatGoal extends Goal {
        private final GuardVillagerEntity guard;
        private int attackCooldown;
        private int pathCooldown;
        /**
         * Sign of the sidestep direction, 1 or -1. It flips whenever a sidestep path cannot be
         * found.
         */
        private int sidestep = 1;

        private GuardCombatGoal(GuardVillagerEntity guard) {
            this.guard = guard;
            // Claiming MOVE and LOOK stops the lower-priority stroll and look goals while a fight
            // is on.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = guard.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void start() {
            // The first swing or shot comes 10 ticks after the goal starts.
            attackCooldown = 10;
            pathCooldown = 0;
        }

        @Override
        public void stop() {
            guard.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick keeps both cooldowns counted in real game ticks.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = guard.getTarget();
            if (target == null || !(guard.level() instanceof ServerLevel level)) {
                return;
            }
            guard.getLookControl().setLookAt(target, 30.0f, 30.0f);
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            double distanceSqr = guard.distanceToSqr(target);
            if (!guard.isRanged()) {
                // The counter is checked before it decrements, so a reset to 4 makes the guard
                // re-path on every fifth tick.
                if (pathCooldown-- <= 0) {
                    guard.getNavigation().moveTo(target, 1.2);
                    pathCooldown = 4;
                }
                // Melee guards get one hit per 20 ticks, and only while the target is inside melee
                // reach.
                if (attackCooldown <= 0 && guard.isWithinMeleeAttackRange(target)) {
                    guard.swing(InteractionHand.MAIN_HAND);
                    guard.doHurtTarget(level, target);
                    attackCooldown = 20;
                }
                return;
            }

            boolean clear = guard.hasClearRangedShot(target);
            if (!clear) {
                // Step two blocks across the line of fire, keeping to one side until the line is clear.
                if (pathCooldown-- <= 0) {
                    Vec3 line = target.position().subtract(guard.position());
                    // Turning the line to the target by 90 degrees in the horizontal plane gives a
                    // sideways direction. A line (3, 0, 0) gives side (0, 0, 3).
                    Vec3 side = new Vec3(-line.z, 0.0, line.x);
                    // When the target is almost straight above or below, the sideways vector is
                    // close to zero and cannot be normalized, so no step is tried.
                    if (side.lengthSqr() > 1.0E-4) {
                        Vec3 step = guard.position().add(side.normalize().scale(2.0 * sidestep));
                        if (!guard.getNavigation().moveTo(step.x, step.y, step.z, 1.0)) {
                            // A failed path flips the direction, so the next attempt goes two
                            // blocks the other way.
                            sidestep = -sidestep;
                        }
                    }
                    pathCooldown = 10;
                }
                // No shot is fired while the line is blocked, but the attack cooldown keeps
                // counting, so a shot can follow on the first clear tick.
                return;
            }
            if (pathCooldown-- <= 0) {
                // Squared distances are compared to avoid a square root. The guard closes in
                // beyond 15 blocks and holds still within that range.
                if (distanceSqr > 15.0 * 15.0) {
                    guard.getNavigation().moveTo(target, 1.0);
                } else {
                    guard.getNavigation().stop();
                }
                pathCooldown = 10;
            }
            // A ranged guard fires at most once per 30 ticks and only within 20 blocks, so it can
            // shoot while it is still walking in from 15 to 20 blocks.
            if (attackCooldown <= 0 && distanceSqr <= 20.0 * 20.0) {
                guard.performRangedAttack(level, target);
                attackCooldown = 30;
            }
        }
    }
}
