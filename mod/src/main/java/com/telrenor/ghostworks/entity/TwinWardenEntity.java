/*
 * Drives a paired boss dog, in an Atlas or a Rio variant, through three phases around a fixed home
 * block: peaceful idling, a fight once a player hurts either dog, and a friendly play state after
 * both dogs are worn down. Each dog runs its own server AI step, but each tick it looks up its
 * partner with findTwin and changes the partner's synced flags, target, action and cooldowns
 * directly, so the two act as one encounter. Only the Atlas dog runs the boss bar, the music, the
 * abandonment reset and the finishing countdown, which records completion through CorgiHollowData.
 * The variant, action, play start time and phase flags are synced so that clients can animate the
 * dogs; the phase flags and home position are also saved with the entity.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.world.CorgiHollowData;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariant;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class TwinWardenEntity extends Animal {
    /**
     * The classic wolf's adult sound set, shared by both variants and by every sound hook and
     * attack below.
     */
    private static final WolfSoundVariant.WolfSoundSet DOG_SOUNDS = SoundEvents.WOLF_SOUNDS
            .get(WolfSoundVariants.SoundSet.CLASSIC)
            .adultSounds();

    /**
     * Values stored in DATA_VARIANT; readAdditionalSaveData clamps any saved value into this
     * range.
     */
    public static final int ATLAS = 0;
    public static final int RIO = 1;

    /**
     * Codes written to DATA_ACTION. Clients read them through getAction, and actionTicks or
     * atlasPlayTicks decide how long a code stays before it drops back to ACTION_IDLE.
     */
    public static final int ACTION_IDLE = 0;
    public static final int ACTION_SIT = 1;
    public static final int ACTION_PLAY_BOW = 2;
    public static final int ACTION_CHARGE = 3;
    public static final int ACTION_GUARD = 4;
    public static final int ACTION_ZOOMIES = 5;
    public static final int ACTION_TOSS = 6;
    public static final int ACTION_TIRED = 7;
    public static final int ACTION_WAIT = 8;
    public static final int ACTION_PLAY = 9;
    public static final int ACTION_SPLOOT = 10;
    public static final int ACTION_HAPPY_GREETING = 11;
    public static final int ACTION_GRASS_ROLL = 12;

    /**
     * Lengths in ticks of the three play moves that Atlas starts by itself while peaceful.
     */
    private static final int GREETING_TICKS = 60;
    private static final int ZOOMIES_TICKS = 120;
    private static final int GRASS_ROLL_TICKS = 90;

    /**
     * Per-variant maximum health; RIO_HEALTH also stands in for a missing partner in the boss bar
     * total.
     */
    private static final double ATLAS_HEALTH = 260.0;
    private static final double RIO_HEALTH = 220.0;
    /**
     * Horizontal radius, in blocks, around the home block center within which players can be
     * targeted: 31 squared is 961.
     */
    private static final double ARENA_RADIUS = 31.0;

    /**
     * The variant defaults to ATLAS in defineSynchedData and is switched to RIO by the
     * constructor, by configure or by a saved value.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(
            TwinWardenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ACTION = SynchedEntityData.defineId(
            TwinWardenEntity.class, EntityDataSerializers.INT);
    /**
     * Game time at which the current play move started. Clients subtract it from their own game
     * time to drive the play animations.
     */
    private static final EntityDataAccessor<Long> DATA_PLAY_STARTED = SynchedEntityData.defineId(
            TwinWardenEntity.class, EntityDataSerializers.LONG);
    /**
     * Phase flags. Awakened and tired can both be true during a fight, and completion clears both
     * and blocks all later combat.
     */
    private static final EntityDataAccessor<Boolean> DATA_AWAKENED = SynchedEntityData.defineId(
            TwinWardenEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_TIRED = SynchedEntityData.defineId(
            TwinWardenEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_COMPLETED = SynchedEntityData.defineId(
            TwinWardenEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Only the Atlas dog ever adds players to its bar in tickSharedBossBar, so a Rio dog's
     * instance only receives removals.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getUUID(),
            Component.translatable("entity.ghostworks.twin_wardens"),
            BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * The home block that anchors the arena, the bar and music range, wandering and pond lookups.
     * It is taken from configure, from saved data, or from the first AI tick if neither ran first.
     */
    private int homeX;
    private int homeY;
    private int homeZ;
    private boolean homeSet;
    /**
     * Ticks until the next signature attack; it counts down only on awakened ticks that have a
     * target.
     */
    private int attackCooldown = 70;
    /**
     * Remaining ticks of the action set by setAction. When it runs out, the action goes back to
     * idle in both the peaceful and the combat paths.
     */
    private int actionTicks;
    /**
     * Counts ticks of friendly play so hearts appear every 180 ticks.
     */
    private int playTicks;
    /**
     * Ticks that Atlas has spent with both dogs tired; at 55 the encounter finishes.
     */
    private int finishTicks;
    /**
     * 0 means no personality routine. 1 is Atlas roaming the meadow, 2 is Rio playing in the pond,
     * and 3 is Rio walking back to Atlas; personalityTicks is the time left in the current mode.
     */
    private int personalityMode;
    private int personalityTicks;
    /**
     * Ticks before another personality routine may start; endAtlasPlay and finishPersonality also
     * refill it.
     */
    private int personalityCooldown;
    /**
     * Consecutive awakened ticks with no eligible player in the arena; 200 triggers
     * resetAbandonedEncounter.
     */
    private int noTargetTicks;
    private boolean rewardResolved;

    /**
     * Remaining ticks of Atlas's current greeting, grass roll or zoomies. While it is positive,
     * the priority-1 goal holds the move and look flags.
     */
    private int atlasPlayTicks;
    /**
     * Ticks until Atlas may try a grass roll or zoomies. It starts at 200 and is refilled to
     * 300–599 by endAtlasPlay.
     */
    private int atlasPlayCooldown = 200;
    /**
     * Ticks before another greeting may start; each greeting sets it to 600.
     */
    private int greetingCooldown;
    /**
     * True once a player has come within 12 blocks while Atlas stood on dry ground, and false
     * again only when no player is within 18 blocks. This gap keeps a player hovering near 12
     * blocks from starting repeated greetings.
     */
    private boolean visitorNearby;
    private @Nullable Player greetingVisitor;
    /**
     * Center and current angle of the radius-4 circle that zoomies follows, advanced an eighth of
     * a turn per step.
     */
    private Vec3 zoomCenter = Vec3.ZERO;
    private float zoomAngle;

    /**
     * Navigation and goals have already been built from the entity type by the Mob constructor
     * before this body runs. Here only the RIO type is switched to its variant, gets a jump
     * control that stays off in water, and is rescaled from the default Atlas stats.
     */
    public TwinWardenEntity(EntityType<? extends TwinWardenEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        if (type == Ghostworks.RIO.get()) {
            this.entityData.set(DATA_VARIANT, RIO);
            this.jumpControl = new RioJumpControl(this);
            applyVariantAttributes();
        }
    }

    /**
     * Registry defaults with Atlas-like values. applyVariantAttributes replaces health, attack and
     * speed per variant whenever it runs, for example 12 attack becomes 14 for Atlas or 10 for
     * Rio.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, ATLAS_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ARMOR, 9.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.52)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    /**
     * Registers the synced values with their defaults: an idle, unawakened, unfinished Atlas whose
     * play start time is 0.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_VARIANT, ATLAS);
        entityData.define(DATA_ACTION, ACTION_IDLE);
        entityData.define(DATA_PLAY_STARTED, 0L);
        entityData.define(DATA_AWAKENED, false);
        entityData.define(DATA_TIRED, false);
        entityData.define(DATA_COMPLETED, false);
    }

    /**
     * Places a dog in a given hollow. If the encounter there is already completed, the dog starts
     * in the play state and never becomes fightable, because hurtServer rejects all damage once
     * completion is set.
     */
    public void configure(int variant, int x, int y, int z, boolean completed) {
        this.entityData.set(DATA_VARIANT, variant);
        this.homeX = x;
        this.homeY = y;
        this.homeZ = z;
        this.homeSet = true;
        this.entityData.set(DATA_COMPLETED, completed);
        applyVariantAttributes();
        if (completed) {
            this.entityData.set(DATA_ACTION, ACTION_PLAY);
            this.rewardResolved = true;
        }
    }

    /**
     * Sets base health, attack and speed for the variant. Health is lowered when it exceeds the
     * new maximum and filled up during the first tick. Example: a Rio built with the default 260
     * health gets 220, because 260 is above 220.
     */
    private void applyVariantAttributes() {
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        double intendedHealth = this.isRio() ? RIO_HEALTH : ATLAS_HEALTH;
        if (maxHealth != null) {
            maxHealth.setBaseValue(intendedHealth);
        }
        if (attack != null) {
            attack.setBaseValue(this.isRio() ? 10.0 : 14.0);
        }
        if (speed != null) {
            speed.setBaseValue(this.isRio() ? 0.42 : 0.34);
        }
        // A freshly constructed or loaded entity has tickCount 0, so it gets full health here;
        // readAdditionalSaveData restores the saved health afterwards.
        if (this.getHealth() > intendedHealth || this.tickCount <= 1) {
            this.setHealth((float) intendedHealth);
        }
    }

    public boolean isRio() {
        return this.entityData.get(DATA_VARIANT) == RIO;
    }

    public int getVariant() {
        return this.entityData.get(DATA_VARIANT);
    }

    public int getAction() {
        return this.entityData.get(DATA_ACTION);
    }

    /**
     * Ticks since DATA_PLAY_STARTED plus the partial tick, floored at 0 so a client whose game
     * time lags behind the synced start does not get a negative animation time.
     */
    public float getPlayAnimationTicks(float partialTicks) {
        return Math.max(0.0F, this.level().getGameTime() - this.entityData.get(DATA_PLAY_STARTED) + partialTicks);
    }

    public boolean isAwakened() {
        return this.entityData.get(DATA_AWAKENED);
    }

    public boolean isTired() {
        return this.entityData.get(DATA_TIRED);
    }

    public boolean isEncounterComplete() {
        return this.entityData.get(DATA_COMPLETED);
    }

    /**
     * Matches only an exact home block, and never before a home has been set.
     */
    public boolean belongsToHollow(int x, int y, int z) {
        return this.homeSet && this.homeX == x && this.homeY == y && this.homeZ == z;
    }

    /**
     * Runs during Mob construction, before the variant is set, so it checks the entity type. Rio
     * gets no FloatGoal because its amphibious navigation and stabilizeRioSwimming handle water.
     */
    @Override
    protected void registerGoals() {
        if (this.getType() != Ghostworks.RIO.get()) {
            this.goalSelector.addGoal(0, new FloatGoal(this));
        }
        // This goal has no behavior of its own. While Atlas plays peacefully it claims the MOVE
        // and LOOK flags, which keeps the melee, stroll and look goals at lower priority from
        // fighting tickAtlasPlay for the navigation.
        this.goalSelector.addGoal(1, new Goal() {
            {
                this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            @Override
            public boolean canUse() {
                return TwinWardenEntity.this.atlasPlayTicks > 0
                        && !TwinWardenEntity.this.isRio()
                        && !TwinWardenEntity.this.isTired()
                        && (!TwinWardenEntity.this.isAwakened() || TwinWardenEntity.this.isEncounterComplete());
            }
        });
        // MeleeAttackGoal only chases whatever target the AI step sets; doHurtTarget decides
        // whether a swing counts.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.72));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 14.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /**
     * Also built during construction from the type: Rio can path through water to the pond points,
     * and Atlas uses ground navigation.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        return this.getType() == Ghostworks.RIO.get()
                ? new AmphibiousPathNavigation(this, level)
                : super.createNavigation(level);
    }

    /**
     * Runs the whole state machine each server tick. The order matters: home, swimming fix,
     * cancelling play, partner lookup, Atlas-only bar and music, then completion, abandonment,
     * tiredness, peace and finally combat, each returning early.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The fallback home is wherever the dog first ticks, when neither configure nor a saved
        // home supplied one.
        if (!this.homeSet) {
            this.homeX = this.blockPosition().getX();
            this.homeY = this.blockPosition().getY();
            this.homeZ = this.blockPosition().getZ();
            this.homeSet = true;
        }
        if (this.isRio() && this.isInWater()) {
            stabilizeRioSwimming(level);
        }
        // Play moves may not outlive the start of a fight or exhaustion; awakened but completed
        // never happens here, since completion clears the awakened flag.
        if (this.atlasPlayTicks > 0 && (this.isTired() || (this.isAwakened() && !this.isEncounterComplete()))) {
            endAtlasPlay();
        }
        TwinWardenEntity twin = findTwin(level);
        // Only Atlas drives the shared bar and music, so both happen once per pair.
        if (!this.isRio()) {
            tickSharedBossBar(level, twin);
        }
        if (!this.isRio()) {
            tickEncounterMusic(level);
        }
        if (this.isEncounterComplete()) {
            tickFriendlyPlay(level, twin);
            return;
        }
        // Atlas alone counts empty-arena ticks and then resets both dogs. Example: players leave
        // the 31-block radius, and 200 ticks later both dogs are asleep at full health.
        if (!this.isRio() && this.isAwakened()) {
            if (nearestArenaPlayer(level) == null) {
                if (++noTargetTicks >= 200) {
                    resetAbandonedEncounter(twin);
                    return;
                }
            } else {
                noTargetTicks = 0;
            }
        }
        // A tired dog stays still. The pair finishes only once both are tired, and tickFinish does
        // the counting only on Atlas.
        if (this.isTired()) {
            this.setTarget(null);
            this.getNavigation().stop();
            this.entityData.set(DATA_ACTION, ACTION_TIRED);
            if (twin != null && twin.isTired()) {
                tickFinish(level, twin);
            }
            return;
        }
        if (!this.isAwakened()) {
            this.setTarget(null);
            tickPeacefulLife(twin);
            return;
        }
        // Keeps the current target while it stays alive and inside the arena, and otherwise
        // switches to the nearest eligible player.
        LivingEntity target = validArenaTarget(this.getTarget()) ? this.getTarget() : nearestArenaPlayer(level);
        if (target == null) {
            this.setTarget(null);
            this.entityData.set(DATA_ACTION, ACTION_WAIT);
            // With nobody to fight the dog waits, walking home only when it is more than 3 blocks
            // from the home center horizontally (9 squared).
            if (distanceToHomeSqr() > 9.0) {
                this.getNavigation().moveTo(this.homeX + 0.5, this.homeY, this.homeZ + 0.5, 0.9);
            }
            return;
        }
        this.setTarget(target);
        // Waking and sharing the target each tick pulls a sleeping partner into the fight even if
        // only one dog was hit. The dog regroups when the two are more than 13 blocks apart.
        if (twin != null && !twin.isTired()) {
            twin.entityData.set(DATA_AWAKENED, true);
            if (!validArenaTarget(twin.getTarget())) {
                twin.setTarget(target);
            }
            if (this.distanceToSqr(twin) > 13.0 * 13.0) {
                this.getNavigation().moveTo(twin, 1.22);
            }
        }
        // In combat an expired action snaps to idle every tick, so attack animations last exactly
        // their setAction length.
        if (this.actionTicks > 0) {
            this.actionTicks--;
        } else {
            this.entityData.set(DATA_ACTION, ACTION_IDLE);
        }
        // Example: after a charge the cooldown is 62, so the next signature attack comes 62
        // targeted ticks later.
        if (--attackCooldown <= 0) {
            chooseSignatureAttack(level, target, twin);
        }
        // Runs last so that the vertical speed from any attack chosen this tick is capped before
        // movement applies it.
        clampCombatLift();
    }

    /**
     * Returns one or both dogs to the unawakened, full-health state at their own homes and hides
     * the bar from everyone. The finishing counter and the play state are left as they are.
     */
    private void resetAbandonedEncounter(@Nullable TwinWardenEntity twin) {
        for (TwinWardenEntity dog : twin == null ? List.of(this) : List.of(this, twin)) {
            dog.entityData.set(DATA_AWAKENED, false);
            dog.entityData.set(DATA_TIRED, false);
            dog.entityData.set(DATA_ACTION, ACTION_IDLE);
            dog.setTarget(null);
            dog.setHealth(dog.getMaxHealth());
            dog.attackCooldown = 70;
            dog.noTargetTicks = 0;
            dog.getNavigation().moveTo(dog.homeX + 0.5, dog.homeY, dog.homeZ + 0.5, 0.9);
        }
        this.bossEvent.removeAllPlayers();
    }

    /**
     * While fighting, jumps are capped at 0.24 for Rio and 0.22 for Atlas so that pathing hops
     * stay low; the default applies otherwise.
     */
    @Override
    protected float getJumpPower() {
        float normalPower = super.getJumpPower();
        if (this.isAwakened() && !this.isTired()) {
            return Math.min(normalPower, this.isRio() ? 0.24F : 0.22F);
        }
        return normalPower;
    }

    /**
     * Caps upward speed at 0.20 for Rio and 0.17 for Atlas. The attack lifts stay under it
     * (0.08–0.16, and 1.2 × 0.12 = 0.144 for Rio's sidestep), so the cap only trims other boosts.
     */
    private void clampCombatLift() {
        Vec3 movement = this.getDeltaMovement();
        double maximumLift = this.isRio() ? 0.20 : 0.17;
        if (movement.y > maximumLift) {
            this.setDeltaMovement(movement.x, maximumLift, movement.z);
        }
    }

    /**
     * Peaceful and friendly behavior, in priority order: Atlas play moves, then a running
     * personality routine, then a timed pose, then regrouping, then possibly starting a new
     * routine, and finally a random pose roll.
     */
    private void tickPeacefulLife(@Nullable TwinWardenEntity twin) {
        // A true result means Atlas's play move handled this tick.
        if (!this.isRio() && tickAtlasPlay()) {
            return;
        }
        if (this.personalityMode != 0) {
            tickPersonality(twin);
            return;
        }
        // Sitting, bowing and splooting pin the dog in place until their timer runs out.
        if (this.actionTicks > 0) {
            this.actionTicks--;
            if (this.getAction() == ACTION_SIT
                    || this.getAction() == ACTION_PLAY_BOW
                    || this.getAction() == ACTION_SPLOOT) {
                this.getNavigation().stop();
            }
            return;
        }
        if (this.getAction() != ACTION_IDLE) {
            this.entityData.set(DATA_ACTION, ACTION_IDLE);
        }
        // Regroups when the partner is more than 18 blocks away, before anything new may start.
        if (twin != null && this.distanceToSqr(twin) > 18.0 * 18.0) {
            this.getNavigation().moveTo(twin, this.isRio() ? 1.05 : 0.9);
            return;
        }
        if (this.personalityCooldown > 0) {
            this.personalityCooldown--;
        }
        // When the cooldown runs out, Rio tries the pond and Atlas tries the meadow. If neither
        // routine starts, the next attempt waits 80 ticks.
        if (this.personalityCooldown <= 0) {
            if (this.isRio() && moveToRioWater()) {
                this.personalityMode = 2;
                this.personalityTicks = 150 + this.random.nextInt(100);
                this.personalityCooldown = 150;
                this.entityData.set(DATA_ACTION, ACTION_PLAY);
                return;
            }
            // moveToMeadowLand also returns true when it only walks toward a distant partner,
            // which still starts mode 1.
            if (!this.isRio() && moveToMeadowLand(twin, 0.88)) {
                this.personalityMode = 1;
                this.personalityTicks = 130 + this.random.nextInt(130);
                this.personalityCooldown = 45;
                this.entityData.set(DATA_ACTION, ACTION_IDLE);
                return;
            }
            this.personalityCooldown = 80;
        }
        // Each tick has a 2/1200 chance of a play bow, 1/1200 of sitting and 1/1200 of a sploot;
        // any other roll does nothing.
        int roll = this.random.nextInt(1200);
        if (roll <= 1) {
            setAction(ACTION_PLAY_BOW, 30 + this.random.nextInt(30));
        } else if (roll == 2) {
            setAction(ACTION_SIT, 45 + this.random.nextInt(45));
        } else if (roll == 3) {
            int restTicks = 70 + this.random.nextInt(60);
            setAction(ACTION_SPLOOT, restTicks);
            this.getNavigation().stop();
            // A nearby idle partner, within 4 blocks (16 squared), joins the sploot half the time
            // and stays down 10 ticks longer.
            if (twin != null
                    && this.distanceToSqr(twin) <= 16.0
                    && twin.getAction() == ACTION_IDLE
                    && this.random.nextBoolean()) {
                twin.setAction(ACTION_SPLOOT, restTicks + 10);
                twin.getNavigation().stop();
            }
        }
    }

    /**
     * Runs Atlas's greeting, grass roll and zoomies; true means the tick was consumed. The
     * greeting cooldown and visitor tracking update every tick before an active play move
     * continues or a new one is chosen.
     */
    private boolean tickAtlasPlay() {
        if (this.greetingCooldown > 0) {
            this.greetingCooldown--;
        }
        // A dead or spectating nearest player counts as no visitor.
        Player visitor = this.level().getNearestPlayer(this, 12.0);
        if (visitor != null && (!visitor.isAlive() || visitor.isSpectator())) {
            visitor = null;
        }
        // An arrival is a visitor present while visitorNearby is still false from earlier ticks.
        // Because the flag is only set on dry ground, a visitor who arrives while Atlas swims or
        // jumps stays an arrival.
        boolean arrival = visitor != null && !this.visitorNearby;
        if (visitor != null && this.onGround() && !this.isInWater()) {
            this.visitorNearby = true;
        } else if (this.level().getNearestPlayer(this, 18.0) == null) {
            this.visitorNearby = false;
        }

        // Playing in water, or rolling while off the ground, ends the move and hands the tick back
        // to the rest of the peaceful logic.
        if (this.atlasPlayTicks > 0) {
            if (this.isInWater() || (!this.onGround() && this.getAction() == ACTION_GRASS_ROLL)) {
                endAtlasPlay();
                return false;
            }
            // Uses the synced start time, so the server's hop and step timing lines up with what
            // clients animate.
            int elapsed = (int) getPlayAnimationTicks(0.0F);
            if (this.getAction() == ACTION_HAPPY_GREETING) {
                this.getNavigation().stop();
                if (this.greetingVisitor != null && this.greetingVisitor.isAlive()) {
                    this.getLookControl().setLookAt(this.greetingVisitor, 30.0F, 30.0F);
                }
                // The greeting adds two hops, at 12 and 30 ticks into the 60-tick greeting.
                if ((elapsed == 12 || elapsed == 30) && this.onGround()) {
                    this.setDeltaMovement(0.0, 0.28, 0.0);
                }
            } else if (this.getAction() == ACTION_ZOOMIES) {
                // Zoomies take a new step every 15 ticks; with 120 ticks that comes to roughly one
                // full circle of eight eighth-turns, and it stops as soon as a step finds no
                // reachable spot.
                if (elapsed % 15 == 0 && !moveAlongZoomLoop()) {
                    endAtlasPlay();
                    return false;
                }
            } else {
                // The grass roll keeps horizontal speed at zero but leaves vertical speed alone so
                // that gravity still works.
                this.getNavigation().stop();
                this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
            }
            if (--this.atlasPlayTicks <= 0) {
                endAtlasPlay();
            }
            return true;
        }

        // A greeting needs dry ground and at most one per 600 ticks, whoever the visitor is.
        if (arrival && this.greetingCooldown == 0 && this.onGround() && !this.isInWater()) {
            this.greetingVisitor = visitor;
            this.greetingCooldown = 600;
            startAtlasPlay(ACTION_HAPPY_GREETING, GREETING_TICKS);
            return true;
        }

        if (this.atlasPlayCooldown > 0) {
            this.atlasPlayCooldown--;
        }
        if (this.atlasPlayCooldown <= 0 && this.onGround() && !this.isInWater()) {
            // Refilled before the attempt, so a failed zoomies start retries after 200 ticks.
            this.atlasPlayCooldown = 200;
            // Half of the attempts roll in place, but only when the block under Atlas is a grass
            // block; the others try zoomies.
            if (this.random.nextBoolean()
                    && this.level().getBlockState(this.blockPosition().below()).is(Blocks.GRASS_BLOCK)) {
                startAtlasPlay(ACTION_GRASS_ROLL, GRASS_ROLL_TICKS);
                return true;
            }
            // Putting the center 4 blocks toward negative x places Atlas on the circle at angle 0,
            // so the first step starts the loop from where it stands.
            this.zoomCenter = this.position().add(-4.0, 0.0, 0.0);
            this.zoomAngle = 0.0F;
            if (moveAlongZoomLoop()) {
                startAtlasPlay(ACTION_ZOOMIES, ZOOMIES_TICKS);
                return true;
            }
        }
        return false;
    }

    /**
     * Advances an eighth of a turn around zoomCenter and paths to the matching floor spot. It
     * returns false if the point leaves the 28-block home radius, no spot with open feet and head
     * over a sturdy floor exists within one block above or two below, or no full path reaches it.
     */
    private boolean moveAlongZoomLoop() {
        this.zoomAngle += Mth.PI / 4.0F;
        int x = Mth.floor(this.zoomCenter.x + Mth.cos(this.zoomAngle) * 4.0);
        int z = Mth.floor(this.zoomCenter.z + Mth.sin(this.zoomAngle) * 4.0);
        // The limit is 28 × 28 = 784 squared blocks, measured from the home block rather than its
        // center.
        if (Mth.square(x - this.homeX) + Mth.square(z - this.homeZ) > 28 * 28) {
            return false;
        }
        for (int y = this.blockPosition().getY() + 1; y >= this.blockPosition().getY() - 2; y--) {
            BlockPos feet = new BlockPos(x, y, z);
            if (this.level().getBlockState(feet).isAir()
                    && this.level().getBlockState(feet.above()).isAir()
                    && this.level().getFluidState(feet).isEmpty()
                    && this.level().getBlockState(feet.below()).isFaceSturdy(this.level(), feet.below(), Direction.UP)) {
                // Only a path that reaches the exact spot is accepted, so zoomies never head for a
                // point they cannot arrive at.
                Path path = this.getNavigation().createPath(feet, 0);
                if (path != null && path.canReach()) {
                    return this.getNavigation().moveTo(path, 1.65);
                }
            }
        }
        return false;
    }

    /**
     * Clears any routine or pose timer so that neither resumes after play ends. Zoomies keep the
     * path that the first loop step already started.
     */
    private void startAtlasPlay(int action, int duration) {
        this.personalityMode = 0;
        this.personalityTicks = 0;
        this.actionTicks = 0;
        if (action != ACTION_ZOOMIES) {
            this.getNavigation().stop();
        }
        this.atlasPlayTicks = duration;
        // A new start time restarts the client animation clock for this move.
        this.entityData.set(DATA_PLAY_STARTED, this.level().getGameTime());
        this.entityData.set(DATA_ACTION, action);
    }

    /**
     * Ends any play move. The next self-started move waits 300–599 ticks, and routines wait 60.
     */
    private void endAtlasPlay() {
        this.atlasPlayTicks = 0;
        this.greetingVisitor = null;
        this.atlasPlayCooldown = 300 + this.random.nextInt(300);
        this.personalityCooldown = 60;
        this.getNavigation().stop();
        this.entityData.set(DATA_ACTION, ACTION_IDLE);
    }

    /**
     * Steps the current personality mode and then counts down its time; the routine is dropped at
     * once if the dog is awake or tired.
     */
    private void tickPersonality(@Nullable TwinWardenEntity twin) {
        if (this.isAwakened() || this.isTired()) {
            this.personalityMode = 0;
            this.personalityTicks = 0;
            return;
        }
        // Mode 1 wanders the meadow, follows a partner more than 15 blocks away, and picks a new
        // spot every 45 ticks or when it arrives.
        if (this.personalityMode == 1) {
            this.entityData.set(DATA_ACTION, ACTION_IDLE);
            if (twin != null && this.distanceToSqr(twin) > 15.0 * 15.0) {
                this.getNavigation().moveTo(twin, 0.95);
            } else if (this.getNavigation().isDone() || this.personalityTicks % 45 == 0) {
                moveToMeadowLand(twin, 0.88);
            }
        } else if (this.personalityMode == 2) {
            // Mode 2 re-picks a pond point every 35 ticks or on arrival and splashes every 18
            // ticks while in water.
            this.entityData.set(DATA_ACTION, ACTION_PLAY);
            if (this.personalityTicks % 35 == 0 || this.getNavigation().isDone()) {
                moveToRioWater();
            }
            if (this.isInWater() && this.tickCount % 18 == 0 && this.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY(0.35), this.getZ(),
                        5, 0.35, 0.08, 0.35, 0.04);
            }
        } else if (this.personalityMode == 3) {
            this.entityData.set(DATA_ACTION, ACTION_IDLE);
            // Mode 3 ends early with a 35-tick play bow once Rio is within 5 blocks of Atlas, or
            // at once if Atlas is gone.
            if (twin == null || this.distanceToSqr(twin) <= 5.0 * 5.0) {
                finishPersonality(ACTION_PLAY_BOW, 35);
                return;
            } else if (this.getNavigation().isDone() || this.personalityTicks % 25 == 0) {
                this.getNavigation().moveTo(twin, 1.10);
            }
        }
        // The modulo checks above see personalityTicks before this decrement.
        if (--this.personalityTicks > 0) {
            return;
        }
        // After pond time, Rio gets 120 ticks to return to Atlas; every other expiry ends in a
        // 28-tick play bow.
        if (this.personalityMode == 2 && twin != null) {
            this.personalityMode = 3;
            this.personalityTicks = 120;
            this.getNavigation().moveTo(twin, 1.10);
        } else {
            finishPersonality(ACTION_PLAY_BOW, 28);
        }
    }

    /**
     * Clears the routine and starts the closing pose. The cooldown it sets is longer for Rio
     * (170–269 ticks) than for Atlas (35–79).
     */
    private void finishPersonality(int action, int ticks) {
        this.personalityMode = 0;
        this.personalityTicks = 0;
        this.personalityCooldown = this.isRio() ? 170 + this.random.nextInt(100) : 35 + this.random.nextInt(45);
        setAction(action, ticks);
    }

    /**
     * Returns whether navigation started. A partner more than 13 blocks away takes priority and
     * counts as success. Otherwise up to 12 random points 7–25 blocks from the home center are
     * tried, each scanned from 2 above to 3 below home for a dry open block over a sturdy floor.
     */
    private boolean moveToMeadowLand(@Nullable TwinWardenEntity twin, double speed) {
        if (!this.homeSet) {
            return false;
        }
        if (twin != null && this.distanceToSqr(twin) > 13.0 * 13.0) {
            this.getNavigation().moveTo(twin, speed);
            return true;
        }
        for (int attempt = 0; attempt < 12; attempt++) {
            // An angle from 0 to 2π and a radius from 7 to 25. Example: angle 0 and radius 10 give
            // x = floor(homeX + 10.5), which is homeX + 10.
            double angle = this.random.nextDouble() * (float) (Math.PI * 2.0);
            double radius = 7.0 + this.random.nextDouble() * 18.0;
            int x = Mth.floor(this.homeX + 0.5 + Mth.cos((float) angle) * radius);
            int z = Mth.floor(this.homeZ + 0.5 + Mth.sin((float) angle) * radius);
            for (int y = this.homeY + 2; y >= this.homeY - 3; y--) {
                BlockPos feet = new BlockPos(x, y, z);
                BlockPos ground = feet.below();
                if (this.level().getBlockState(feet).isAir()
                        && this.level().getFluidState(feet).isEmpty()
                        && this.level().getBlockState(ground).isFaceSturdy(this.level(), ground, Direction.UP)) {
                    // The first usable height at the first usable point wins, and the walk result
                    // is returned as it is, with no further attempts.
                    return this.getNavigation().moveTo(x + 0.5, y, z + 0.5, speed);
                }
            }
        }
        return false;
    }

    private boolean moveToRioWater() {
        if (!this.homeSet) {
            return false;
        }
        // Fixed (x, z) offsets from home, checked one block below home height.
        int[][] pondPoints = {
                {15, 11}, {12, 11}, {18, 11}, {10, 10},
                {20, 10}, {14, 12}, {16, 12}
        };
        // Starting at a random index and wrapping tries each offset once. Example: start 5 checks
        // indices 5, 6, 0, 1, 2, 3, 4.
        int start = this.random.nextInt(pondPoints.length);
        for (int step = 0; step < pondPoints.length; step++) {
            int[] offset = pondPoints[(start + step) % pondPoints.length];
            BlockPos water = new BlockPos(this.homeX + offset[0], this.homeY - 1, this.homeZ + offset[1]);
            if (this.level().getFluidState(water).is(FluidTags.WATER)) {
                // Aims slightly above the water block's base; the amphibious navigation swims Rio
                // there.
                return this.getNavigation().moveTo(water.getX() + 0.5, water.getY() + 0.55, water.getZ() + 0.5, 1.08);
            }
        }
        return false;
    }

    // Keeps Rio floating just below the water surface instead of sinking or bobbing out.
    private void stabilizeRioSwimming(ServerLevel level) {
        // Climbs through at most 5 water blocks above Rio to find the topmost one, and stops early
        // at the first non-water block.
        BlockPos surfaceWater = this.blockPosition();
        int step = 0;
        while (step < 5 && level.getFluidState(surfaceWater.above()).is(FluidTags.WATER)) {
            surfaceWater = surfaceWater.above();
            step++;
        }

        // The aim is 0.45 below the top face of the topmost water block.
        double waterSurfaceY = surfaceWater.getY() + 1.0;
        double desiredY = waterSurfaceY - 0.45;
        Vec3 movement = this.getDeltaMovement();
        // Vertical speed is 12% of the gap, capped at ±0.035. Example: Rio at y 60.0 with its
        // target at 61.55 gives 1.55 × 0.12 = 0.186, which is capped to 0.035 and makes a slow
        // rise; at 61.45 it is 0.012.
        double vertical = Mth.clamp((desiredY - this.getY()) * 0.12, -0.035, 0.035);
        // Without this, jump input in water would push Rio out of the water against the
        // stabilizer.
        this.setJumping(false);
        this.setDeltaMovement(movement.x, vertical, movement.z);
        this.resetFallDistance();
    }

    /**
     * Jump control that stays off while Rio is in water, so it never works against
     * stabilizeRioSwimming; on land it behaves as usual.
     */
    private static final class RioJumpControl extends JumpControl {
        private final TwinWardenEntity rio;

        private RioJumpControl(TwinWardenEntity rio) {
            super(rio);
            this.rio = rio;
        }

        @Override
        public void tick() {
            if (this.rio.isInWater()) {
                this.jump = false;
                this.rio.setJumping(false);
            } else {
                super.tick();
            }
        }
    }

    /**
     * Chooses one of four moves from a roll of 0–3. With a fresh partner, Atlas has an even chance
     * of a crossing dash (3), a guard (0), a toss (2) or a charge (1). Rio sidesteps on 0–1,
     * tosses on 2 and charges on 3. Any unmet condition falls through to the charge, for example
     * Atlas rolling 3 while its partner is tired.
     */
    private void chooseSignatureAttack(ServerLevel level, LivingEntity target, @Nullable TwinWardenEntity twin) {
        int roll = this.random.nextInt(4);
        if (!this.isRio() && roll == 3 && twin != null && !twin.isTired()) {
            coordinatedCrossingDash(level, target, twin);
            return;
        }
        // While this 42-tick guard action lasts, hits on a Rio within 8 blocks are cut to 45% in
        // hurtServer.
        if (!this.isRio() && roll == 0 && twin != null) {
            setAction(ACTION_GUARD, 42);
            this.getNavigation().moveTo(target, 1.05);
            this.attackCooldown = 92;
            level.sendParticles(ParticleTypes.WAX_ON, this.getX(), this.getY(0.6), this.getZ(), 24, 0.8, 0.5, 0.8, 0.02);
            this.playSound(Ghostworks.ATLAS_GUARD.get(), 1.0F, 0.92F);
            return;
        }
        // Rotates the direction to the target by 90° in the horizontal plane to make a sidestep of
        // at most 1.2 horizontal speed with 0.144 lift.
        if (this.isRio() && roll <= 1) {
            setAction(ACTION_ZOOMIES, 45);
            Vec3 tangent = target.position().subtract(this.position()).normalize();
            tangent = new Vec3(-tangent.z, 0.12, tangent.x).scale(1.2);
            this.setDeltaMovement(tangent);
            this.getNavigation().moveTo(target, 1.65);
            this.attackCooldown = 70;
            this.playSound(DOG_SOUNDS.ambientSound().value(), 1.0F, 1.1F);
            level.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY(0.15), this.getZ(), 18, 0.5, 0.1, 0.5, 0.08);
            return;
        }
        if (roll == 2) {
            setAction(ACTION_TOSS, 26);
            this.getNavigation().stop();
            floralToyBurst(level, target);
            this.attackCooldown = 88;
            return;
        }
        // The charge heads straight at the target. Its vertical part is replaced with a small
        // fixed lift, so steep height differences only shorten the horizontal push.
        setAction(ACTION_CHARGE, 24);
        Vec3 charge = target.position().subtract(this.position()).normalize().scale(this.isRio() ? 1.45 : 1.12);
        this.setDeltaMovement(charge.x, this.isRio() ? 0.11 : 0.08, charge.z);
        this.getNavigation().moveTo(target, this.isRio() ? 1.55 : 1.32);
        this.attackCooldown = 62;
        this.playSound(DOG_SOUNDS.growlSound().value(), 0.9F, this.isRio() ? 1.16F : 0.82F);
    }

    /**
     * Sends both dogs at the target at once. One sideways vector, 0.52 to one side of Atlas's
     * heading, is added for Atlas and subtracted for Rio, so the two veer to opposite sides and
     * cross paths.
     */
    private void coordinatedCrossingDash(ServerLevel level, LivingEntity target, TwinWardenEntity twin) {
        Vec3 atlasDelta = target.position().subtract(this.position());
        Vec3 forward = new Vec3(atlasDelta.x, 0.0, atlasDelta.z).normalize();
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x).scale(0.52);
        Vec3 atlasDash = forward.scale(1.18).add(side).add(0.0, 0.12, 0.0);
        Vec3 rioDelta = target.position().subtract(twin.position());
        Vec3 rioForward = new Vec3(rioDelta.x, 0.0, rioDelta.z).normalize();
        Vec3 rioDash = rioForward.scale(1.48).subtract(side).add(0.0, 0.16, 0.0);
        setAction(ACTION_CHARGE, 30);
        twin.setAction(ACTION_CHARGE, 30);
        this.setDeltaMovement(atlasDash);
        twin.setDeltaMovement(rioDash);
        this.getNavigation().moveTo(target, 1.45);
        twin.getNavigation().moveTo(target, 1.70);
        this.attackCooldown = 84;
        twin.attackCooldown = 88;
        this.playSound(DOG_SOUNDS.growlSound().value(), 1.15F, 0.88F);
        twin.playSound(DOG_SOUNDS.ambientSound().value(), 1.0F, 1.12F);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, target.getX(), target.getY() + 0.4,
                target.getZ(), 36, 1.4, 0.6, 1.4, 0.1);
    }

    /**
     * Damages every non-creative, non-spectating player within 2.8 blocks horizontally and 2
     * vertically of the target for 8, counted as this dog's mob attack. Players nearby are hit
     * even when the target is not a player.
     */
    private void floralToyBurst(ServerLevel level, LivingEntity target) {
        double x = target.getX();
        double y = target.getY() + 0.3;
        double z = target.getZ();
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, x, y, z, 52, 1.8, 1.1, 1.8, 0.13);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, 25, 1.3, 0.8, 1.3, 0.05);
        for (Player player : level.getEntitiesOfClass(Player.class,
                new AABB(x - 2.8, y - 2.0, z - 2.8, x + 2.8, y + 2.0, z + 2.8),
                player -> !player.isCreative() && !player.isSpectator())) {
            player.hurtServer(level, this.damageSources().mobAttack(this), 8.0F);
        }
        this.playSound(Ghostworks.TWIN_TOY_POP.get(), 1.0F, 1.0F);
    }

    /**
     * Melee only counts while the fight is active and the victim stands inside the arena; a landed
     * hit also pushes the victim away and upward.
     */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        if (!this.isAwakened() || this.isTired() || this.isEncounterComplete() || !validArenaTarget(target)) {
            return false;
        }
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            Vec3 push = living.position().subtract(this.position()).normalize()
                    .scale(this.isRio() ? 0.55 : 0.82);
            living.push(push.x, this.isRio() ? 0.18 : 0.28, push.z);
            this.playSound(Ghostworks.TWIN_WARDEN_POUNCE.get(), 0.9F,
                    this.isRio() ? 1.12F : 0.88F);
        }
        return hit;
    }

    /**
     * Decides whether and how a hit lands. Completed and tired dogs ignore all damage, and an
     * asleep dog reacts only to damage from a player.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (this.isEncounterComplete() || this.isTired()) {
            return false;
        }
        Entity attacker = source.getEntity();
        // Damage whose source entity is not a player, such as falls or mobs, cannot hurt or wake a
        // sleeping dog.
        if (!this.isAwakened() && !(attacker instanceof Player)) {
            return false;
        }
        if (!this.isAwakened()) {
            awakenPair(level, attacker instanceof LivingEntity living ? living : null);
        }
        TwinWardenEntity twin = findTwin(level);
        // Rio takes only 45% of the damage while a guarding Atlas is within 8 blocks (64 squared).
        if (this.isRio() && twin != null
                && twin.getAction() == ACTION_GUARD
                && this.distanceToSqr(twin) <= 64.0) {
            damage *= 0.45F;
            level.sendParticles(ParticleTypes.WAX_ON, this.getX(), this.getY(0.8), this.getZ(),
                    12, 0.45, 0.4, 0.45, 0.02);
        }
        // Example: a 25-damage hit at 20 health applies only 19, so the dog stays alive. The check
        // uses damage before armor, so a hit that armor would have reduced can still end the
        // fight.
        if (damage >= this.getHealth() - 1.0F) {
            float safeDamage = Math.max(0.0F, this.getHealth() - 1.0F);
            if (safeDamage > 0.0F) {
                super.hurtServer(level, source, safeDamage);
            }
            // Pins health at exactly 1, whatever armor or the hurt cooldown did to the reduced
            // hit, and returns true even if nothing was applied.
            this.setHealth(1.0F);
            becomeTired(level);
            return true;
        }
        return super.hurtServer(level, source, damage);
    }

    /**
     * Wakes both dogs, cancels their routines and gives each the attacker as its target; an
     * attacker that is not a living entity leaves targets unchanged.
     */
    private void awakenPair(ServerLevel level, @Nullable LivingEntity attacker) {
        this.personalityMode = 0;
        this.personalityTicks = 0;
        this.entityData.set(DATA_AWAKENED, true);
        if (attacker != null) {
            this.setTarget(attacker);
        }
        TwinWardenEntity twin = findTwin(level);
        if (twin != null) {
            twin.personalityMode = 0;
            twin.personalityTicks = 0;
            twin.entityData.set(DATA_AWAKENED, true);
            if (attacker != null) {
                twin.setTarget(attacker);
            }
        }
        this.playSound(DOG_SOUNDS.growlSound().value(), 1.25F, this.isRio() ? 1.13F : 0.84F);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, this.getX(), this.getY(0.8), this.getZ(),
                32, 1.1, 0.8, 1.1, 0.08);
    }

    /**
     * Takes this dog out of the fight until both are tired or the encounter is reset; hurtServer
     * ignores it meanwhile.
     */
    private void becomeTired(ServerLevel level) {
        this.entityData.set(DATA_TIRED, true);
        this.entityData.set(DATA_ACTION, ACTION_TIRED);
        this.setTarget(null);
        this.getNavigation().stop();
        level.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY(0.9), this.getZ(),
                18, 0.7, 0.35, 0.7, 0.04);
        this.playSound(DOG_SOUNDS.pantSound().value(), 1.0F, this.isRio() ? 1.08F : 0.88F);
    }

    /**
     * Only Atlas counts, so the pair finishes once even though both dogs call this while tired.
     */
    private void tickFinish(ServerLevel level, TwinWardenEntity twin) {
        if (this.isRio()) {
            return;
        }
        // Both dogs must stay tired for 55 Atlas ticks before the finish.
        if (++finishTicks < 55) {
            return;
        }
        finishTicks = 0;
        finishEncounter(level, twin);
    }

    /**
     * Turns both dogs into completed, full-health players, hides the bar and records completion
     * with the hollow data at Atlas's current block.
     */
    private void finishEncounter(ServerLevel level, TwinWardenEntity twin) {
        for (TwinWardenEntity dog : List.of(this, twin)) {
            dog.entityData.set(DATA_COMPLETED, true);
            dog.entityData.set(DATA_AWAKENED, false);
            dog.entityData.set(DATA_TIRED, false);
            dog.entityData.set(DATA_ACTION, ACTION_PLAY);
            dog.setTarget(null);
            dog.setHealth(dog.getMaxHealth());
            dog.rewardResolved = true;
        }
        this.bossEvent.removeAllPlayers();
        CorgiHollowData.get(level).completeEncounter(level, this.blockPosition());
        level.sendParticles(ParticleTypes.HEART, this.getX(), this.getY(0.9), this.getZ(),
                32, 1.5, 0.8, 1.5, 0.08);
        this.playSound(DOG_SOUNDS.ambientSound().value(), 1.2F, 1.0F);
    }

    /**
     * After completion the dogs live peacefully with no target, and hearts appear every 180 ticks
     * between them while the partner can be found.
     */
    private void tickFriendlyPlay(ServerLevel level, @Nullable TwinWardenEntity twin) {
        this.setTarget(null);
        tickPeacefulLife(twin);
        if (twin == null) {
            return;
        }
        if (++playTicks % 180 == 0) {
            level.sendParticles(ParticleTypes.HEART,
                    (this.getX() + twin.getX()) * 0.5,
                    this.getY() + 1.0,
                    (this.getZ() + twin.getZ()) * 0.5,
                    5, 0.35, 0.25, 0.35, 0.02);
        }
    }

    /**
     * The bar shows combined health over combined maximum, and this ratio is updated every tick.
     * Without a partner, Rio's 220 is still counted in the maximum, so a lone full-health Atlas
     * shows 260/480, about 0.54.
     */
    private void tickSharedBossBar(ServerLevel level, @Nullable TwinWardenEntity twin) {
        float current = this.getHealth() + (twin == null ? 0.0F : twin.getHealth());
        float maximum = this.getMaxHealth() + (twin == null ? (float) RIO_HEALTH : twin.getMaxHealth());
        this.bossEvent.setProgress(Mth.clamp(current / maximum, 0.0F, 1.0F));
        // Membership is refreshed every 10 ticks: living, non-spectating players within 42
        // horizontal blocks of home see the bar while the fight runs, and everyone else is
        // removed.
        if (this.tickCount % 10 != 0) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (!this.isAwakened()
                    || this.isEncounterComplete()
                    || !player.isAlive()
                    || player.isSpectator()
                    || horizontalDistanceToHomeSqr(player) > 42.0 * 42.0) {
                this.bossEvent.removePlayer(player);
            } else {
                this.bossEvent.addPlayer(player);
            }
        }
    }

    /**
     * Plays the fight theme every 640 ticks while fighting, or the hollow ambience every 480 ticks
     * otherwise, when any non-spectator is within 42 horizontal blocks of home. Example: tickCount
     * 645 during a fight gives 645 % 640 == 5, so the theme plays.
     */
    private void tickEncounterMusic(ServerLevel level) {
        int interval = this.isAwakened() && !this.isEncounterComplete() ? 640 : 480;
        if (this.tickCount % interval != 5) {
            return;
        }
        boolean visitor = level.players().stream()
                .anyMatch(player -> !player.isSpectator()
                        && horizontalDistanceToHomeSqr(player) <= 42.0 * 42.0);
        if (!visitor) {
            return;
        }
        level.playSound(null, this.blockPosition(),
                this.isAwakened() && !this.isEncounterComplete()
                        ? Ghostworks.TWIN_WARDEN_THEME.get()
                        : Ghostworks.CORGI_HOLLOW_AMBIENCE.get(),
                SoundSource.MUSIC, this.isAwakened() ? 0.75F : 0.5F, 1.0F);
    }

    /**
     * The partner is the nearest dog of the other variant within 52 blocks of this dog's bounding
     * box, or null if none is found; other pairs in range are ignored only by that distance rule.
     */
    private @Nullable TwinWardenEntity findTwin(ServerLevel level) {
        List<TwinWardenEntity> nearby = level.getEntitiesOfClass(TwinWardenEntity.class,
                this.getBoundingBox().inflate(52.0),
                dog -> dog != this && dog.isRio() != this.isRio());
        return nearby.stream()
                .min((a, b) -> Double.compare(this.distanceToSqr(a), this.distanceToSqr(b)))
                .orElse(null);
    }

    /**
     * The nearest player in 3D distance to the dog, among living, non-creative, non-spectating
     * players whose horizontal position lies inside the arena.
     */
    private @Nullable Player nearestArenaPlayer(ServerLevel level) {
        return level.players().stream()
                .filter(player -> !player.isCreative() && !player.isSpectator() && player.isAlive())
                .filter(this::validArenaTarget)
                .min((a, b) -> Double.compare(this.distanceToSqr(a), this.distanceToSqr(b)))
                .orElse(null);
    }

    /**
     * The arena test ignores height, so a player high above or deep below the home block still
     * counts.
     */
    private boolean validArenaTarget(@Nullable Entity entity) {
        return entity != null
                && entity.isAlive()
                && horizontalDistanceToHomeSqr(entity) <= ARENA_RADIUS * ARENA_RADIUS;
    }

    /**
     * Horizontal squared distance from an entity to the home block center.
     */
    private double horizontalDistanceToHomeSqr(Entity entity) {
        double dx = entity.getX() - (this.homeX + 0.5);
        double dz = entity.getZ() - (this.homeZ + 0.5);
        return dx * dx + dz * dz;
    }

    /**
     * The same measure for the dog itself, used to decide when it walks home.
     */
    private double distanceToHomeSqr() {
        double dx = this.getX() - (this.homeX + 0.5);
        double dz = this.getZ() - (this.homeZ + 0.5);
        return dx * dx + dz * dz;
    }

    /**
     * Pairs an action with its duration; the peaceful or combat tick clears it to idle when the
     * duration runs out.
     */
    private void setAction(int action, int ticks) {
        this.entityData.set(DATA_ACTION, action);
        this.actionTicks = ticks;
    }

    /**
     * Only the variant, the phase flags and the home persist. Actions, timers and cooldowns start
     * again from their defaults after a reload.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Variant", getVariant());
        output.putBoolean("Awakened", isAwakened());
        output.putBoolean("Tired", isTired());
        output.putBoolean("EncounterComplete", isEncounterComplete());
        output.putInt("HomeX", homeX);
        output.putInt("HomeY", homeY);
        output.putInt("HomeZ", homeZ);
        output.putBoolean("HomeSet", homeSet);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // An out-of-range saved variant is clamped to ATLAS or RIO.
        this.entityData.set(DATA_VARIANT, Mth.clamp(input.getIntOr("Variant", ATLAS), ATLAS, RIO));
        this.entityData.set(DATA_AWAKENED, input.getBooleanOr("Awakened", false));
        this.entityData.set(DATA_TIRED, input.getBooleanOr("Tired", false));
        this.entityData.set(DATA_COMPLETED, input.getBooleanOr("EncounterComplete", false));
        // A save without a home falls back to the dog's current block and marks the home as set.
        this.homeX = input.getIntOr("HomeX", this.blockPosition().getX());
        this.homeY = input.getIntOr("HomeY", this.blockPosition().getY());
        this.homeZ = input.getIntOr("HomeZ", this.blockPosition().getZ());
        this.homeSet = input.getBooleanOr("HomeSet", true);
        // applyVariantAttributes fills health on a freshly loaded entity, so the saved health is
        // restored afterwards to keep any fight damage.
        float savedHealth = this.getHealth();
        applyVariantAttributes();
        this.setHealth(savedHealth);
    }

    /**
     * Awakened dogs, tired ones included, pant instead of making the usual ambient sound.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return this.isAwakened()
                ? DOG_SOUNDS.pantSound().value()
                : DOG_SOUNDS.ambientSound().value();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return DOG_SOUNDS.hurtSound().value();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return DOG_SOUNDS.deathSound().value();
    }

    /**
     * Clears the bar before the usual death handling.
     */
    @Override
    public void die(DamageSource source) {
        this.bossEvent.removeAllPlayers();
        super.die(source);
    }

    /**
     * Removes a player from the bar as soon as the dog stops being sent to that player.
     */
    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * No item counts as food and no offspring is produced, so the dogs cannot be bred.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    /**
     * The dogs never despawn because of player distance.
     */
    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }
}
