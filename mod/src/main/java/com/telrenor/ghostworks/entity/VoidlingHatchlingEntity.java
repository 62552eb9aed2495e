/*
 * Runs an unkillable flying pet mob that belongs to one owner. Each server tick walks a priority
 * chain and stops at the first branch that applies: a sacrifice run, hovering when there is no
 * owner, hiding from the nearest FirstCurseEntity, a fear retreat, orbiting a stay anchor, and
 * finally targeting or following the owner. Mode and the reborn flag are synched entity data so
 * client-side particles can read them, while the owner reference, anchors and counters are
 * server-only fields. Damage and death are overridden, so within this class the entity leaves the
 * world only through discard at the end of a sacrifice.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.VoidlingNestItem;

import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Implements OwnableEntity by exposing getOwnerReference; the getOwner calls used throughout
 * resolve the owner through that reference.
 */
public class VoidlingHatchlingEntity extends PathfinderMob implements OwnableEntity {
    /**
     * Holds the Mode ordinal, so reordering the enum changes the meaning of synched values. The
     * save data uses the constant name instead.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.defineId(VoidlingHatchlingEntity.class, EntityDataSerializers.INT);
    /**
     * Read on the client to pick between the pink-and-end-rod particle effect and the
     * reverse-portal effect.
     */
    private static final EntityDataAccessor<Boolean> DATA_REBORN = SynchedEntityData.defineId(VoidlingHatchlingEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Within this many blocks of the owner, and within 2 blocks of the hover point, the pet
     * hovers; beyond it, the pet flies back.
     */
    private static final double OWNER_RETURN_DISTANCE = 12.0;
    /**
     * Beyond this distance from the owner, followOwner teleports instead of flying. The value is
     * compared squared, as 1296.
     */
    private static final double OWNER_TELEPORT_DISTANCE = 36.0;
    /**
     * Measured from the owner, not from the pet, both when choosing targets and when dropping
     * them.
     */
    private static final double TARGET_RANGE = 10.0;
    /**
     * If the pet drifts more than this far from the anchor's block centre, it aims at a point
     * above the anchor instead of the orbit.
     */
    private static final double STAY_RADIUS = 4.0;
    /**
     * Added to the owner's bounding-box height to give the hover point above the owner's head.
     */
    private static final double OWNER_HEAD_HOVER_OFFSET = 1.0;
    private static final double VOID_STRIKE_RANGE = 12.0;
    private static final float ATTACK_DAMAGE = 64.0F;

    /**
     * Null means ownerless, and every server tick then only hovers in place.
     */
    private @Nullable EntityReference<LivingEntity> ownerReference;
    /**
     * Set when the owner switches to STAY, or lazily by tickStayArea. It is saved with the entity.
     */
    private @Nullable BlockPos stayAnchor;
    /**
     * Landing target and countdown used only in STAY mode. Neither is saved, so a reload ends any
     * landing.
     */
    private @Nullable BlockPos landingPos;
    /**
     * Counted down once per server tick and set to 8 after each strike from the main tick.
     */
    private int attackCooldown;
    private int landingTicks;
    /**
     * While positive, and no curse-hiding branch applies, tickFear replaces targeting. The value
     * is saved.
     */
    private int fearTicks;
    /**
     * Zero means idle. courageousStrike sets it to 1 and tickSacrifice increments it, hitting at
     * 18 and discarding at 32.
     */
    private int sacrificeTicks;
    /**
     * Gives hiding hysteresis: hiding starts only while the curse is above 15% health, but once
     * started it continues until no curse is found.
     */
    private boolean hidingFromFirstCurse;

    public VoidlingHatchlingEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Flying move control with a maximum turn of 20 and hovering enabled. Actual motion is set
        // directly in flyToward and hoverInPlace.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.xpReward = 0;
    }

