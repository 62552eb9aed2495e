/*
 * Runs a hostile mob that stalks players with random teleports, sideways twitches, void-orb shots,
 * lunges and melee, and that a player can turn into a far stronger boss by using an Arachnid sigil
 * on it. The ascended state is kept in two places: a synced data flag, which client particles and
 * sound choice read, and a persistent tag. Each server tick re-reads the tag, restores boss
 * attributes if they differ, then runs the health-phase attacks. StalkAndLungeGoal picks ranged,
 * lunge or melee by distance, while aiStep owns the teleport and twitch timers. Phase flags for
 * 75, 50 and 25 percent health are saved, so each phase roar plays once per fight.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Herbalism;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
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
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class VoidstalkerEntity extends Monster implements RangedAttackMob {
    public static final double MAX_HEALTH = 96.0D;
    public static final double MELEE_DAMAGE = 10.0D;
    /**
     * Boss values written over the base MAX_HEALTH and ATTACK_DAMAGE on ascension;
     * syncAscendedFromPersistentData compares the live base values against these to detect when
     * they need rewriting.
     */
    public static final double ASCENDED_MAX_HEALTH = 1200.0D;
    public static final double ASCENDED_MELEE_DAMAGE = 16.0D;
    /**
     * Launch speed handed to VoidOrbProjectile.shoot in performRangedAttack.
     */
    public static final float PROJECTILE_SPEED = 1.25F;

    /**
     * Key in the persistent data compound that syncAscendedFromPersistentData reads every server
     * tick; it is separate from the "AscendedVoidstalker" key used in the save data.
     */
    private static final String ASCENDED_TAG = "GhostworksAscendedVoidstalker";
    /**
     * Synced to clients so the client-side particle branch and the ambient, hurt and death sounds
     * can tell whether the boss form is active.
     */
    private static final EntityDataAccessor<Boolean> DATA_ASCENDED =
            SynchedEntityData.defineId(VoidstalkerEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Boss bar whose progress follows the health ratio on each ascended tick; players join it on
     * ascension, when they start tracking an ascended stalker, and leave it on untracking or
     * death.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(
            this.getUUID(),
            Component.literal("Arachnid Voidstalker"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.NOTCHED_20
    ).setDarkenScreen(true);
    /**
     * Cooldowns are counted in ticks and are not saved, so after a spawn or a reload they restart
     * from these values; for example teleportCooldown 180 is nine seconds at 20 ticks per second.
     */
    private int teleportCooldown = 180;
    private int twitchCooldown = 60;
    private int purpleFireCooldown = 60;
    private int iceWandCooldown = 90;
    /**
     * Counts down only while an ascended stalker is at or below 25 percent health, and spaces out
     * repeated spin attacks.
     */
    private int spinAttackCooldown = 140;
    /**
     * Ticks left in the current spin; set to 70 by the 25 percent roar or when spinAttackCooldown
     * expires, and cleared if the target becomes invalid.
     */
    private int spinAttackTicks;
    /**
     * One-shot flags, saved with the entity, so each phase roar plays at most once even across
     * reloads; phase50Roared also chooses the movement speed when attributes are reapplied.
     */
    private boolean phase75Roared;
    private boolean phase50Roared;
    private boolean phase25Roared;

    public VoidstalkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Normal experience reward; raised to 220 on ascension and again on load if the saved
        // state is ascended.
        this.xpReward = 26;
    }

    /**
     * Base attribute set for the normal form; ascension changes these base values in place rather
     * than adding modifiers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, MELEE_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.23D)
                .add(Attributes.FOLLOW_RANGE, 44.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.45D);
    }

    public boolean isAscended() {
        return this.getEntityData().get(DATA_ASCENDED);
    }

    /**
     * True only for an ascended stalker at or below half health; for example 600 of 1200
     * qualifies, 601 does not.
     */
    public boolean isCrippledBoss() {
        return this.isAscended() && this.getHealth() <= this.getMaxHealth() * 0.50F;
    }

    public static boolean checkVoidstalkerSpawnRules(EntityType<VoidstalkerEntity> type, LevelAccessor level,
                                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Blocks spawning on Peaceful, then defers to the vanilla monster check that ignores light
        // level.
        return level.getDifficulty() != Difficulty.PEACEFUL && Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_ASCENDED, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; StalkAndLungeGoal claims MOVE and LOOK, so the look goals at 7 and 8
        // run only while it is idle or has no target.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new StalkAndLungeGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Targets players; the true argument makes the goal require line of sight.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Client copies only spawn particles and return before any AI logic, so cooldowns and
        // attacks advance on the server alone.
        if (this.level().isClientSide()) {
            // About one tick in eight shows a portal particle, and ascended stalkers add a purple
            // particle about one tick in three.
            if (this.random.nextInt(8) == 0) {
                this.level().addParticle(ParticleTypes.REVERSE_PORTAL,
                        this.getRandomX(0.45D), this.getRandomY(), this.getRandomZ(0.45D),
                        0.0D, 0.0D, 0.0D);
            }
            if (this.isAscended() && this.random.nextInt(3) == 0) {
                this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.58F, 0.0F, 0.82F),
                        this.getRandomX(0.85D), this.getRandomY(), this.getRandomZ(0.85D),
                        0.0D, 0.0D, 0.0D);
            }
            return;
        }
        // A dying stalker still runs this step until its body is removed, so its fight stops at death.
        if (!this.isAlive()) {
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            // Sync runs before the ascended check so a tag restored from save takes effect on the
            // same tick.
            this.syncAscendedFromPersistentData();
            if (this.isAscended()) {
                this.tickAscendedBoss(serverLevel);
            }
        }

        // The teleport timer counts down even without a target, so a new target can be teleported
        // to at once if the timer has already run out.
        if (this.teleportCooldown > 0) {
            this.teleportCooldown--;
        }

        LivingEntity target = this.getTarget();
        // Once the timer is out, a one-in-seven roll per tick makes the jump land at an
        // unpredictable moment; the next wait is 180 to 339 ticks.
        if (target != null && this.teleportCooldown <= 0 && this.random.nextInt(7) == 0) {
            this.teleportNearTarget(target);
            this.teleportCooldown = 180 + this.random.nextInt(160);
        }

        // Twitches happen only within 16 blocks (256 is 16 squared); with no target at zero
        // cooldown nothing fires and the timer stays at zero until one appears; the next wait is
        // 55 to 124 ticks.
        if (this.twitchCooldown > 0) {
            this.twitchCooldown--;
        } else if (target != null && this.distanceToSqr(target) < 256.0D) {
            this.twitchSideways(target);
            this.twitchCooldown = 55 + this.random.nextInt(70);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server handles the sigil, and only on a stalker that is not yet ascended; using
        // the sigil on an ascended one falls through to the default interaction.
        if (!this.level().isClientSide() && !this.isAscended() && stack.is(Ghostworks.ARACHNID_SIGIL.get())) {
            // Creative players keep the sigil.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            this.ascendVoidstalker(player);
            return InteractionResult.SUCCESS_SERVER;
        }
        return super.mobInteract(player, hand);
    }

    /**
     * The power argument is not used; for an ascended stalker half of the calls are swapped for a
     * purple fire blast instead of an orb.
     */
    public void performRangedAttack(LivingEntity target, float power) {
        if (!(this.level() instanceof ServerLevel serverLevel) || !this.isValidCombatTarget(target)) {
            return;
        }
        if (this.isAscended() && this.random.nextBoolean()) {
            this.purpleFireBlast(serverLevel, target);
            return;
        }
        VoidOrbProjectile orb = new VoidOrbProjectile(this.level(), this);
        // The orb starts 0.35 blocks below eye height so it leaves from the body rather than the
        // top of the head.
        orb.setPos(this.getX(), this.getEyeY() - 0.35D, this.getZ());
        double dx = target.getX() - this.getX();
        double dy = target.getEyeY() - orb.getY();
        double dz = target.getZ() - this.getZ();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // Aim is raised by 8 percent of the horizontal distance to offset the orb's drop; at 20
        // blocks away dy gains 1.6, and 5.0 adds random spread.
        orb.shoot(dx, dy + horizontalDistance * 0.08D, dz, PROJECTILE_SPEED, 5.0F);
        serverLevel.addFreshEntity(orb);
        this.playSound(SoundEvents.ENDER_PEARL_THROW, 0.85F, 0.45F + this.random.nextFloat() * 0.25F);
    }

    private void ascendVoidstalker(Player player) {
        // Flag first, then attributes, then health: setHealth clamps to the current max, so
        // filling health before the max rises to 1200 would cap it at 96.
        this.setAscended(true);
        // Keeps the boss from despawning.
        this.setPersistenceRequired();
        this.xpReward = 220;
        this.setCustomName(Component.literal("Arachnid Voidstalker"));
        this.setCustomNameVisible(true);
        // False selects the normal ascended speed of 0.29 rather than the half-health 0.34.
        this.applyAscendedAttributes(false);
        this.setHealth(this.getMaxHealth());

        // The player who used the sigil joins the bar and becomes the target even if outside the
        // radius check below.
        if (player instanceof ServerPlayer serverPlayer) {
            this.bossEvent.addPlayer(serverPlayer);
            this.setTarget(serverPlayer);
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            Ghostworks.announceBossThroughNearbyLuma(serverLevel, this);
            for (ServerPlayer serverPlayer : serverLevel.players()) {
                // 16384 is 128 squared, so every player within 128 blocks sees the bar.
                if (serverPlayer.distanceToSqr(this) < 16384.0D) {
                    this.bossEvent.addPlayer(serverPlayer);
                }
            }

            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    this.getX(), this.getY(0.65D), this.getZ(),
                    90, 1.3D, 0.6D, 1.3D, 0.12D);
            serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.65F, 0.0F, 1.0F),
                    this.getX(), this.getY(0.7D), this.getZ(),
                    70, 1.0D, 0.5D, 1.0D, 0.0D);
            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WITHER_SPAWN, this.getSoundSource(), 1.4F, 0.58F);
        }
    }

    /**
     * Runs on each server tick while ascended; a ratio of 900/1200 = 0.75 already counts as the
     * first phase, since the checks use at-or-below.
     */
    private void tickAscendedBoss(ServerLevel level) {
        float healthRatio = this.getHealth() / this.getMaxHealth();
        this.bossEvent.setProgress(Mth.clamp(healthRatio, 0.0F, 1.0F));
        // Keeps the bar title in line with a renamed stalker.
        if (this.getCustomName() != null) {
            this.bossEvent.setName(this.getCustomName());
        }

        LivingEntity target = this.getTarget();
        // Replaces a missing, dead, removed or other-dimension target with the nearest player
        // within 72 blocks; with no one found the attacks stop, but bar progress above has already
        // updated.
        if (!this.isValidCombatTarget(target)) {
            target = this.findNearestPlayer(level);
            if (target != null) {
                this.setTarget(target);
            }
        }
        if (target == null) {
            return;
        }

        // Each roar fires once, guarded by its flag; a big hit that skips thresholds triggers
        // every passed roar on the same tick.
        if (healthRatio <= 0.75F && !this.phase75Roared) {
            this.phase75Roared = true;
            this.playSound(SoundEvents.ENDERMAN_SCREAM, 1.1F, 0.42F);
            level.sendParticles(ParticleTypes.FLAME,
                    this.getX(), this.getY(0.72D), this.getZ(),
                    32, 0.9D, 0.35D, 0.9D, 0.06D);
        }
        if (healthRatio <= 0.50F && !this.phase50Roared) {
            this.phase50Roared = true;
            this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.1F, 0.52F);
            level.sendParticles(ParticleTypes.POOF,
                    this.getX(), this.getY(0.25D), this.getZ(),
                    48, 0.9D, 0.18D, 0.9D, 0.08D);
            // The raised speed is remembered through phase50Roared, so
            // applyAscendedAttributes(true) keeps it after a reload.
            this.setAttributeBase(Attributes.MOVEMENT_SPEED, 0.34D);
        }
        if (healthRatio <= 0.25F && !this.phase25Roared) {
            this.phase25Roared = true;
            this.playSound(SoundEvents.WITHER_SPAWN, 1.3F, 0.42F);
            // Crossing 25 percent starts a 70-tick spin at once, before spinAttackCooldown has run
            // out.
            this.spinAttackTicks = 70;
        }

        // The fire cooldown only counts while below 75 percent health and fires only with line of
        // sight; below 25 percent the wait drops from 48 to 28 ticks.
        if (healthRatio <= 0.75F) {
            if (this.purpleFireCooldown > 0) {
                this.purpleFireCooldown--;
            } else if (this.hasLineOfSight(target)) {
                this.purpleFireBlast(level, target);
                this.purpleFireCooldown = healthRatio <= 0.25F ? 28 : 48;
            }
        }

        if (healthRatio <= 0.50F) {
            // Below half health this path order runs every tick on top of the goal's own moveTo,
            // at 1.0, or 1.22 below a quarter.
            this.getNavigation().moveTo(target, healthRatio <= 0.25F ? 1.22D : 1.0D);
            if (this.iceWandCooldown > 0) {
                this.iceWandCooldown--;
            } else if (this.hasLineOfSight(target)) {
                this.purpleIceBolt(level, target);
                // Ice bolts wait 64 ticks, or 38 below a quarter health, and also need line of
                // sight.
                this.iceWandCooldown = healthRatio <= 0.25F ? 38 : 64;
            }
        }

        if (healthRatio <= 0.25F) {
            // The cooldown keeps running during a spin, so a new 70-tick spin starts about 131
            // ticks after the previous one began.
            if (this.spinAttackCooldown > 0) {
                this.spinAttackCooldown--;
            } else {
                this.spinAttackTicks = 70;
                this.spinAttackCooldown = 130;
                this.playSound(SoundEvents.ENDERMAN_SCREAM, 1.4F, 0.28F);
            }
        }

        if (this.spinAttackTicks > 0) {
            this.spinAttack(level, target);
        }
    }

    private Player findNearestPlayer(ServerLevel level) {
        List<ServerPlayer> players = level.players();
        Player nearest = null;
        // Distances are compared squared; starting at 72 squared (5184) limits the search to
        // players closer than 72 blocks, and on ties the first found stays.
        double nearestDistance = 72.0D * 72.0D;
        for (ServerPlayer player : players) {
            // Spectators and dead players are never chosen.
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            double distance = this.distanceToSqr(player);
            if (distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Instant beam: draws a particle line from 68 percent of body height to the target's eyes,
     * deals 8 damage, and only if the hit lands sets fire for 6 seconds and Weakness II for 90
     * ticks; callers in the boss tick check line of sight first.
     */
    private void purpleFireBlast(ServerLevel level, LivingEntity target) {
        if (!this.isValidCombatTarget(target)) {
            return;
        }
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.68D, 0.0D);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        ColorParticleOption purple = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.72F, 0.0F, 1.0F);
        // i from 0 to 20 inclusive gives 21 evenly spaced points, both ends included.
        for (int i = 0; i <= 20; i++) {
            Vec3 point = start.add(path.scale(i / 20.0D));
            level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 1, 0.04D, 0.04D, 0.04D, 0.01D);
            level.sendParticles(purple, point.x, point.y, point.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
        if (target.hurtServer(level, this.damageSources().mobAttack(this), 8.0F)) {
            target.igniteForSeconds(6.0F);
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, 1, false, true, true));
        }
        this.playSound(SoundEvents.BLAZE_SHOOT, 1.0F, 0.42F);
    }

    /**
     * Ice beam from 62 percent of body height with 17 points; 6 damage, and on a landed hit
     * Slowness V for 110 ticks and Mining Fatigue II for 100 ticks.
     */
    private void purpleIceBolt(ServerLevel level, LivingEntity target) {
        if (!this.isValidCombatTarget(target)) {
            return;
        }
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.62D, 0.0D);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        ColorParticleOption ice = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.42F, 0.0F, 1.0F);
        for (int i = 0; i <= 16; i++) {
            Vec3 point = start.add(path.scale(i / 16.0D));
            level.sendParticles(ParticleTypes.SNOWFLAKE, point.x, point.y, point.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            level.sendParticles(ice, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        if (target.hurtServer(level, this.damageSources().mobAttack(this), 6.0F)) {
            // Freezing is skipped for targets Herbalism.protectedFromCold accepts; Math.max keeps
            // a longer freeze already in place instead of shortening it.
            if (!Herbalism.protectedFromCold(target)) {
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), 260));
            }
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 110, 4, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 100, 1, false, true, true));
        }
        this.playSound(SoundEvents.GLASS_BREAK, 0.75F, 0.45F);
    }

    private void spinAttack(ServerLevel level, LivingEntity target) {
        // Losing the target ends the spin outright rather than pausing it.
        if (!this.isValidCombatTarget(target)) {
            this.spinAttackTicks = 0;
            return;
        }
        this.spinAttackTicks--;
        // Turning 45 degrees per tick completes a full turn every 8 ticks, and each tick adds a
        // 0.32 push toward the target with a slight lift.
        this.setYRot(this.getYRot() + 45.0F);
        this.yBodyRot = this.getYRot();
        Vec3 direction = target.position().subtract(this.position()).normalize().scale(0.32D);
        this.addDeltaMovement(direction.add(0.0D, 0.03D, 0.0D));

        // The counter is decremented first, so a 70-tick spin pulses at 64, 48, 32, 16 and 0, five
        // pulses in all.
        if (this.spinAttackTicks % 16 == 0) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    this.getX(), this.getY(0.55D), this.getZ(),
                    18, 1.1D, 0.35D, 1.1D, 0.12D);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.78F, 0.0F, 1.0F),
                    this.getX(), this.getY(0.6D), this.getZ(),
                    18, 1.0D, 0.35D, 1.0D, 0.0D);
            for (Player player : level.players()) {
                // Radius 7 blocks, compared as 49 squared; hurtServer is checked last, so only
                // players who actually took the 10 damage are frozen, set alight for 3 seconds and
                // knocked 1.05 blocks per tick outward with 0.22 lift.
                if (player.distanceToSqr(this) < 7.0D * 7.0D
                        && player.isAlive()
                        && !player.isRemoved()
                        && !player.isSpectator()
                        && player.hurtServer(level, this.damageSources().mobAttack(this), 10.0F)) {
                    if (!Herbalism.protectedFromCold(player)) {
                        player.setTicksFrozen(Math.max(player.getTicksFrozen(), 120));
                    }
                    player.igniteForSeconds(3.0F);
                    Vec3 knock = player.position().subtract(this.position()).normalize().scale(1.05D);
                    player.push(knock.x, 0.22D, knock.z);
                }
            }
        }
    }

    /**
     * Writes both the synced flag and the persistent tag so the next sync tick finds them equal
     * and changes nothing.
     */
    private void setAscended(boolean ascended) {
        this.getEntityData().set(DATA_ASCENDED, ascended);
        this.getPersistentData().putBoolean(ASCENDED_TAG, ascended);
    }

    // Keeps the synced flag and the attributes in line with the persistent tag.
    private void syncAscendedFromPersistentData() {
        // A missing tag reads as false.
        boolean ascended = this.getPersistentData().getBoolean(ASCENDED_TAG).orElse(false);
        if (this.getEntityData().get(DATA_ASCENDED) != ascended) {
            this.getEntityData().set(DATA_ASCENDED, ascended);
        }
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        // Reapplies boss attributes whenever the base max health is under 1200 or damage differs
        // from 16, passing phase50Roared so the half-health speed is kept; current health is not
        // changed here.
        if (ascended && maxHealth != null && (maxHealth.getBaseValue() < ASCENDED_MAX_HEALTH
                || attackDamage == null || attackDamage.getBaseValue() != ASCENDED_MELEE_DAMAGE)) {
            this.applyAscendedAttributes(this.phase50Roared);
        } else if (!ascended && attackDamage != null && attackDamage.getBaseValue() != MELEE_DAMAGE) {
            attackDamage.setBaseValue(MELEE_DAMAGE);
        }
    }

    /**
     * Sets base values only and leaves current health alone, which is why ascendVoidstalker fills
     * health afterwards.
     */
    private void applyAscendedAttributes(boolean crippledSpeed) {
        this.setAttributeBase(Attributes.MAX_HEALTH, ASCENDED_MAX_HEALTH);
        this.setAttributeBase(Attributes.ATTACK_DAMAGE, ASCENDED_MELEE_DAMAGE);
        this.setAttributeBase(Attributes.MOVEMENT_SPEED, crippledSpeed ? 0.34D : 0.29D);
        this.setAttributeBase(Attributes.FOLLOW_RANGE, 72.0D);
        this.setAttributeBase(Attributes.KNOCKBACK_RESISTANCE, 0.92D);
    }

    /**
     * Attributes the entity does not have are skipped.
     */
    private void setAttributeBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    private boolean isValidCombatTarget(LivingEntity target) {
        // The level comparison rules out targets that have moved to another dimension.
        return target != null && target.isAlive() && !target.isRemoved() && target.level() == this.level();
    }

    private void teleportNearTarget(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Up to 12 tries at a random point 5 to 13 blocks from the target, with height offset from
        // -3 to +3; if all fail nothing moves, though the caller still restarts the cooldown.
        for (int i = 0; i < 12; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0D;
            double radius = 5.0D + this.random.nextDouble() * 8.0D;
            double x = target.getX() + Math.cos(angle) * radius;
            double y = target.getY() + this.random.nextInt(7) - 3.0D;
            double z = target.getZ() + Math.sin(angle) * radius;
            if (this.randomTeleport(x, y, z, true)) {
                // The sound is played at the new position, since it reads coordinates after the
                // teleport succeeded.
                serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.ENDERMAN_TELEPORT, this.getSoundSource(), 1.0F, 0.55F);
                return;
            }
        }
    }

    private void twitchSideways(LivingEntity target) {
        Vec3 toTarget = target.position().subtract(this.position()).normalize();
        // (-z, 0, x) is the direction to the target turned 90 degrees in the horizontal plane; a
        // target due east (1, 0, 0) gives (0, 0, 1), scaled to 0.18 either way, plus up to 0.03 of
        // lift.
        Vec3 side = new Vec3(-toTarget.z, 0.0D, toTarget.x).scale(this.random.nextBoolean() ? 0.18D : -0.18D);
        this.addDeltaMovement(side.add(0.0D, this.random.nextDouble() * 0.03D, 0.0D));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Sounds switch from enderman to wither ones when ascended.
        return this.isAscended() ? SoundEvents.WITHER_AMBIENT : SoundEvents.ENDERMAN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return this.isAscended() ? SoundEvents.WITHER_HURT : SoundEvents.ENDERMAN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.isAscended() ? SoundEvents.WITHER_DEATH : SoundEvents.ENDERMAN_DEATH;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Only ascended stalkers add trackers to the bar, while removal below is unconditional.
        if (this.isAscended()) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource damageSource) {
        // Clearing the bar before the death sequence runs stops it lingering on screens during the
        // death animation.
        this.bossEvent.removeAllPlayers();
        super.die(damageSource);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The ascended flag is saved under its own key besides the persistent tag, along with the
        // three phase flags.
        output.putBoolean("AscendedVoidstalker", this.isAscended());
        output.putBoolean("AscendedPhase75", this.phase75Roared);
        output.putBoolean("AscendedPhase50", this.phase50Roared);
        output.putBoolean("AscendedPhase25", this.phase25Roared);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // setAscended writes the loaded flag into both stores and the experience reward is
        // restored; boss attributes are corrected by the sync step on the next server tick.
        boolean ascended = input.getBooleanOr("AscendedVoidstalker", false);
        this.setAscended(ascended);
        if (ascended) {
            this.xpReward = 220;
        }
        this.phase75Roared = input.getBooleanOr("AscendedPhase75", false);
        this.phase50Roared = input.getBooleanOr("AscendedPhase50", false);
        this.phase25Roared = input.getBooleanOr("AscendedPhase25", false);
    }

    /**
     * Chooses behavior by squared distance: beyond 10 blocks it walks and shoots, from 3 to 10
     * blocks it closes in with random lunges, and within 3 blocks it melees.
     */
    private static class StalkAndLungeGoal extends Goal {
        private final VoidstalkerEntity stalker;
        private int rangedCooldown;
        private int meleeCooldown;
        private int lungeTicks;

        StalkAndLungeGoal(VoidstalkerEntity stalker) {
            this.stalker = stalker;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Starting needs a fully valid target, while continuing only needs a live one; tick
            // repeats the full check and does nothing otherwise.
            return this.stalker.isValidCombatTarget(this.stalker.getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.stalker.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick keeps the goal's cooldowns in ticks.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.stalker.getTarget();
            if (!this.stalker.isValidCombatTarget(target)) {
                return;
            }

            double distanceSqr = this.stalker.distanceToSqr(target);
            this.stalker.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // All three timers count down before the distance check, so they expire whichever band
            // the target is in.
            if (this.rangedCooldown > 0) {
                this.rangedCooldown--;
            }
            if (this.meleeCooldown > 0) {
                this.meleeCooldown--;
            }
            if (this.lungeTicks > 0) {
                this.lungeTicks--;
            }

            // 100 is 10 squared; the orb fires only with line of sight, then waits 62 to 97 ticks,
            // or 34 to 55 when ascended.
            if (distanceSqr > 100.0D) {
                this.stalker.getNavigation().moveTo(target, this.stalker.isAscended() ? 0.62D : 0.38D);
                if (this.rangedCooldown <= 0 && this.stalker.hasLineOfSight(target)) {
                    this.stalker.performRangedAttack(target, 1.0F);
                    this.rangedCooldown = this.stalker.isAscended()
                            ? 34 + this.stalker.random.nextInt(22)
                            : 62 + this.stalker.random.nextInt(36);
                }
            } else if (distanceSqr > 9.0D) {
                // Speed jumps to 1.15 for the 6 ticks after a lunge; a new lunge has a one-in-45
                // chance per tick once the last one ends.
                double speed = this.lungeTicks > 0 ? 1.15D : (this.stalker.isAscended() ? 0.82D : 0.55D);
                this.stalker.getNavigation().moveTo(target, speed);
                if (this.lungeTicks <= 0 && this.stalker.random.nextInt(45) == 0) {
                    // Impulse of 0.48 straight at the target with a 0.04 lift.
                    Vec3 lunge = target.position().subtract(this.stalker.position()).normalize().scale(0.48D);
                    this.stalker.addDeltaMovement(lunge.add(0.0D, 0.04D, 0.0D));
                    this.stalker.playSound(SoundEvents.ENDERMAN_SCREAM, 0.55F, 0.65F);
                    this.lungeTicks = 6;
                }
            } else {
                this.stalker.getNavigation().moveTo(target, this.stalker.isAscended() ? 1.12D : 0.85D);
                // The melee cooldown is set only when doHurtTarget reports a hit, so a failed
                // swing retries next tick; hits then wait 22 ticks, or 14 when ascended.
                if (this.meleeCooldown <= 0 && this.stalker.level() instanceof ServerLevel serverLevel
                        && this.stalker.doHurtTarget(serverLevel, target)) {
                    this.stalker.swing(InteractionHand.MAIN_HAND);
                    this.meleeCooldown = this.stalker.isAscended() ? 14 : 22;
                }
            }
        }
    }
}
