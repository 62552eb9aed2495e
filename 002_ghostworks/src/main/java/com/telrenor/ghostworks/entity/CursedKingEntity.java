/*
 * Boss mob that stays dormant until a living attacker damages it. While dormant it only greets
 * nearby players. Once awake it hunts the nearest player and escalates through three phases at 50%
 * and 20% health. customServerAiStep is the per-tick driver: it refreshes the boss bar, runs the
 * light-recognition check, then fires the cooldown-driven attacks. Phase changes also push world
 * state into TreeLibraryData, and death marks the boss defeated there and drops its rewards once.
 * Awakening, phase, drop and speech flags survive saving; the cooldowns and the two player sets
 * live only in memory and restart on reload.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.ColossalRootHammerItem;
import com.telrenor.ghostworks.item.FaeBloomWandItem;
import com.telrenor.ghostworks.item.GhostworksGuideItem;
import com.telrenor.ghostworks.item.TotemOfSatisfactionItem;
import com.telrenor.ghostworks.network.BoneFeverShakePayload;
import com.telrenor.ghostworks.world.BossRevivalData;
import com.telrenor.ghostworks.world.TreeLibraryData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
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

/**
 * Phase constants are compared with < and == throughout, so their numeric order 1 < 2 < 3 is
 * relied upon.
 */
public final class CursedKingEntity extends Monster {
    public static final double MAX_HEALTH = 420.0D;

    private static final int PHASE_ONE = 1;
    private static final int PHASE_TWO = 2;
    private static final int PHASE_THREE = 3;

    /**
     * Boss bar shown to nearby players only while awakened; tickBossBar recolours it by phase and
     * updates progress each tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getUUID(),
            Component.translatable("entity.ghostworks.cursed_king"),
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.NOTCHED_10
    );
    /**
     * Players who already received the dormant greeting; the set is not written to save data, so a
     * reloaded entity greets everyone again.
     */
    private final Set<UUID> greetedPlayers = new HashSet<>();
    /**
     * Players who already received the projected-light line; kept in memory only, like
     * greetedPlayers.
     */
    private final Set<UUID> projectedLightRecognizedPlayers = new HashSet<>();

    private boolean awakened;
    private boolean dropsMade;
    private boolean phaseOneReflectionSpoken;
    /**
     * Phase only moves upward during a fight; readAdditionalSaveData clamps loaded values into
     * 1..3.
     */
    private int phase = PHASE_ONE;
    /**
     * Cooldowns count ticks and are read with post-decrement, so they keep going negative while
     * their other conditions fail and fire as soon as those pass.
     */
    private int branchCooldown = 50;
    private int vineCooldown = 90;
    private int rootCooldown = 45;
    /**
     * Zero means a speech line may be spoken; set to 140 after speaking.
     */
    private int speechCooldown;