    /**
     * Only max health, follow range and the speeds matter here. strikeTarget kills outright
     * without using the attack damage attribute.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 64.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FLYING_SPEED, 0.62)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Doors stay closed and floating is allowed. The navigation is only ever stopped, in
        // tickFirstCurseHiding, because movement is driven through setDeltaMovement.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New hatchlings start PASSIVE and not reborn.
        builder.define(DATA_MODE, Mode.PASSIVE.ordinal());
        builder.define(DATA_REBORN, false);
    }

    public void setOwnerUUID(UUID ownerUuid) {
        // Stores only the UUID; the owner entity is resolved later through the reference.
        this.ownerReference = EntityReference.of(ownerUuid);
        this.setPersistenceRequired();
    }

    public @Nullable UUID getOwnerUUID() {
        return this.ownerReference == null ? null : this.ownerReference.getUUID();
    }

    public @Nullable EntityReference<LivingEntity> getOwnerReference() {
        return this.ownerReference;
    }

    public Mode getMode() {
        // Clamps a bad synched value into range, so 7 maps to index 4, STAY, and -1 maps to
        // PASSIVE.
        int index = Mth.clamp(this.getEntityData().get(DATA_MODE), 0, Mode.values().length - 1);
        return Mode.values()[index];
    }

    public void setMode(Mode mode) {
        this.getEntityData().set(DATA_MODE, mode.ordinal());
    }

    public boolean isReborn() {
        return this.getEntityData().get(DATA_REBORN);
    }

    public void setReborn(boolean reborn) {
        this.getEntityData().set(DATA_REBORN, reborn);
    }

    @Override
    public void tick() {
        // Vanilla ticking runs first, then the custom behaviour. A runtime failure is logged and
        // clears the target and motion, and the next tick tries again.
        super.tick();

        try {
            this.tickVoidlingBehavior();
        } catch (RuntimeException exception) {
            Ghostworks.LOGGER.error("Voidling Hatchling tick failed; resetting behavior to avoid a crash.", exception);
            this.setTarget(null);
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    private void tickVoidlingBehavior() {

        // Reasserted every tick because tickLanding turns gravity and physics back on. noPhysics
        // lets the pet pass through blocks while flying.
        this.setNoGravity(true);
        this.noPhysics = true;
        this.fallDistance = 0.0;

        if (this.level().isClientSide()) {
            // On the client, a reborn pet spawns tinted and end rod particles on roughly one tick
            // in three. Otherwise, including a reborn pet that missed that roll, it spawns reverse
            // portal particles on one tick in six.
            if (this.isReborn() && this.random.nextInt(3) == 0) {
                this.level().addParticle(
                        ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.62F, 0.86F),
                        this.getRandomX(0.3),
                        this.getRandomY() + 0.08,
                        this.getRandomZ(0.3),
                        0.0,
                        0.012,
                        0.0
                );
                this.level().addParticle(ParticleTypes.END_ROD, this.getRandomX(0.2), this.getRandomY(), this.getRandomZ(0.2), 0.0, 0.01, 0.0);
            } else if (this.random.nextInt(6) == 0) {
                this.level().addParticle(ParticleTypes.REVERSE_PORTAL, this.getRandomX(0.25), this.getRandomY(), this.getRandomZ(0.25), 0.0, 0.0, 0.0);
            }
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Health is refilled every server tick, on top of the damage overrides further down.
        if (this.getHealth() < this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }

        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // A running sacrifice outranks everything, including a lost owner.
        if (this.sacrificeTicks > 0) {
            this.tickSacrifice(serverLevel);
            return;
        }

        LivingEntity owner = this.getOwner();
        if (owner == null || !owner.isAlive()) {
            this.hoverInPlace();
            return;
        }
        // Hiding hysteresis, for example: a curse with 1000 max health at 150 health gives 150 >
        // 150, which is false. Hiding would not begin, but an existing hide continues.
        FirstCurseEntity firstCurse = this.findFirstCurseThreat(serverLevel, owner);
        if (firstCurse != null && (this.hidingFromFirstCurse || firstCurse.getHealth() > firstCurse.getMaxHealth() * 0.15F)) {
            this.tickFirstCurseHiding(serverLevel, owner, firstCurse);
            return;
        }
        // Reached only when no hide applies this tick, so the pet becomes visible again.
        if (this.hidingFromFirstCurse) {
            this.stopFirstCurseHiding(serverLevel);
        }

        if (this.fearTicks > 0) {
            this.tickFear(serverLevel);
            return;
        }

        // STAY mode neither targets nor follows the owner.
        if (this.getMode() == Mode.STAY) {
            this.tickStayArea(serverLevel);
            return;
        }

        this.tickTargeting(serverLevel, owner);

        LivingEntity target = this.getTarget();
        // PASSIVE leaves the target null, so it always lands here and follows the owner.
        if (!this.isValidPetTarget(target, owner) || owner.distanceToSqr(target) > TARGET_RANGE * TARGET_RANGE) {
            this.setTarget(null);
            this.followOwner(serverLevel, owner);
            return;
        }

        this.flyToward(target.getEyePosition(), 0.74);
        // The strike reach of 12 blocks is measured from the pet. The 8-tick cooldown is set only
        // when strikeTarget was actually called.
        if (this.distanceToSqr(target) <= 12.0 * 12.0 && this.attackCooldown <= 0) {
            this.strikeTarget(serverLevel, target, owner);
            this.attackCooldown = 8;
        }
    }

    /**
     * External trigger that clears the target and, under the same condition as the main tick, runs
     * one hiding step immediately.
     */
    public void fearFirstCurse() {
        this.setTarget(null);
        LivingEntity owner = this.getOwner();
        if (this.level() instanceof ServerLevel serverLevel && owner != null && owner.isAlive()) {
            FirstCurseEntity firstCurse = this.findFirstCurseThreat(serverLevel, owner);
            if (firstCurse != null && (this.hidingFromFirstCurse || firstCurse.getHealth() > firstCurse.getMaxHealth() * 0.15F)) {
                this.tickFirstCurseHiding(serverLevel, owner, firstCurse);
            }
        }
    }

