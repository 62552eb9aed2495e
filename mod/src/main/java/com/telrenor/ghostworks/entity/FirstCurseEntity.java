/*
 * A boss monster that stages an arrival speech, then fights by walking while its health is at or
 * above 70% and hovering below that. It charges a beam and a fire attack on separate timers,
 * releases bees, and calls minion waves. The minions and bees carry a persistent-data tag so they
 * can be counted and removed. aiStep drives the whole fight on the server in a fixed order each
 * tick, and hurtServer records the last player to land a hit, which the low-health Voidling event
 * later reads. On death it clears its summons and tries to spawn a crimson dragon that is linked
 * to this boss by its UUID.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.GhostworksConfig;
import com.telrenor.ghostworks.staff.StaffProgress;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Movement is set by hand in aiStep rather than by goals: pathfinding while walking and direct
 * velocity while hovering.
 */
public class FirstCurseEntity extends Monster {
    /**
     * Shared by the beam and the fire breath, so changing it changes both attacks.
     */
    private static final float LASER_DAMAGE = 16.0F;
    /**
     * Fraction of max health at or above which the boss walks; with 520 max health that is 364
     * health or more.
     */
    private static final float WALKING_HEALTH_THRESHOLD = 0.70F;
    /**
     * Base ticks between minion waves; a random 0–79 is added, giving 220–299.
     */
    private static final int MINION_WAVE_INTERVAL = 220;
    private static final int MINION_SPAWN_SPACING = 22;
    /**
     * Upper bound on tagged monsters near the boss; the config value can only lower it.
     */
    private static final int MAX_WAVE_MINIONS = 8;
    private static final int MAX_CURSED_BEES = 8;
    /**
     * Persistent-data key set on every bee and minion this boss spawns; counting and clearing both
     * filter on it.
     */
    private static final String SUMMON_TAG = "GhostworksFirstEvilSummon";
    /**
     * Boss bar sent to players as they start tracking the entity; tickBossBar keeps its progress
     * and colour current.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getUUID(),
            Component.literal("The First Evil"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.NOTCHED_12
    );

    /**
     * These four cooldowns are the delays in ticks before each attack first fires once a target
     * exists.
     */
    private int laserCooldown = 35;
    private int fireCooldown = 60;
    private int beeCooldown = 150;
    private int minionWaveCooldown = 90;
    /**
     * Minions still to spawn in the current wave; while above zero, the wave cooldown is frozen.
     */
    private int pendingMinions;
    private int minionSpawnDelay;
    /**
     * Counts the waves started; a wave's size is min(6, 2 + index), so the waves hold 3, 4, 5,
     * then 6 minions.
     */
    private int minionWaveIndex;
    private int pulseTick;
    /**
     * Intro countdown in ticks. It is the only counter written to save data, so a reloaded boss
     * resumes or skips its speech and does not start it over.
     */
    private int arrivalTicks = 60;
    /**
     * A nonzero value means a telegraph is being drawn; the attack resolves when the value reaches
     * zero.
     */
    private int laserChargeTicks;
    private int fireChargeTicks;
    /**
     * Ticks spent without a valid target; it is reset to zero as soon as one is found.
     */
    private int abandonedTicks;
    private boolean airbornePhaseAnnounced;
    private boolean voidlingSacrificeTriggered;
    /**
     * Last player whose damage landed, written in hurtServer and read in tickVoidlingCourage.
     */
    private UUID decisivePlayerUuid;
    /**
     * UUIDs of players who have started tracking this boss, used to greet players who come back.
     */
    private final Set<UUID> seenPlayers = new HashSet<>();
    private boolean multiplayerTauntSpoken;
    private boolean crimsonDragonSpawned;

    /**
     * Gravity is switched off here, but aiStep sets it again every tick from the current phase.
     */
    public FirstCurseEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 240;
        this.setNoGravity(true);
        this.setPersistenceRequired();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("ArrivalTicks", arrivalTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // If the key is absent, the current value is kept, so a fresh boss still starts with 60
        // ticks.
        arrivalTicks = input.getIntOr("ArrivalTicks", arrivalTicks);
    }

