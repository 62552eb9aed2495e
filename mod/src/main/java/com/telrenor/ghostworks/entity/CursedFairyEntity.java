/*
 * Runs a hostile flying boss whose server-side aiStep does its work each tick in a fixed order. It
 * pins the base attack damage, plays a spawn sound once, and may hand itself to a nearby
 * incinerator, which ends the tick. Otherwise it updates the boss bar, advances a health-gated
 * dialogue once a FirstFaeEntity has been seen nearby, and keeps or picks a player target. It then
 * hovers toward that target and fires a particle-traced laser on a cooldown. On the client it only
 * spawns sparkles. The boss bar follows players through startSeenByPlayer and stopSeenByPlayer,
 * and die and announceProjectionCaptured both close the dialogue by forcing stage 3.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorMultiblock;
import com.telrenor.ghostworks.item.GhostworksGuideItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class CursedFairyEntity extends Monster {
    /**
     * Dealt straight through hurtServer in fireRainbowLaser, so the ATTACK_DAMAGE attribute does
     * not scale it.
     */
    private static final float LASER_DAMAGE = 12.0F;
    /**
     * RGB triples in the 0 to 1 range. The laser walks them from a random offset, and client
     * sparkles cycle them through glitterTick.
     */
    private static final float[][] LASER_COLORS = {
        {1.0F, 0.18F, 0.86F},
        {0.20F, 0.86F, 1.0F},
        {0.62F, 1.0F, 0.25F},
        {1.0F, 0.90F, 0.18F},
        {0.72F, 0.35F, 1.0F}
    };

    /**
     * Keyed to this entity's UUID. tickBossBar sets its progress and colour, and players see it
     * only while they track the entity.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
        getUUID(),
        Component.literal("Vengeful Fae"),
        BossEvent.BossBarColor.PINK,
        BossEvent.BossBarOverlay.NOTCHED_10
    );
    /**
     * Ticks before the first laser. After each shot it is reset to 42 to 69 ticks.
     */
    private int laserCooldown = 55;
    private int glitterTick;
    private boolean spawnSoundPlayed;
    /**
     * Ticks left before the next dialogue line may be spoken. It is not saved, so it restarts at 0
     * after a reload.
     */
    private int lumaDialogueCooldown;
    /**
     * Runs from 0 to 3. Stages 0 to 2 each wait for a health threshold, and 3 means the dialogue
     * is over.
     */
    private int lumaDialogueStage;
    private boolean lumaRecognized;

    public CursedFairyEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 80;
        // Re-applied every tick in aiStep, so flight does not depend on this call alone.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 180.0D)
            .add(Attributes.ATTACK_DAMAGE, 9.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.30D)
            .add(Attributes.FOLLOW_RANGE, 48.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.35D)
            .add(Attributes.FLYING_SPEED, 0.42D);
    }

    public static boolean checkCursedFairySpawnRules(EntityType<CursedFairyEntity> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Peaceful difficulty always refuses the spawn. Otherwise the vanilla mob spawn rules
        // decide.
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // No movement goal is registered. Travel comes from hoverToward and driftIdle setting the
        // velocity directly, while the goals only steer looking and targeting.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 20.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Asserted again every tick so that anything that turns gravity on is undone.
        this.setNoGravity(true);
        if (this.level().isClientSide()) {
            spawnClientSparkles();
            return;
        }
        // A dying fae still runs this step until its body is removed, so its fight stops at death.
        if (!(this.level() instanceof ServerLevel serverLevel) || !this.isAlive()) {
            return;
        }

        var attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        // Resets only the base value back to 9 each tick. Modifiers on the attribute are left
        // alone.
        if (attackDamage != null && attackDamage.getBaseValue() != 9.0D) {
            attackDamage.setBaseValue(9.0D);
        }

        if (!spawnSoundPlayed) {
            // This flag is saved, so a reloaded entity does not replay the spawn sound.
            spawnSoundPlayed = true;
            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), Ghostworks.VENGEFUL_FAE_SPAWN.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }

        // A nearby incinerator may absorb this entity; nothing else runs this tick if it does
        if (CursedIncineratorMultiblock.tryPullFairyIntoNearbyIncinerator(serverLevel, this)) {
            return;
        }

        tickBossBar();
        tickLumaRecognition(serverLevel);
        LivingEntity target = this.getTarget();
        // Falls back to the nearest player within 48 blocks, matching FOLLOW_RANGE; spectators and
        // creative players are skipped by the search.
        if (!isValidTarget(target)) {
            target = serverLevel.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 48.0D, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
            if (target != null && !target.isSpectator()) {
                this.setTarget(target);
            }
        }

        if (!isValidTarget(target)) {
            driftIdle();
            return;
        }

        hoverToward(target);
        this.getLookControl().setLookAt(target, 35.0F, 35.0F);
        // The cooldown counts down only while a valid target exists. At zero it holds until line
        // of sight returns, then fires and rerolls to 42 + nextInt(28), that is 42 to 69 ticks.
        if (laserCooldown > 0) {
            laserCooldown--;
        } else if (this.hasLineOfSight(target)) {
            fireRainbowLaser(serverLevel, target);
            laserCooldown = 42 + random.nextInt(28);
        }
    }

    /**
     * Runs every server tick. Until a live FirstFaeEntity is found within a 64-block inflated box,
     * it returns before any dialogue. Once set, lumaRecognized is saved and stays true even if
     * that entity leaves.
     */
    private void tickLumaRecognition(ServerLevel level) {
        if (!lumaRecognized) {
            var luma = level.getEntitiesOfClass(
                FirstFaeEntity.class,
                this.getBoundingBox().inflate(64.0D),
                entity -> entity.isAlive() && !entity.isRemoved()
            ).stream().min((left, right) -> Double.compare(this.distanceToSqr(left), this.distanceToSqr(right))).orElse(null);
            if (luma == null) {
                return;
            }
            lumaRecognized = true;
            // Delays the first stage line by 100 ticks after the recognition line.
            lumaDialogueCooldown = 100;
            this.getLookControl().setLookAt(luma, 35.0F, 35.0F);
            speakToNearby(Component.translatable("message.ghostworks.vengeful_fae_luma.recognize"));
            for (ServerPlayer player : level.players()) {
                // Squared distance against 96 squared, so players within 96 blocks are counted.
                if (player.distanceToSqr(this) <= 96.0D * 96.0D) {
                    GhostworksGuideItem.discover(player, 512);
                }
            }
        }

        if (lumaDialogueCooldown > 0) {
            lumaDialogueCooldown--;
            return;
        }

        // Each stage needs its threshold and 100 spare ticks, so at most one line is spoken per
        // 100 ticks. For example, with max health 180 and health 130, the ratio is 0.72, which is
        // at or below 0.75, so stage 0 speaks and moves to 1. A sudden drop to 30 (0.17) then
        // releases stages 1 and 2 100 ticks apart.
        float health = this.getHealth() / this.getMaxHealth();
        String message = switch (lumaDialogueStage) {
            case 0 -> health <= 0.75F ? "message.ghostworks.vengeful_fae_luma.call" : null;
            case 1 -> health <= 0.45F ? "message.ghostworks.vengeful_fae_luma.confused" : null;
            case 2 -> health <= 0.20F ? "message.ghostworks.vengeful_fae_luma.plead" : null;
            default -> null;
        };
        if (message != null) {
            speakToNearby(Component.translatable(message));
            lumaDialogueStage++;
            lumaDialogueCooldown = 100;
        }
    }

    private void speakToNearby(Component message) {
        // Does nothing on the client. On the server it reaches every player within 96 blocks.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(this) <= 96.0D * 96.0D) {
                player.sendSystemMessage(message);
            }
        }
    }

    public void announceProjectionCaptured() {
        // Forces the plead line if the dialogue was started but not finished. The closing literal
        // line below is sent whether or not the fae was recognized.
        if (lumaRecognized && lumaDialogueStage < 3) {
            speakToNearby(Component.translatable("message.ghostworks.vengeful_fae_luma.plead"));
            lumaDialogueStage = 3;
        }
        speakToNearby(Component.literal("The machine catches only a splinter of the crowned light. A living thread remains stretched toward its source beyond reach."));
    }

    private void tickBossBar() {
        bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        // Steps through five colours every 10 ticks, giving a 50-tick cycle. For example,
        // tickCount 30 gives (30 / 10) % 5 = 3, which is YELLOW.
        if (this.tickCount % 10 == 0) {
            bossEvent.setColor(switch ((this.tickCount / 10) % 5) {
                case 0 -> BossEvent.BossBarColor.PINK;
                case 1 -> BossEvent.BossBarColor.BLUE;
                case 2 -> BossEvent.BossBarColor.GREEN;
                case 3 -> BossEvent.BossBarColor.YELLOW;
                default -> BossEvent.BossBarColor.PURPLE;
            });
        }
    }

    private void hoverToward(LivingEntity target) {
        // Aims at a point 2.6 blocks above the target's feet, bobbing by ±0.7 with a sine.
        Vec3 wanted = target.position().add(0.0D, 2.6D + Math.sin(this.tickCount * 0.08D) * 0.7D, 0.0D);
        Vec3 delta = wanted.subtract(this.position());
        double distance = delta.length();
        // Beyond 1.6 blocks the velocity is damped by 0.82 and pushed 0.08 toward the goal, which
        // settles near 0.08 / (1 − 0.82) ≈ 0.44 blocks per tick. Closer in, stronger damping and a
        // small vertical bob hold it in place.
        if (distance > 1.6D) {
            Vec3 push = delta.normalize().scale(0.08D);
            this.setDeltaMovement(this.getDeltaMovement().scale(0.82D).add(push));
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.72D).add(0.0D, Math.sin(this.tickCount * 0.22D) * 0.012D, 0.0D));
        }
    }

    private void driftIdle() {
        // Damping of 0.86 plus a tiny sine drift keeps an untargeted fae floating slowly in place.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.86D).add(
            Math.sin(this.tickCount * 0.05D) * 0.004D,
            Math.sin(this.tickCount * 0.13D) * 0.010D,
            Math.cos(this.tickCount * 0.05D) * 0.004D
        ));
    }

    private void fireRainbowLaser(ServerLevel level, LivingEntity target) {
        // Starts at 58% of the body height and ends at the target's eyes.
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        Vec3 end = target.getEyePosition();
        Vec3 path = end.subtract(start);
        int offset = random.nextInt(LASER_COLORS.length);
        // Places 29 evenly spaced points from start to end, both included. The random offset
        // rotates which colour leads, and an END_ROD particle marks every fifth point (i = 0, 5 …
        // 25, six in all).
        for (int i = 0; i <= 28; i++) {
            Vec3 point = start.add(path.scale(i / 28.0D));
            float[] color = LASER_COLORS[(i + offset) % LASER_COLORS.length];
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color[0], color[1], color[2]), point.x, point.y, point.z, 2, 0.035D, 0.035D, 0.035D, 0.0D);
            if (i % 5 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
        // Glowing for 80 ticks and Weakness at amplifier 1 for 100 ticks are applied only when
        // hurtServer reports that the hit landed.
        if (target.hurtServer(level, this.damageSources().mobAttack(this), LASER_DAMAGE)) {
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, false, true, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1, false, true, true));
        }
        // Plays whether or not the hit landed.
        this.playSound(SoundEvents.BEACON_POWER_SELECT, 1.1F, 1.6F + random.nextFloat() * 0.35F);
    }

    private boolean isValidTarget(LivingEntity target) {
        // The same-level check drops targets that are in another dimension.
        return target != null && target.isAlive() && !target.isRemoved() && target.level() == this.level();
    }

    private void spawnClientSparkles() {
        // Spawns a sparkle on roughly one client tick in three. glitterTick advances only when one
        // is spawned.
        if (random.nextInt(3) != 0) {
            return;
        }
        float[] color = LASER_COLORS[glitterTick++ % LASER_COLORS.length];
        this.level().addParticle(
            ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color[0], color[1], color[2]),
            this.getRandomX(0.85D),
            this.getRandomY() + 0.20D,
            this.getRandomZ(0.85D),
            0.0D,
            0.010D,
            0.0D
        );
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ALLAY_AMBIENT_WITH_ITEM;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ALLAY_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ALLAY_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("VengefulSpawnSoundPlayed", spawnSoundPlayed);
        output.putBoolean("LumaRecognized", lumaRecognized);
        output.putInt("LumaDialogueStage", lumaDialogueStage);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        spawnSoundPlayed = input.getBooleanOr("VengefulSpawnSoundPlayed", false);
        lumaRecognized = input.getBooleanOr("LumaRecognized", false);
        // The clamp keeps a stored stage outside 0 to 3 from breaking the stage switch.
        lumaDialogueStage = Mth.clamp(input.getIntOr("LumaDialogueStage", 0), 0, 3);
    }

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

    @Override
    public void die(DamageSource source) {
        // The server side finishes any pending dialogue, tells players within 96 blocks, and
        // bursts 80 END_ROD particles.
        if (this.level() instanceof ServerLevel level) {
            if (lumaRecognized && lumaDialogueStage < 3) {
                speakToNearby(Component.translatable("message.ghostworks.vengeful_fae_luma.plead"));
                lumaDialogueStage = 3;
            }
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(this) <= 96.0D * 96.0D) {
                    player.sendSystemMessage(Component.literal("The apparition collapses into fading light. Whatever cast it was never truly here."));
                }
            }
            level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(0.55D), this.getZ(), 80, 0.90D, 0.55D, 0.90D, 0.08D);
        }
        // Clears the boss bar on both sides before vanilla death handling runs.
        bossEvent.removeAllPlayers();
        super.die(source);
    }
}