    /**
     * Starts a sacrifice against the given curse. It returns false if one is already running or
     * the curse is null or dead. Fear and hiding are cleared so the next tick goes straight into
     * tickSacrifice.
     */
    public boolean courageousStrike(ServerLevel level, LivingEntity firstCurse) {
        if (this.sacrificeTicks > 0 || firstCurse == null || !firstCurse.isAlive()) {
            return false;
        }

        this.fearTicks = 0;
        this.hidingFromFirstCurse = false;
        this.setInvisible(false);
        this.sacrificeTicks = 1;
        this.setTarget(firstCurse);
        this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 0.8F, 1.65F);
        level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(0.5), this.getZ(), 40, 0.35, 0.25, 0.35, 0.06);
        return true;
    }

    /**
     * Searches the owner's bounding box grown by 128 blocks and picks the living curse closest to
     * the owner, not to the pet.
     */
    private @Nullable FirstCurseEntity findFirstCurseThreat(ServerLevel level, LivingEntity owner) {
        return level.getEntitiesOfClass(
                        FirstCurseEntity.class,
                        owner.getBoundingBox().inflate(128.0),
                        curse -> curse.isAlive() && !curse.isRemoved()
                ).stream()
                .min(Comparator.comparingDouble(owner::distanceToSqr))
                .orElse(null);
    }

    /**
     * The first call turns the pet invisible with a puff and a sound. Each call then flies to a
     * point 16 blocks from the owner on the side away from the curse, measured horizontally and
     * raised 1 block. For example, owner (0,64,0) and curse (10,64,0) give away (-10,0,0) and a
     * hide point of (-16,65,0).
     */
    private void tickFirstCurseHiding(ServerLevel level, LivingEntity owner, FirstCurseEntity firstCurse) {
        if (!this.hidingFromFirstCurse) {
            this.hidingFromFirstCurse = true;
            this.setInvisible(true);
            level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY(0.5), this.getZ(), 18, 0.35, 0.25, 0.35, 0.035);
            this.playSound(SoundEvents.ENDERMAN_TELEPORT, 0.55F, 1.7F);
        }

        this.setTarget(null);
        this.getNavigation().stop();

        Vec3 away = owner.position().subtract(firstCurse.position()).multiply(1.0, 0.0, 1.0);
        // Owner and curse nearly stacked (under 0.1 blocks apart horizontally) would give no
        // direction, so a random horizontal one is used.
        if (away.lengthSqr() < 0.01) {
            away = new Vec3(this.random.nextDouble() - 0.5, 0.0, this.random.nextDouble() - 0.5);
        }
        Vec3 hidePos = owner.position().add(away.normalize().scale(16.0)).add(0.0, 1.0, 0.0);
        // The pet settles within 2 blocks of the hide point (distance squared 4).
        if (this.position().distanceToSqr(hidePos) > 4.0) {
            this.flyToward(hidePos, 0.82);
        } else {
            this.hoverInPlace();
        }
    }

    private void stopFirstCurseHiding(ServerLevel level) {
        this.hidingFromFirstCurse = false;
        this.setInvisible(false);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(0.5), this.getZ(), 12, 0.25, 0.2, 0.25, 0.04);
    }

    /**
     * The counter decrements before use. The retreat point is 7 blocks from the owner along the
     * owner-to-pet direction, including its vertical part, plus 1.8 upward.
     */
    private void tickFear(ServerLevel level) {
        this.fearTicks--;
        LivingEntity owner = this.getOwner();
        if (owner != null && owner.isAlive()) {
            Vec3 away = this.position().subtract(owner.position());
            if (away.lengthSqr() < 0.01) {
                away = new Vec3(this.random.nextDouble() - 0.5, 0.0, this.random.nextDouble() - 0.5);
            }
            Vec3 hidePos = owner.position().add(away.normalize().scale(7.0)).add(0.0, 1.8, 0.0);
            this.flyToward(hidePos, 0.72);
        } else {
            this.hoverInPlace();
        }

        // Puffs whenever the counter is a multiple of 40, including the final tick when it reaches
        // 0.
        if (this.fearTicks % 40 == 0) {
            level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY(0.5), this.getZ(), 6, 0.22, 0.16, 0.22, 0.02);
        }
    }

    /**
     * Starting from 1, the 17th call reaches 18 and deals one 180 magic hit if the target is still
     * alive. The 31st call reaches 32 and removes the pet whether or not the hit landed.
     */
    private void tickSacrifice(ServerLevel level) {
        this.sacrificeTicks++;
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            this.flyToward(target.getEyePosition(), 1.25);
            if (this.sacrificeTicks == 18) {
                level.sendParticles(
                        ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 0.72F, 0.95F),
                        target.getX(),
                        target.getY(0.65),
                        target.getZ(),
                        80,
                        0.75,
                        0.45,
                        0.75,
                        0.0
                );
                target.hurtServer(level, this.damageSources().magic(), 180.0F);
            }
        }

        if (this.sacrificeTicks >= 32) {
            LivingEntity owner = this.getOwner();
            // Only a Player owner gets the rebirth marker and the message. Particles, sound and
            // discard happen either way.
            if (owner instanceof Player player) {
                Ghostworks.markRadiantVoidlingRebirthPending(player);
                player.sendSystemMessage(Component.literal("Your Voidling burns bright, saves you, and vanishes into gold-pink light."));
            }
            level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(0.5), this.getZ(), 120, 0.6, 0.35, 0.6, 0.12);
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_HURT, this.getSoundSource(), 0.8F, 1.8F);
            this.discard();
        }
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * PASSIVE and STAY clear the target. Otherwise a current target that is no longer valid, or is
     * more than 10 blocks from the owner, is dropped first.
     */
    private void tickTargeting(ServerLevel level, LivingEntity owner) {
        Mode mode = this.getMode();
        if (mode == Mode.PASSIVE || mode == Mode.STAY) {
            this.setTarget(null);
            return;
        }

        LivingEntity target = this.getTarget();
        if (target != null && (target.isDeadOrDying() || target.isRemoved())) {
            target = null;
        }
        if (!this.isValidPetTarget(target, owner) || owner.distanceToSqr(target) > TARGET_RANGE * TARGET_RANGE) {
            target = null;
        }

        // PROTECTIVE switches to the owner's last attacker only when that attacker is valid and in
        // range. Otherwise it keeps the surviving current target, and it never scans.
        if (mode == Mode.PROTECTIVE) {
            LivingEntity threat = owner.getLastHurtByMob();
            if (this.isValidPetTarget(threat, owner) && owner.distanceToSqr(threat) <= TARGET_RANGE * TARGET_RANGE) {
                target = threat;
            }
        } else if (target == null || this.tickCount % 20 == 0) {
            target = this.findNearbyTarget(level, owner, mode);
        }

        this.setTarget(target);
    }

    private @Nullable LivingEntity findNearbyTarget(ServerLevel level, LivingEntity owner, Mode mode) {
        // The box is grown around the owner, then a spherical 10-block check against the owner
        // trims its corners. HOSTILE_ONLY also requires Enemy, and the candidate nearest the pet
        // wins.
        AABB area = owner.getBoundingBox().inflate(TARGET_RANGE);
        return level.getEntitiesOfClass(LivingEntity.class, area, target -> this.isValidPetTarget(target, owner)
                        && target.distanceToSqr(owner) <= TARGET_RANGE * TARGET_RANGE
                        && (mode != Mode.HOSTILE_ONLY || target instanceof Enemy))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    /**
     * Excludes players, FirstFae and FirstCurse entities, hatchlings with this pet's owner UUID,
     * player-owned cursed spiders, and ownable mobs owned by this owner or any player.
     * courageousStrike sets a curse target directly, bypassing this check.
     */
    private boolean isValidPetTarget(@Nullable LivingEntity target, LivingEntity owner) {
        if (target == null || target == this || target == owner || !target.isAlive() || target.isDeadOrDying() || target.isRemoved()) {
            return false;
        }
        if (target instanceof Player) {
            return false;
        }
        if (target instanceof FirstFaeEntity) {
            return false;
        }
        if (target instanceof FirstCurseEntity) {
            return false;
        }
        if (target instanceof VoidlingHatchlingEntity hatchling && this.ownerReferenceMatches(hatchling.getOwnerUUID())) {
            return false;
        }
        if (target instanceof CursedSpiderEntity spider && spider.isPlayerOwnedPet()) {
            return false;
        }
        if (target instanceof OwnableEntity ownable) {
            LivingEntity petOwner = ownable.getOwner();
            LivingEntity rootOwner = ownable.getRootOwner();
            if (petOwner == owner || rootOwner == owner || petOwner instanceof Player || rootOwner instanceof Player) {
                return false;
            }
        }
        return true;
    }

    private void tickStayArea(ServerLevel level) {
        this.setTarget(null);
        // The anchor is re-taken at the current block if it is missing or now outside the world
        // border.
        if (this.stayAnchor == null || !level.getWorldBorder().isWithinBounds(this.stayAnchor)) {
            this.stayAnchor = this.blockPosition().immutable();
        }

        if (this.landingTicks > 0) {
            this.tickLanding();
            return;
        }

        // Roughly one tick in 260 tries to land. A found spot holds the pet there for 70 to 159
        // ticks.
        if (this.random.nextInt(260) == 0) {
            this.landingPos = this.findLandingPos(level);
            if (this.landingPos != null) {
                this.landingTicks = 70 + this.random.nextInt(90);
                return;
            }
        }

        Vec3 center = Vec3.atCenterOf(this.stayAnchor);
        // The id offsets the phase so several hatchlings at one anchor spread apart. The radius
        // swings between 1.6 and 3.9, and the height between 1.4 and 2.9 above the anchor centre.
        double angle = (this.tickCount + this.getId()) * 0.045;
        double radius = 1.6 + (Math.sin((this.tickCount + this.getId()) * 0.031) + 1.0) * 1.15;
        Vec3 orbit = center.add(Math.cos(angle) * radius, 1.4 + (Math.sin(this.tickCount * 0.08) + 1.0) * 0.75, Math.sin(angle) * radius);
        if (this.position().distanceToSqr(center) > STAY_RADIUS * STAY_RADIUS) {
            orbit = center.add(0.0, 2.0, 0.0);
        }
        this.flyToward(orbit, 0.34);
    }

    /**
     * The goal is 0.12 above the block centre. Within about 0.67 blocks (distance squared 0.45),
     * gravity and collision switch on and motion is damped, but the main tick re-disables them at
     * its start. When the countdown ends, the pet gets an upward kick of 0.18.
     */
    private void tickLanding() {
        if (this.landingPos == null) {
            this.landingTicks = 0;
            return;
        }

        Vec3 goal = Vec3.atCenterOf(this.landingPos).add(0.0, 0.12, 0.0);
        if (this.position().distanceToSqr(goal) > 0.45) {
            this.setNoGravity(true);
            this.flyToward(goal, 0.24);
        } else {
            this.noPhysics = false;
            this.setNoGravity(false);
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.35, 0.0, 0.35));
        }

        this.landingTicks--;
        if (this.landingTicks <= 0) {
            this.landingPos = null;
            this.setNoGravity(true);
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.18, 0.0));
        }
    }

    /**
     * Tries up to 10 random columns within 3 blocks of the anchor. Each column is scanned downward
     * over 8 cells, for example y 67 to 60 for an anchor at y 64, returning the first air cell
     * that has air above and a solid block below.
     */
    private @Nullable BlockPos findLandingPos(ServerLevel level) {
        if (this.stayAnchor == null) {
            return null;
        }

        for (int attempt = 0; attempt < 10; attempt++) {
            int xOffset = this.random.nextInt(7) - 3;
            int zOffset = this.random.nextInt(7) - 3;
            BlockPos column = this.stayAnchor.offset(xOffset, 3, zOffset);
            for (int yOffset = 0; yOffset >= -7; yOffset--) {
                BlockPos pos = column.offset(0, yOffset, 0);
                if (level.getWorldBorder().isWithinBounds(pos)
                        && level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.above()).isAir()
                        && level.getBlockState(pos.below()).isSolid()) {
                    return pos.immutable();
                }
            }
        }

        return null;
    }

    /**
     * Returns false whenever this pet has no owner, even if the other UUID is also null.
     */
    private boolean ownerReferenceMatches(@Nullable UUID otherOwner) {
        UUID owner = this.getOwnerUUID();
        return owner != null && owner.equals(otherOwner);
    }

    /**
     * Teleports beyond 36 blocks. It flies back when beyond 12 blocks or more than 2 blocks from
     * the hover point, and otherwise hovers.
     */
    private void followOwner(ServerLevel level, LivingEntity owner) {
        double distanceSqr = this.distanceToSqr(owner);
        if (distanceSqr > OWNER_TELEPORT_DISTANCE * OWNER_TELEPORT_DISTANCE) {
            this.teleportNearOwner(level, owner);
            return;
        }

        Vec3 hoverPos = owner.position().add(0.0, owner.getBbHeight() + OWNER_HEAD_HOVER_OFFSET, 0.0);
        if (distanceSqr > OWNER_RETURN_DISTANCE * OWNER_RETURN_DISTANCE || this.position().distanceToSqr(hoverPos) > 4.0) {
            this.flyToward(hoverPos, 0.58);
        } else {
            this.hoverInPlace();
        }
    }

    /**
     * Makes up to 12 random tries on a ring 2 to 5 blocks around the owner, 1 to 2 blocks above
     * the owner's head, requiring the spot to be inside the border and collision-free. If all
     * tries fail, nothing happens, and followOwner retries on the next tick.
     */
    private void teleportNearOwner(ServerLevel level, LivingEntity owner) {
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            double radius = 2.0 + this.random.nextDouble() * 3.0;
            double x = owner.getX() + Math.cos(angle) * radius;
            double y = owner.getY() + owner.getBbHeight() + 1.0 + this.random.nextDouble();
            double z = owner.getZ() + Math.sin(angle) * radius;
            BlockPos pos = BlockPos.containing(x, y, z);

            if (level.getWorldBorder().isWithinBounds(pos)
                    && level.noCollision(this, this.getBoundingBox().move(x - this.getX(), y - this.getY(), z - this.getZ()))) {
                this.teleportTo(x, y, z);
                this.setDeltaMovement(Vec3.ZERO);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 18, 0.25, 0.22, 0.25, 0.05);
                return;
            }
        }
    }

    /**
     * Within 0.2 blocks of the goal, it hovers instead. Otherwise it blends 72% of the old
     * velocity with 28% of the desired one, so from rest at speed 0.58 the first tick gives
     * 0.1624, and repeated ticks converge on 0.58.
     */
    private void flyToward(Vec3 goal, double speed) {
        Vec3 delta = goal.subtract(this.position());
        if (delta.lengthSqr() < 0.04) {
            this.hoverInPlace();
            return;
        }

        Vec3 desired = delta.normalize().scale(speed);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.72).add(desired.scale(0.28)));
        // Converts the motion heading into a yaw, turns by at most 18 degrees per tick, and keeps
        // the body aligned with it.
        float yRotD = (float) (Mth.atan2(this.getDeltaMovement().z, this.getDeltaMovement().x) * 180.0 / Math.PI) - 90.0F;
        this.setYRot(Mth.rotateIfNecessary(this.getYRot(), yRotD, 18.0F));
        this.yBodyRot = this.getYRot();
    }

    private void hoverInPlace() {
        // Damps motion to 65% and adds a small vertical sine bob of at most 0.015 per tick.
        double bob = Math.sin((this.tickCount + this.getId()) * 0.18) * 0.015;
        this.setDeltaMovement(this.getDeltaMovement().scale(0.65).add(0.0, bob, 0.0));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        LivingEntity owner = this.getOwner();
        if (target instanceof LivingEntity livingTarget && owner != null) {
            return this.strikeTarget(level, livingTarget, owner);
        }
        return false;
    }

    /**
     * Revalidates the target, then credits this pet as the attacker and kills the target by
     * zeroing its health and calling die. No damage amount is applied. Clearing the target makes
     * the next tick pick a new one.
     */
    private boolean strikeTarget(ServerLevel level, LivingEntity livingTarget, LivingEntity owner) {
        if (!this.isValidPetTarget(livingTarget, owner) || owner.distanceToSqr(livingTarget) > TARGET_RANGE * TARGET_RANGE) {
            return false;
        }

        this.swing(InteractionHand.MAIN_HAND);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.62F, 0.0F, 1.0F), livingTarget.getX(), livingTarget.getY(0.6), livingTarget.getZ(), 14, 0.25, 0.2, 0.25, 0.0);
        livingTarget.setLastHurtByMob(this);
        livingTarget.setHealth(0.0F);
        livingTarget.die(this.damageSources().mobAttack(this));
        this.setTarget(null);
        return true;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client always reports success, even for non-owners, so the real decision happens on
        // the server.
        if (this.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!this.ownerReferenceMatches(player.getUUID())) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Ghostworks.VOIDLING_NEST.get())) {
            return VoidlingNestItem.capture(stack, player, hand, this);
        }

        // Cycles PASSIVE, AGGRESSIVE, PROTECTIVE, HOSTILE_ONLY, STAY, then back to PASSIVE.
        // Entering STAY anchors the pet at its current block and cancels any landing and target.
        Mode next = this.getMode().next();
        this.setMode(next);
        if (next == Mode.STAY) {
            this.stayAnchor = this.blockPosition().immutable();
            this.landingPos = null;
            this.landingTicks = 0;
            this.setTarget(null);
        }
        player.sendSystemMessage(Component.literal("Voidling mode: " + next.displayName));
        this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.55F, 1.45F);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (this.getHealth() < this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
        return false;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return true;
    }

    @Override
    public void die(DamageSource damageSource) {
        this.setHealth(this.getMaxHealth());
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        this.resetFallDistance();
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.ALLAY_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ALLAY_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        EntityReference.store(this.ownerReference, output, "Owner");
        output.putString("Mode", this.getMode().name());
        output.storeNullable("StayAnchor", BlockPos.CODEC, this.stayAnchor);
        output.putBoolean("Reborn", this.isReborn());
        output.putInt("FearTicks", this.fearTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.ownerReference = EntityReference.read(input, "Owner");
        // A missing or unknown mode name loads as PASSIVE.
        this.setMode(Mode.byName(input.getStringOr("Mode", Mode.PASSIVE.name())));
        this.stayAnchor = input.read("StayAnchor", BlockPos.CODEC).orElse(null);
        this.setReborn(input.getBooleanOr("Reborn", false));
        this.fearTicks = input.getIntOr("FearTicks", 0);
        this.setPersistenceRequired();
    }

    /**
     * The constant order sets both the synched ordinal and the interaction cycle. Saves use the
     * constant name.
     */
    public enum Mode {
        PASSIVE("Passive"),
        AGGRESSIVE("Aggressive"),
        PROTECTIVE("Protective"),
        HOSTILE_ONLY("Hostile Only"),
        STAY("Stay");

        private final String displayName;

        Mode(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return this.displayName;
        }

        private Mode next() {
            // Wraps from the last constant back to the first.
            return values()[(this.ordinal() + 1) % values().length];
        }

        /**
         * Matches constant names case-insensitively using the root locale, so "hostile_only"
         * works. A display name such as "Hostile Only", which contains a space, falls back to
         * PASSIVE.
         */
        public static Mode byName(String name) {
            try {
                return Mode.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return PASSIVE;
            }
        }
    }
}
