/*
 * Runs a three-phase boss monster that stays dormant until a living source damages it, greeting
 * nearby players meanwhile, and then chases the nearest player and chooses attacks on cooldowns.
 * Each attack is a small state machine: beginAttack stores the attack kind and its starting game
 * time in synced data so clients can work out an animation frame, and tickAttack, run every server
 * step, freezes movement, releases the effect once at the contact frame and clears the attack at
 * its duration. Health falling to one half and then one fifth switches phases, which shortens
 * cooldowns, drives TreeLibraryData, summons owls and adds arena pressure. Awakened state, phase
 * and two one-shot flags persist in save data.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ColossalRootHammerItem;
import com.telrenor.ghostworks.item.GhostworksGuideItem;
import com.telrenor.ghostworks.network.BoneFeverShakePayload;
import com.telrenor.ghostworks.world.BossRevivalData;
import com.telrenor.ghostworks.world.TreeLibraryData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CursedKingEntity extends Monster {
    public static final double MAX_HEALTH = 420.0D;

    private static final int PHASE_ONE = 1;
    private static final int PHASE_TWO = 2;
    private static final int PHASE_THREE = 3;
    /**
     * The synced phase and awakened values mirror the server-only fields phase and awakened, and
     * getPhase and isAwakened read only the synced copies, so every server-side change must set
     * both.
     */
    private static final EntityDataAccessor<Integer> SYNC_PHASE =
            SynchedEntityData.defineId(CursedKingEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SYNC_AWAKENED =
            SynchedEntityData.defineId(CursedKingEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the ordinal of a CursedKingAttack, and getAttack indexes values() with it. Resets
     * elsewhere write a literal 0, so the idle constant NONE must stay first in the enum.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.defineId(CursedKingEntity.class, EntityDataSerializers.INT);
    /**
     * Game time when the current attack began; getAttackFrame subtracts it from the current time.
     */
    private static final EntityDataAccessor<Long> ATTACK_STARTED =
            SynchedEntityData.defineId(CursedKingEntity.class, EntityDataSerializers.LONG);
    /**
     * Per-attack server state written by beginAttack. rootImpact is where the target stood when
     * the attack began, so ROOT_SLAM lands there even if the target has since moved.
     */
    private LivingEntity attackTarget;
    private Vec3 rootImpact = Vec3.ZERO;
    private float attackYaw;
    /**
     * Ensures the contact effect of an attack fires only once, however many ticks pass after the
     * contact frame.
     */
    private boolean attackReleased;
    /**
     * Counted down in customServerAiStep; doHurtTarget sets it to the SWEEP duration plus 10.
     */
    private int meleeCooldown;
    /**
     * Players are added to and removed from this bar only by tickBossBar, stopSeenByPlayer and
     * die.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getUUID(), Component.translatable("entity.ghostworks.cursed_king"), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Set.add returning false marks a player already handled, so each player is greeted or
     * recognized once. Neither set is saved, so both start empty after a reload.
     */
    private final Set<UUID> greetedPlayers = new HashSet<>();
    private final Set<UUID> projectedLightRecognizedPlayers = new HashSet<>();
    private boolean awakened;
    private int phase = 1;
    /**
     * Cooldowns in ticks, counted down by customServerAiStep only while awake and with a target.
     * rootCooldown counts down only in phase three. None of them is saved.
     */
    private int branchCooldown = 50;
    private int vineCooldown = 90;
    private int rootCooldown = 45;
    private int speechCooldown;
    private boolean phaseOneReflectionSpoken;
    /**
     * Saved, so a reloaded boss that already dropped its loot will not drop it again.
     */
    private boolean dropsMade;

    /**
     * Sets the experience reward to 320.
     */
    public CursedKingEntity(EntityType<? extends Monster> type, Level level) { super(type, level); xpReward = 320; }
    /**
     * Base stats. Attack damage 14 is also forced back onto the base value every server step.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, MAX_HEALTH).add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D).add(Attributes.FOLLOW_RANGE, 68.0D).add(Attributes.KNOCKBACK_RESISTANCE, 0.94D)
                .add(Attributes.ARMOR, 15.0D).add(Attributes.STEP_HEIGHT, 1.25D);
    }

    public int getPhase() { return entityData.get(SYNC_PHASE); }
    public boolean isAwakened() { return entityData.get(SYNC_AWAKENED); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder); builder.define(SYNC_PHASE, PHASE_ONE); builder.define(SYNC_AWAKENED, false);
        builder.define(ATTACK, CursedKingAttack.NONE.ordinal()); builder.define(ATTACK_STARTED, 0L);
    }
    public CursedKingAttack getAttack() { return CursedKingAttack.values()[entityData.get(ATTACK)]; }
    /**
     * The frame is ticks since the attack began plus the partial tick, clamped to the attack's
     * duration. Example: started at game time 1000, now 1004, partialTick 0.5 gives 4.5. An idle
     * boss always returns 0. The server passes 0 for partialTick.
     */
    public float getAttackFrame(float partialTick) {
        return getAttack() == CursedKingAttack.NONE ? 0.0F : Mth.clamp(level().getGameTime() - entityData.get(ATTACK_STARTED) + partialTick, 0.0F, getAttack().duration);
    }

    private void beginAttack(CursedKingAttack attack, LivingEntity target) {
        entityData.set(ATTACK, attack.ordinal()); entityData.set(ATTACK_STARTED, level().getGameTime()); attackTarget = target;
        // Converts the horizontal direction to the target into a Minecraft yaw. atan2 gives
        // degrees from +X, and subtracting 90 makes 0 face +Z. Example: a target straight along +Z
        // gives 90 - 90 = 0, and one along +X gives -90. With a null target the current yaw is
        // kept.
        attackReleased = false; attackYaw = target == null ? getYRot() : (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 180.0D / Math.PI) - 90.0F;
        // rootImpact is refreshed only for a non-null target; otherwise it keeps the last
        // position.
        if (target != null) rootImpact = target.position(); getNavigation().stop();
    }

    private void tickAttack(ServerLevel level) {
        CursedKingAttack attack = getAttack(); if (attack == CursedKingAttack.NONE) return;
        // Keeps only vertical velocity, so gravity still acts while horizontal motion and facing
        // stay locked for the whole attack.
        getNavigation().stop(); setDeltaMovement(getDeltaMovement().multiply(0.0D, 1.0D, 0.0D)); setYRot(attackYaw); yBodyRot = attackYaw;
        int frame = (int) getAttackFrame(0.0F);
        // Telegraphs the slam before contact. Every third frame it draws 12 particles at 30-degree
        // steps on a ring of radius 2.6, the same radius rootPunch uses as its hit range.
        if (attack == CursedKingAttack.ROOT_SLAM && frame < attack.contact && frame % 3 == 0) {
            for (int i = 0; i < 12; i++) { double angle = i * Math.PI / 6.0D; level.sendParticles(ParticleTypes.HAPPY_VILLAGER, rootImpact.x + Math.cos(angle) * 2.6D, rootImpact.y + 0.12D, rootImpact.z + Math.sin(angle) * 2.6D, 1, 0.0D, 0.02D, 0.0D, 0.0D); }
        }
        if (!attackReleased && frame >= attack.contact) {
            attackReleased = true;
            // A target counts as valid only while it is alive, not a spectator and not a creative
            // player. VINE_CALL and ROAR do not consult this.
            boolean valid = attackTarget != null && attackTarget.isAlive() && !attackTarget.isSpectator() && !(attackTarget instanceof Player p && p.isCreative());
            switch (attack) {
                // A sweep hits only within 5.2 blocks, with line of sight, and when the dot
                // product of the facing and the direction to the target exceeds 0.25, a cone of
                // about 75 degrees either side. The sweep sound plays even on a miss.
                case SWEEP -> { if (valid && distanceToSqr(attackTarget) <= 5.2D * 5.2D && hasLineOfSight(attackTarget)) { Vec3 toward = attackTarget.position().subtract(position()).normalize(); Vec3 forward = Vec3.directionFromRotation(0.0F, attackYaw); if (toward.dot(forward) > 0.25D) strikeTarget(level, attackTarget); } playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.6F, 0.5F); }
                case BRANCH_VOLLEY -> { if (valid && hasLineOfSight(attackTarget)) throwBranches(level, attackTarget); }
                case VINE_CALL -> summonLivingVines(level);
                case ROOT_SLAM -> { if (valid) rootPunch(level, attackTarget); }
                case ROAR -> level.sendParticles(ParticleTypes.CHERRY_LEAVES, getX(), getY(0.7D), getZ(), 45, 2.0D, 1.0D, 2.0D, 0.08D);
                default -> { }
            }
        }
        // Ends the attack once the frame reaches its duration, freeing the AI to choose the next
        // one.
        if (frame >= attack.duration) { entityData.set(ATTACK, 0); attackTarget = null; }
    }

    @Override protected void registerGoals() {
        // The melee goal pathfinds only while no attack is running. When it tries to hit, it calls
        // the overridden doHurtTarget, which starts a SWEEP instead of dealing damage at once.
        goalSelector.addGoal(0, new FloatGoal(this)); goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, false) { @Override public void tick() { if (CursedKingEntity.this.getAttack() == CursedKingAttack.NONE) super.tick(); else CursedKingEntity.this.getNavigation().stop(); } });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 30.0F)); goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        AttributeInstance attackDamage = getAttribute(Attributes.ATTACK_DAMAGE);
        // Writes the base damage back to 14 each step, undoing any change to the base value;
        // attribute modifiers are not touched.
        if (attackDamage != null && attackDamage.getBaseValue() != 14.0D) attackDamage.setBaseValue(14.0D);
        if (meleeCooldown > 0) meleeCooldown--;
        tickBossBar(level); recognizeProjectedLight(level);
        // While dormant the boss keeps no target and does not move; it only greets players.
        if (!awakened) {
            setTarget(null); getNavigation().stop(); greetGroundskeepers(level); return;
        }
        LivingEntity target = getTarget();
        // Retargets the nearest survival-mode player within 64 blocks whenever the current target
        // is missing, dead or a spectator.
        if (target == null || !target.isAlive() || target.isSpectator()) {
            Player nearest = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 64.0D, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
            if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) { setTarget(nearest); target = nearest; }
        }
        // With no usable target, any running attack is cancelled on the spot.
        if (target == null || !target.isAlive() || target.isSpectator()) { entityData.set(ATTACK, 0); attackTarget = null; return; }

        float healthRatio = getHealth() / getMaxHealth();
        // Both checks run in the same tick. A hit that takes health from above 50 percent to 20
        // percent or below, for example from 300 to 80 of 420 (ratio about 0.19), enters both
        // phases in one step, and the second ROAR restarts the first.
        if (phase < PHASE_TWO && healthRatio <= 0.5F) enterPhaseTwo(level, target);
        if (phase < PHASE_THREE && healthRatio <= 0.2F) enterPhaseThree(level, target);
        branchCooldown--; vineCooldown--;
        if (phase == PHASE_THREE) { rootCooldown--; tickAwakenedTree(level, target); }
        // Only an idle boss starts an attack, in priority order: root slam in phase three, then
        // vines, then branches only beyond about 4.47 blocks (distance squared over 20). Cooldowns
        // keep falling below zero while an attack runs, so the first idle tick picks by priority.
        if (getAttack() == CursedKingAttack.NONE) {
            if (phase == PHASE_THREE && rootCooldown <= 0) { beginAttack(CursedKingAttack.ROOT_SLAM, target); rootCooldown = 90; }
            else if (vineCooldown <= 0) { beginAttack(CursedKingAttack.VINE_CALL, target); vineCooldown = phase == 1 ? 150 : phase == 2 ? 120 : 100; }
            else if (branchCooldown <= 0 && distanceToSqr(target) > 20.0D) { beginAttack(CursedKingAttack.BRANCH_VOLLEY, target); branchCooldown = phase == 1 ? 90 : phase == 2 ? 70 : 56; }
        }
        tickAttack(level);
        // The phase-one line is spoken at most once per saved boss, on a tick that is a multiple
        // of 180 while speechCooldown is zero and the boss is still in phase one.
        if (speechCooldown > 0) speechCooldown--;
        else if (phase == PHASE_ONE && !phaseOneReflectionSpoken && tickCount % 180 == 0) { phaseOneReflectionSpoken = true; String line = switch (phase) { case PHASE_TWO -> "The archive hath roots deeper than thy courage."; case PHASE_THREE -> "Tree and tower—wake! Cast this vandal from our boughs!"; default -> "I kept the covenant when courts and crowns forgot it."; }; speakToNearby(level, line); speechCooldown = 140; }
    }

    private void tickBossBar(ServerLevel level) {
        bossEvent.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
        // Bar colour follows the phase: green, then yellow, then purple.
        bossEvent.setColor(phase == PHASE_THREE ? BossEvent.BossBarColor.PURPLE : phase == PHASE_TWO ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.GREEN);
        // Membership is refreshed only every 10 ticks. Players join when the boss is awake and
        // they are alive, not spectating and within 58 blocks; everyone else is removed.
        if (tickCount % 10 != 0) return;
        for (ServerPlayer player : level.players()) if (awakened && player.isAlive() && !player.isSpectator() && distanceToSqr(player) <= 58.0D * 58.0D) bossEvent.addPlayer(player); else bossEvent.removePlayer(player);
    }

    private void greetGroundskeepers(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || distanceToSqr(player) > 22.0D * 22.0D) continue;
            // Looks for a living FirstFaeEntity owned by this player within 32 blocks of that
            // player. This runs for every player within 22 blocks on each dormant step, even one
            // already greeted.
            boolean hasLuma = !level.getEntitiesOfClass(FirstFaeEntity.class, player.getBoundingBox().inflate(32.0D), luma -> luma.isAlive() && luma.isOwnedBy(player)).isEmpty();
            if (!greetedPlayers.add(player.getUUID())) continue;
            if (hasLuma) {
                player.sendSystemMessage(Component.literal("<Cursed King> Little Luma? After all these seasons? Then her mistress cannot be far behind. And thou—thou must be the groundskeeper."));
                player.sendSystemMessage(Component.literal("<Cursed King> Tell her the covenant held. Tell her I kept every name the roots did not take."));
                GhostworksGuideItem.discover(player, 256);
            } else {
                player.sendSystemMessage(Component.literal("<Cursed King> A reader? Tread softly. This archive remembers every careless footfall."));
            }
            // The sound plays once for each newly greeted player.
            playSound(SoundEvents.ELDER_GUARDIAN_AMBIENT, 0.75F, 0.64F);
        }
    }

    private void recognizeProjectedLight(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || distanceToSqr(player) > 32.0D * 32.0D) continue;
            // Recognition needs either a wand stack in the inventory or a nonzero result of
            // masking the saved discovery integer; a missing key reads as 0. The check runs every
            // server step, awake or not, for players within 32 blocks.
            boolean bearsProjectedLight = player.getInventory().contains(Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance())
                    || (player.getPersistentData().getInt("GhostworksDiscoveries").orElse(0) & 0x400) != 0;
            if (bearsProjectedLight && projectedLightRecognizedPlayers.add(player.getUUID())) {
                player.sendSystemMessage(Component.literal("<Cursed King> That light upon thee—where didst thou see her? Nay... it is cast light, cooled into mortal shape. Yet I know the hand that sent it."));
                GhostworksGuideItem.discover(player, 256);
            }
        }
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Only damage that actually lands and has a living source awakens the boss, and that
        // source becomes both its target and the target of the opening ROAR.
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && !awakened && source.getEntity() instanceof LivingEntity living) {
            awakened = true; entityData.set(SYNC_AWAKENED, true); beginAttack(CursedKingAttack.ROAR, living); setTarget(living);
            // Unlike the greeting, this counts any living FirstFaeEntity within 32 blocks of the
            // boss, whatever its owner.
            boolean hasLuma = !level.getEntitiesOfClass(FirstFaeEntity.class, getBoundingBox().inflate(32.0D), luma -> luma.isAlive()).isEmpty();
            speakToNearby(level, hasLuma ? "Luma, why remain beside a trespasser wearing the Queen's trust? Then wake the roots." : "Groundskeeper? Nay. A trespasser wearing the Queen's trust. Then wake the roots.");
            playSound(SoundEvents.WARDEN_ROAR, 1.45F, 0.58F);
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, getX(), getY(0.75D), getZ(), 28, 1.1D, 1.0D, 1.1D, 0.03D);
        }
        return hurt;
    }

    @Override public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Returns true to report a hit, although damage is deferred to strikeTarget at the SWEEP
        // contact frame. The cooldown of duration plus 10 leaves at least 10 idle ticks between
        // sweeps.
        if (awakened && isAlive() && getAttack() == CursedKingAttack.NONE && meleeCooldown <= 0 && target instanceof LivingEntity living) {
            beginAttack(CursedKingAttack.SWEEP, living); meleeCooldown = CursedKingAttack.SWEEP.duration + 10; return true;
        }
        return false;
    }

    private boolean strikeTarget(ServerLevel level, Entity target) {
        // Calls the inherited melee hit, which applies the real damage; the extra effects follow
        // only if it landed.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            playSound(SoundEvents.WOOD_BREAK, 1.35F, 0.55F + random.nextFloat() * 0.12F);
            // Knocks the target horizontally away from the boss at strength 1.05 with a 0.32
            // upward lift.
            if (target instanceof LivingEntity living) { Vec3 push = living.position().subtract(position()).normalize().scale(1.05D); living.push(push.x, 0.32D, push.z); }
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DARK_OAK_LOG.defaultBlockState()), target.getX(), target.getY(0.5D), target.getZ(), 22, 0.5D, 0.7D, 0.5D, 0.18D);
        }
        return hit;
    }

    private void throwBranches(ServerLevel level, LivingEntity target) {
        // Fires 2, 3 or 5 arrows in phases one to three, with base damage 5 plus the phase: 6, 7
        // or 8.
        int count = phase == PHASE_THREE ? 5 : phase == PHASE_TWO ? 3 : 2;
        for (int i = 0; i < count; i++) {
            Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), new ItemStack(Items.BOW));
            arrow.setBaseDamage(5.0D + phase);
            // Each arrow is aimed with random offsets of up to 1.1 blocks horizontally and 0.35
            // vertically, measured from the arrow's spawn height to the target's eyes.
            double dx = target.getX() - getX() + (random.nextDouble() - 0.5D) * 2.2D;
            double dy = target.getEyeY() - arrow.getY() + (random.nextDouble() - 0.5D) * 0.7D;
            double dz = target.getZ() - getZ() + (random.nextDouble() - 0.5D) * 2.2D;
            arrow.shoot(dx, dy, dz, 1.5F, 5.0F);
            level.addFreshEntity(arrow);
        }
        // Draws 42 particles spaced 0.35 apart, a trail about 14.7 blocks long from the boss's
        // eyes toward the target.
        for (int i = 0; i < 42; i++) {
            Vec3 start = getEyePosition(); Vec3 direction = target.getEyePosition().subtract(start).normalize(); Vec3 point = start.add(direction.scale(i * 0.35D));
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.22F, 0.1F, 0.035F), point.x, point.y, point.z, 1, 0.06D, 0.06D, 0.06D, 0.0D);
        }
        playSound(SoundEvents.BAMBOO_WOOD_BREAK, 1.2F, 0.68F);
    }

    private void summonLivingVines(ServerLevel level) {
        AABB area = getBoundingBox().inflate(17.0D, 7.0D, 17.0D);
        // Affects survival players within 17 blocks horizontally and 7 vertically. Slowness rises
        // to amplifier 1 from phase two on.
        for (Player player : level.getEntitiesOfClass(Player.class, area, p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, phase >= PHASE_TWO ? 1 : 0));
            player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 60, 0));
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 0.15D, player.getZ(), 22, 0.65D, 0.12D, 0.65D, 0.015D);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.VINE.defaultBlockState()), player.getX(), player.getY() + 0.2D, player.getZ(), 18, 0.6D, 0.1D, 0.6D, 0.05D);
        }
        playSound(SoundEvents.VINE_PLACE, 1.1F, 0.55F);
    }

    private void enterPhaseTwo(ServerLevel level, LivingEntity target) {
        // The phase is set and synced before the roar, so later checks in the same tick see the
        // new phase.
        phase = PHASE_TWO; entityData.set(SYNC_PHASE, phase); beginAttack(CursedKingAttack.ROAR, target); TreeLibraryData.get(level).triggerPhaseTwo(level);
        speakToNearby(level, "I was her general! The Fairy Queen charged me to bind Fae and forest into one living covenant.");
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.25F, 0.58F);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(0.5D), getZ(), 7, 2.0D, 0.5D, 2.0D, 0.05D);
        for (int i = 0; i < 6; i++) {
            LibraryOwlEntity owl = Ghostworks.LIBRARY_OWL.get().create(level, EntitySpawnReason.MOB_SUMMONED); if (owl == null) continue;
            // Places six owls at 60-degree steps on a ring of radius 11, at heights alternating
            // between 6 and 8 above the boss, each aimed at the target and marked persistent.
            double angle = Math.PI * 2.0D * i / 6.0D; owl.snapTo(getX() + Math.cos(angle) * 11.0D, getY() + 6.0D + (i % 2) * 2.0D, getZ() + Math.sin(angle) * 11.0D, (float) Math.toDegrees(angle), 0.0F); owl.setTarget(target); owl.setPersistenceRequired(); level.addFreshEntity(owl);
        }
        shakeNearby(level, 12, 0.9F);
    }

    private void enterPhaseThree(ServerLevel level, LivingEntity target) {
        phase = PHASE_THREE; entityData.set(SYNC_PHASE, phase); beginAttack(CursedKingAttack.ROAR, target); TreeLibraryData.get(level).triggerPhaseThree(level);
        speakToNearby(level, "The giant root beneath thee wakes. Be cast from these boughs and forgotten!");
        // Glowing marks phase three and is restored from the saved phase on load. Blindness goes
        // to the triggering target only.
        setGlowingTag(true); target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 55, 0, false, true, true));
        playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.5F, 0.46F); shakeNearby(level, 12, 1.2F);
    }

    private void tickAwakenedTree(ServerLevel level, LivingEntity target) {
        // Phase-three pressure keyed to tickCount: a screen shake every 20 ticks, an outward push
        // every 34 and brief blindness every 90.
        if (tickCount % 20 == 0) shakeNearby(level, 10, 0.55F);
        if (tickCount % 34 == 0) {
            AABB arena = getBoundingBox().inflate(22.0D, 8.0D, 22.0D);
            for (Player player : level.getEntitiesOfClass(Player.class, arena, p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
                // Players within 0.1 blocks of the boss's feet are skipped, so a near-zero vector
                // is never normalized.
                Vec3 wind = player.position().subtract(position()); if (wind.lengthSqr() > 0.01D) { wind = wind.normalize().scale(0.42D); player.push(wind.x, 0.06D, wind.z); }
            }
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, getX(), getY() + 3.0D, getZ(), 85, 13.0D, 4.0D, 13.0D, 0.16D);
        }
        if (tickCount % 90 == 0) {
            AABB arena = getBoundingBox().inflate(20.0D, 6.0D, 20.0D);
            for (Player player : level.getEntitiesOfClass(Player.class, arena, p -> p.isAlive() && !p.isCreative() && !p.isSpectator()))
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 38, 0, false, false, true));
        }
    }

    private void rootPunch(ServerLevel level, LivingEntity target) {
        double x = rootImpact.x; double z = rootImpact.z;
        for (int i = 0; i < 32; i++) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DARK_OAK_LOG.defaultBlockState()), x, rootImpact.y + i * 0.11D, z, 1, 0.35D, 0.15D, 0.35D, 0.06D);
        // The hit check is a 3D distance of 2.6 from the impact point, matching the telegraph
        // ring. Damage is a fixed 10, and knockback grows with horizontal offset: a target 2
        // blocks off is pushed 0.7 with a 0.8 lift.
        if (target.distanceToSqr(x, rootImpact.y, z) <= 2.6D * 2.6D) { target.hurtServer(level, damageSources().mobAttack(this), 10.0F); target.push((target.getX() - x) * 0.35D, 0.8D, (target.getZ() - z) * 0.35D); }
        playSound(SoundEvents.ROOTED_DIRT_BREAK, 1.4F, 0.48F);
    }

    /**
     * Chat lines reach players within 64 blocks; shake payloads reach players within 48.
     */
    private void speakToNearby(ServerLevel level, String line) { Component message = Component.literal("<Cursed King> " + line); for (ServerPlayer player : level.players()) if (distanceToSqr(player) <= 64.0D * 64.0D) player.sendSystemMessage(message); }
    private void shakeNearby(ServerLevel level, int duration, float intensity) { for (ServerPlayer player : level.players()) if (distanceToSqr(player) <= 48.0D * 48.0D) PacketDistributor.sendToPlayer(player, new BoneFeverShakePayload(duration, intensity)); }

    @Override protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Ritual-revived bosses skip the custom drops. The saved dropsMade flag stops the totem
        // and hammer from dropping more than once.
        super.dropCustomDeathLoot(level, source, recentlyHit); if (BossRevivalData.isRitualBoss(this)) return;
        if (dropsMade) return; dropsMade = true; spawnAtLocation(level, Ghostworks.TOTEM_OF_SATISFACTION.get().getDefaultInstance());
        // The hammer stack passes through ColossalRootHammerItem.removeSilkTouch before it is
        // dropped.
        ItemStack hammer = Ghostworks.COLOSSAL_ROOT_HAMMER.get().getDefaultInstance(); ColossalRootHammerItem.removeSilkTouch(hammer); spawnAtLocation(level, hammer);
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putBoolean("Awakened", awakened); output.putInt("Phase", phase); output.putBoolean("DropsMade", dropsMade); output.putBoolean("PhaseOneReflectionSpoken", phaseOneReflectionSpoken); }
    /**
     * Clamps the loaded phase to 1 to 3, resyncs the synced values and clears any running attack,
     * because attack state and cooldowns are not saved. Cooldowns restart from their field
     * defaults.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); awakened = input.getBooleanOr("Awakened", false); phase = Mth.clamp(input.getIntOr("Phase", PHASE_ONE), PHASE_ONE, PHASE_THREE); entityData.set(SYNC_AWAKENED, awakened); entityData.set(SYNC_PHASE, phase); entityData.set(ATTACK, 0); dropsMade = input.getBooleanOr("DropsMade", false); phaseOneReflectionSpoken = input.getBooleanOr("PhaseOneReflectionSpoken", false); setGlowingTag(phase == PHASE_THREE); }
    @Override protected SoundEvent getAmbientSound() { return awakened ? SoundEvents.CREAKING_AMBIENT : SoundEvents.ELDER_GUARDIAN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WOOD_HIT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.CREAKING_DEATH; }
    @Override protected float getSoundVolume() { return 1.25F; }
    /**
     * Takes a player off the bar once they stop tracking the boss; tickBossBar may add them back
     * on its next 10-tick check if they are still within range.
     */
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    @Override public void die(DamageSource source) {
        // Clears the attack and the bar, records the defeat position in TreeLibraryData and
        // speaks, all before the inherited death handling runs.
        entityData.set(ATTACK, 0); bossEvent.removeAllPlayers();
        if (level() instanceof ServerLevel level) { TreeLibraryData.get(level).markBossDefeated(blockPosition()); level.sendParticles(ParticleTypes.CHERRY_LEAVES, getX(), getY(0.6D), getZ(), 180, 2.2D, 1.8D, 2.2D, 0.18D); speakToNearby(level, "The covenant... endureth. Perhaps thou wert its next keeper after all."); }
        super.die(source);
    }
}