    /**
     * 520 max health puts the walking threshold at 364 and the Voidling trigger at 78.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 520.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 72.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
                .add(Attributes.FLYING_SPEED, 0.58);
    }

    public static boolean checkSpawnRules(
            EntityType<FirstCurseEntity> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        // Blocks spawning on Peaceful on top of the standard mob spawn checks.
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // No melee or movement goal is registered; the goals only float, look around, and pick a
        // player target.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 28.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        boolean walkingPhase = isWalkingPhase();
        // Runs on both sides, so the client also sees gravity drop once health falls below 70%.
        this.setNoGravity(!walkingPhase);

        if (this.level().isClientSide()) {
            this.spawnClientCurse();
            return;
        }
        // A dying boss still runs this step until its body is removed, so its fight stops at death.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }

        AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        // Forces base attack damage back to 14 whenever it has been changed.
        if (damage != null && damage.getBaseValue() != 14.0) damage.setBaseValue(14.0);

        // The bar updates even during the arrival, before any fighting starts.
        tickBossBar();
        // During the arrival no targeting, taunts, or attacks run; this includes the tick the
        // countdown reaches zero, so the fight begins on the next tick.
        if (arrivalTicks > 0) {
            tickArrival(level);
            return;
        }
        tickEncounterTaunts(level);
        tickVoidlingCourage(level);

        LivingEntity target = this.getTarget();
        // An invalid target is replaced by the nearest player within 72 blocks who is not in
        // creative or spectator mode.
        if (!isValidTarget(target)) {
            target = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 72.0D, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
            if (target != null && !target.isSpectator()) this.setTarget(target);
        }

        if (!isValidTarget(target)) {
            // The pre-increment equality check fires only once per targetless stretch, after 30
            // seconds, rather than on every later tick.
            if (++abandonedTicks == 600) {
                clearEncounterSummons(level);
                // Zeroing the pending count stops a half-finished wave from carrying on when a
                // player returns.
                pendingMinions = 0;
            }
            if (walkingPhase) {
                this.getNavigation().stop();
                slowGroundIdle();
            } else {
                driftIdle();
            }
            return;
        }
        abandonedTicks = 0;

        // The flag is never cleared, so the burst and growl play the first time the boss fights
        // airborne with a target.
        if (!walkingPhase && !airbornePhaseAnnounced) {
            airbornePhaseAnnounced = true;
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(0.55), this.getZ(), 90, 1.5, 0.7, 1.5, 0.08);
            playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.2F, 0.58F);
        }

        if (walkingPhase) walkToward(target);
        else { this.getNavigation().stop(); hoverToward(target); }
        this.getLookControl().setLookAt(target, 35.0F, 35.0F);
        // The beam and fire have independent timers, so both can charge and hit on the same tick.
        tickCurseBeam(level, target);
        tickFireBreath(level, target);

        if (beeCooldown > 0) beeCooldown--;
        else {
            releaseAngryBees(level, target);
            // The next bee release comes 150 to 239 ticks later.
            beeCooldown = 150 + random.nextInt(90);
        }
        tickMinionWaves(level, target);
    }

    /**
     * Holds the boss still and without a target while counting 60 down to 0. Speech lines fire at
     * 45, 25 and 5. Because the decrement comes first, the first value handled is 59.
     */
    private void tickArrival(ServerLevel level) {
        arrivalTicks--;
        this.setDeltaMovement(Vec3.ZERO);
        this.setTarget(null);
        if (arrivalTicks == 45) speakToNearby(level, "Thou calledst me Luma, and I let thee. Thy mortal hands did what no spirit could: they broke the greater Fae and their guardians.");
        else if (arrivalTicks == 25) speakToNearby(level, "Their mana entered thee with every victory. Their relics obey because thy soul beareth their marks.");
        else if (arrivalTicks == 5) speakToNearby(level, "Only one offering remaineth. Thy soul. The rite hath marked it where thy world's mercy cannot carry it beyond my reach.");
        if (arrivalTicks % 5 == 0) {
            // The ring widens as the countdown falls: at 55 the radius is 1.2 + 5 × 0.035 = 1.375,
            // and at 0 it is 3.3.
            double radius = 1.2 + (60 - arrivalTicks) * 0.035;
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(0.5), this.getZ(), 18, radius, 0.45, radius, 0.03);
        }
        if (arrivalTicks == 0) {
            level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(0.5), this.getZ(), 5, 0.8, 0.35, 0.8, 0.0);
            playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.25F, 0.45F);
        }
    }

    private void speakToNearby(ServerLevel level, String line) {
        Component message = Component.literal("<First Evil> " + line);
        // 16384 is 128 squared, so every player in the level within 128 blocks gets the line,
        // spectators included.
        for (ServerPlayer player : level.players()) if (this.distanceToSqr(player) <= 16384.0) player.sendSystemMessage(message);
    }

    private void tickEncounterTaunts(ServerLevel level) {
        if (multiplayerTauntSpoken) return;
        // limit(2) stops counting once two living, non-spectator players within 128 blocks are
        // found, which is all the check needs.
        long challengers = level.players().stream().filter(player -> player.isAlive() && !player.isSpectator() && this.distanceToSqr(player) <= 16384.0).limit(2).count();
        if (challengers >= 2) {
            multiplayerTauntSpoken = true;
            speakToNearby(level, "Call every mortal thou knowest. More hands bring only more marked souls within my reach.");
        }
    }

    /**
     * A three-state timer. While cooling down, the cooldown counts down. At zero, with sight of
     * the target, a 20-tick charge begins. On the charge's last tick the beam fires only if sight
     * still holds, and then a 34–57 tick cooldown is set.
     */
    private void tickCurseBeam(ServerLevel level, LivingEntity target) {
        if (laserChargeTicks > 0) {
            telegraphAttack(level, target, 0.78F, 0.08F, 0.95F, laserChargeTicks);
            // If sight is lost on the final tick, nothing fires and the cooldown stays zero, so a
            // new charge starts as soon as sight returns.
            if (--laserChargeTicks == 0 && hasLineOfSight(target)) { fireCurseBeam(level, target); laserCooldown = 34 + random.nextInt(24); }
        } else if (laserCooldown > 0) laserCooldown--;
        else if (hasLineOfSight(target)) { laserChargeTicks = 20; playSound(SoundEvents.BEACON_POWER_SELECT, 0.8F, 0.5F); }
    }

    /**
     * Same timer as the beam, with a 14-tick charge and a 48–83 tick cooldown after a shot.
     */
    private void tickFireBreath(ServerLevel level, LivingEntity target) {
        if (fireChargeTicks > 0) {
            telegraphAttack(level, target, 1.0F, 0.30F, 0.05F, fireChargeTicks);
            if (--fireChargeTicks == 0 && hasLineOfSight(target)) { spitFire(level, target); fireCooldown = 48 + random.nextInt(36); }
        } else if (fireCooldown > 0) fireCooldown--;
        else if (hasLineOfSight(target)) { fireChargeTicks = 14; playSound(SoundEvents.BLAZE_AMBIENT, 0.8F, 0.55F); }
    }

    private void telegraphAttack(ServerLevel level, LivingEntity target, float red, float green, float blue, int chargeTicks) {
        Vec3 start = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
        Vec3 path = target.getEyePosition().subtract(start);
        // The line gets denser as the charge runs out: 20 ticks left gives 8 segments, 14 gives
        // 14, and 1 gives 27. The loop is inclusive, so it sends one more particle than that.
        int points = 8 + (20 - Math.min(20, chargeTicks));
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.add(path.scale(i / (double) Math.max(1, points)));
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, green, blue), point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private boolean isWalkingPhase() {
        // Exactly 70% still counts as walking.
        return this.getHealth() >= this.getMaxHealth() * WALKING_HEALTH_THRESHOLD;
    }

    private void walkToward(LivingEntity target) {
        // 7 squared blocks is about 2.65 blocks. Inside that range the boss stops pathing and
        // bleeds off 45% of its horizontal speed each tick.
        if (this.distanceToSqr(target) > 7.0D) this.getNavigation().moveTo(target, 1.05D);
        else {
            this.getNavigation().stop();
            Vec3 movement = this.getDeltaMovement();
            this.setDeltaMovement(movement.x * 0.55D, movement.y, movement.z * 0.55D);
        }
    }

    private void slowGroundIdle() {
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(movement.x * 0.72D, movement.y, movement.z * 0.72D);
    }

    /**
     * Progress is clamped to the 0–1 range the bar accepts.
     */
    private void tickBossBar() {
        bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        if (this.tickCount % 20 == 0) {
            // The colour changes every 20 ticks: multiples of 40 give purple and the ticks in
            // between give red, so it alternates each second.
            bossEvent.setColor(this.tickCount % 40 == 0 ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.RED);
        }
    }

    private void hoverToward(LivingEntity target) {
        // The aim point is 1.65 blocks above the target's feet, bobbing 0.35 up and down.
        Vec3 desired = target.position().add(0.0D, 1.65D + Math.sin(this.tickCount * 0.09D) * 0.35D, 0.0D);
        Vec3 toDesired = desired.subtract(this.position());
        double distance = toDesired.length();
        if (distance > 1.8D) {
            // Far from the aim point, speed settles where 0.8v + 0.12 = v, which is 0.6 blocks per
            // tick toward the target.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8D).add(toDesired.normalize().scale(0.12D)));
        } else {
            // Close in, velocity decays by 30% per tick and only a faint vertical sway is added.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.7D).add(0.0D, Math.sin(this.tickCount * 0.2D) * 0.015D, 0.0D));
        }
    }

    private void driftIdle() {
        // Damps velocity by 16% per tick and adds small sine nudges, so an idle hovering boss
        // wanders slowly in place.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.84D).add(
                Math.sin(this.tickCount * 0.05D) * 0.006D,
                Math.sin(this.tickCount * 0.12D) * 0.012D,
                Math.cos(this.tickCount * 0.05D) * 0.006D
        ));
    }

    /**
     * Deals damage without checking for obstacles; line of sight is checked by tickCurseBeam just
     * before this is called.
     */
    private void fireCurseBeam(ServerLevel level, LivingEntity target) {
        Vec3 start = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);

        // 35 points from chest height to the target's eyes. The colour alternates on even and odd
        // points, and every fourth point adds a portal particle.
        for (int i = 0; i <= 34; i++) {
            Vec3 point = start.add(path.scale(i / 34.0));
            level.sendParticles(
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.35F + ((i % 2) * 0.35F), 0.0F, 0.75F),
                    point.x, point.y, point.z, 2, 0.04, 0.04, 0.04, 0.0
            );
            if (i % 4 == 0) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        // The debuffs apply only when the damage lands: Wither II for 6 s, Weakness III for 8 s
        // and Darkness for 4 s.
        if (target.hurtServer(level, this.damageSources().mobAttack(this), LASER_DAMAGE)) {
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, 1, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 2, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, true, true));
        }

        playSound(SoundEvents.WITHER_SHOOT, 1.05F, 1.5F + (this.random.nextFloat() * 0.25F));
    }

    private void spitFire(ServerLevel level, LivingEntity target) {
        Vec3 start = this.position().add(0.0, this.getBbHeight() * 0.62, 0.0);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        for (int i = 0; i <= 28; i++) {
            Vec3 point = start.add(path.scale(i / 28.0));
            level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 4, 0.12, 0.08, 0.12, 0.02);
            if (i % 5 == 0) {
                level.sendParticles(ParticleTypes.LAVA, point.x, point.y, point.z, 1, 0.04, 0.03, 0.04, 0.0);
            }
        }
        // Same damage constant as the beam; a landed hit also burns the target for 7 s and applies
        // Slowness II for 4 s.
        if (target.hurtServer(level, this.damageSources().mobAttack(this), LASER_DAMAGE)) {
            target.igniteForSeconds(7.0F);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1, false, true, true));
        }
        playSound(SoundEvents.BLAZE_SHOOT, 1.2F, 0.72F + (this.random.nextFloat() * 0.20F));
    }

    private void releaseAngryBees(ServerLevel level, LivingEntity target) {
        int existing = countEncounterSummons(level, Bee.class);
        // 4–6 bees, limited by the room left under 8 tagged bees within 96 blocks. For example, 5
        // existing bees allow at most 3 more.
        int count = Math.min(4 + random.nextInt(3), MAX_CURSED_BEES - existing);
        // When the cap is already met, the method returns before any particles or sound, so a
        // skipped release is silent.
        if (count <= 0) return;
        for (int i = 0; i < count; i++) {
            var bee = EntityTypes.BEE.create(level, EntitySpawnReason.EVENT);
            if (bee == null) {
                continue;
            }

            // Bees are spaced evenly on a 1.8-block circle. The angle is divided by the planned
            // count, so a bee that fails to create leaves a gap.
            double angle = Math.PI * 2.0D * i / count;
            double x = this.getX() + Math.cos(angle) * 1.8D;
            double y = this.getY(0.55D) + 0.4D + random.nextDouble() * 0.7D;
            double z = this.getZ() + Math.sin(angle) * 1.8D;
            bee.snapTo(x, y, z, this.random.nextFloat() * 360.0F, 0.0F);
            bee.setTarget(target);
            bee.setPersistenceRequired();
            bee.getPersistentData().putBoolean(SUMMON_TAG, true);
            level.addFreshEntity(bee);
        }
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, this.getX(), this.getY(0.72), this.getZ(), 18, 1.2, 0.55, 1.2, 0.02);
        playSound(SoundEvents.BEEHIVE_EXIT, 1.2F, 0.55F);
    }

    private void tickMinionWaves(ServerLevel level, LivingEntity target) {
        // While a wave is pending, the method returns early, so the wave cooldown only counts down
        // after the wave ends.
        if (pendingMinions > 0) {
            if (minionSpawnDelay > 0) {
                minionSpawnDelay--;
                return;
            }
            if (spawnWaveMinion(level, target, pendingMinions)) {
                pendingMinions--;
                // The delay is counted down to zero before the next spawn, so spawns land 23 ticks
                // apart.
                minionSpawnDelay = MINION_SPAWN_SPACING;
            } else {
                // Any failed spawn, from the cap, creation, or placement, cancels the rest of the
                // wave.
                pendingMinions = 0;
            }
            return;
        }

        if (minionWaveCooldown > 0) {
            minionWaveCooldown--;
            return;
        }

        minionWaveIndex++;
        pendingMinions = Math.min(6, 2 + minionWaveIndex);
        // A zero delay means the first minion spawns on the very next call.
        minionSpawnDelay = 0;
        minionWaveCooldown = MINION_WAVE_INTERVAL + random.nextInt(80);
        level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY(0.45), this.getZ(), 44, 2.2, 0.35, 2.2, 0.045);
        playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.9F, 0.45F);
    }

    private boolean spawnWaveMinion(ServerLevel level, LivingEntity target, int remainingInWave) {
        // A config value of zero or less turns minion waves off entirely.
        int summonCap = Math.min(MAX_WAVE_MINIONS, GhostworksConfig.FIRST_EVIL_WAVE_SIZE.get());
        if (summonCap <= 0 || countEncounterSummons(level, Monster.class) >= summonCap) return false;
        // Parity of the remaining count picks the mob type: a wave of 3 spawns a zombie, then a
        // skeleton, then a zombie.
        Mob minion = remainingInWave % 2 == 0
                ? EntityTypes.SKELETON.create(level, EntitySpawnReason.EVENT)
                : EntityTypes.ZOMBIE.create(level, EntitySpawnReason.EVENT);
        if (minion == null) return false;
        BlockPos spawnPos = findMinionSpawnPos(level, target);
        if (spawnPos == null) return false;
        minion.snapTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, this.random.nextFloat() * 360.0F, 0.0F);
        minion.setTarget(target);
        minion.setPersistenceRequired();
        minion.getPersistentData().putBoolean(SUMMON_TAG, true);
        level.addFreshEntity(minion);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, minion.getX(), minion.getY(0.45), minion.getZ(), 18, 0.35, 0.25, 0.35, 0.035);
        level.playSound(null, minion.blockPosition(), SoundEvents.SOUL_SAND_BREAK, this.getSoundSource(), 0.8F, 0.58F + (this.random.nextFloat() * 0.18F));
        return true;
    }

    /**
     * Counts only mobs of the given class inside the boss box grown by 96 blocks that carry the
     * tag; a missing tag counts as false.
     */
    private <T extends Mob> int countEncounterSummons(ServerLevel level, Class<T> type) {
        return level.getEntitiesOfClass(type, this.getBoundingBox().inflate(96.0D),
                mob -> mob.getPersistentData().getBoolean(SUMMON_TAG).orElse(false)).size();
    }

    /**
     * Uses a larger 128-block reach than the 96-block count, and discards the mobs rather than
     * killing them.
     */
    private void clearEncounterSummons(ServerLevel level) {
        for (var mob : level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(128.0D),
                candidate -> candidate.getPersistentData().getBoolean(SUMMON_TAG).orElse(false))) {
            mob.discard();
        }
    }

    /**
     * Makes up to 16 tries at a random point 5–12 blocks from the target. The heightmap supplies
     * the Y, ignoring leaves. A spot is accepted if it is inside the world border and a
     * zombie-sized box fits there, and null is returned if every try fails.
     */
    private BlockPos findMinionSpawnPos(ServerLevel level, LivingEntity target) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radius = 5.0D + random.nextDouble() * 7.0D;
            int x = Mth.floor(target.getX() + Math.cos(angle) * radius);
            int z = Mth.floor(target.getZ() + Math.sin(angle) * radius);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, target.blockPosition().getY(), z));
            if (level.getWorldBorder().isWithinBounds(surface)
                    && level.noCollision(EntityTypes.ZOMBIE.getSpawnAABB(surface.getX() + 0.5, surface.getY(), surface.getZ() + 0.5))) {
                return surface;
            }
        }
        return null;
    }

    private void tickVoidlingCourage(ServerLevel level) {
        // Runs only at or below 15% health, which is 78 of 520, and at most once per boss.
        if (voidlingSacrificeTriggered || this.getHealth() > (this.getMaxHealth() * 0.15F)) return;
        Player decisivePlayer = decisivePlayerUuid == null ? null : level.getPlayerByUUID(decisivePlayerUuid);
        // The player who last hit the boss must be in this level, not a spectator, and within 160
        // blocks (25,600 is 160 squared).
        if (decisivePlayer == null || decisivePlayer.isSpectator() || decisivePlayer.distanceToSqr(this) > 25_600.0D) return;

        AABB search = this.getBoundingBox().inflate(160.0);
        // Picks that player's nearest owned hatchling inside the boss box grown by 160 blocks.
        var hatchling = level.getEntitiesOfClass(VoidlingHatchlingEntity.class, search,
                pet -> decisivePlayer.getUUID().equals(pet.getOwnerUUID())
        ).stream().min((left, right) -> Double.compare(left.distanceToSqr(this), right.distanceToSqr(this))).orElse(null);
        // The flag is set only when the strike reports success, so a failed strike is tried again
        // on later ticks.
        if (hatchling != null && hatchling.courageousStrike(level, this)) {
            voidlingSacrificeTriggered = true;
            decisivePlayer.sendSystemMessage(Component.literal("Your frightened Voidling sees your final stand and flies straight into the First Evil."));
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // The player is recorded only if the damage was applied, and is taken from the source's
        // attributed entity, so projectile hits by a player also count.
        if (hurt && source.getEntity() instanceof ServerPlayer player) decisivePlayerUuid = player.getUUID();
        return hurt;
    }

    private boolean isValidTarget(LivingEntity target) {
        // The level check rejects a target that has changed dimension.
        return target != null && target.isAlive() && !target.isRemoved() && target.level() == this.level();
    }

    private void spawnClientCurse() {
        // Emits on about half of client ticks; the pulse counter moves only when a particle is
        // made, so every third particle is the brighter red.
        if (this.random.nextInt(2) != 0) return;
        pulseTick++;
        float red = pulseTick % 3 == 0 ? 0.85F : 0.35F;
        this.level().addParticle(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, 0.0F, 0.95F),
                this.getRandomX(0.9),
                this.getRandomY() + 0.2,
                this.getRandomZ(0.9),
                0.0,
                0.012,
                0.0
        );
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
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
        // Set.add returns false for a UUID already present, marking a returning player; a player's
        // first sighting gets no message.
        boolean returning = !seenPlayers.add(player.getUUID());
        // The taunt is skipped during the arrival and after death.
        if (returning && arrivalTicks <= 0 && this.isAlive()) player.sendSystemMessage(Component.literal("<First Evil> There thou art. Didst thou think thy world's power to return thee could hide thy soul from me?"));
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource damageSource) {
        // A dragon is spawned only if no living dragon tied to this boss's UUID is already within
        // 64 blocks. Once the flag is true, later calls skip the search.
        if (this.level() instanceof ServerLevel level) {
            clearEncounterSummons(level);
            if (!crimsonDragonSpawned) {
                crimsonDragonSpawned = !level.getEntitiesOfClass(
                        CrimsonFirstEvilDragonEntity.class,
                        this.getBoundingBox().inflate(64.0D),
                        candidate -> candidate.isAlive() && candidate.isFromFirstCurse(this.getUUID())
                ).isEmpty();
                if (!crimsonDragonSpawned) {
                    var dragon = Ghostworks.CRIMSON_FIRST_EVIL_DRAGON
                            .get()
                            .create(level, EntitySpawnReason.EVENT);
                    if (dragon != null) {
                        dragon.snapTo(this.getX(), this.getY() + 5.0D, this.getZ(), this.getYRot(), 0.0F);
                        dragon.setSourceBossUuid(this.getUUID());
                        StaffProgress.carry(this, dragon, damageSource);
                        dragon.setPersistenceRequired();
                        crimsonDragonSpawned = level.addFreshEntity(dragon);
                        // A dragon the level refused is discarded, and the flag stays false, so
                        // the failure ending is sent.
                        if (!crimsonDragonSpawned) dragon.discard();
                    }
                }
            }
            Component ending = Component.literal(crimsonDragonSpawned
                    ? "<First Evil> Thou hast slain the shape I wore. Behold the wrath that yet remaineth!"
                    : "<First Evil> My shape faileth... and thy marked soul escapeth my hand.");
            for (ServerPlayer player : level.players()) if (player.distanceToSqr(this) <= 16384.0) player.sendSystemMessage(ending);
            if (crimsonDragonSpawned) {
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.95F, 0.04F, 0.06F), this.getX(), this.getY(0.65), this.getZ(), 150, 1.8, 1.1, 1.8, 0.08);
                level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(0.65), this.getZ(), 100, 1.6, 1.0, 1.6, 0.06);
                level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(0.65), this.getZ(), 6, 1.1, 0.7, 1.1, 0.0);
            } else level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(0.65), this.getZ(), 140, 1.4, 0.75, 1.4, 0.1);
            // When a dragon carries on the fight, this body's experience reward is set to zero.
            if (crimsonDragonSpawned) this.xpReward = 0;
        }
        // Players are removed from the bar before the base death handling runs.
        bossEvent.removeAllPlayers();
        super.die(damageSource);
    }
}
