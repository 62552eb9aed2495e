/*
 * Runs a serpent boss that fights inside a circular arena anchored at its home position. It
 * alternates between a long armored stretch, which only player hits can wear down, and a short
 * vulnerable window, and it switches to a hovering winged phase at a quarter of its health. Each
 * server AI step updates the boss bar, the armor cycle, target selection and the coil prison
 * attack, and the winged phase adds hovering, poison shots and the venom constellation. The nested
 * SnakePathGoal drives ground movement and hands control to coil movement and coil recovery while
 * those run. On both sides, every tick records a trail of head positions and places eight body
 * parts and joint angles along it for collision and rendering.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.effect.CursedDamageSources;
import com.telrenor.ghostworks.world.BossRevivalData;
import com.telrenor.ghostworks.world.MoonEaterKeepData;

import java.util.ArrayList;
import java.util.EnumSet;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.fluids.FluidType;

public final class MoonEaterEntity extends Monster {
    /**
     * Also the base for the winged threshold: at 480 max health the winged phase begins at 120
     * health or less.
     */
    public static final double MAX_HEALTH = 480.0D;

    /**
     * Length of an armored cycle in ticks; the warning begins when WARNING_TICKS remain, so after
     * 115 ticks of a fresh cycle.
     */
    private static final int ARMORED_TICKS = 150;
    private static final int WARNING_TICKS = 35;
    /**
     * Length of the vulnerable window when the timer runs out; a window opened by shattering the
     * armor lasts 105 ticks instead.
     */
    private static final int VULNERABLE_TICKS = 85;
    /**
     * Armor pool drained by player hits while armored; each hit removes its damage clamped to
     * 1..9, so a full pool needs at least four hits.
     */
    private static final float MAX_ARMOR_INTEGRITY = 36.0F;
    /**
     * The coil ring shrinks linearly from COIL_START_RADIUS to COIL_END_RADIUS over this many
     * ticks; the gap is the arc within COIL_GAP_WIDTH radians of coilGapAngle.
     */
    private static final int COIL_DURATION = 105;
    private static final double COIL_START_RADIUS = 8.4D;
    private static final double COIL_END_RADIUS = 6.4D;
    private static final double COIL_GAP_WIDTH = 0.34D;
    /**
     * Ticks the orbs stay up before the constellation detonates with no safe zone.
     */
    private static final int CONSTELLATION_DURATION = 120;
    private static final int ATTACK_ANIMATION_TICKS = 16;
    private static final double CONSTELLATION_SAFE_RADIUS = 4.5D;
    /**
     * Appended with this boss's UUID and put on every orb stand, so stands left in the world after
     * a reload can be found and discarded.
     */
    private static final String CONSTELLATION_TAG_PREFIX = "GhostworksVenomConstellation_";
    /**
     * Arena radii are horizontal distances from the centre of the home block: targets must be
     * within 28, the head is pushed back past 29 and snapped back past 30.5, and coil centres and
     * the winged orbit focus are clamped to 18 and 14.
     */
    private static final double ARENA_TARGET_RADIUS = 28.0D;
    private static final double ARENA_HEAD_RADIUS = 29.0D;
    private static final double ARENA_HARD_LIMIT = 30.5D;
    private static final double ARENA_COIL_CENTER_RADIUS = 18.0D;
    private static final double ARENA_WING_FOCUS_RADIUS = 14.0D;

    /**
     * Phase flags are kept in synched data so the client-side getters below report the server's
     * state for rendering.
     */
    private static final EntityDataAccessor<Boolean> DATA_VULNERABLE =
            SynchedEntityData.defineId(MoonEaterEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_WINGED =
            SynchedEntityData.defineId(MoonEaterEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_COILING =
            SynchedEntityData.defineId(MoonEaterEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_CONSTELLATING =
            SynchedEntityData.defineId(MoonEaterEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set to ATTACK_ANIMATION_TICKS on each melee swing and counted down by the server in tick().
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICKS =
            SynchedEntityData.defineId(MoonEaterEntity.class, EntityDataSerializers.INT);

    private final ServerBossEvent bossEvent = new ServerBossEvent(getUUID(),
            Component.translatable("entity.ghostworks.moon_eater"),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Eight collision parts, head end first; updateBodyParts places part i at trail sample
     * JOINT_SAMPLES[i].
     */
    private final MoonEaterPart[] bodyParts;
    /**
     * The trail keeps 128 head positions about 0.28 blocks apart, so it reaches roughly 35.6
     * blocks behind the head; joints sit every 7 samples, about 1.96 blocks apart.
     */
    private static final int PATH_SAMPLES = 128;
    private static final int[] JOINT_SAMPLES = {7, 14, 21, 28, 35, 42, 49, 56};
    private static final double PATH_SAMPLE_DISTANCE = 0.28D;
    /**
     * Index 0 is the newest sample next to the head and higher indices lie further toward the
     * tail.
     */
    private final double[] pathX = new double[PATH_SAMPLES];
    private final double[] pathY = new double[PATH_SAMPLES];
    private final double[] pathZ = new double[PATH_SAMPLES];
    /**
     * Joint angles in radians, yaw measured relative to the body yaw, eased toward the values
     * computed from the trail each tick.
     */
    private final float[] smoothedJointYaw = new float[JOINT_SAMPLES.length];
    private final float[] smoothedJointPitch = new float[JOINT_SAMPLES.length];
    /**
     * Cleared to rebuild the trail as a straight line behind the head, for example after a
     * teleport or the switch to winged flight.
     */
    private boolean trailInitialized;
    private boolean bodyPartsInitialized;

    /**
     * Shared countdown for whichever of the armored or vulnerable phases is current;
     * tickVulnerability flips the phase when it reaches zero.
     */
    private int cycleTicks = ARMORED_TICKS;
    private int riverBurstCooldown = 70;
    private int poisonShotCooldown = 55;
    /**
     * Starting at ARMORED_TICKS keeps the first coil from being cast during the opening 150 ticks.
     */
    private int coilCooldown = ARMORED_TICKS;
    private int coilTicks;
    private int coilRecoveryTicks;
    /**
     * Sign of the step around the coil centre, +1 or -1, picked at random per coil.
     */
    private int coilDirection = 1;
    private Vec3 coilCenter = Vec3.ZERO;
    /**
     * Angle in radians around coilCenter, measured in the world X/Z plane, at which the ring
     * leaves its opening.
     */
    private double coilGapAngle;
    private float armorIntegrity = MAX_ARMOR_INTEGRITY;
    private int constellationCooldown = 90;
    private int constellationTicks;
    /**
     * Counts down to the detonation; 38 after the white orb breaks, or 1 when the constellation
     * times out.
     */
    private int constellationDetonationTicks;
    /**
     * Stays null until the white orb is broken; a null centre at detonation means no player is
     * spared.
     */
    private Vec3 constellationSafeCenter;
    private final List<ConstellationOrb> constellationOrbs = new ArrayList<>();
    /**
     * Lets the orphan sweep run once per load, on the first server AI step after
     * readAdditionalSaveData resets it.
     */
    private boolean constellationCleanupDone;
    /**
     * Winged state seen on the previous tick, used to catch the switch into flight and straighten
     * the trail once.
     */
    private boolean wingedLastTick;
    private int hoverDirection = 1;
    /**
     * True from the start of the warning until the vulnerable window opens; drives the red heat
     * particles.
     */
    private boolean warning;
    /**
     * Saved, so the fang drop happens at most once for this entity.
     */
    private boolean dropsMade;
    /**
     * Each spoken-line flag is saved, so each line is sent to players only once per boss.
     */
    private boolean lumaReflectionSpoken;
    private boolean warningLineSpoken;
    private boolean vulnerableLineSpoken;
    private boolean armoredLineSpoken;
    private boolean armorBrokenLineSpoken;
    private boolean coilLineSpoken;
    private boolean constellationLineSpoken;

    /**
     * The position is captured when the orb is spawned and used for the burst or safe zone even if
     * the stand has since moved.
     */
    private record ConstellationOrb(ArmorStand entity, Vec3 position, boolean safe) {
    }

    /**
     * Part sizes taper from head to tail; the boss is persistent so it does not despawn when
     * players leave.
     */
    public MoonEaterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.bodyParts = new MoonEaterPart[]{
                new MoonEaterPart(this, 2.35F, 1.65F),
                new MoonEaterPart(this, 2.20F, 1.55F),
                new MoonEaterPart(this, 2.05F, 1.45F),
                new MoonEaterPart(this, 1.90F, 1.35F),
                new MoonEaterPart(this, 1.75F, 1.25F),
                new MoonEaterPart(this, 1.60F, 1.15F),
                new MoonEaterPart(this, 1.40F, 1.05F),
                new MoonEaterPart(this, 1.20F, 0.95F)
        };
        // Replaces the default move control with one that caps turning speed, so the long body
        // sweeps in arcs.
        this.moveControl = new MoonEaterMoveControl(this);
        this.xpReward = 300;
        this.setPersistenceRequired();
    }

    /**
     * Base stats; the attack damage value is also re-applied every server step in
     * customServerAiStep.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 13.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.FOLLOW_RANGE, 72.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.90D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.STEP_HEIGHT, 2.25D);
    }

    /**
     * Every flag starts false and the attack counter at zero; readAdditionalSaveData restores the
     * phase flags from the save.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_VULNERABLE, false);
        entityData.define(DATA_WINGED, false);
        entityData.define(DATA_COILING, false);
        entityData.define(DATA_CONSTELLATING, false);
        entityData.define(DATA_ATTACK_TICKS, 0);
    }

    public boolean isVulnerablePhase() {
        return getEntityData().get(DATA_VULNERABLE);
    }

    public boolean isWingedPhase() {
        return getEntityData().get(DATA_WINGED);
    }

    public boolean isVenomConstellationActive() {
        return getEntityData().get(DATA_CONSTELLATING);
    }

    /**
     * Counts down from getAttackAnimationDuration() to 0 after a melee swing, so a renderer can
     * derive swing progress from the two.
     */
    public int getAttackAnimationTicks() {
        return getEntityData().get(DATA_ATTACK_TICKS);
    }

    public static int getAttackAnimationDuration() {
        return ATTACK_ANIMATION_TICKS;
    }

    /**
     * The nearest-player target goal may pick anyone in follow range; customServerAiStep then
     * drops targets outside the arena and chooses the nearest one inside.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new SnakePathGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 28.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The order matters: the armor cycle runs before the coil check so a vulnerable window opened
     * this step blocks a new coil, and the winged check runs after the coil so beginWingedPhase
     * can cancel a running coil.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        // Any change to the base attack damage is undone here on the next step, so it stays at 13.
        AttributeInstance attackDamage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null && attackDamage.getBaseValue() != 13.0D) {
            attackDamage.setBaseValue(13.0D);
        }
        // The arena is anchored once, at the block the boss stands on during its first server
        // step, with a home radius of 34.
        if (!hasHome()) setHomeTo(blockPosition(), 34);
        tickBossBar(level);
        tickVulnerability(level);
        noticeLuma(level);
        cleanupOrphanedConstellationOrbs(level);

        // A target that died, turned spectator or creative, or left the 28-block arena is replaced
        // by the nearest valid player, or by none.
        LivingEntity target = getTarget();
        if (!isValidArenaTarget(target)) {
            setTarget(null);
            target = findArenaTarget(level);
            if (target != null) setTarget(target);
        }

        // A coil starts only when the target is between 6 and 20 blocks away (squared 36..400),
        // the target stands within 18 blocks of home and the boss is neither winged nor
        // vulnerable.
        if (coilCooldown > 0) coilCooldown--;
        if (isCoiling()) {
            tickCoilPrison(level, target);
        } else if (target != null && !isWingedPhase() && !isVulnerablePhase()
                && coilCooldown <= 0 && isInsideArena(target.position(), ARENA_COIL_CENTER_RADIUS)) {
            double distance = distanceToSqr(target);
            if (distance >= 36.0D && distance <= 400.0D) beginCoilPrison(level, target);
        }

        // Checked every step, but beginWingedPhase runs only once because it sets the winged flag;
        // the flag is saved, so it is not replayed after a reload.
        if (!isWingedPhase() && getHealth() <= getMaxHealth() * 0.25F) {
            beginWingedPhase(level);
        }
        if (isWingedPhase()) {
            tickWingedHover(level, target);
            tickVenomConstellation(level, target);
        }

        // Gives a hop of at least 0.42 upward speed when the moving serpent is blocked on the
        // ground, letting it climb walls that its step height does not cover.
        if (horizontalCollision && onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.0025D) {
            Vec3 movement = getDeltaMovement();
            setDeltaMovement(movement.x, Math.max(movement.y, 0.42D), movement.z);
        }

        // The post-decrement sits last in the condition, so the burst cooldown only counts down
        // while a target is in sight and the boss is grounded and not coiling.
        if (target != null && !isWingedPhase() && !isCoiling()
                && hasLineOfSight(target) && riverBurstCooldown-- <= 0) {
            riverBurst(level, target);
            riverBurstCooldown = isVulnerablePhase() ? 105 : 65 + random.nextInt(35);
        }
    }

    /**
     * Called from tick() on the server only. Beyond 29 blocks from home the velocity is damped and
     * bent inward, and a grounded boss is sent back to a point 18 blocks from home on the same
     * side. Beyond 30.5 it is snapped back onto the 29-block circle.
     */
    private void enforceArenaBoundary() {
        if (!hasHome()) return;
        Vec3 home = Vec3.atCenterOf(getHomePosition());
        double dx = getX() - home.x;
        double dz = getZ() - home.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= ARENA_HEAD_RADIUS) return;

        // Keeps 55% of the current speed and adds 0.22 toward home each tick, so a runaway boss
        // turns back within a few ticks.
        Vec3 inward = new Vec3(-dx, 0.0D, -dz).normalize();
        Vec3 movement = getDeltaMovement();
        setDeltaMovement(movement.x * 0.55D + inward.x * 0.22D,
                movement.y,
                movement.z * 0.55D + inward.z * 0.22D);
        if (!isWingedPhase()) {
            Vec3 returnPoint = home.add(-inward.x * 18.0D, 0.0D, -inward.z * 18.0D);
            getNavigation().moveTo(returnPoint.x, getY(), returnPoint.z, 1.12D);
        }

        // The snap moves the head several blocks at once, so the trail is rebuilt straight to keep
        // the body parts from stretching across the jump.
        if (distance > ARENA_HARD_LIMIT) {
            Vec3 edge = clampToArena(position(), ARENA_HEAD_RADIUS);
            setPos(edge.x, getY(), edge.z);
            resetPathTrailStraight();
        }
    }

    /**
     * Creative players and spectators are never valid; the arena test is horizontal only, so
     * height does not matter.
     */
    private boolean isValidArenaTarget(LivingEntity target) {
        return target != null && target.isAlive() && !target.isSpectator()
                && (!(target instanceof Player player) || !player.isCreative())
                && isInsideArena(target.position(), ARENA_TARGET_RADIUS);
    }

    /**
     * Linear scan of every player in the level, keeping the closest one that passes the arena
     * test; returns null when none qualifies.
     */
    private Player findArenaTarget(ServerLevel level) {
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            if (!isValidArenaTarget(player)) continue;
            double distance = distanceToSqr(player);
            if (distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Uses the centre of the home block and ignores height.
     */
    private boolean isInsideArena(Vec3 point, double radius) {
        Vec3 home = Vec3.atCenterOf(getHomePosition());
        return horizontalDistanceSqr(point, home) <= radius * radius;
    }

    /**
     * Pulls a point outside the circle back onto it along the line from home, keeping its Y.
     * Example: a point 40 blocks east of home with radius 28 is scaled by 0.7 to 28 blocks east.
     */
    private Vec3 clampToArena(Vec3 point, double radius) {
        Vec3 home = Vec3.atCenterOf(getHomePosition());
        double dx = point.x - home.x;
        double dz = point.z - home.z;
        double distanceSqr = dx * dx + dz * dz;
        // Points within the radius are returned unchanged, and the near-zero check avoids dividing
        // by a vanishing distance.
        if (distanceSqr <= radius * radius || distanceSqr < 1.0E-4D) return point;
        double scale = radius / Math.sqrt(distanceSqr);
        return new Vec3(home.x + dx * scale, point.y, home.z + dz * scale);
    }

    /**
     * Ends any coil first, turns off gravity and keeps 35% of the horizontal speed while replacing
     * the vertical speed with a small lift.
     */
    private void beginWingedPhase(ServerLevel level) {
        endCoilPrison();
        getEntityData().set(DATA_WINGED, true);
        setNoGravity(true);
        hoverDirection = random.nextBoolean() ? 1 : -1;
        poisonShotCooldown = 28;
        getNavigation().stop();
        // Multiplying Y by zero drops any fall speed before the 0.18 lift is added.
        setDeltaMovement(getDeltaMovement().multiply(0.35D, 0.0D, 0.35D).add(0.0D, 0.18D, 0.0D));
        speakToNearby(level, "The last crescent shall not crawl.");
        level.sendParticles(ParticleTypes.END_ROD, getX(), getY(0.55D), getZ(), 95, 2.4D, 0.8D, 2.4D, 0.08D);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.22F, 0.72F, 0.18F),
                getX(), getY(0.55D), getZ(), 70, 1.8D, 0.65D, 1.8D, 0.02D);
        playSound(SoundEvents.ENDER_DRAGON_FLAP, 1.4F, 0.62F);
    }

    /**
     * Called every winged server step. The boss circles a focus point at about 13 blocks, floating
     * a few blocks above home, and throws poison while no constellation is up. Velocity is eased
     * toward the wanted value rather than set, so the flight curves smoothly.
     */
    private void tickWingedHover(ServerLevel level, LivingEntity target) {
        setNoGravity(true);
        getNavigation().stop();
        BlockPos home = getHomePosition();
        // The focus is the valid target clamped to 14 blocks of home, or the home centre when
        // there is no valid target, which keeps the orbit inside the arena.
        Vec3 focus = target != null && isValidArenaTarget(target)
                ? clampToArena(target.position(), ARENA_WING_FOCUS_RADIUS)
                : Vec3.atCenterOf(home);
        // When the boss sits on the focus, the direction it faces stands in for the away vector so
        // normalize never sees a zero vector.
        Vec3 away = position().subtract(focus).multiply(1.0D, 0.0D, 1.0D);
        if (away.horizontalDistanceSqr() < 0.01D) away = Vec3.directionFromRotation(0.0F, getYRot())
                .multiply(1.0D, 0.0D, 1.0D);
        away = away.normalize();
        // Perpendicular to the away direction, so moving along it circles the focus clockwise or
        // counter-clockwise depending on hoverDirection.
        Vec3 tangent = new Vec3(-away.z * hoverDirection, 0.0D, away.x * hoverDirection);
        double distance = Math.sqrt(distanceToHorizontalSqr(focus));
        // Pulls toward a 13-block orbit: at 20 blocks, (20 - 13) * -0.018 = -0.126 clamps to
        // -0.085, an inward push; at 6 blocks it becomes +0.085 outward.
        double radialCorrection = Mth.clamp((distance - 13.0D) * -0.018D, -0.085D, 0.085D);
        Vec3 horizontal = tangent.scale(0.105D).add(away.scale(radialCorrection));
        double homeDistance = Math.sqrt(distanceToHorizontalSqr(Vec3.atCenterOf(home)));
        if (homeDistance > ARENA_HEAD_RADIUS) {
            Vec3 homeward = Vec3.atCenterOf(home).subtract(position())
                    .multiply(1.0D, 0.0D, 1.0D).normalize();
            horizontal = horizontal.add(homeward.scale(0.10D));
        }
        // Bobs 0.45 around 4.3 above home, raised to stay 3.2 over a valid target but never above
        // home + 6.2. Example: a target at home + 5 asks for 8.2, which is capped to 6.2.
        double hoverY = home.getY() + 4.30D + Mth.sin(tickCount * 0.085F) * 0.45D;
        if (target != null && isValidArenaTarget(target)) {
            hoverY = Math.max(hoverY, target.getY() + 3.20D);
            hoverY = Math.min(hoverY, home.getY() + 6.20D);
        }
        // The vertical speed is proportional to the height error but limited to 0.075 per tick
        // either way.
        double vertical = Mth.clamp((hoverY - getY()) * 0.045D, -0.075D, 0.075D);
        Vec3 current = getDeltaMovement();
        setDeltaMovement(
                Mth.lerp(0.16D, current.x, horizontal.x),
                Mth.lerp(0.22D, current.y, vertical),
                Mth.lerp(0.16D, current.z, horizontal.z));
        resetFallDistance();
        if (horizontal.horizontalDistanceSqr() > 0.001D) {
            // Converts the flight direction into the game's yaw convention, where a yaw of 0 faces
            // +Z.
            float desiredYaw = (float) (Mth.atan2(horizontal.z, horizontal.x) * Mth.RAD_TO_DEG) - 90.0F;
            setYRot(Mth.rotLerp(2.0F, getYRot(), desiredYaw));
            yBodyRot = Mth.rotLerp(2.0F, yBodyRot, getYRot());
        }
        if (tickCount % 36 == 0) playSound(SoundEvents.ENDER_DRAGON_FLAP, 0.85F, 0.82F);
        if (tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, getX(), getY(0.25D), getZ(), 3,
                    0.9D, 0.18D, 0.9D, 0.01D);
        }
        // Shots pause while orbs exist or a detonation is pending; the cooldown only counts down
        // when every earlier condition holds.
        if (target != null && target.isAlive() && constellationOrbs.isEmpty()
                && constellationDetonationTicks <= 0
                && hasLineOfSight(target) && poisonShotCooldown-- <= 0) {
            shootPoison(level, target);
            poisonShotCooldown = 58 + random.nextInt(24);
        }
    }

    public boolean isCoiling() {
        return getEntityData().get(DATA_COILING);
    }

    public float getArmorIntegrity() {
        return armorIntegrity;
    }

    public static float getMaxArmorIntegrity() {
        return MAX_ARMOR_INTEGRITY;
    }

    /**
     * The ring is centred on the target, clamped to 18 blocks of home, and runs for COIL_DURATION
     * ticks unless the target escapes.
     */
    private void beginCoilPrison(ServerLevel level, LivingEntity target) {
        coilTicks = COIL_DURATION;
        getEntityData().set(DATA_COILING, true);
        coilCenter = clampToArena(target.position(), ARENA_COIL_CENTER_RADIUS);
        coilDirection = random.nextBoolean() ? 1 : -1;
        // The boss-to-target angle plus pi points from the target back toward the boss, so the
        // opening faces the side the boss attacked from.
        coilGapAngle = Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) + Math.PI;
        getNavigation().stop();
        if (!coilLineSpoken) {
            coilLineSpoken = true;
            speakToNearby(level, "The crescent closeth. Find the break in mine coils.");
        }
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.1F, 0.86F);
    }

    /**
     * Called once per server step while coiling. It draws the ring, crushes players standing on
     * the ring band outside the gap, ends early when the target walks out through the gap, and
     * deals the final crush when the timer runs out.
     */
    private void tickCoilPrison(ServerLevel level, LivingEntity target) {
        coilTicks--;
        // Progress grows from 0 to 1 as coilTicks falls. Example: with 52 ticks left, progress is
        // about 0.505 and the radius is about 8.4 - 2 * 0.505 = 7.39.
        double progress = 1.0D - (double) coilTicks / COIL_DURATION;
        double radius = Mth.lerp(progress, COIL_START_RADIUS, COIL_END_RADIUS);

        if (tickCount % 3 == 0) {
            for (int point = 0; point < 36; point++) {
                double angle = (Math.PI * 2.0D * point) / 36.0D;
                // angularDistance wraps around the full circle, so ring points on either side of 0
                // radians still count as inside the gap.
                if (angularDistance(angle, coilGapAngle) < COIL_GAP_WIDTH) continue;
                level.sendParticles(ColorParticleOption.create(
                                ParticleTypes.ENTITY_EFFECT, 0.18F, 0.62F, 0.82F),
                        coilCenter.x + Math.cos(angle) * radius, coilCenter.y + 0.25D,
                        coilCenter.z + Math.sin(angle) * radius, 1, 0.04D, 0.12D, 0.04D, 0.0D);
            }
            Vec3 gap = coilCenter.add(Math.cos(coilGapAngle) * radius, 0.35D,
                    Math.sin(coilGapAngle) * radius);
            level.sendParticles(ParticleTypes.END_ROD, gap.x, gap.y, gap.z, 7,
                    0.35D, 0.35D, 0.35D, 0.015D);
        }

        // The search box covers the widest ring plus 3 blocks of margin and 5 blocks up and down;
        // the real band test happens per player.
        AABB prison = new AABB(coilCenter, coilCenter).inflate(COIL_START_RADIUS + 3.0D, 5.0D,
                COIL_START_RADIUS + 3.0D);
        for (Player player : level.getEntitiesOfClass(Player.class, prison,
                candidate -> candidate.isAlive() && !candidate.isCreative() && !candidate.isSpectator())) {
            double dx = player.getX() - coilCenter.x;
            double dz = player.getZ() - coilCenter.z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            double angle = Mth.atan2(dz, dx);
            boolean inGap = angularDistance(angle, coilGapAngle) < COIL_GAP_WIDTH;
            // Only players on the band from 0.8 inside to 1.7 outside the current radius are
            // crushed; those in the gap, deeper inside or well outside are left alone.
            if (inGap || distance < radius - 0.8D || distance > radius + 1.7D) continue;
            Vec3 inward = new Vec3(-dx, 0.0D, -dz).normalize();
            player.push(inward.x * 0.75D, 0.12D, inward.z * 0.75D);
            // Damage lands only on ticks where coilTicks is a multiple of 15, so about every 0.75
            // seconds, while the inward push applies every step.
            if (coilTicks % 15 == 0) player.hurtServer(level,
                    CursedDamageSources.source(level, CursedDamageSources.COIL_CRUSH, this), 4.0F);
        }
        // Only the current target can break the coil: it must be more than 2.2 blocks outside the
        // ring and within 1.35 times the gap width of the opening angle.
        if (target instanceof Player player && player.isAlive()) {
            double escapedDistance = Math.sqrt(horizontalDistanceSqr(player.position(), coilCenter));
            double escapedAngle = Mth.atan2(player.getZ() - coilCenter.z, player.getX() - coilCenter.x);
            if (escapedDistance > radius + 2.2D && angularDistance(escapedAngle, coilGapAngle) < COIL_GAP_WIDTH * 1.35D) {
                endCoilPrison();
                level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY(0.5D),
                        player.getZ(), 24, 0.8D, 0.5D, 0.8D, 0.04D);
                return;
            }
        }

        // The final crush hits players within a fixed squared horizontal distance of the centre,
        // regardless of the ring band or the gap.
        if (coilTicks <= 0) {
            for (Player player : level.getEntitiesOfClass(Player.class, prison,
                    candidate -> candidate.isAlive() && !candidate.isCreative() && !candidate.isSpectator())) {
                if (horizontalDistanceSqr(player.position(), coilCenter) <= 54.760000000000005D) {
                    player.hurtServer(level,
                            CursedDamageSources.source(level, CursedDamageSources.COIL_CRUSH, this), 10.0F);
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0));
                    player.push(0.0D, 0.48D, 0.0D);
                }
            }
            level.sendParticles(ParticleTypes.SPLASH, coilCenter.x, coilCenter.y + 0.4D, coilCenter.z,
                    90, COIL_END_RADIUS, 0.4D, COIL_END_RADIUS, 0.08D);
            playSound(Ghostworks.MOON_EATER_TAIL_SLASH.get(), 1.25F, 0.96F);
            endCoilPrison();
        }
    }

    /**
     * Moves the head around the ring in 0.24-radian steps, issuing a new path every 4 ticks.
     */
    private void tickCoilMovement() {
        if (!isCoiling() || tickCount % 4 != 0) return;
        double progress = 1.0D - (double) coilTicks / COIL_DURATION;
        double radius = Mth.lerp(progress, COIL_START_RADIUS, COIL_END_RADIUS);
        // The next point is taken from the boss's current angle around the centre, so the head
        // keeps circling even if it has drifted off the ring.
        double currentAngle = Mth.atan2(getZ() - coilCenter.z, getX() - coilCenter.x);
        double nextAngle = currentAngle + coilDirection * 0.24D;
        double destinationX = coilCenter.x + Math.cos(nextAngle) * radius;
        double destinationZ = coilCenter.z + Math.sin(nextAngle) * radius;
        // If the next point would cross the body's own trail, the coil is cut to at most 2 ticks
        // so the final crush fires almost at once and the head does not run through its body.
        if (isPointNearBodyTrail(destinationX, destinationZ, 22, 3.25D)) {
            coilTicks = Math.min(coilTicks, 2);
            getNavigation().stop();
            return;
        }
        getNavigation().moveTo(destinationX, coilCenter.y, destinationZ, 0.96D);
    }

    /**
     * Every way out of a coil goes through here: the flag is cleared, 45 recovery ticks follow,
     * and the next coil waits 210..289 ticks.
     */
    private void endCoilPrison() {
        getNavigation().stop();
        coilTicks = 0;
        getEntityData().set(DATA_COILING, false);
        coilRecoveryTicks = 45;
        coilCooldown = 210 + random.nextInt(80);
    }

    private boolean isRecoveringFromCoil() {
        return coilRecoveryTicks > 0;
    }

    /**
     * Heads straight ahead 12 blocks, clamped inside the arena, so the body unwinds from the ring
     * before normal chasing resumes.
     */
    private void tickCoilRecovery() {
        coilRecoveryTicks--;
        // A new path is issued only every 8 ticks or when the last one finished.
        if (tickCount % 8 != 0 && !getNavigation().isDone()) return;
        Vec3 forward = getForward().multiply(1.0D, 0.0D, 1.0D).normalize();
        Vec3 destination = new Vec3(getX() + forward.x * 12.0D, getY(), getZ() + forward.z * 12.0D);
        destination = clampToArena(destination, ARENA_TARGET_RADIUS);
        getNavigation().moveTo(destination.x, destination.y, destination.z, 0.92D);
    }

    /**
     * Tests whether (x, z) comes within clearance blocks of any third trail sample from
     * firstSample up to 77, which ignores the neck; it is always false before the trail exists.
     */
    private boolean isPointNearBodyTrail(double x, double z, int firstSample, double clearance) {
        if (!trailInitialized) return false;
        double clearanceSqr = clearance * clearance;
        // Sample 22 lies about 6.2 blocks behind the head and sample 76 about 21.3 blocks behind.
        for (int sample = Math.max(0, firstSample); sample < Math.min(PATH_SAMPLES, 78); sample += 3) {
            double dx = x - pathX[sample];
            double dz = z - pathZ[sample];
            if (dx * dx + dz * dz < clearanceSqr) return true;
        }
        return false;
    }

    /**
     * Called each winged server step. It starts a constellation when none is running and the
     * cooldown has passed, reacts to orbs being destroyed, and counts down to the detonation.
     */
    private void tickVenomConstellation(ServerLevel level, LivingEntity target) {
        if (constellationCooldown > 0) constellationCooldown--;
        if (constellationOrbs.isEmpty() && constellationDetonationTicks <= 0 && constellationCooldown <= 0
                && target != null && target.isAlive()) {
            beginVenomConstellation(level, target);
        }
        if (!constellationOrbs.isEmpty()) {
            constellationTicks--;
            renderConstellation(level);
            // Iterates backwards so removing an orb does not skip the next one.
            for (int index = constellationOrbs.size() - 1; index >= 0; index--) {
                ConstellationOrb orb = constellationOrbs.get(index);
                if (!orb.entity().isAlive() || orb.entity().isRemoved()) {
                    constellationOrbs.remove(index);
                    // Breaking the white orb clears the whole list, so the loop must stop at once
                    // because the indices no longer exist.
                    if (orb.safe()) {
                        activateConstellationSafeZone(level, orb.position());
                        break;
                    }
                    burstFalseConstellationOrb(level, orb.position());
                }
            }
            // Timeout: the remaining orbs vanish, the safe centre is cleared and the countdown is
            // set to 1, so the block below detonates this same step with no player spared.
            if (constellationTicks <= 0 && !constellationOrbs.isEmpty()) {
                clearConstellationOrbs();
                constellationSafeCenter = null;
                constellationDetonationTicks = 1;
            }
        }
        // Reached while a safe zone is pending or right after a timeout; the cooldown for the next
        // constellation starts only when a detonation happens.
        if (constellationDetonationTicks > 0) {
            constellationDetonationTicks--;
            renderConstellationSafeZone(level);
            if (constellationDetonationTicks == 0) {
                detonateVenomConstellation(level);
                constellationCooldown = 210 + random.nextInt(70);
            }
        }
    }

    /**
     * Spawns five invisible, gravity-free armor stands in a ring around the target and marks one
     * at random as the safe white orb.
     */
    private void beginVenomConstellation(ServerLevel level, LivingEntity target) {
        constellationTicks = CONSTELLATION_DURATION;
        getEntityData().set(DATA_CONSTELLATING, true);
        constellationSafeCenter = null;
        int safeIndex = random.nextInt(5);
        double baseAngle = random.nextDouble() * Math.PI * 2.0D;
        for (int index = 0; index < 5; index++) {
            double angle = baseAngle + index * Math.PI * 2.0D / 5.0D;
            // Orbs sit 72 degrees apart, with even indices at 5.7 blocks and odd ones at 4.5,
            // giving a star-like outline.
            double radius = index % 2 == 0 ? 5.7D : 4.5D;
            // Each orb floats at least 2.2 above the target and at least 3 above home, then is
            // clamped to 28 blocks of home.
            Vec3 position = new Vec3(target.getX() + Math.cos(angle) * radius,
                    Math.max(target.getY() + 2.2D, getHomePosition().getY() + 3.0D),
                    target.getZ() + Math.sin(angle) * radius);
            position = clampToArena(position, ARENA_TARGET_RADIUS);
            ArmorStand orb = new ArmorStand(level, position.x, position.y, position.z);
            orb.setInvisible(true);
            orb.setNoGravity(true);
            orb.setSilent(true);
            // One health point lets any single hit destroy an orb.
            orb.setHealth(1.0F);
            orb.addTag(CONSTELLATION_TAG_PREFIX + getUUID());
            level.addFreshEntity(orb);
            constellationOrbs.add(new ConstellationOrb(orb, position, index == safeIndex));
        }
        if (!constellationLineSpoken) {
            constellationLineSpoken = true;
            speakToNearby(level, "Five venoms write the heavens. Break the star that burneth white.");
        }
        playSound(SoundEvents.BEACON_ACTIVATE, 1.2F, 1.42F);
    }

    /**
     * Draws each living orb and a particle line from it to the next orb in the list, wrapping from
     * the last back to the first.
     */
    private void renderConstellation(ServerLevel level) {
        for (int index = 0; index < constellationOrbs.size(); index++) {
            ConstellationOrb orb = constellationOrbs.get(index);
            if (!orb.entity().isAlive()) continue;
            Vec3 position = orb.entity().position().add(0.0D, 0.45D, 0.0D);
            if (orb.safe()) {
                level.sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z, 5,
                        0.30D, 0.30D, 0.30D, 0.01D);
            } else {
                level.sendParticles(ParticleTypes.WITCH, position.x, position.y, position.z, 4,
                        0.24D, 0.24D, 0.24D, 0.01D);
            }
            ConstellationOrb next = constellationOrbs.get((index + 1) % constellationOrbs.size());
            sendParticleLine(level, position, next.entity().position().add(0.0D, 0.45D, 0.0D));
        }
    }

    private void sendParticleLine(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 path = end.subtract(start);
        // About 1.4 points per block, and never fewer than 2 steps; the loop starts at 1 and stops
        // before points, so neither end point is drawn.
        int points = Math.max(2, (int) Math.ceil(path.length() * 1.4D));
        for (int point = 1; point < points; point++) {
            Vec3 position = start.add(path.scale((double) point / points));
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.18F, 0.82F, 0.28F),
                    position.x, position.y, position.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Called when the white orb is destroyed: the remaining orbs vanish and players get 38 ticks
     * to reach the safe circle under where that orb floated.
     */
    private void activateConstellationSafeZone(ServerLevel level, Vec3 position) {
        constellationSafeCenter = position;
        clearConstellationOrbs();
        constellationDetonationTicks = 38;
        level.sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z, 60,
                CONSTELLATION_SAFE_RADIUS * 0.2D, 0.6D, CONSTELLATION_SAFE_RADIUS * 0.2D, 0.06D);
        playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.2F, 1.55F);
    }

    /**
     * Players in the box reaching 3 blocks out from the orb's spawn point take light damage and 65
     * ticks of poison.
     */
    private void burstFalseConstellationOrb(ServerLevel level, Vec3 position) {
        AABB burst = new AABB(position, position).inflate(3.0D);
        for (Player player : level.getEntitiesOfClass(Player.class, burst,
                candidate -> candidate.isAlive() && !candidate.isCreative() && !candidate.isSpectator())) {
            player.hurtServer(level, CursedDamageSources.source(
                    level, CursedDamageSources.VENOM_CONSTELLATION, this), 3.0F);
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 65, 0));
        }
        level.sendParticles(ParticleTypes.WITCH, position.x, position.y, position.z, 35,
                0.70D, 0.70D, 0.70D, 0.08D);
    }

    /**
     * Draws the 4.5-block safe circle every other tick, 1.7 below the orb's height, alternating
     * two particle types around the ring.
     */
    private void renderConstellationSafeZone(ServerLevel level) {
        if (constellationSafeCenter == null || tickCount % 2 != 0) return;
        for (int point = 0; point < 28; point++) {
            double angle = point * Math.PI * 2.0D / 28.0D;
            level.sendParticles(point % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.HAPPY_VILLAGER,
                    constellationSafeCenter.x + Math.cos(angle) * CONSTELLATION_SAFE_RADIUS,
                    constellationSafeCenter.y - 1.7D,
                    constellationSafeCenter.z + Math.sin(angle) * CONSTELLATION_SAFE_RADIUS,
                    1, 0.02D, 0.04D, 0.02D, 0.0D);
        }
    }

    /**
     * Hits every player in a wide box around the safe centre, or around home after a timeout,
     * unless they stand within 4.5 blocks horizontally of the safe centre.
     */
    private void detonateVenomConstellation(ServerLevel level) {
        Vec3 center = constellationSafeCenter != null ? constellationSafeCenter : Vec3.atCenterOf(getHomePosition());
        AABB arena = new AABB(center, center).inflate(ARENA_COIL_CENTER_RADIUS + 13.0D, 12.0D,
                ARENA_COIL_CENTER_RADIUS + 13.0D);
        for (Player player : level.getEntitiesOfClass(Player.class, arena,
                candidate -> candidate.isAlive() && !candidate.isCreative() && !candidate.isSpectator())) {
            // With no safe centre nobody is safe; the test is horizontal, so height does not save
            // a player.
            boolean safe = constellationSafeCenter != null
                    && horizontalDistanceSqr(player.position(), constellationSafeCenter) <= CONSTELLATION_SAFE_RADIUS * CONSTELLATION_SAFE_RADIUS;
            if (!safe) {
                player.hurtServer(level, CursedDamageSources.source(
                        level, CursedDamageSources.VENOM_CONSTELLATION, this), 7.0F);
                player.addEffect(new MobEffectInstance(MobEffects.POISON, 140, 1));
            }
        }
        level.sendParticles(ParticleTypes.WITCH, center.x, center.y, center.z, 180,
                15.0D, 2.5D, 15.0D, 0.16D);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.25F, 1.32F);
        constellationSafeCenter = null;
        getEntityData().set(DATA_CONSTELLATING, false);
    }

    /**
     * Discards every stand still in the world and empties the list; also called from die() so orbs
     * do not outlive the boss.
     */
    private void clearConstellationOrbs() {
        for (ConstellationOrb orb : constellationOrbs) {
            if (!orb.entity().isRemoved()) orb.entity().discard();
        }
        constellationOrbs.clear();
    }

    /**
     * Orb stands are not saved as part of the boss state, so after a load any stand carrying this
     * boss's tag within 80 blocks that is not in the list is discarded, once per load.
     */
    private void cleanupOrphanedConstellationOrbs(ServerLevel level) {
        if (constellationCleanupDone) return;
        constellationCleanupDone = true;
        String ownerTag = CONSTELLATION_TAG_PREFIX + getUUID();
        for (ArmorStand stand : level.getEntitiesOfClass(ArmorStand.class, getBoundingBox().inflate(80.0D),
                entity -> entity.entityTags().contains(ownerTag))) {
            if (constellationOrbs.stream().noneMatch(orb -> orb.entity() == stand)) stand.discard();
        }
    }

    private static double horizontalDistanceSqr(Vec3 first, Vec3 second) {
        double dx = first.x - second.x;
        double dz = first.z - second.z;
        return dx * dx + dz * dz;
    }

    /**
     * Wraps the difference into -180..180 degrees, then returns its absolute value in radians.
     * Example: 0.1 and 6.2 radians differ by -6.1 raw, which wraps to about 10.5 degrees, or 0.18
     * radians.
     */
    private static double angularDistance(double first, double second) {
        return Math.abs(Mth.wrapDegrees((float) ((first - second) * Mth.RAD_TO_DEG))) * Mth.DEG_TO_RAD;
    }

    private double distanceToHorizontalSqr(Vec3 point) {
        double dx = getX() - point.x;
        double dz = getZ() - point.z;
        return dx * dx + dz * dz;
    }

    /**
     * Throws a vanilla poison splash potion from the boss at the target's eyes.
     */
    private void shootPoison(ServerLevel level, LivingEntity target) {
        ItemStack potion = PotionContents.createItemStack(Items.SPLASH_POTION, Potions.POISON);
        ThrownSplashPotion shot = new ThrownSplashPotion(level, this, potion);
        Vec3 aim = target.getEyePosition().subtract(shot.position());
        double horizontal = aim.horizontalDistance();
        // Adds 10% of the horizontal distance to the aim height to offset the potion's drop over
        // range.
        shot.shoot(aim.x, aim.y + horizontal * 0.10D, aim.z, 0.82F, 4.0F);
        level.addFreshEntity(shot);
        playSound(SoundEvents.SPLASH_POTION_THROW, 1.0F, 0.72F + random.nextFloat() * 0.16F);
    }

    /**
     * Slow head turning and a narrow 30-degree head range keep the head in line with the serpent
     * body.
     */
    @Override
    public int getHeadRotSpeed() {
        return 4;
    }

    @Override
    public int getMaxHeadYRot() {
        return 30;
    }

    /**
     * The boss ignores drowning and water currents, and keeps most of its speed in water.
     */
    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid(FluidType type) {
        return false;
    }

    @Override
    protected float getWaterSlowDown() {
        return 0.92F;
    }

    /**
     * Runs on both sides: the server counts down the attack animation and enforces the arena, then
     * both sides update the trail, joints and body parts so clients place the parts too.
     */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && getAttackAnimationTicks() > 0) {
            getEntityData().set(DATA_ATTACK_TICKS, getAttackAnimationTicks() - 1);
        }
        if (level() instanceof ServerLevel) enforceArenaBoundary();
        boolean winged = isWingedPhase();
        // Entering the winged phase straightens the trail once, so the body stops following the
        // old ground path.
        if (winged && !wingedLastTick) resetPathTrailStraight();
        wingedLastTick = winged;
        updatePathTrail();
        updateSmoothedJoints();
        updateBodyParts();
    }

    /**
     * Clears both init flags and zeroes the joint angles, then rebuilds the trail right away so
     * the parts snap into a straight line on the next update.
     */
    private void resetPathTrailStraight() {
        trailInitialized = false;
        bodyPartsInitialized = false;
        for (int joint = 0; joint < smoothedJointYaw.length; joint++) {
            smoothedJointYaw[joint] = 0.0F;
            smoothedJointPitch[joint] = 0.0F;
        }
        updatePathTrail();
    }

    /**
     * Samples are placed by distance moved, not by time, so a still boss keeps its shape and the
     * joints stay evenly spaced along the path.
     */
    private void updatePathTrail() {
        // The first fill lays a straight line behind the head opposite the body yaw, with every
        // sample at the head's height.
        if (!trailInitialized) {
            float yaw = yBodyRot * Mth.DEG_TO_RAD;
            for (int i = 0; i < PATH_SAMPLES; i++) {
                double distance = i * PATH_SAMPLE_DISTANCE;
                pathX[i] = getX() + Mth.sin(yaw) * distance;
                pathY[i] = getY();
                pathZ[i] = getZ() - Mth.cos(yaw) * distance;
            }
            trailInitialized = true;
            return;
        }

        double dx = getX() - pathX[0];
        double dy = getY() - pathY[0];
        double dz = getZ() - pathZ[0];
        double totalDistanceSqr = dx * dx + dy * dy + dz * dz;
        // A jump of more than 8 blocks since the newest sample is treated as a teleport, and the
        // trail and parts are rebuilt straight.
        if (totalDistanceSqr > 64.0D) {
            trailInitialized = false;
            bodyPartsInitialized = false;
            updatePathTrail();
            return;
        }

        double horizontalDistanceSqr = dx * dx + dz * dz;
        // Less than one spacing of horizontal motion adds nothing; the distance keeps building
        // until a full spacing is covered.
        if (horizontalDistanceSqr < PATH_SAMPLE_DISTANCE * PATH_SAMPLE_DISTANCE) return;

        double horizontalDistance = Math.sqrt(horizontalDistanceSqr);
        // Older samples shift back unchanged; the gap to the new head position is filled
        // with evenly spaced samples, at most 16 per tick.
        int inserted = Math.min(16, (int) Math.floor(horizontalDistance / PATH_SAMPLE_DISTANCE));
        // The old newest sample is the base for the inserted points; the shift below overwrites
        // index 0.
        double oldX = pathX[0];
        double oldY = pathY[0];
        double oldZ = pathZ[0];

        // Shift in reverse order so the forward-shifted samples never overwrite their sources.
        for (int i = PATH_SAMPLES - 1; i >= inserted; i--) {
            pathX[i] = pathX[i - inserted];
            pathY[i] = pathY[i - inserted];
            pathZ[i] = pathZ[i - inserted];
        }

        // Example: moving 0.9 blocks gives floor(0.9 / 0.28) = 3 new samples at 0.84, 0.56 and
        // 0.28 blocks past the old head sample; the leftover 0.06 is carried into the next tick's
        // distance.
        double unitX = dx / horizontalDistance;
        double unitZ = dz / horizontalDistance;
        for (int i = 0; i < inserted; i++) {
            int forwardSteps = inserted - i;
            double along = forwardSteps * PATH_SAMPLE_DISTANCE;
            pathX[i] = oldX + unitX * along;
            pathZ[i] = oldZ + unitZ * along;
            // Each inserted sample may differ in height from the old head sample by at most 0.18
            // per spacing, so a sudden one-block rise spreads over several samples instead of one
            // steep step.
            double maximumRise = forwardSteps * 0.18D;
            pathY[i] = oldY + Mth.clamp(getY() - oldY, -maximumRise, maximumRise);
        }
    }

    /**
     * Clamps the index so a renderer asking for joints outside 0..7 reads the nearest end joint.
     */
    public float getJointYaw(int joint) {
        return smoothedJointYaw[Mth.clamp(joint, 0, smoothedJointYaw.length - 1)];
    }

    /**
     * Finds the heading of the trail around the joint's sample from the points 3 samples either
     * side and returns it relative to the body yaw, in radians within -pi..pi; a straight trail
     * gives 0.
     */
    private float calculateJointYaw(int joint) {
        int center = JOINT_SAMPLES[Mth.clamp(joint, 0, JOINT_SAMPLES.length - 1)];
        int front = Math.max(0, center - 3);
        int back = Math.min(PATH_SAMPLES - 1, center + 3);
        double dx = pathX[back] - pathX[front];
        double dz = pathZ[back] - pathZ[front];
        // The front-to-back vector points tailward, and atan2(dx, -dz) turns it back into the
        // game's yaw for a body facing the other way.
        float pathYaw = (float) (Math.atan2(dx, -dz) * Mth.RAD_TO_DEG);
        return Mth.wrapDegrees(pathYaw - yBodyRot) * Mth.DEG_TO_RAD;
    }

    public float getJointPitch(int joint) {
        return smoothedJointPitch[Mth.clamp(joint, 0, smoothedJointPitch.length - 1)];
    }

    /**
     * Tilts a joint by the slope between the samples 3 either side, positive when the tailward
     * sample is higher.
     */
    private float calculateJointPitch(int joint) {
        int center = JOINT_SAMPLES[Mth.clamp(joint, 0, JOINT_SAMPLES.length - 1)];
        int front = Math.max(0, center - 3);
        int back = Math.min(PATH_SAMPLES - 1, center + 3);
        double dx = pathX[back] - pathX[front];
        double dz = pathZ[back] - pathZ[front];
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double rise = pathY[back] - pathY[front];
        // Height differences under 0.18 count as flat, so small bumps do not make the body twitch.
        if (Math.abs(rise) < 0.18D) return 0.0F;
        // The horizontal run is floored at 0.1 to avoid a vertical atan2, and the result is
        // limited to about 22 degrees either way.
        return (float) Mth.clamp(Math.atan2(rise, Math.max(0.1D, horizontal)), -0.38D, 0.38D);
    }

    private void updateSmoothedJoints() {
        for (int joint = 0; joint < smoothedJointYaw.length; joint++) {
            float targetYaw = calculateJointYaw(joint);
            // The yaw is eased in degrees with rotLerp, so easing across the -180/180 seam takes
            // the short way round, then converted back to radians.
            smoothedJointYaw[joint] = Mth.rotLerp(0.24F,
                    smoothedJointYaw[joint] * Mth.RAD_TO_DEG, targetYaw * Mth.RAD_TO_DEG)
                    * Mth.DEG_TO_RAD;
            smoothedJointPitch[joint] = Mth.lerp(0.20F, smoothedJointPitch[joint],
                    calculateJointPitch(joint));
        }
    }

    /**
     * Sets each part's previous position to its current one before moving it, so client
     * interpolation runs between the last and new placement.
     */
    private void updateBodyParts() {
        for (int i = 0; i < bodyParts.length; i++) {
            MoonEaterPart part = bodyParts[i];
            part.xo = part.getX();
            part.yo = part.getY();
            part.zo = part.getZ();
            // Parts share the joints' sample indices; the tangent uses the samples 2 either side.
            int sample = JOINT_SAMPLES[i];
            int tangentFront = Math.max(0, sample - 2);
            int tangentBack = Math.min(PATH_SAMPLES - 1, sample + 2);
            double dx = pathX[tangentBack] - pathX[tangentFront];
            double dz = pathZ[tangentBack] - pathZ[tangentFront];
            float pathYaw = (float) (Math.atan2(dx, -dz) * Mth.RAD_TO_DEG);
            double desiredX = pathX[sample];
            double desiredY = pathY[sample] + 0.08D;
            double desiredZ = pathZ[sample];

            // After a reset the parts snap straight to the trail; otherwise they close 48% of the
            // horizontal and 38% of the vertical gap per tick.
            if (!bodyPartsInitialized) {
                part.setPos(desiredX, desiredY, desiredZ);
                part.setYRot(pathYaw);
            } else {
                part.setPos(
                        Mth.lerp(0.48D, part.getX(), desiredX),
                        Mth.lerp(0.38D, part.getY(), desiredY),
                        Mth.lerp(0.48D, part.getZ(), desiredZ));
                part.setYRot(Mth.rotLerp(0.30F, part.getYRot(), pathYaw));
            }
        }
        bodyPartsInitialized = true;
    }

    /**
     * Each part takes the next id after the boss's, in array order, so the parts receive
     * consecutive ids.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        for (int i = 0; i < bodyParts.length; i++) bodyParts[i].setId(id + i + 1);
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return bodyParts;
    }

    /**
     * Checks every 20 ticks for a living FirstFaeEntity within 40 blocks and speaks the line the
     * first time one is found.
     */
    private void noticeLuma(ServerLevel level) {
        if (lumaReflectionSpoken || tickCount % 20 != 0) return;
        boolean lumaNearby = !level.getEntitiesOfClass(FirstFaeEntity.class,
                getBoundingBox().inflate(40.0D), luma -> luma.isAlive() && !luma.isRemoved()).isEmpty();
        if (!lumaNearby) return;
        lumaReflectionSpoken = true;
        speakToNearby(level, "Little lantern... the river showeth thy face, yet refuseth thy reflection.");
    }

    /**
     * Progress, colour and name update every step. The name shows the armor left as a percent
     * rounded up, for example 27 of 36 gives 75%. Membership is refreshed every 10 ticks for
     * players within 64 blocks.
     */
    private void tickBossBar(ServerLevel level) {
        bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
        bossEvent.setColor(isVulnerablePhase() ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.BLUE);
        if (isVulnerablePhase()) {
            bossEvent.setName(Component.translatable("entity.ghostworks.moon_eater")
                    .append(Component.literal(" — scales broken")));
        } else {
            int integrity = Mth.ceil(armorIntegrity / MAX_ARMOR_INTEGRITY * 100.0F);
            bossEvent.setName(Component.translatable("entity.ghostworks.moon_eater")
                    .append(Component.literal(" — moon scales " + integrity + "%")));
        }
        // This pass also removes players beyond 64 blocks who were added by startSeenByPlayer.
        if (tickCount % 10 != 0) return;
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator() && distanceToSqr(player) <= 64.0D * 64.0D) {
                bossEvent.addPlayer(player);
            } else {
                bossEvent.removePlayer(player);
            }
        }
    }

    /**
     * Counts the shared cycle timer down each server step: the warning at 35 ticks left, the
     * vulnerable window at zero, and back to armored with a full pool when the window's timer
     * reaches zero.
     */
    private void tickVulnerability(ServerLevel level) {
        cycleTicks--;
        if (!isVulnerablePhase() && !warning && cycleTicks <= WARNING_TICKS) {
            warning = true;
            if (!warningLineSpoken) {
                warningLineSpoken = true;
                speakToNearby(level, "The swallowed moon burneth beneath mine scales.");
            }
            playSound(Ghostworks.MOON_EATER_RATTLE.get(), 1.15F, 0.92F);
        }
        // Opening the window resets cycleTicks, so the re-armor branch below cannot run on the
        // same step.
        if (!isVulnerablePhase() && cycleTicks <= 0) {
            openVulnerability(level, false);
        } else if (isVulnerablePhase() && cycleTicks <= 0) {
            getEntityData().set(DATA_VULNERABLE, false);
            cycleTicks = ARMORED_TICKS;
            armorIntegrity = MAX_ARMOR_INTEGRITY;
            setGlowingTag(false);
            if (!armoredLineSpoken) {
                armoredLineSpoken = true;
                speakToNearby(level, "The moon closeth. Thy weapons find only night.");
            }
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY(0.45D), getZ(), 70,
                    1.8D, 0.55D, 1.8D, 0.035D);
        }
        if (warning && tickCount % 5 == 0) {
            // Redness grows from 0.25 at 35 ticks left toward about 0.93 at 1 tick left; for
            // example, at 18 ticks left it is 0.25 + 17 / 35 * 0.70, about 0.59.
            float heat = 0.25F + (WARNING_TICKS - Math.max(0, cycleTicks)) / (float) WARNING_TICKS * 0.70F;
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, heat, 0.02F, 0.02F),
                    getX(), getY(0.5D), getZ(), 14, 1.7D, 0.45D, 1.7D, 0.0D);
        }
    }

    /**
     * Shared by the timer path and the armor-break path. A running coil is cancelled, the armor
     * pool is emptied and the boss glows; a break gives 105 ticks instead of 85.
     */
    private void openVulnerability(ServerLevel level, boolean armorBroken) {
        if (isCoiling()) endCoilPrison();
        getEntityData().set(DATA_VULNERABLE, true);
        warning = false;
        cycleTicks = armorBroken ? 105 : VULNERABLE_TICKS;
        armorIntegrity = 0.0F;
        setGlowingTag(true);
        if (armorBroken && !armorBrokenLineSpoken) {
            armorBrokenLineSpoken = true;
            speakToNearby(level, "Thy blows have shorn the moon from mine scales!");
        } else if (!armorBroken && !vulnerableLineSpoken) {
            vulnerableLineSpoken = true;
            speakToNearby(level, "The buried moon breaketh through!");
        }
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.03F, 0.03F),
                getX(), getY(0.55D), getZ(), 110, 2.1D, 0.65D, 2.1D, 0.0D);
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.3F, 0.72F);
    }

    /**
     * Draws a 31-point splash line to the target's eyes, then damages, slows and pushes away every
     * player within a box reaching 2.4 blocks out from the target.
     */
    private void riverBurst(ServerLevel level, LivingEntity target) {
        if (!hasLineOfSight(target)) return;
        Vec3 start = position().add(0.0D, 0.65D, 0.0D);
        Vec3 path = target.getEyePosition().subtract(start);
        for (int i = 0; i <= 30; i++) {
            Vec3 point = start.add(path.scale(i / 30.0D));
            level.sendParticles(ParticleTypes.SPLASH, point.x, point.y, point.z, 3,
                    0.12D, 0.12D, 0.12D, 0.04D);
        }
        // Players standing next to the target are hit as well, not only the target.
        AABB impact = target.getBoundingBox().inflate(2.4D, 1.2D, 2.4D);
        for (Player player : level.getEntitiesOfClass(Player.class, impact,
                candidate -> candidate.isAlive() && !candidate.isCreative() && !candidate.isSpectator())) {
            player.hurtServer(level, CursedDamageSources.source(level, CursedDamageSources.MOONFALL_TORRENT, this),
                    isVulnerablePhase() ? 6.0F : 9.0F);
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 70, 1));
            // The push points from the boss to each player, so everyone is thrown away from it.
            Vec3 push = player.position().subtract(position()).normalize().scale(0.8D);
            player.push(push.x, 0.25D, push.z);
        }
        playSound(SoundEvents.GENERIC_SPLASH, 1.3F, 0.55F);
    }

    /**
     * Plain hits use a point 0.7 above the boss's feet for the impact particles.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return hurtAt(level, source, damage, position().add(0.0D, 0.7D, 0.0D));
    }

    /**
     * Lets a body part forward a hit with its own impact point, so armor sparks appear where the
     * part was struck.
     */
    public boolean hurtBodyPart(ServerLevel level, DamageSource source, float damage, Vec3 impact) {
        return hurtAt(level, source, damage, impact);
    }

    /**
     * While armored, damage that does not bypass invulnerability never reaches health: player hits
     * drain the armor pool and are reported as landed, while other hits only make sparks and
     * report failure. Only vulnerable-phase or bypassing damage goes through the normal hurt path.
     */
    private boolean hurtAt(ServerLevel level, DamageSource source, float damage, Vec3 impact) {
        if (!isVulnerablePhase() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            boolean playerStrike = source.getEntity() instanceof Player;
            // Example: from 36, hits of 12, 5 and 0.5 remove 9, 5 and 1, leaving 21.
            if (playerStrike) armorIntegrity = Math.max(0.0F, armorIntegrity - Mth.clamp(damage, 1.0F, 9.0F));
            level.sendParticles(playerStrike
                            ? ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.92F, 0.18F, 0.08F)
                            : ParticleTypes.ENCHANTED_HIT,
                    impact.x, impact.y, impact.z, playerStrike ? 28 : 18,
                    0.45D, 0.35D, 0.45D, 0.08D);
            playSound(SoundEvents.SHIELD_BLOCK.value(), 0.9F, 0.52F);
            // Draining the pool to zero opens the longer armor-break window right away.
            if (playerStrike && armorIntegrity <= 0.0F) openVulnerability(level, true);
            return playerStrike;
        }
        return super.hurtServer(level, source, damage);
    }

    /**
     * Living targets out of sight are never hit. A swing starts the animation whether or not it
     * connects, and a landed hit adds darkness and plays the attack sound.
     */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        if (target instanceof LivingEntity living && !hasLineOfSight(living)) return false;
        getEntityData().set(DATA_ATTACK_TICKS, ATTACK_ANIMATION_TICKS);
        boolean hit = target.hurtServer(level, CursedDamageSources.source(
                level, CursedDamageSources.CRESCENT_REND, this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 55, 0));
            playSound(Ghostworks.MOON_EATER_ATTACK.get(), 1.0F,
                    0.94F + random.nextFloat() * 0.10F);
        }
        return hit;
    }

    /**
     * Sends a chat line prefixed with the boss name to every player within 80 blocks.
     */
    private void speakToNearby(ServerLevel level, String line) {
        Component message = Component.literal("<Moon-Eater> " + line);
        for (ServerPlayer player : level.players()) if (distanceToSqr(player) <= 80.0D * 80.0D) {
            player.sendSystemMessage(message);
        }
    }

    /**
     * Ritual-revived bosses drop only the normal loot; the fang is added once, guarded by the
     * saved dropsMade flag.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        if (BossRevivalData.isRitualBoss(this)) return;
        if (dropsMade) return;
        dropsMade = true;
        spawnAtLocation(level, Ghostworks.MOON_EATER_FANG.get().getDefaultInstance());
    }

    /**
     * Boss bar cleanup, orb removal and marking the keep as defeated happen before super.die,
     * while the entity is still in the level.
     */
    @Override
    public void die(DamageSource source) {
        bossEvent.removeAllPlayers();
        clearConstellationOrbs();
        if (level() instanceof ServerLevel level) {
            MoonEaterKeepData.get(level).markBossDefeated();
            speakToNearby(level, "The moon returneth to the rivers... but not to me.");
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY(0.5D), getZ(), 150,
                    2.2D, 0.8D, 2.2D, 0.12D);
        }
        super.die(source);
    }

    /**
     * Only the phase flags, timers, cooldowns and spoken-line flags are saved; coil and
     * constellation progress is not, and readAdditionalSaveData resets it.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("CycleTicks", cycleTicks);
        output.putBoolean("Vulnerable", isVulnerablePhase());
        output.putBoolean("Winged", isWingedPhase());
        output.putBoolean("Warning", warning);
        output.putBoolean("DropsMade", dropsMade);
        output.putBoolean("LumaReflectionSpoken", lumaReflectionSpoken);
        output.putBoolean("WarningLineSpoken", warningLineSpoken);
        output.putBoolean("VulnerableLineSpoken", vulnerableLineSpoken);
        output.putBoolean("ArmoredLineSpoken", armoredLineSpoken);
        output.putBoolean("ArmorBrokenLineSpoken", armorBrokenLineSpoken);
        output.putBoolean("CoilLineSpoken", coilLineSpoken);
        output.putBoolean("ConstellationLineSpoken", constellationLineSpoken);
        output.putFloat("ArmorIntegrity", armorIntegrity);
        output.putInt("CoilCooldown", coilCooldown);
        output.putInt("ConstellationCooldown", constellationCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Floored at 1 so a loaded cycle always has time left to count down.
        cycleTicks = Math.max(1, input.getIntOr("CycleTicks", ARMORED_TICKS));
        getEntityData().set(DATA_VULNERABLE, input.getBooleanOr("Vulnerable", false));
        // Older saves without the key fall back to the health rule, so a badly hurt boss loads
        // winged.
        getEntityData().set(DATA_WINGED, input.getBooleanOr("Winged", getHealth() <= getMaxHealth() * 0.25F));
        warning = input.getBooleanOr("Warning", false);
        dropsMade = input.getBooleanOr("DropsMade", false);
        lumaReflectionSpoken = input.getBooleanOr("LumaReflectionSpoken", false);
        warningLineSpoken = input.getBooleanOr("WarningLineSpoken", false);
        vulnerableLineSpoken = input.getBooleanOr("VulnerableLineSpoken", false);
        armoredLineSpoken = input.getBooleanOr("ArmoredLineSpoken", false);
        armorBrokenLineSpoken = input.getBooleanOr("ArmorBrokenLineSpoken", false);
        coilLineSpoken = input.getBooleanOr("CoilLineSpoken", false);
        constellationLineSpoken = input.getBooleanOr("ConstellationLineSpoken", false);
        // With no saved value the pool is empty when loading vulnerable and full otherwise, and
        // any stored value is kept within 0..36.
        armorIntegrity = Mth.clamp(input.getFloatOr("ArmorIntegrity",
                isVulnerablePhase() ? 0.0F : MAX_ARMOR_INTEGRITY), 0.0F, MAX_ARMOR_INTEGRITY);
        coilCooldown = Math.max(0, input.getIntOr("CoilCooldown", ARMORED_TICKS));
        constellationCooldown = Math.max(0, input.getIntOr("ConstellationCooldown", 90));
        // An attack in progress when saved is dropped; the sweep flag set false below removes its
        // leftover orb stands on the first step after loading.
        coilTicks = 0;
        coilRecoveryTicks = 0;
        constellationTicks = 0;
        constellationDetonationTicks = 0;
        constellationSafeCenter = null;
        constellationOrbs.clear();
        constellationCleanupDone = false;
        wingedLastTick = false;
        getEntityData().set(DATA_COILING, false);
        getEntityData().set(DATA_CONSTELLATING, false);
        getEntityData().set(DATA_ATTACK_TICKS, 0);
        // The glow and gravity are tied to the restored phase flags so they match the loaded
        // state.
        setGlowingTag(isVulnerablePhase());
        setNoGravity(isWingedPhase());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return Ghostworks.MOON_EATER_RATTLE.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ENDER_DRAGON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Ghostworks.MOON_EATER_DEATH.get();
    }

    /**
     * Players start seeing the bar as soon as the boss is tracked for them; tickBossBar later
     * removes those beyond 64 blocks.
     */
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

    /**
     * Caps turning at 1.8 degrees per move-control step, however large a turn the default logic
     * asks for.
     */
    private static final class MoonEaterMoveControl extends MoveControl<MoonEaterEntity> {
        private MoonEaterMoveControl(MoonEaterEntity moonEater) {
            super(moonEater);
        }

        @Override
        protected float rotlerp(float sourceAngle, float targetAngle, float maximumChange) {
            // Let the body make a broad arc, but cap how quickly the whole body turns.
            return super.rotlerp(sourceAngle, targetAngle, Math.min(1.8F, maximumChange));
        }
    }

    /**
     * Ground movement goal, active whenever a home exists. Its tick defers to winged hovering,
     * coil movement and coil recovery in that order, then either hunts the target with melee
     * swings or patrols a ring around home.
     */
    private static final class SnakePathGoal extends Goal {
        /**
         * Patrol runs on a 23-block ring, 5 blocks outside the largest coil centre distance.
         */
        private static final double PATROL_RADIUS = MoonEaterEntity.ARENA_COIL_CENTER_RADIUS + 5.0D;
        private final MoonEaterEntity moonEater;
        private int direction;
        private int waypointCooldown;
        private int attackCooldown;
        private double patrolAngle;
        private boolean wasHunting;

        private SnakePathGoal(MoonEaterEntity moonEater) {
            this.moonEater = moonEater;
            // Claiming only MOVE lets the look goals run alongside this one.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return moonEater.hasHome();
        }

        @Override
        public boolean canContinueToUse() {
            return moonEater.hasHome() && moonEater.isAlive();
        }

        @Override
        public void start() {
            BlockPos home = moonEater.getHomePosition();
            patrolAngle = Math.atan2(moonEater.getZ() - home.getZ(), moonEater.getX() - home.getX());
            direction = moonEater.getRandom().nextBoolean() ? 1 : -1;
            waypointCooldown = 0;
            attackCooldown = 0;
            wasHunting = false;
        }

        @Override
        public void stop() {
            moonEater.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // While winged, customServerAiStep steers flight through velocity, so pathing is
            // stopped here.
            if (moonEater.isWingedPhase()) {
                moonEater.getNavigation().stop();
                return;
            }
            if (moonEater.isCoiling()) {
                moonEater.tickCoilMovement();
                return;
            }
            if (moonEater.isRecoveringFromCoil()) {
                moonEater.tickCoilRecovery();
                return;
            }
            // A change between hunting and patrolling forces a new waypoint at once; on return to
            // patrol the ring angle is taken from the boss's current position so it carries on
            // from where it stands.
            LivingEntity target = moonEater.getTarget();
            boolean hunting = moonEater.isValidArenaTarget(target);
            if (hunting != wasHunting) {
                waypointCooldown = 0;
                if (!hunting) {
                    BlockPos home = moonEater.getHomePosition();
                    patrolAngle = Math.atan2(moonEater.getZ() - home.getZ(), moonEater.getX() - home.getX());
                }
                wasHunting = hunting;
            }
            if (attackCooldown > 0) attackCooldown--;

            // Melee lands within 3.4 blocks of a visible target, at most once every 24 ticks.
            if (hunting && moonEater.hasLineOfSight(target)
                    && moonEater.distanceToSqr(target) <= 3.4D * 3.4D && attackCooldown <= 0) {
                moonEater.doHurtTarget(getServerLevel(moonEater), target);
                attackCooldown = 24;
            }

            if (hunting) {
                // Hunting waypoints are refreshed every 16 ticks; each one is clamped to 28 blocks
                // of home so the chase stays in the arena.
                if (waypointCooldown-- <= 0) {
                    double destinationX;
                    double destinationZ;
                    double distanceSqr = moonEater.distanceToSqr(target);

                    // Up close, never aim through the target. The serpent must turn first.
                    if (distanceSqr < 6.5D * 6.5D) {
                        Vec3 forward = moonEater.getForward();
                        destinationX = moonEater.getX() + forward.x * 10.0D;
                        destinationZ = moonEater.getZ() + forward.z * 10.0D;
                    } else {
                        // Leads the target by 7 ticks of its current motion. Example: a player
                        // moving 0.2 blocks per tick east is aimed at 1.4 blocks ahead.
                        Vec3 targetMotion = target.getDeltaMovement();
                        destinationX = target.getX() + targetMotion.x * 7.0D;
                        destinationZ = target.getZ() + targetMotion.z * 7.0D;

                        // Keep pursuit going around the body rather than onto the coils.
                        if (moonEater.isPointNearBodyTrail(destinationX, destinationZ, 22, 3.25D)) {
                            Vec3 forward = moonEater.getForward();
                            destinationX = moonEater.getX() + forward.x * 10.0D;
                            destinationZ = moonEater.getZ() + forward.z * 10.0D;
                        }
                    }

                    Vec3 destination = new Vec3(destinationX, target.getY(), destinationZ);
                    destination = moonEater.clampToArena(destination, MoonEaterEntity.ARENA_TARGET_RADIUS);
                    moonEater.getNavigation().moveTo(destination.x, destination.y, destination.z, 0.90D);
                    waypointCooldown = 16;
                }
                return;
            }

            // Steps 0.22 radians around the ring per waypoint, about 5 blocks at radius 23, every
            // 16 ticks or sooner when the path finishes.
            if (waypointCooldown-- <= 0 || moonEater.getNavigation().isDone()) {
                BlockPos home = moonEater.getHomePosition();
                patrolAngle += direction * 0.22D;
                moveToRingPoint(home, patrolAngle, PATROL_RADIUS, 0.82D);
                waypointCooldown = 16;
            }
        }

        /**
         * Ring points are measured from the centre of the home block, at home's height.
         */
        private void moveToRingPoint(BlockPos home, double angle, double radius, double speed) {
            double x = home.getX() + 0.5D + Math.cos(angle) * radius;
            double z = home.getZ() + 0.5D + Math.sin(angle) * radius;
            moonEater.getNavigation().moveTo(x, home.getY(), z, speed);
        }
    }
}
