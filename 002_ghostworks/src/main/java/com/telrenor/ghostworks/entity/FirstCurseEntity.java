/*
 * A two-phase boss monster that walks on the ground while its health is at least 70% of maximum
 * and flies once it drops below that. On the server, aiStep runs every tick: it updates the boss
 * bar, plays a 60-tick arrival sequence, and picks or keeps a player target. It then moves, runs
 * two charged ranged attacks, releases bees and spawns minion waves. Summoned mobs carry a
 * persistent-data flag so they can be counted against caps and removed when the boss dies or goes
 * unattended. On the client it only emits ambient particles.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.GhostworksConfig;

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

public class FirstCurseEntity extends Monster {
    /**
     * Shared by both the curse beam and the fire spit, so changing it changes both attacks.
     */
    private static final float LASER_DAMAGE = 16.0F;
    /**
     * With the 520 base max health, the boss walks while health is 364 or more and flies below
     * that.
     */
    private static final float WALKING_HEALTH_THRESHOLD = 0.70F;
    private static final int MINION_WAVE_INTERVAL = 220;
    private static final int MINION_SPAWN_SPACING = 22;
    /**
     * Upper bound on the configured wave size; spawnWaveMinion uses the smaller of the two.
     */
    private static final int MAX_WAVE_MINIONS = 8;
    /**
     * Counted against tagged bees within 96 blocks, so bees that wander further away no longer
     * block new releases.
     */
    private static final int MAX_CURSED_BEES = 8;
    /**
     * Boolean key in each summon's persistent data; countEncounterSummons and
     * clearEncounterSummons find summons only by this flag.
     */
    private static final String SUMMON_TAG = "GhostworksFirstEvilSummon";

    /**
     * Progress and colour are set by tickBossBar, and players are added or removed as they start
     * or stop tracking the entity.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getUUID(), Component.literal("The First Evil"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_12);
    /**
     * Tick countdowns for the first use of each ability. They only count down while the boss is
     * past its arrival and has a valid target.
     */
    private int laserCooldown = 35;
    private int fireCooldown = 60;
    private int beeCooldown = 150;
    private int minionWaveCooldown = 90;
    /**
     * Minions still to spawn in the current wave; while it is above zero, the wave cooldown is
     * frozen.
     */
    private int pendingMinions;
    private int minionSpawnDelay;
    /**
     * Number of waves started so far, which makes later waves larger.
     */
    private int minionWaveIndex;
    private int pulseTick;
    /**
     * Length of the intro in ticks; it is the only custom field written to save data, so a
     * reloaded boss resumes or skips the intro instead of replaying it.
     */
    private int arrivalTicks = 60;
    private int laserChargeTicks;
    private int fireChargeTicks;
    /**
     * Consecutive ticks without a valid target; it resets to 0 whenever a target is found.
     */
    private int abandonedTicks;
    private boolean airbornePhaseAnnounced;
    private boolean voidlingSacrificeTriggered;
    /**
     * Player who last landed a hit that counted, set in hurtServer and used by the low-health
     * voidling event.
     */
    private java.util.UUID decisivePlayerUuid;
    /**
     * UUIDs of players who have ever started tracking this boss; a failed add means the player is
     * returning.
     */
    private final java.util.Set<java.util.UUID> seenPlayers = new java.util.HashSet<>();
    private boolean multiplayerTauntSpoken;

    public FirstCurseEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 240;
        // Gravity starts off, but aiStep recomputes it every tick from the current phase.
        this.setNoGravity(true);
        // Keeps the boss from despawning when no players are near.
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
        // When the key is absent, the field keeps its initial 60, so the intro plays.
        arrivalTicks = input.getIntOr("ArrivalTicks", arrivalTicks);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 520.0D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.FOLLOW_RANGE, 72.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75D)
                .add(Attributes.FLYING_SPEED, 0.58D);
    }

    /**
     * Blocks natural spawns on Peaceful and otherwise defers to the standard mob spawn checks.
     */
    public static boolean checkSpawnRules(EntityType<FirstCurseEntity> type, LevelAccessor level, net.minecraft.world.entity.EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        return level.getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, spawnReason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Only movement and look goals are registered; attacks and most targeting are driven by
        // hand in aiStep.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 28.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // aiStep also falls back to the nearest player within 72 blocks when this goal leaves no
        // valid target.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        boolean walkingPhase = isWalkingPhase();
        // In the walking phase gravity is on and ground navigation is used; when flying, gravity
        // is off and velocity is set directly.
        this.setNoGravity(!walkingPhase);

        if (this.level().isClientSide()) {
            spawnClientCurse();
            return;
        }

        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        // Forces the base attack damage back to 14 every tick, undoing any change made to that
        // base value elsewhere.
        if (attack != null && attack.getBaseValue() != 14.0D) {
            attack.setBaseValue(14.0D);
        }

        tickBossBar();

        // While the intro runs, nothing below runs: there are no taunts, targeting, movement or
        // attacks.
        if (arrivalTicks > 0) {
            tickArrival(level);
            return;
        }

        tickEncounterTaunts(level);
        tickVoidlingCourage(level);

        LivingEntity target = this.getTarget();
        if (!isValidTarget(target)) {
            // Creative and spectator players are excluded, so the boss ignores them even if one is
            // closest.
            target = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 72.0D, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
            if (target != null && !target.isSpectator()) {
                this.setTarget(target);
            }
        }
        if (!isValidTarget(target)) {
            abandonedTicks++;
            // Uses equality so the cleanup runs once per stretch without a target, after 600
            // ticks. Zeroing pendingMinions stops a half-spawned wave from resuming later.
            if (abandonedTicks == 600) {
                clearEncounterSummons(level);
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

        // The flag is not saved, so after a reload the flying-phase burst and growl can play
        // again.
        if (!walkingPhase && !airbornePhaseAnnounced) {
            airbornePhaseAnnounced = true;
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(0.55D), this.getZ(), 90, 1.5D, 0.7D, 1.5D, 0.08D);
            this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.2F, 0.58F);
        }

        if (walkingPhase) {
            walkToward(target);
        } else {
            this.getNavigation().stop();
            hoverToward(target);
        }
        // Ability order matters: the beam and the fire each tick their own charge or cooldown
        // every tick, so both can be charging at the same time.
        this.getLookControl().setLookAt(target, 35.0F, 35.0F);
        tickCurseBeam(level, target);
        tickFireBreath(level, target);

        if (beeCooldown > 0) {
            beeCooldown--;
        } else {
            releaseAngryBees(level, target);
            // Next release comes after 150 to 239 ticks.
            beeCooldown = 150 + random.nextInt(90);
        }
        tickMinionWaves(level, target);
    }

    private void tickArrival(ServerLevel level) {
        // The countdown is decremented before the checks, so the first intro tick sees 59 and the
        // lines fire at 45, 25 and 5.
        arrivalTicks--;
        this.setDeltaMovement(Vec3.ZERO);
        this.setTarget(null);
        if (arrivalTicks == 45) {
            speakToNearby(level, "Thou didst what no spirit could. Thy mortal hands broke the greater Fae and their bound guardians.");
        } else if (arrivalTicks == 25) {
            speakToNearby(level, "Their mana entered thee with every victory. Their relics obey because thy soul beareth their marks.");
        } else if (arrivalTicks == 5) {
            speakToNearby(level, "Only one offering remaineth. Thy soul. The rite hath marked it where thy world's mercy cannot carry it beyond my reach.");
        }
        if (arrivalTicks % 5 == 0) {
            // The ring widens as the intro ends. For example, at 55 ticks left the radius is 1.2 +
            // 5 × 0.035 = 1.375, and at 0 it is 3.3.
            double radius = 1.2D + (60 - arrivalTicks) * 0.035D;
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(0.5D), this.getZ(), 18, radius, 0.45D, radius, 0.03D);
        }
        if (arrivalTicks == 0) {
            level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(0.5D), this.getZ(), 5, 0.8D, 0.35D, 0.8D, 0.0D);
            this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.25F, 0.45F);
        }
    }

    private void speakToNearby(ServerLevel level, String line) {
        net.minecraft.network.chat.Component message = net.minecraft.network.chat.Component.literal("<First Evil> " + line);
        for (ServerPlayer player : level.players()) {
            // 16384 is 128 squared, so only players within 128 blocks in the same level get the
            // line.
            if (this.distanceToSqr(player) <= 16384.0D) {
                player.sendSystemMessage(message);
            }
        }
    }

    private void tickEncounterTaunts(ServerLevel level) {
        if (multiplayerTauntSpoken) {
            return;
        }
        // limit(2) stops counting once two nearby live non-spectators are found; the taunt is
        // spoken at most once per loaded entity, since the flag is not saved.
        long challengers = level.players().stream()
                .filter(player -> player.isAlive() && !player.isSpectator() && this.distanceToSqr(player) <= 16384.0D)
                .limit(2)
                .count();
        if (challengers >= 2) {
            multiplayerTauntSpoken = true;
            speakToNearby(level, "Call every mortal thou knowest. More hands bring only more marked souls within my reach.");
        }
    }

    /**
     * A two-state cycle. A ready cooldown with line of sight starts a 20-tick charge. The beam
     * fires only if sight still holds when the charge reaches 0. If sight is lost, the cooldown
     * stays at 0 and a new charge begins on the next tick with sight.
     */
    private void tickCurseBeam(ServerLevel level, LivingEntity target) {
        if (laserChargeTicks > 0) {
            telegraphAttack(level, target, 0.78F, 0.08F, 0.95F, laserChargeTicks);
            laserChargeTicks--;
            if (laserChargeTicks == 0 && hasLineOfSight(target)) {
                fireCurseBeam(level, target);
                // After a beam, the next charge can start 34 to 57 ticks later.
                laserCooldown = 34 + this.random.nextInt(24);
            }
            return;
        }
        if (laserCooldown > 0) {
            laserCooldown--;
        } else if (hasLineOfSight(target)) {
            laserChargeTicks = 20;
            this.playSound(SoundEvents.BEACON_POWER_SELECT, 0.8F, 0.5F);
        }
    }

    /**
     * Same charge-then-fire cycle as the beam, but with a 14-tick charge and a 48 to 83 tick
     * cooldown after a shot.
     */
    private void tickFireBreath(ServerLevel level, LivingEntity target) {
        if (fireChargeTicks > 0) {
            telegraphAttack(level, target, 1.0F, 0.30F, 0.05F, fireChargeTicks);
            fireChargeTicks--;
            if (fireChargeTicks == 0 && hasLineOfSight(target)) {
                spitFire(level, target);
                fireCooldown = 48 + this.random.nextInt(36);
            }
            return;
        }
        if (fireCooldown > 0) {
            fireCooldown--;
        } else if (hasLineOfSight(target)) {
            fireChargeTicks = 14;
            this.playSound(SoundEvents.BLAZE_AMBIENT, 0.8F, 0.55F);
        }
    }

    private void telegraphAttack(ServerLevel level, LivingEntity target, float red, float green, float blue, int chargeTicks) {
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        Vec3 path = target.getEyePosition().subtract(start);
        // More particles appear as the charge nears its end: 20 ticks left gives 8 points, 14
        // gives 14, and 1 gives 27.
        int points = 8 + (20 - Math.min(20, chargeTicks));
        for (int i = 0; i <= points; i++) {
            // Points are spaced evenly from the boss's chest height to the target's eyes, with
            // both ends included.
            Vec3 point = start.add(path.scale((double) i / Math.max(1, points)));
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, green, blue), point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private boolean isWalkingPhase() {
        // Uses >= so the boss is still walking at exactly 70%.
        return this.getHealth() >= this.getMaxHealth() * WALKING_HEALTH_THRESHOLD;
    }

    private void walkToward(LivingEntity target) {
        // 7.0 is a squared distance, about 2.65 blocks; closer than that, it stops pathing and
        // bleeds off horizontal speed.
        if (this.distanceToSqr(target) > 7.0D) {
            this.getNavigation().moveTo(target, 1.05D);
        } else {
            this.getNavigation().stop();
            Vec3 motion = this.getDeltaMovement();
            this.setDeltaMovement(motion.x * 0.55D, motion.y, motion.z * 0.55D);
        }
    }

    private void slowGroundIdle() {
        Vec3 motion = this.getDeltaMovement();
        // Damps only horizontal motion, so gravity still acts while the boss is idle on the
        // ground.
        this.setDeltaMovement(motion.x * 0.72D, motion.y, motion.z * 0.72D);
    }

    private void tickBossBar() {
        // Progress is clamped to 0 to 1 in case health ever exceeds max health.
        bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        if (this.tickCount % 20 == 0) {
            // Checked every 20 ticks: multiples of 40 turn the bar purple and the ticks in between
            // turn it red, so the colour flips once a second.
            bossEvent.setColor(this.tickCount % 40 == 0 ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.RED);
        }
    }

    private void hoverToward(LivingEntity target) {
        // Aims 1.65 blocks above the target's feet with a slow ±0.35 bob.
        Vec3 desired = target.position().add(0.0D, 1.65D + Math.sin(this.tickCount * 0.09D) * 0.35D, 0.0D);
        Vec3 toDesired = desired.subtract(this.position());
        double distance = toDesired.length();
        if (distance > 1.8D) {
            // When further than 1.8 blocks, it keeps 80% of its velocity and adds 0.12 toward the
            // aim point; closer in, it damps to 70% with a small vertical wobble.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.80D).add(toDesired.normalize().scale(0.12D)));
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.70D).add(0.0D, Math.sin(this.tickCount * 0.20D) * 0.015D, 0.0D));
        }
    }

    private void driftIdle() {
        // Damps velocity to 84% and adds a small circular horizontal drift plus vertical bobbing,
        // so an idle flying boss slowly hovers in place.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.84D).add(Math.sin(this.tickCount * 0.05D) * 0.006D, Math.sin(this.tickCount * 0.12D) * 0.012D, Math.cos(this.tickCount * 0.05D) * 0.006D));
    }

    private void fireCurseBeam(ServerLevel level, LivingEntity target) {
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        // Places 35 points along the beam, alternating between two shades of red, with a portal
        // particle at every fourth point.
        for (int i = 0; i <= 34; i++) {
            Vec3 point = start.add(path.scale(i / 34.0D));
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.35F + (i % 2) * 0.35F, 0.0F, 0.75F), point.x, point.y, point.z, 2, 0.04D, 0.04D, 0.04D, 0.0D);
            if (i % 4 == 0) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
        // The wither, weakness and darkness effects are applied only when the damage is accepted.
        // Wither II lasts 120 ticks, weakness III lasts 160 ticks and darkness lasts 80 ticks.
        if (target.hurtServer(level, this.damageSources().mobAttack(this), LASER_DAMAGE)) {
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, 1, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 2, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, true, true));
        }
        this.playSound(SoundEvents.WITHER_SHOOT, 1.05F, 1.5F + this.random.nextFloat() * 0.25F);
    }

    private void spitFire(ServerLevel level, LivingEntity target) {
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.62D, 0.0D);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        for (int i = 0; i <= 28; i++) {
            Vec3 point = start.add(path.scale(i / 28.0D));
            level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 4, 0.12D, 0.08D, 0.12D, 0.02D);
            if (i % 5 == 0) {
                level.sendParticles(ParticleTypes.LAVA, point.x, point.y, point.z, 1, 0.04D, 0.03D, 0.04D, 0.0D);
            }
        }
        // Uses the same damage as the beam; fire for 7 seconds and Slowness II are applied only if
        // the hit lands.
        if (target.hurtServer(level, this.damageSources().mobAttack(this), LASER_DAMAGE)) {
            target.igniteForSeconds(7.0F);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1, false, true, true));
        }
        this.playSound(SoundEvents.BLAZE_SHOOT, 1.2F, 0.72F + this.random.nextFloat() * 0.20F);
    }

    private void releaseAngryBees(ServerLevel level, LivingEntity target) {
        int existing = countEncounterSummons(level, Bee.class);
        // Releases 4 to 6 bees but never goes past the cap. For example, with 5 tagged bees
        // nearby, min(4..6, 3) gives 3.
        int count = Math.min(4 + this.random.nextInt(3), MAX_CURSED_BEES - existing);
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            Mob bee = EntityTypes.BEE.create(level, EntitySpawnReason.EVENT);
            if (bee == null) {
                continue;
            }

            // Spaces the bees evenly on a 1.8-block circle around the boss, at a random height
            // above its middle.
            double angle = Math.PI * 2.0D * i / count;
            double x = this.getX() + Math.cos(angle) * 1.8D;
            double y = this.getY(0.55D) + 0.4D + this.random.nextDouble() * 0.7D;
            double z = this.getZ() + Math.sin(angle) * 1.8D;
            bee.snapTo(x, y, z, this.random.nextFloat() * 360.0F, 0.0F);
            bee.setTarget(target);
            bee.setPersistenceRequired();
            bee.getPersistentData().putBoolean(SUMMON_TAG, true);
            level.addFreshEntity(bee);
        }
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, this.getX(), this.getY(0.72D), this.getZ(), 18, 1.2D, 0.55D, 1.2D, 0.02D);
        this.playSound(SoundEvents.BEEHIVE_EXIT, 1.2F, 0.55F);
    }

    /**
     * During a wave, one minion spawns every 22 ticks. Any failed spawn ends the wave at once, and
     * the next wave still waits for the cooldown set when this wave began.
     */
    private void tickMinionWaves(ServerLevel level, LivingEntity target) {
        if (pendingMinions > 0) {
            if (minionSpawnDelay > 0) {
                minionSpawnDelay--;
            } else {
                if (spawnWaveMinion(level, target, pendingMinions)) {
                    pendingMinions--;
                    minionSpawnDelay = MINION_SPAWN_SPACING;
                } else {
                    pendingMinions = 0;
                }
            }
            return;
        }

        if (minionWaveCooldown > 0) {
            minionWaveCooldown--;
            return;
        }

        minionWaveIndex++;
        // Wave size is min(6, 2 + index): 3 for the first wave, then 4 and 5, and 6 for the fourth
        // wave and every wave after.
        pendingMinions = Math.min(6, 2 + minionWaveIndex);
        minionSpawnDelay = 0;
        // The next wave waits 220 to 299 ticks, but that countdown only runs once the current wave
        // is fully spawned or aborted.
        minionWaveCooldown = MINION_WAVE_INTERVAL + this.random.nextInt(80);
        level.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY(0.45D), this.getZ(), 44, 2.2D, 0.35D, 2.2D, 0.045D);
        this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 0.9F, 0.45F);
    }

    private boolean spawnWaveMinion(ServerLevel level, LivingEntity target, int remainingInWave) {
        // The cap comes from config, bounded by 8; a config value of 0 or less disables minions.
        int summonCap = Math.min(MAX_WAVE_MINIONS, GhostworksConfig.FIRST_EVIL_WAVE_SIZE.get());
        if (summonCap <= 0 || countEncounterSummons(level, Monster.class) >= summonCap) {
            return false;
        }

        // Alternates by how many are still to come: a 3-minion wave spawns a zombie, then a
        // skeleton, then a zombie.
        Mob minion = (remainingInWave % 2 == 0)
                ? EntityTypes.SKELETON.create(level, EntitySpawnReason.EVENT)
                : EntityTypes.ZOMBIE.create(level, EntitySpawnReason.EVENT);
        if (minion == null) {
            return false;
        }

        BlockPos spawnPos = findMinionSpawnPos(level, target);
        if (spawnPos == null) {
            return false;
        }

        minion.snapTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, this.random.nextFloat() * 360.0F, 0.0F);
        minion.setTarget(target);
        minion.setPersistenceRequired();
        minion.getPersistentData().putBoolean(SUMMON_TAG, true);
        level.addFreshEntity(minion);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, minion.getX(), minion.getY(0.45D), minion.getZ(), 18, 0.35D, 0.25D, 0.35D, 0.035D);
        level.playSound(null, minion.blockPosition(), SoundEvents.SOUL_SAND_BREAK, this.getSoundSource(), 0.8F, 0.58F + this.random.nextFloat() * 0.18F);
        return true;
    }

    private <T extends Mob> int countEncounterSummons(ServerLevel level, Class<T> type) {
        // Counts only flagged entities of the given class within 96 blocks of the boss's bounding
        // box.
        return level.getEntitiesOfClass(type, this.getBoundingBox().inflate(96.0D),
                mob -> mob.getPersistentData().getBoolean(SUMMON_TAG).orElse(false)).size();
    }

    private void clearEncounterSummons(ServerLevel level) {
        // Uses a wider 128-block box than the counter, and discards every flagged mob in it, bees
        // included.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(128.0D),
                candidate -> candidate.getPersistentData().getBoolean(SUMMON_TAG).orElse(false))) {
            mob.discard();
        }
    }

    private BlockPos findMinionSpawnPos(ServerLevel level, LivingEntity target) {
        // Makes up to 16 random tries on a ring 5 to 12 blocks from the target. Each try takes the
        // surface column height there and checks that it is inside the world border and that a
        // zombie-sized box fits. Returning null ends the current wave.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = 5.0D + this.random.nextDouble() * 7.0D;
            int x = Mth.floor(target.getX() + Math.cos(angle) * radius);
            int z = Mth.floor(target.getZ() + Math.sin(angle) * radius);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, target.blockPosition().getY(), z));
            if (level.getWorldBorder().isWithinBounds(surface)
                    && level.noCollision(EntityTypes.ZOMBIE.getSpawnAABB(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D))) {
                return surface;
            }
        }
        return null;
    }

    private void tickVoidlingCourage(ServerLevel level) {
        // Active only at or below 15% health, and only until the strike succeeds once.
        if (voidlingSacrificeTriggered || this.getHealth() > this.getMaxHealth() * 0.15F) {
            return;
        }
        Player decisivePlayer = decisivePlayerUuid == null ? null : level.getPlayerByUUID(decisivePlayerUuid);
        // The player who last hit the boss must be online in this level, not a spectator, and
        // within 160 blocks.
        if (decisivePlayer == null || decisivePlayer.isSpectator() || decisivePlayer.distanceToSqr(this) > 160.0D * 160.0D) {
            return;
        }
        AABB search = this.getBoundingBox().inflate(160.0D);
        // Picks that player's owned hatchling closest to the boss; if courageousStrike returns
        // false, the search is retried on the next tick.
        VoidlingHatchlingEntity hatchling = level.getEntitiesOfClass(VoidlingHatchlingEntity.class, search,
                        pet -> decisivePlayer.getUUID().equals(pet.getOwnerUUID()))
                .stream().min((a, b) -> Double.compare(a.distanceToSqr(this), b.distanceToSqr(this))).orElse(null);
        if (hatchling != null && hatchling.courageousStrike(level, this)) {
            // The flag also selects the alternate death message in die.
            voidlingSacrificeTriggered = true;
            decisivePlayer.sendSystemMessage(net.minecraft.network.chat.Component.literal("Your frightened Voidling sees your final stand and flies straight into the First Evil."));
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hit = super.hurtServer(level, source, amount);
        // Only hits the damage system accepts, dealt directly or indirectly by a server player,
        // update the decisive player.
        if (hit && source.getEntity() instanceof ServerPlayer player) {
            decisivePlayerUuid = player.getUUID();
        }
        return hit;
    }

    private boolean isValidTarget(LivingEntity target) {
        // Rejects targets that died, were removed or changed level, which sends aiStep to the
        // nearest-player fallback.
        return target != null && target.isAlive() && !target.isRemoved() && target.level() == this.level();
    }

    private void spawnClientCurse() {
        // Runs on about half of client ticks; pulseTick advances only when a particle is emitted,
        // and every third one is a brighter red-purple.
        if (this.random.nextInt(2) != 0) {
            return;
        }
        pulseTick++;
        float red = pulseTick % 3 == 0 ? 0.85F : 0.35F;
        this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, 0.0F, 0.95F), this.getRandomX(0.9D), this.getRandomY() + 0.2D, this.getRandomZ(0.9D), 0.0D, 0.012D, 0.0D);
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
        // Set.add returns false for a UUID already seen, which marks a player coming back into
        // tracking range.
        boolean returning = !seenPlayers.add(player.getUUID());
        // The greeting is skipped during the intro and after death.
        if (returning && arrivalTicks <= 0 && this.isAlive()) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("<First Evil> There thou art. Didst thou think thy world's power to return thee could hide thy soul from me?"));
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource damageSource) {
        // Flagged summons near the boss are removed before the death message and particles are
        // sent.
        if (this.level() instanceof ServerLevel level) {
            clearEncounterSummons(level);
            net.minecraft.network.chat.Component ending = net.minecraft.network.chat.Component.literal(
                    voidlingSacrificeTriggered
                            ? "The First Evil breaks apart beneath a loyal creature's light, but every shadow remembers its name."
                            : "<First Evil> The rite breaketh with me... and thy marked soul escapeth my hand.");
            for (ServerPlayer player : level.players()) {
                // Same 128-block radius as speakToNearby.
                if (player.distanceToSqr(this) <= 16384.0D) {
                    player.sendSystemMessage(ending);
                }
            }
            level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(0.65D), this.getZ(), 140, 1.4D, 0.75D, 1.4D, 0.10D);
        }
        // Clears the boss bar for every viewer before the base death handling runs.
        bossEvent.removeAllPlayers();
        super.die(damageSource);
    }
}
