/*
 * Runs a stationary boss monster that plays timed attacks, all driven from the server-side tick().
 * Each tick refreshes the boss bar, raises the phase as health falls, aims at a valid target and
 * advances dialogue. When idle and off cooldown it picks the next attack; otherwise it increments
 * a synced frame counter and fires that attack's effects on fixed frames. An attack ends by
 * returning to idle, or at phase 3 by chaining spears into a roar and then fire. The synced
 * PHASE/ATTACK/FRAME/ARM/EXPOSED values, the summon wave counters and the guard records in
 * BoneCarverWorldData hold the fight state, and save/load restores most of it.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Herbalism;
import com.telrenor.ghostworks.network.DragonImpactPayload;
import com.telrenor.ghostworks.world.BoneCarverWorldData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class BoneCarverEntity extends Monster {
    /**
     * Attack ids kept in ATTACK; loading clamps the saved id between IDLE and SUMMON, so any new
     * id must fall inside that contiguous range.
     */
    public static final int IDLE = 0, CARVE = 1, SHOCKWAVE = 2, SPEARS = 3, ROAR = 4, FIRE = 5, BREAK = 6, ERUPTION = 7, SUMMON = 8;
    /**
     * SHOCKWAVE_RADIUS bounds the shockwave's damage search and scales its shake;
     * TORCH_WAVE_RADIUS matches the 25-block cap of torchWaveRadius and the torch search.
     */
    public static final int SHOCKWAVE_RADIUS = 15, TORCH_WAVE_RADIUS = 25;
    /**
     * Upper bound on guard strays recorded for this boss in world data, checked both when choosing
     * SUMMON and on every spawn attempt.
     */
    public static final int MAX_STRAYS = 5;
    /**
     * Number of broken arms, 0 to 3, derived from health and only ever raised during play.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(BoneCarverEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.defineId(BoneCarverEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks since the current attack began; begin() resets it to 0 and tick() increments it before
     * dispatching, so the first handled frame is 1.
     */
    private static final EntityDataAccessor<Integer> FRAME = SynchedEntityData.defineId(BoneCarverEntity.class, EntityDataSerializers.INT);
    /**
     * Arm used by the current strike: a carve picks one of the unbroken arms, spears always use
     * arm 3, and loading sets it to the phase.
     */
    private static final EntityDataAccessor<Integer> ARM = SynchedEntityData.defineId(BoneCarverEntity.class, EntityDataSerializers.INT);
    /**
     * Arrows only hurt while this is true; it is set when a FIRE attack begins, nothing else in
     * this class sets it back to false, and it is saved, so exposure lasts for the rest of the
     * fight.
     */
    private static final EntityDataAccessor<Boolean> EXPOSED = SynchedEntityData.defineId(BoneCarverEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Boss bar keyed by this entity's UUID; players are added and removed only through the
     * tracking callbacks and updateBossBar().
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(getUUID(), Component.translatable("entity.ghostworks.bone_carver"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10).setDarkenScreen(false);
    /**
     * UUIDs already struck by the current shockwave ring, cleared in begin() so each wave hits an
     * entity at most once.
     */
    private final Set<UUID> waveVictims = new HashSet<>();
    /**
     * Players whose clients currently track this entity; the boss bar is only ever shown to a
     * subset of them.
     */
    private final Set<ServerPlayer> trackingPlayers = new HashSet<>();
    private final BoneCarverDialogue dialogue = new BoneCarverDialogue();
    /**
     * Idle ticks left before the next attack; it starts at 35 and is reset to 24, or 35 at phase
     * 3, when an attack finishes.
     */
    private int cooldown = 35;
    /**
     * Incremented once per attack choice; its value mod 4 picks the rotation slot and it also
     * picks the carve arm.
     */
    private int sequence;
    /**
     * Highest stray wave unlocked by health loss (0 to 4); it only grows, so healing never takes a
     * wave away.
     */
    private int summonWavesReached;
    /**
     * Stray waves already started (0 to 4); counted even when no stray manages to spawn.
     */
    private int summonWavesStarted;
    private boolean summonReleased;
    private long nextFlameImpactSoundTick;
    /**
     * Yaw in degrees toward the target, used as the carve direction; it stops updating once a
     * carve reaches frame 12.
     */
    private float strikeYaw;

    public BoneCarverEntity(EntityType<? extends Monster> type, Level level) {
        // Gravity is off and persistence is required, so the boss hangs where it was placed and
        // never despawns.
        super(type, level);
        xpReward = 160;
        setNoGravity(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        // Zero movement speed and full knockback resistance work with the travel/move overrides to
        // keep the boss fixed in place.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 320.0D)
                .add(Attributes.ATTACK_DAMAGE, 13.0D).add(Attributes.ARMOR, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D).add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, 0); builder.define(ATTACK, IDLE); builder.define(FRAME, 0);
        builder.define(ARM, 0); builder.define(EXPOSED, false);
    }

    @Override
    protected void registerGoals() {
        // Only look and targeting goals are registered; there is no movement goal, since the boss
        // never walks.
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 28.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void travel(Vec3 input) {
        // Discards the steering input and zeroes velocity, so no AI or rider input can move the
        // body.
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public void move(MoverType type, Vec3 delta) {
        // Ignores every requested displacement, including pushes and knockback, rather than
        // passing it to the superclass.
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canFreeze() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Idle chatter only; returning null during any attack silences the ambient sound.
        return attack() == IDLE ? SoundEvents.SKELETON_AMBIENT : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SKELETON_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.65F;
    }

    /**
     * Throttles flame impact sounds to one per 10 game ticks: a call at tick 100 returns true and
     * arms 110, a call at 105 returns false, and one at 110 returns true again.
     */
    public boolean allowFlameImpactSound(long gameTime) {
        if (gameTime < nextFlameImpactSoundTick) return false;
        nextFlameImpactSoundTick = gameTime + 10L;
        return true;
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public int attack() {
        return entityData.get(ATTACK);
    }

    public int attackFrame() {
        return entityData.get(FRAME);
    }

    public int activeArm() {
        return entityData.get(ARM);
    }

    public boolean arrowVulnerable() {
        return entityData.get(EXPOSED);
    }

    /**
     * Inclusive thresholds at 75, 50 and 25 percent; with 320 max health, 200 gives ratio 0.625
     * and phase 1, and 80 gives exactly 0.25 and phase 3.
     */
    public static int phaseForHealth(float health, float max) {
        float ratio = health / max;
        return ratio <= 0.25F ? 3 : ratio <= 0.50F ? 2 : ratio <= 0.75F ? 1 : 0;
    }

    public static int duration(int attack) {
        return BoneCarverAttack.duration(attack);
    }

    /**
     * Radius grows 0.5 block per frame from frame 24: frame 34 gives 5, and the 15-block cap is
     * reached at frame 54.
     */
    public static double waveRadius(int frame) {
        return Mth.clamp((frame - 24) * 0.5D, 0.0D, 15.0D);
    }

    /**
     * Same slope as waveRadius but capped at 25 blocks, reached at frame 74, the last frame on
     * which the shockwave ring runs.
     */
    public static double torchWaveRadius(int frame) { return Mth.clamp((frame - 24) * 0.5D, 0.0D, 25.0D); }

    public int strayWavesStarted() { return summonWavesStarted; }

    /**
     * Shared filter for targets, victims and projectiles: alive, not one of this boss's guards,
     * not a creative or spectator player, within 32 blocks in 3D and less than 8 blocks
     * vertically.
     */
    private boolean validTarget(LivingEntity target) {
        return target != null && target != this && target.isAlive()
                && !BoneCarverWorldData.isGuardOf(target, getUUID())
                && !(target instanceof Player p && (p.isCreative() || p.isSpectator()))
                && distanceToSqr(target) <= 32.0D * 32.0D && Math.abs(target.getY() - getY()) < 8.0D;
    }

    /**
     * Wider than the combat range: 48 blocks and 16 vertical in the same level, so players see the
     * bar before they can be attacked.
     */
    private boolean canSeeBossBar(ServerPlayer player) {
        return isAlive() && player.isAlive() && !player.isRemoved() && !player.isSpectator()
                && player.level() == level() && player.distanceToSqr(this) < 48.0D * 48.0D
                && Math.abs(player.getY() - getY()) < 16.0D;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // Tracking is recorded even when the player is out of range, so updateBossBar() can add
        // the bar later without a new tracking event.
        super.startSeenByPlayer(player);
        trackingPlayers.add(player);
        if (canSeeBossBar(player)) bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        // Both the tracking set and the bar drop the player before the superclass ends tracking.
        trackingPlayers.remove(player);
        bossEvent.removePlayer(player);
        super.stopSeenByPlayer(player);
    }

    /**
     * Iterates a copy of the bar's players because removePlayer changes the live collection; the
     * first pass drops players out of range or no longer tracking, the second adds tracking
     * players now in range.
     */
    private void updateBossBar() {
        for (ServerPlayer player : List.copyOf(bossEvent.getPlayers())) {
            if (!trackingPlayers.contains(player) || !canSeeBossBar(player)) bossEvent.removePlayer(player);
        }
        for (ServerPlayer player : trackingPlayers) {
            if (canSeeBossBar(player)) bossEvent.addPlayer(player);
        }
    }

    /**
     * Starts an attack from frame 0 and clears the shockwave victims, then applies the per-style
     * setup and sounds.
     */
    private void begin(int style) {
        entityData.set(ATTACK, style); entityData.set(FRAME, 0); waveVictims.clear();
        // Picks an unbroken arm from phase to 3: at phase 1 with sequence 5, 5 mod 3 is 2 and
        // gives arm 3; at phase 3 the modulus is 1, so the arm is always 3.
        if (style == CARVE) entityData.set(ARM, phase() + Math.floorMod(sequence, 4 - phase()));
        if (style == SPEARS) entityData.set(ARM, 3);
        if (style == FIRE) entityData.set(EXPOSED, true);
        if (style == SUMMON) summonReleased = false;
        if (style == CARVE || style == SHOCKWAVE || style == SPEARS || style == ERUPTION || style == SUMMON) {
            playSound(BoneCarversTomb.MOVEMENT_SOUND.get(), 0.8F, 1.0F);
        }
        if (style == ROAR) {
            dialogue.request(16);
            playSound(SoundEvents.RAVAGER_ROAR, 2.0F, 0.6F);
        } else if (style == SHOCKWAVE) { playSound(SoundEvents.SKELETON_AMBIENT, 1.2F, 0.55F); }
        else if (style == SUMMON) { playSound(SoundEvents.STRAY_AMBIENT, 1.8F, 0.55F); }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-side combat logic and is skipped on clients and once the boss
        // is dead.
        if (!(level() instanceof ServerLevel server) || !isAlive()) return;
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
        updateBossBar();
        int nextPhase = phaseForHealth(getHealth(), getMaxHealth());
        float healthRatio = getHealth() / getMaxHealth();
        // A new wave unlocks at each 20 percent of health lost; 150 of 320 health is ratio 0.469,
        // which unlocks 2 waves.
        summonWavesReached = Math.max(summonWavesReached, healthRatio <= 0.2F ? 4 : healthRatio <= 0.4F ? 3 : healthRatio <= 0.6F ? 2 : healthRatio <= 0.8F ? 1 : 0);
        // On a phase increase the current attack is cut off by BREAK, with its frame reset, before
        // the target logic runs.
        if (nextPhase > phase()) {
            entityData.set(PHASE, nextPhase); begin(BREAK); dialogue.rememberArms(nextPhase);
            playSound(BoneCarversTomb.ARM_BREAK_SOUND.get(), 1.3F, 1.0F);
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 3.2D, getZ(), 45, 2.0D, 1.0D, 2.0D, 0.08D);
        }
        LivingEntity target = getTarget();
        if (validTarget(target)) {
            getLookControl().setLookAt(target, 25.0F, 20.0F);
            // Keep the strike direction locked once a carve swing is underway
            if (attack() != CARVE || attackFrame() < 12) {
                // atan2 measures the angle from the +X axis, and subtracting 90 degrees converts
                // it to the entity yaw used by setYRot; the body then turns 15 percent of the way
                // each tick.
                strikeYaw = (float)(Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 180.0D / Math.PI) - 90.0F;
                setYRot(Mth.rotLerp(0.15F, getYRot(), strikeYaw)); yBodyRot = getYRot();
            }
        } else { setTarget(null); target = null; }
        tickDialogue(server);
        if (attack() == IDLE) {
            if (cooldown > 0) cooldown--;
            // An attack starts only with zero cooldown and a target in line of sight; otherwise
            // the cooldown stays at 0 and is checked again next tick.
            if (cooldown == 0 && target != null && hasLineOfSight(target)) {
                // Guard records are refreshed before guardCount is read in the summon check below.
                BoneCarverWorldData.get(server).pruneLoadedGuards(server, getUUID());
                sequence++;
                // SUMMON wins when an unlocked wave is pending and guards plus waves started plus
                // 2 stay within MAX_STRAYS; with 1 guard and 1 wave started, 1+1+2=4 passes.
                // Otherwise sequence mod 4 picks: 0 shockwave, 1 carve within 6 blocks or else
                // spears, 2 eruption, 3 spears.
                int style = summonWavesStarted < summonWavesReached
                        && BoneCarverWorldData.get(server).guardCount(getUUID()) + summonWavesStarted + 2 <= MAX_STRAYS
                        ? SUMMON : switch (sequence % 4) { case 0 -> SHOCKWAVE; case 1 -> distanceToSqr(target) <= 36.0D ? CARVE : SPEARS; case 2 -> ERUPTION; default -> SPEARS; };
                begin(style);
            }
            // While idle the frame counter does not advance.
            return;
        }
        int frame = attackFrame() + 1; entityData.set(FRAME, frame);
        switch (attack()) {
            // The swing lands on frame 18, after the yaw lock at frame 12 has fixed its direction.
            case CARVE -> { if (frame == 18) carve(server); }
            case SHOCKWAVE -> {
                // Charge-up snow puffs every third frame before the burst at frame 24; the
                // expanding ring then runs on frames 25 to 74.
                if (frame < 24 && frame % 3 == 0)
                    server.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 0.2D, getZ(), 12, 2.0D, 0.1D, 2.0D, 0.01D);
                if (frame == 24) {
                    playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 0.65F);
                    playSound(SoundEvents.GLASS_BREAK, 0.7F, 0.6F);
                    for (ServerPlayer player : server.players()) {
                        if (validTarget(player) && hasLineOfSight(player))
                            shake(player, 10, DragonImpactPayload.attenuate(distanceTo(player), 22.0D, 0.8F));
                    }
                }
                if (frame > 24 && frame <= 74) shockwave(server, frame);
            }
            // Three spears, 20 frames apart, each skipped if the target is invalid or unseen at
            // that moment.
            case SPEARS -> { if (frame == 24 || frame == 44 || frame == 64) launch(server, target, false); }
            // Frames 18, 24, ..., 60 pass both tests, giving up to eight flame shots.
            case FIRE -> { if (frame >= 16 && frame <= 64 && frame % 6 == 0) launch(server, target, true); }
            case ERUPTION -> { if (frame == 8) markEruptions(server, target); }
            case SUMMON -> {
                if (frame < 20 && frame % 4 == 0)
                    server.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 0.3D, getZ(), 25, 7.0D, 0.15D, 7.0D, 0.02D);
                // Strays spawn on frame 20, and the flag limits each SUMMON attack to one spawn
                // call.
                if (frame == 20 && !summonReleased) { summonReleased = true; summonStrays(server, target); }
            }
            default -> {}
        }
        // Attack length comes from BoneCarverAttack; at phase 3 spears chain into ROAR and then
        // FIRE, and every other attack returns to idle with a fresh cooldown.
        if (frame >= duration(attack())) {
            if (attack() == SPEARS && phase() == 3) begin(ROAR);
            else if (attack() == ROAR) begin(FIRE);
            else { entityData.set(ATTACK, IDLE); entityData.set(FRAME, 0); cooldown = phase() == 3 ? 35 : 24; }
        }
    }

    private void carve(ServerLevel server) {
        playSound(SoundEvents.SPEAR_ATTACK.value(), 1.5F, 0.7F);
        // Horizontal unit vector for the locked strike yaw, used for both the arc test and the
        // slash particles.
        Vec3 direction = Vec3.directionFromRotation(0.0F, strikeYaw);
        for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5.5D, 1.0D, 5.5D))) {
            if (victim == this || !validTarget(victim) || !hasLineOfSight(victim)) continue;
            // Vertical offset is dropped so height differences do not shrink the arc's dot
            // product.
            Vec3 delta = victim.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
            // Only hit victims inside the frontal arc of the swing
            if (delta.lengthSqr() <= 5.5D * 5.5D && Math.abs(victim.getY() - getY()) <= 3.0D
                    && delta.normalize().dot(direction) >= 0.35D
                    && victim.hurtServer(server, damageSources().mobAttack(this), 13.0F)) {
                chill(victim, 40, 80); shake(victim, 10, 1.0F);
            }
        }
        // Slash particles appear 5 blocks ahead of the boss at roughly chest height.
        Vec3 point = position().add(direction.scale(5.0D)).add(0.0D, 1.2D, 0.0D);
        server.sendParticles(ParticleTypes.SWEEP_ATTACK, point.x, point.y, point.z, 5, 1.0D, 0.5D, 1.0D, 0.0D);
    }

    private boolean hearsDialogue(ServerPlayer player) {
        // Same range as validTarget plus line of sight, used both to decide whether dialogue
        // advances and who receives a line.
        return player.isAlive() && !player.isRemoved() && !player.isSpectator() && player.level() == level()
                && distanceToSqr(player) <= 32.0D * 32.0D && Math.abs(player.getY() - getY()) < 8.0D
                && hasLineOfSight(player);
    }

    private void tickDialogue(ServerLevel server) {
        boolean hears = server.players().stream().anyMatch(this::hearsDialogue);
        // The dialogue object returns a translation key suffix, or null when nothing should be
        // said this tick.
        String line = dialogue.tick(hears, attack() == CARVE && validTarget(getTarget()));
        if (line != null) speak(server, line);
    }

    private void speak(ServerLevel server, String line) {
        // The line is wrapped inside a speaker template so the speaker prefix and the gray text
        // come from separate translation keys.
        Component message = Component.translatable("dialogue.ghostworks.bone_carver.speaker",
                Component.translatable("dialogue.ghostworks.bone_carver." + line).withStyle(ChatFormatting.GRAY)
        ).withStyle(ChatFormatting.AQUA);
        for (ServerPlayer player : server.players()) if (hearsDialogue(player)) player.sendSystemMessage(message);
    }

    private void shockwave(ServerLevel server, int frame) {
        double radius = torchWaveRadius(frame), previous = torchWaveRadius(frame - 1);
        // Particle density scales with the circumference: radius 10 gives 120 particles, and a
        // small ring never has fewer than 16.
        int count = Math.max(16, (int)(radius * 12.0D));
        for (int i = 0; i < count; i++) {
            double angle = i * Math.PI * 2.0D / count;
            server.sendParticles(ParticleTypes.SNOWFLAKE,
                    getX() + Math.cos(angle) * radius, getY() + 0.25D, getZ() + Math.sin(angle) * radius,
                    1, 0.0D, 0.06D, 0.0D, 0.01D);
        }
        // Torches are broken on every ring frame, up to 25 blocks out, while damage below stops at
        // frame 54, when the ring reaches 15 blocks.
        breakReachedTorches(server, radius, previous);
        if (frame > 54) return;
        for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(SHOCKWAVE_RADIUS, 2.0D, SHOCKWAVE_RADIUS))) {
            if (victim == this || !validTarget(victim) || !hasLineOfSight(victim)
                    || Math.abs(victim.getY() - getY()) > 1.5D) continue;
            double distance = victim.position().subtract(position()).horizontalDistance();
            // Each victim is hit once, when the expanding ring passes over it
            if (distance > radius || distance < previous - 0.6D || !waveVictims.add(victim.getUUID())) continue;
            chill(victim, 120, 160);
            // Shake weakens with distance: 1.15 at the center, 0.85 at 7.5 blocks and 0.55 at the
            // 15-block edge.
            shake(victim, 16, 0.55F + 0.6F * (float)(1.0D - distance / SHOCKWAVE_RADIUS));
        }
    }

    private void breakReachedTorches(ServerLevel server, double radius, double previous) {
        BoneCarverWorldData data = BoneCarverWorldData.get(server);
        // Torches are left alone when the entity-griefing check refuses.
        if (!EventHooks.canEntityGrief(server, this)) return;
        for (BlockPos pos : data.torchesNear(blockPosition(), 25)) {
            if (!server.hasChunkAt(pos)) continue;
            BlockState state = server.getBlockState(pos);
            // Stale records, where the block is no longer a torch, are dropped instead of being
            // kept for later scans.
            if (!BoneCarverWorldData.isTorch(state)) { data.forgetTorch(pos); continue; }
            double distance = Vec3.atCenterOf(pos).distanceTo(position().add(0.0D, 0.5D, 0.0D));
            // Torches use the same crossed-band test as entities, measured from half a block above
            // the boss's feet.
            if (distance > radius || distance < previous - 0.6D || distance > 25.0D) continue;
            Vec3 destination = Vec3.atCenterOf(pos);
            var sight = server.clip(new ClipContext(position().add(0.0D, 1.0D, 0.0D), destination,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // A block in the way between the boss and the torch center shields the torch.
            if (sight.getType() != HitResult.Type.MISS) continue;
            // The state is re-read after the destroy event because a handler may have changed the
            // block; the record is forgotten only when the block is really destroyed with drops.
            if (state.canEntityDestroy(server, pos, this) && EventHooks.onEntityDestroyBlock(this, pos, state)
                    && server.getBlockState(pos).equals(state) && server.destroyBlock(pos, true, this)) data.forgetTorch(pos);
        }
    }

    /**
     * Scans six levels from one above nearY down to four below and returns the first
     * two-block-tall open, fluid-free, in-bounds spot on a sturdy floor, keeping x and z
     * unchanged; null if none qualifies.
     */
    private Vec3 supportedSpot(ServerLevel server, double x, double z, int nearY) {
        for (int dy = 1; dy >= -4; dy--) {
            BlockPos pos = BlockPos.containing(x, nearY + dy, z);
            if (!server.hasChunkAt(pos) || !server.getWorldBorder().isWithinBounds(pos)
                    || !server.getBlockState(pos).getCollisionShape(server, pos).isEmpty()
                    || !server.getFluidState(pos).isEmpty()
                    || !server.getBlockState(pos.above()).getCollisionShape(server, pos.above()).isEmpty()
                    || !server.getFluidState(pos.above()).isEmpty()
                    || !server.getBlockState(pos.below()).isFaceSturdy(server, pos.below(), Direction.UP)) continue;
            return new Vec3(x, pos.getY(), z);
        }
        return null;
    }

    /**
     * Marks at most four victims, the target first and then other eligible players in server
     * order; each needs a standable spot with a clear line from the boss's eyes.
     */
    private void markEruptions(ServerLevel server, LivingEntity target) {
        List<LivingEntity> victims = new ArrayList<>();
        if (validTarget(target) && hasLineOfSight(target)) victims.add(target);
        for (ServerPlayer player : server.players()) {
            if (victims.size() < 4 && player != target && validTarget(player) && hasLineOfSight(player)) victims.add(player);
        }
        for (LivingEntity victim : victims) {
            Vec3 spot = supportedSpot(server, victim.getX(), victim.getZ(), victim.blockPosition().getY());
            if (spot == null) continue;
            var sight = server.clip(new ClipContext(getEyePosition(), spot.add(0.0D, 0.15D, 0.0D),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (sight.getType() == HitResult.Type.MISS)
                server.addFreshEntity(new BoneCarverEruptionEntity(server, this, spot));
        }
    }

    private void summonStrays(ServerLevel server, LivingEntity target) {
        if (summonWavesStarted >= 4) return;
        // Wave size grows with each wave: 2, 3, 4 then 5 strays, further limited by MAX_STRAYS.
        int wanted = 2 + summonWavesStarted;
        summonWavesStarted++;
        BoneCarverWorldData data = BoneCarverWorldData.get(server);
        int created = 0;
        for (int attempt = 0; attempt < 40 && created < wanted && data.guardCount(getUUID()) < MAX_STRAYS; attempt++) {
            // Attempts step 22.5 degrees around the boss, offset 0.7 radians per wave, at
            // distances cycling 7, 9 and 11 blocks, for at most 40 tries.
            double angle = attempt * Math.PI * 2.0D / 16.0D + summonWavesStarted * 0.7D;
            double distance = 7 + attempt % 3 * 2;
            Vec3 spot = supportedSpot(server, getX() + Math.cos(angle) * distance,
                    getZ() + Math.sin(angle) * distance, blockPosition().getY());
            if (spot == null) continue;
            Stray stray = EntityTypes.STRAY.create(server, EntitySpawnReason.MOB_SUMMONED);
            if (stray == null) continue;
            stray.snapTo(spot.x, spot.y, spot.z, 0.0F, 0.0F);
            // A stray that would collide or overlap another entity is discarded before it is ever
            // added to the world.
            if (!server.noCollision(stray) || !server.isUnobstructed(stray)) { stray.discard(); continue; }
            stray.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
            stray.setPersistenceRequired();
            stray.setTarget(validTarget(target) ? target : null);
            // Tags the stray with this boss's UUID under its persistent data.
            stray.getPersistentData().store("GhostworksCarverGuardOwner", UUIDUtil.CODEC, getUUID());
            // The guard slot is reserved before spawning and released if the world rejects the
            // entity, so the count tracks only strays actually added.
            if (data.reserveGuard(getUUID(), stray.getUUID())) {
                if (server.addFreshEntity(stray)) {
                    created++;
                    server.sendParticles(ParticleTypes.POOF, spot.x, spot.y + 0.8D, spot.z, 16, 0.3D, 0.5D, 0.3D, 0.025D);
                }
                else data.releaseGuard(getUUID(), stray.getUUID());
            }
        }
        if (created > 0) playSound(SoundEvents.STRAY_AMBIENT, 1.5F, 0.65F);
    }

    public static void shake(LivingEntity victim, int duration, float strength) {
        // Only living, non-spectator players whose connection registered the impact channel get
        // the packet, and strengths of 0.025 or less are dropped.
        if (victim instanceof ServerPlayer player && player.isAlive() && !player.isSpectator()
                && strength > 0.025F
                && NetworkRegistry.hasChannel(player.connection, DragonImpactPayload.TYPE.id()))
            PacketDistributor.sendToPlayer(player, new DragonImpactPayload(duration, strength));
    }

    /**
     * Cold protection skips both the freeze and the effect. Freezing stacks but is capped at 120
     * ticks past the freeze threshold: with a threshold of 140, 200 frozen ticks plus 40 gives
     * min(260, 240) = 240.
     */
    public static void chill(LivingEntity target, int freeze, int duration) {
        if (Herbalism.protectedFromCold(target)) return;
        target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 120, target.getTicksFrozen() + freeze));
        target.addEffect(new MobEffectInstance(BoneCarversTomb.SHIVERING, duration, 0));
    }

    private void launch(ServerLevel server, LivingEntity target, boolean flame) {
        if (!validTarget(target) || !hasLineOfSight(target)) return;
        BoneCarverProjectile shot = new BoneCarverProjectile(server, this, flame);
        // Flame shots start higher and fly slower with 3 degrees of spread; spears fly straight at
        // the target's eyes.
        Vec3 start = position().add(0.0D, flame ? 4.3D : 3.1D, 0.0D);
        shot.setPos(start);
        Vec3 aim = target.getEyePosition().subtract(start);
        shot.shoot(aim.x, aim.y, aim.z, flame ? 0.65F : 1.05F, flame ? 3.0F : 0.0F);
        // The launch sound plays only when the world accepted the projectile.
        if (server.addFreshEntity(shot)) {
            playSound(flame ? SoundEvents.FIRECHARGE_USE : SoundEvents.SPEAR_USE.value(), flame ? 0.8F : 1.5F, flame ? 0.65F : 0.7F);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
        // Arrows are refused with a block sound and snow particles until FIRE exposure; returning
        // false reports that no damage was taken.
        if (source.is(DamageTypes.ARROW) && !arrowVulnerable()) {
            playSound(SoundEvents.SHIELD_BLOCK.value(), 0.9F, 0.7F);
            server.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 3.0D, getZ(), 15, 1.5D, 2.0D, 1.5D, 0.04D);
            return false;
        }
        return super.hurtServer(server, source, amount);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The attack frame is not saved, so a reloaded attack restarts from frame 0.
        output.putInt("CarverPhase", phase());
        output.putBoolean("CarverExposed", arrowVulnerable());
        output.putInt("CarverAttack", attack());
        output.putInt("CarverSequence", sequence);
        output.putInt("CarverStrayWavesReached", summonWavesReached);
        output.putInt("CarverStrayWavesStarted", summonWavesStarted);
        output.putInt("CarverDialoguePending", dialogue.pending());
        output.putInt("CarverDialogueSpoken", dialogue.spoken());
        output.putInt("CarverDialogueCooldown", dialogue.cooldown());
        output.putInt("CarverDialogueCombatIndex", dialogue.combatIndex());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing phase falls back to the current health; every loaded counter is clamped to its
        // legal range.
        entityData.set(PHASE, Math.clamp(input.getIntOr("CarverPhase", phaseForHealth(getHealth(), getMaxHealth())), 0, 3));
        entityData.set(EXPOSED, input.getBooleanOr("CarverExposed", false));
        summonWavesReached = Math.clamp(input.getIntOr("CarverStrayWavesReached", 0), 0, 4);
        summonWavesStarted = Math.clamp(input.getIntOr("CarverStrayWavesStarted", 0), 0, 4);
        int style = Math.clamp(input.getIntOr("CarverAttack", IDLE), IDLE, SUMMON);
        // Eruption and summon are not resumed after loading, and the boss comes back idle instead.
        if (style == ERUPTION || style == SUMMON) style = IDLE;
        entityData.set(ATTACK, style); entityData.set(FRAME, 0); sequence = Math.max(0, input.getIntOr("CarverSequence", 0));
        // No gravity is set again after the superclass has read the saved data.
        entityData.set(ARM, phase()); setNoGravity(true);
        // Default spoken-line flags: one bit per broken arm, bit 4 once exposed
        int pastMemories = 0;
        // Phase 2 sets bits 1 and 2 for 6, and exposure adds bit 4 for 22; these defaults apply
        // only when no spoken value was saved.
        for (int arm = 1; arm <= phase(); arm++) pastMemories |= 1 << arm;
        if (arrowVulnerable()) pastMemories |= 1 << 4;
        dialogue.restore(input.getIntOr("CarverDialoguePending", 0), input.getIntOr("CarverDialogueSpoken", pastMemories),
                input.getIntOr("CarverDialogueCooldown", 0), input.getIntOr("CarverDialogueCombatIndex", 0));
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        spawnAtLocation(level, new ItemStack(Items.BLUE_ICE, 8));
        spawnAtLocation(level, new ItemStack(Items.BONE, 24));
        spawnAtLocation(level, BoneCarversTomb.LAST_SPIKE.get().getDefaultInstance());
        spawnAtLocation(level, new ItemStack(BoneCarversTomb.FROZEN_MARROW.get(), 3 + getRandom().nextInt(3)));
    }

    @Override
    public void die(DamageSource source) {
        // Checking dead first limits the death line to the first call, and it is sent before the
        // superclass finishes dying.
        if (!dead && level() instanceof ServerLevel server) speak(server, "death");
        bossEvent.removeAllPlayers(); super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears tracking and bar viewers so no player keeps the bar after the entity is gone for
        // any reason.
        trackingPlayers.clear(); bossEvent.removeAllPlayers(); super.remove(reason);
    }
}