    public CursedKingEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 320;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.FOLLOW_RANGE, 68.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.94D)
                .add(Attributes.ARMOR, 15.0D)
                .add(Attributes.STEP_HEIGHT, 1.25D);
    }

    public int getPhase() {
        return phase;
    }

    public boolean isAwakened() {
        return awakened;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, false));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 30.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        AttributeInstance attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        // Base attack damage is forced back to 14 every tick, so any change to the base value
        // lasts at most one tick.
        if (attackDamage != null && attackDamage.getBaseValue() != 14.0D) {
            attackDamage.setBaseValue(14.0D);
        }
        // Bar and recognition run before the dormant check, so both still work while the boss
        // sleeps.
        tickBossBar(level);
        recognizeProjectedLight(level);

        // While dormant it drops any target and stands still; only hurtServer sets awakened.
        if (!awakened) {
            this.setTarget(null);
            this.getNavigation().stop();
            greetGroundskeepers(level);
            return;
        }

        LivingEntity target = this.getTarget();
        // Retargets when the target is missing, dead or spectating, picking the nearest
        // non-creative, non-spectator player within 64 blocks; with none it skips every attack
        // this tick.
        if (target == null || !target.isAlive() || target.isSpectator()) {
            Player nearest = level.getNearestPlayer(this.getX(), this.getY(), this.getZ(), 64.0D, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
            if (nearest != null && !nearest.isCreative() && !nearest.isSpectator()) {
                this.setTarget(nearest);
                target = nearest;
            }
        }
        if (target == null) {
            return;
        }

        // Example: 210 of 420 health gives 0.5 and enters phase two; 84 gives 0.2 and enters phase
        // three.
        float hpFraction = this.getHealth() / this.getMaxHealth();
        // Both checks run in the same tick, so one hit that drops health from above 50% to 20% or
        // below runs both transitions in order, including the owl summon.
        if (phase < PHASE_TWO && hpFraction <= 0.5F) {
            enterPhaseTwo(level, target);
        }
        if (phase < PHASE_THREE && hpFraction <= 0.2F) {
            enterPhaseThree(level, target);
        }

        // The cooldown is decremented before the distance test, and branches are thrown only when
        // the target is more than about 4.47 blocks away (squared distance 20). Example: in phase
        // two it resets to 48 ticks after a throw.
        if (branchCooldown-- <= 0 && this.distanceToSqr(target) > 20.0D) {
            throwBranches(level, target);
            branchCooldown = phase == PHASE_ONE ? 70 : phase == PHASE_TWO ? 48 : 34;
        }
        // Vines run regardless of distance; the reset shortens from 120 to 88 to 62 ticks as
        // phases rise.
        if (vineCooldown-- <= 0) {
            summonLivingVines(level);
            vineCooldown = phase == PHASE_ONE ? 120 : phase == PHASE_TWO ? 88 : 62;
        }
        if (phase == PHASE_THREE) {
            tickAwakenedTree(level, target);
        }

        if (speechCooldown > 0) {
            speechCooldown--;
        } else if (phase == PHASE_ONE && !phaseOneReflectionSpoken && this.tickCount % 180 == 0) {
            phaseOneReflectionSpoken = true;
            String line = switch (phase) {
                case PHASE_TWO -> "The archive hath roots deeper than thy courage.";
                case PHASE_THREE -> "Tree and tower—wake! Cast this vandal from our boughs!";
                default -> "I kept the covenant when courts and crowns forgot it.";
            };
            speakToNearby(level, line);
            speechCooldown = 140;
        }
    }

    private void tickBossBar(ServerLevel level) {
        // Progress is the health fraction clamped to 0..1; color is green, yellow, then purple by
        // phase.
        bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        bossEvent.setColor(phase == PHASE_THREE ? BossEvent.BossBarColor.PURPLE : phase == PHASE_TWO ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.GREEN);
        // Membership is refreshed only every 10 ticks, so players crossing the range edge join or
        // leave the bar with up to that delay.
        if (this.tickCount % 10 != 0) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            // Only living, non-spectating players within 58 blocks see the bar, and only after
            // awakening; everyone else is removed, so a dormant boss shows no bar.
            if (awakened && player.isAlive() && !player.isSpectator() && this.distanceToSqr(player) <= 58.0D * 58.0D) {
                bossEvent.addPlayer(player);
            } else {
                bossEvent.removePlayer(player);
            }
        }
    }

    /**
     * Sends one greeting per player within 22 blocks. The message depends on whether the player
     * owns a living FirstFaeEntity within 32 blocks of their own bounding box.
     */
    private void greetGroundskeepers(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || this.distanceToSqr(player) > 22.0D * 22.0D) {
                continue;
            }
            boolean hasLuma = !level.getEntitiesOfClass(FirstFaeEntity.class, player.getBoundingBox().inflate(32.0D),
                    luma -> luma.isAlive() && luma.isOwnedBy(player)).isEmpty();
            // Set.add returns false for a repeat UUID, so an already greeted player is skipped
            // even if their Fae state has changed.
            if (!greetedPlayers.add(player.getUUID())) {
                continue;
            }
            if (hasLuma) {
                player.sendSystemMessage(Component.literal("<Cursed King> Little Luma? After all these seasons? Then her mistress cannot be far behind. And thou—thou must be the groundskeeper."));
                player.sendSystemMessage(Component.literal("<Cursed King> Tell her the covenant held. Tell her I kept every name the roots did not take."));
                // Passes the same value 256 that recognizeProjectedLight also passes to discover.
                GhostworksGuideItem.discover(player, 256);
            } else {
                player.sendSystemMessage(Component.literal("<Cursed King> A reader? Tread softly. This archive remembers every careless footfall."));
            }
            this.playSound(SoundEvents.ELDER_GUARDIAN_AMBIENT, 0.75F, 0.64F);
        }
    }

    /**
     * Runs every tick, dormant or awake, for non-spectators within 32 blocks. It speaks at most
     * once per player per entity instance.
     */
    private void recognizeProjectedLight(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || this.distanceToSqr(player) > 32.0D * 32.0D) continue;
            // A player qualifies by holding a stack matching the wand's default instance, or by
            // having bit 0x400 set in the GhostworksDiscoveries persistent int (missing reads as
            // 0).
            boolean bearsProjectedLight = player.getInventory().contains(Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance())
                    || (player.getPersistentData().getInt("GhostworksDiscoveries").orElse(0) & 0x400) != 0;
            if (bearsProjectedLight && projectedLightRecognizedPlayers.add(player.getUUID())) {
                player.sendSystemMessage(Component.literal("<Cursed King> That light upon thee—where didst thou see her? Nay... it is cast light, cooled into mortal shape. Yet I know the hand that sent it."));
                GhostworksGuideItem.discover(player, 256);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Awakening needs damage that actually landed and a living entity behind the source;
        // damage with no living source entity leaves the boss dormant.
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && !awakened) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living) {
                awakened = true;
                this.setTarget(living);
                // Unlike greetGroundskeepers, this checks for any living FirstFaeEntity near the
                // boss, regardless of owner.
                boolean hasLuma = !level.getEntitiesOfClass(FirstFaeEntity.class, this.getBoundingBox().inflate(32.0D), LivingEntity::isAlive).isEmpty();
                speakToNearby(level, hasLuma
                        ? "Luma, why remain beside a trespasser wearing the Queen's trust? Then wake the roots."
                        : "Groundskeeper? Nay. A trespasser wearing the Queen's trust. Then wake the roots.");
                this.playSound(SoundEvents.WARDEN_ROAR, 1.45F, 0.58F);
                level.sendParticles(ParticleTypes.ANGRY_VILLAGER, this.getX(), this.getY(0.75D), this.getZ(), 28, 1.1D, 1.0D, 1.1D, 0.03D);
            }
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Extras run only when the vanilla melee hit lands.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            this.playSound(SoundEvents.WOOD_BREAK, 1.35F, 0.55F + random.nextFloat() * 0.12F);
            if (target instanceof LivingEntity living) {
                // Knocks the victim horizontally away from the boss with strength 1.05 and a fixed
                // 0.32 upward push.
                Vec3 push = living.position().subtract(this.position()).normalize().scale(1.05D);
                living.push(push.x, 0.32D, push.z);
            }
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DARK_OAK_LOG.defaultBlockState()),
                    target.getX(), target.getY(0.5D), target.getZ(), 22, 0.5D, 0.7D, 0.5D, 0.18D);
        }
        return hit;
    }

    private void throwBranches(ServerLevel level, LivingEntity target) {
        // Example: phase two fires three arrows, each with base damage 5 + 2 = 7.
        int branches = phase == PHASE_THREE ? 5 : phase == PHASE_TWO ? 3 : 2;
        for (int i = 0; i < branches; i++) {
            Arrow branch = new Arrow(level, this, new ItemStack(Items.ARROW), new ItemStack(Items.BOW));
            branch.setBaseDamage(5.0D + phase);
            // Aim adds random spread of up to ±1.1 blocks horizontally and ±0.35 vertically; shoot
            // then adds inaccuracy 5 at speed 1.5.
            double dx = target.getX() - this.getX() + (random.nextDouble() - 0.5D) * 2.2D;
            double dy = target.getEyeY() - branch.getY() + (random.nextDouble() - 0.5D) * 0.7D;
            double dz = target.getZ() - this.getZ() + (random.nextDouble() - 0.5D) * 2.2D;
            branch.shoot(dx, dy, dz, 1.5F, 5.0F);
            level.addFreshEntity(branch);
        }
        // Particle trail of 42 points spaced 0.35 apart runs from the boss's eyes toward the
        // target for about 14.35 blocks, whatever the target's distance.
        for (int i = 0; i < 42; i++) {
            Vec3 start = this.getEyePosition();
            Vec3 dir = target.getEyePosition().subtract(start).normalize();
            Vec3 point = start.add(dir.scale(i * 0.35D));
            level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.22F, 0.10F, 0.035F), point.x, point.y, point.z, 1, 0.06D, 0.06D, 0.06D, 0.0D);
        }
        this.playSound(SoundEvents.BAMBOO_WOOD_BREAK, 1.2F, 0.68F);
    }

    private void summonLivingVines(ServerLevel level) {
        // Reaches 17 blocks horizontally and 7 vertically beyond the boss's box and skips
        // creative, spectating and dead players.
        AABB area = this.getBoundingBox().inflate(17.0D, 7.0D, 17.0D);
        List<Player> players = level.getEntitiesOfClass(Player.class, area,
                player -> player.isAlive() && !player.isCreative() && !player.isSpectator());
        for (Player player : players) {
            // Slowness lasts 80 ticks, amplifier 1 from phase two onward and 0 in phase one;
            // mining fatigue lasts 60 ticks.
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, phase >= PHASE_TWO ? 1 : 0));
            player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 60, 0));
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 0.15D, player.getZ(),
                    22, 0.65D, 0.12D, 0.65D, 0.015D);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.VINE.defaultBlockState()),
                    player.getX(), player.getY() + 0.2D, player.getZ(), 18, 0.6D, 0.10D, 0.6D, 0.05D);
        }
        this.playSound(SoundEvents.VINE_PLACE, 1.1F, 0.55F);
    }

    private void enterPhaseTwo(ServerLevel level, LivingEntity target) {
        phase = PHASE_TWO;
        // World-side phase state is triggered before the announcement and the owl summon.
        TreeLibraryData.get(level).triggerPhaseTwo(level);
        speakToNearby(level, "I was her general! The Fairy Queen charged me to bind Fae and forest into one living covenant.");
        this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.25F, 0.58F);
        level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(0.5D), this.getZ(), 7, 2.0D, 0.5D, 2.0D, 0.05D);

        // Six owls on a circle of radius 11 at 60-degree steps. Odd indices spawn 2 blocks higher
        // (Y+8 instead of Y+6); for example i=1 sits at 60° and Y+8.
        for (int i = 0; i < 6; i++) {
            LibraryOwlEntity owl = Ghostworks.LIBRARY_OWL.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            // A failed create skips that owl, so fewer than six may appear.
            if (owl == null) continue;
            double angle = (Math.PI * 2.0D * i) / 6.0D;
            owl.snapTo(this.getX() + Math.cos(angle) * 11.0D, this.getY() + 6.0D + (i % 2) * 2.0D,
                    this.getZ() + Math.sin(angle) * 11.0D, (float) Math.toDegrees(angle), 0.0F);
            owl.setTarget(target);
            // Persistence keeps the summoned owls from despawning.
            owl.setPersistenceRequired();
            level.addFreshEntity(owl);
        }
        shakeNearby(level, 12, 0.9F);
    }

    private void enterPhaseThree(ServerLevel level, LivingEntity target) {
        phase = PHASE_THREE;
        TreeLibraryData.get(level).triggerPhaseThree(level);
        speakToNearby(level, "The giant root beneath thee wakes. Be cast from these boughs and forgotten!");
        // Glowing is set here and restored from the saved phase on load.
        this.setGlowingTag(true);
        // Only the current target is blinded, for 55 ticks.
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 55, 0, false, true, true));
        this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.5F, 0.46F);
        shakeNearby(level, 12, 1.2F);
    }

    private void tickAwakenedTree(ServerLevel level, LivingEntity target) {
        // Three independent timers keyed on tickCount: a screen shake every 20 ticks, an outward
        // gust every 34, and blindness every 90.
        if (this.tickCount % 20 == 0) {
            shakeNearby(level, 10, 0.55F);
        }
        if (this.tickCount % 34 == 0) {
            AABB arena = this.getBoundingBox().inflate(22.0D, 8.0D, 22.0D);
            List<Player> players = level.getEntitiesOfClass(Player.class, arena,
                    player -> player.isAlive() && !player.isCreative() && !player.isSpectator());
            for (Player player : players) {
                Vec3 wind = player.position().subtract(this.position());
                // Players almost exactly at the boss's position are skipped, avoiding normalizing
                // a near-zero vector; others are pushed 0.42 outward with a small 0.06 lift.
                if (wind.lengthSqr() > 0.01D) {
                    wind = wind.normalize().scale(0.42D);
                    player.push(wind.x, 0.06D, wind.z);
                }
            }
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, this.getX(), this.getY() + 3.0D, this.getZ(), 85, 13.0D, 4.0D, 13.0D, 0.16D);
        }
        if (this.tickCount % 90 == 0) {
            AABB arena = this.getBoundingBox().inflate(20.0D, 6.0D, 20.0D);
            List<Player> players = level.getEntitiesOfClass(Player.class, arena,
                    player -> player.isAlive() && !player.isCreative() && !player.isSpectator());
            for (Player player : players) {
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 38, 0, false, false, true));
            }
        }
        // rootCooldown starts at 45 and resets to 48, and counts only while in phase three.
        if (rootCooldown-- <= 0) {
            rootCooldown = 48;
            rootPunch(level, target);
        }
    }

    private void rootPunch(ServerLevel level, LivingEntity target) {
        // Strike point is offset up to ±1.5 blocks on each horizontal axis from the target.
        double x = target.getX() + (random.nextDouble() - 0.5D) * 3.0D;
        double z = target.getZ() + (random.nextDouble() - 0.5D) * 3.0D;
        for (int i = 0; i < 32; i++) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DARK_OAK_LOG.defaultBlockState()),
                    x, target.getY() + i * 0.11D, z, 1, 0.35D, 0.15D, 0.35D, 0.06D);
        }
        // Distance is measured at the target's own Y, so only horizontal offset matters.
        if (target.distanceToSqr(x, target.getY(), z) <= 10.0D) {
            target.hurtServer(level, this.damageSources().mobAttack(this), 10.0F);
            // The push scales the offset from the strike point. Example: standing 1 block east of
            // it gives 0.35 eastward plus 0.8 upward.
            target.push((target.getX() - x) * 0.35D, 0.80D, (target.getZ() - z) * 0.35D);
        }
        this.playSound(SoundEvents.ROOTED_DIRT_BREAK, 1.4F, 0.48F);
    }

    /**
     * Chat reaches players within 64 blocks of the boss in this level only.
     */
    private void speakToNearby(ServerLevel level, String line) {
        Component message = Component.literal("<Cursed King> " + line);
        for (ServerPlayer player : level.players()) {
            if (this.distanceToSqr(player) <= 64.0D * 64.0D) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Sends a BoneFeverShakePayload with the given duration and intensity to each player within 48
     * blocks.
     */
    private void shakeNearby(ServerLevel level, int duration, float intensity) {
        for (ServerPlayer player : level.players()) {
            if (this.distanceToSqr(player) <= 48.0D * 48.0D) {
                PacketDistributor.sendToPlayer(player, new BoneFeverShakePayload(duration, intensity));
            }
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKill) {
        super.dropCustomDeathLoot(level, source, playerKill);
        // Ritual revivals get only the vanilla loot from super.
        if (BossRevivalData.isRitualBoss(this)) return;
        // dropsMade is saved, so rewards drop at most once even if this runs again or the entity
        // is reloaded.
        if (dropsMade) return;
        dropsMade = true;
        this.spawnAtLocation(level, Ghostworks.TOTEM_OF_SATISFACTION.get().getDefaultInstance());
        var hammer = Ghostworks.COLOSSAL_ROOT_HAMMER.get().getDefaultInstance();
        // Silk touch is stripped from the hammer stack before it is spawned.
        ColossalRootHammerItem.removeSilkTouch(hammer);
        this.spawnAtLocation(level, hammer);
    }

    /**
     * Cooldowns and the player sets are not saved; after reload they restart from their field
     * defaults.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Awakened", awakened);
        output.putInt("Phase", phase);
        output.putBoolean("DropsMade", dropsMade);
        output.putBoolean("PhaseOneReflectionSpoken", phaseOneReflectionSpoken);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        awakened = input.getBooleanOr("Awakened", false);
        // An out-of-range stored phase is clamped, so 7 loads as phase three and 0 as phase one.
        phase = Mth.clamp(input.getIntOr("Phase", PHASE_ONE), PHASE_ONE, PHASE_THREE);
        dropsMade = input.getBooleanOr("DropsMade", false);
        phaseOneReflectionSpoken = input.getBooleanOr("PhaseOneReflectionSpoken", false);
        // Reapplies phase three's glowing, which is not otherwise restored on load.
        this.setGlowingTag(phase == PHASE_THREE);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Ambient sound tells dormant and awake states apart.
        return awakened ? SoundEvents.CREAKING_AMBIENT : SoundEvents.ELDER_GUARDIAN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WOOD_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.CREAKING_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 1.25F;
    }

    @Override
    public void die(DamageSource source) {
        // Bar viewers are cleared before super.die runs.
        bossEvent.removeAllPlayers();
        if (this.level() instanceof ServerLevel level) {
            // Defeat is recorded at the boss's block position in the world's tree library data.
            TreeLibraryData.get(level).markBossDefeated(this.blockPosition());
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, this.getX(), this.getY(0.6D), this.getZ(), 180, 2.2D, 1.8D, 2.2D, 0.18D);
            speakToNearby(level, "The covenant... endureth. Perhaps thou wert its next keeper after all.");
        }
        super.die(source);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Drops a player from the bar once they stop tracking the entity; tickBossBar may add them
        // back on its next 10-tick refresh while they remain within range.
        bossEvent.removePlayer(player);
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // Clears every viewer when the entity leaves the level, so no bar outlives the boss.
        bossEvent.removeAllPlayers();
    }
}
