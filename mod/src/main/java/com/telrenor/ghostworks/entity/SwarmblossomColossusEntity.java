/*
 * A rooted boss monster that never moves and attacks through a single combat goal. The goal picks
 * the nearest eligible player within 30 blocks, then cycles between a cooldown, a telegraphed
 * windup and one of three attacks: a pollen nova, a root lance or a summoned bee swarm. The goal's
 * counters decide when the entity's attack methods run, and distance, health and whether a swarm
 * is still alive decide which one. A server boss bar follows the health fraction, changes color at
 * 65% and 30%, and is shown to each player who starts tracking the entity.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.EnumSet;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SwarmblossomColossusEntity extends Monster {

    public static final double MAX_HEALTH = 650.0;

    /**
     * Attack ids double as random indices: nextInt(2) can only yield nova or lance and nextInt(3)
     * adds the swarm, so these three values must stay 0, 1 and 2 in this order.
     */
    private static final int ATTACK_POLLEN_NOVA = 0;
    private static final int ATTACK_ROOT_LANCE = 1;
    private static final int ATTACK_VIRIDIAN_SWARM = 2;
    /**
     * Always compared against squared distances, so the effective limit is 900 squared blocks.
     */
    private static final double ENCOUNTER_RANGE = 30.0;
    /**
     * Inflates the bounding box by this amount on every side when counting live bees, so bees
     * farther away no longer block a new swarm.
     */
    private static final double SWARM_SEARCH_RANGE = 128.0;

    /**
     * Players are added to this bar only in startSeenByPlayer and removed in stopSeenByPlayer or
     * die.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getUUID(),
            Component.literal("Swarmblossom Colossus"),
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.NOTCHED_10
    );

    public SwarmblossomColossusEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 320;
        // Together with the travel override, this keeps the entity exactly where it was placed.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance back up the rooted behaviour; follow
        // range is not read by the shown combat goal, which uses its own 30-block range.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 72.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 16.0);
    }

    public static boolean checkSpawnRules(
            EntityType<SwarmblossomColossusEntity> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        // Peaceful worlds reject the spawn before any block checks run.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || !Mob.checkMobSpawnRules(type, level, reason, pos, random)) {
            return false;
        }

        // Needs six blocks of open air above the spawn position
        for (int y = 0; y < 6; y++) {
            // pos.above(0) is the spawn block itself, so y from 0 to 5 covers the spawn block and
            // the five blocks above it.
            if (!level.getBlockState(pos.above(y)).isAir()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void registerGoals() {
        // No target selector is registered; the goal finds its own player instead of using the
        // mob's target.
        this.goalSelector.addGoal(1, new RootedBloomCombatGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // The boss bar exists only on the server, so clients skip the update.
        if (!this.level().isClientSide()) {
            this.updateBossBar();
        }
    }

    // Rooted in place: all movement input is discarded
    @Override
    public void travel(Vec3 travelVector) {
        // super.travel is never called, so neither input nor knockback velocity is ever applied.
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        // BLOCK stops pistons from moving the entity at all.
        return PushReaction.BLOCK;
    }

    /**
     * Used as the damage filter: creative and spectator players are excluded, while non-player
     * living entities pass if alive and not removed.
     */
    private boolean validTarget(LivingEntity target) {
        return target != null
                && target.isAlive()
                && !target.isRemoved()
                && (!(target instanceof Player player) || (!player.isCreative() && !player.isSpectator()));
    }

    /**
     * Looser than validTarget: creative players still count, so an encounter can run against a
     * creative player even though the nova and lance skip damaging them.
     */
    private boolean validEncounterPlayer(Player player) {
        return player != null && player.isAlive() && !player.isRemoved() && !player.isSpectator();
    }

    private Player findEncounterPlayer(ServerLevel level) {
        Player nearest = null;
        // Seeding the best distance with the range squared means only players strictly closer than
        // 30 blocks can be picked; null is returned when none qualify.
        double nearestDistance = ENCOUNTER_RANGE * ENCOUNTER_RANGE;

        for (Player player : level.players()) {
            if (!this.validEncounterPlayer(player)) {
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

    private void telegraph(ServerLevel level, int attack, int remaining) {
        double y = this.getY() + 4.05;
        // Denser bursts on every fourth tick: a 22-tick windup sends 10 particles at remaining 20,
        // 16, 12, 8 and 4, and 4 otherwise.
        int count = remaining % 4 == 0 ? 10 : 4;
        // Nova telegraphs are yellowish; lance and swarm are green, and only their red channel
        // differs.
        float r = attack == ATTACK_POLLEN_NOVA ? 0.88F : attack == ATTACK_ROOT_LANCE ? 0.24F : 0.12F;
        float g = attack == ATTACK_POLLEN_NOVA ? 0.70F : attack == ATTACK_ROOT_LANCE ? 0.82F : 0.72F;
        float b = attack == ATTACK_POLLEN_NOVA ? 0.12F : 0.18F;

        level.sendParticles(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, r, g, b),
                this.getX(),
                y,
                this.getZ(),
                count,
                1.15,
                0.75,
                1.15,
                0.025
        );

        // For a 22-tick windup this fires at remaining 21, 14 and 7.
        if (remaining % 7 == 0) {
            level.sendParticles(
                    ParticleTypes.WAX_ON,
                    this.getX(),
                    y,
                    this.getZ(),
                    12,
                    1.35,
                    0.85,
                    1.35,
                    0.035
            );
        }
    }

    private void executeAttack(ServerLevel level, LivingEntity target, int attack) {
        this.swing(InteractionHand.MAIN_HAND);

        // Any id other than lance or swarm falls through to the nova.
        switch (attack) {
            case ATTACK_ROOT_LANCE -> rootLance(level, target);
            case ATTACK_VIRIDIAN_SWARM -> releaseViridianSwarm(level, target);
            default -> pollenNova(level);
        }
    }

    private void pollenNova(ServerLevel level) {
        // The 30% threshold is 195 health at the default 650 max, below which the nova deals 16
        // instead of 12.
        float damage = this.getHealth() <= this.getMaxHealth() * 0.30F ? 16.0F : 12.0F;
        // Reaches 9 blocks horizontally and 4 vertically beyond the boss's own box.
        AABB area = this.getBoundingBox().inflate(9.0, 4.0, 9.0);

        for (Player player : level.getEntitiesOfClass(Player.class, area, this::validTarget)) {
            // Poison and slowness apply only when the hit lands; the push below applies even if
            // the damage was refused.
            if (player.hurtServer(level, this.damageSources().mobAttack(this), damage)) {
                player.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 70, 1, false, true, true));
            }

            Vec3 push = player.position().subtract(this.position());
            // Skips players within about 0.1 block horizontally, where normalizing the offset
            // would be unstable, such as a player directly overhead.
            if (push.horizontalDistanceSqr() > 0.01) {
                Vec3 force = push.normalize().scale(1.25);
                player.push(force.x, 0.48, force.z);
            }
        }

        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, this.getX(), this.getY() + 3.2, this.getZ(), 180, 4.4, 2.6, 4.4, 0.08);
        level.sendParticles(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.86F, 0.72F, 0.10F),
                this.getX(),
                this.getY() + 2.8,
                this.getZ(),
                150,
                4.8,
                2.2,
                4.8,
                0.16
        );
        this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.4F, 0.78F);
        this.playSound(SoundEvents.BEE_STING, 1.6F, 0.52F);
    }

    private void rootLance(ServerLevel level, LivingEntity target) {
        Vec3 start = this.position().add(0.0, 1.1, 0.0);
        Vec3 end = target.position().add(0.0, 0.25, 0.0);
        Vec3 delta = end.subtract(start);

        // Draws 29 evenly spaced points from start to end inclusive; wax particles appear at i =
        // 0, 4, ..., 28, eight points in all.
        for (int i = 0; i <= 28; i++) {
            Vec3 point = start.add(delta.scale(i / 28.0));
            level.sendParticles(ParticleTypes.COMPOSTER, point.x, point.y, point.z, 3, 0.18, 0.12, 0.18, 0.01);
            if (i % 4 == 0) {
                level.sendParticles(ParticleTypes.WAX_ON, point.x, point.y + 0.15, point.z, 2, 0.08, 0.08, 0.08, 0.0);
            }
        }

        // The beam and impact effects always play; damage, slowness and the knockback need a valid
        // target and a hit that lands.
        if (validTarget(target) && target.hurtServer(level, this.damageSources().mobAttack(this), 18.0F)) {
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 90, 2, false, true, true));
            Vec3 force = target.position().subtract(this.position());
            if (force.horizontalDistanceSqr() > 0.01) {
                force = force.normalize().scale(0.65);
                target.push(force.x, 0.42, force.z);
            }
        }

        level.sendParticles(ParticleTypes.POOF, end.x, end.y + 0.5, end.z, 42, 0.75, 0.80, 0.75, 0.09);
        this.playSound(SoundEvents.ROOTED_DIRT_BREAK, 2.0F, 0.58F);
        this.playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.35F, 0.68F);
    }

    private void releaseViridianSwarm(ServerLevel level, LivingEntity target) {
        // Only one swarm may exist per boss; this returns before any particles or sounds, so a
        // blocked summon is silent.
        if (hasActiveSwarm(level)) {
            return;
        }

        // Six bees below 30% health, otherwise four.
        int count = this.getHealth() <= this.getMaxHealth() * 0.30F ? 6 : 4;
        for (int i = 0; i < count; i++) {
            ViridianSwarmBeeEntity bee = Ghostworks.VIRIDIAN_SWARM_BEE.get().create(
                    level,
                    EntitySpawnReason.MOB_SUMMONED
            );
            // Failed creations are skipped, so fewer bees than count may spawn.
            if (bee == null) {
                continue;
            }

            // Spreads bees evenly around a circle with up to 0.25 radians of jitter; with four
            // bees the base angles are 0, π/2, π and 3π/2.
            double angle = 6.2831855F * i / count + this.random.nextDouble() * 0.25;
            // Bees start on a 1.5-block ring, 3.7 to 4.7 blocks above the boss's feet.
            bee.setPos(this.getX() + Math.cos(angle) * 1.5, this.getY() + 3.7 + this.random.nextDouble() * 1.0, this.getZ() + Math.sin(angle) * 1.5);
            bee.setSummoner(this);
            bee.setLifetimeTicks(360);
            bee.setTarget(target);
            // Launches each bee outward along its own angle with a slight upward drift.
            bee.setDeltaMovement(Math.cos(angle) * 0.30, 0.18, Math.sin(angle) * 0.30);
            level.addFreshEntity(bee);
        }

        level.sendParticles(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.10F, 0.78F, 0.08F),
                this.getX(),
                this.getY() + 4.0,
                this.getZ(),
                110,
                1.8,
                1.2,
                1.8,
                0.11
        );
        level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 4.0, this.getZ(), 54, 1.5, 1.0, 1.5, 0.07);
        this.playSound(SoundEvents.BEE_LOOP_AGGRESSIVE, 2.4F, 0.48F);
        this.playSound(SoundEvents.BEE_STING, 1.5F, 0.66F);
    }

    private boolean hasActiveSwarm(ServerLevel level) {
        // Counts only living bees for which isFrom(this) holds, so other bosses' swarms do not
        // block this one.
        return !level.getEntitiesOfClass(
                ViridianSwarmBeeEntity.class,
                this.getBoundingBox().inflate(SWARM_SEARCH_RANGE),
                bee -> bee.isAlive() && bee.isFrom(this)
        ).isEmpty();
    }

    private void updateBossBar() {
        // Throttled to every tenth tick.
        if (this.tickCount % 10 != 0) {
            return;
        }

        float progress = Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F);
        this.bossEvent.setProgress(progress);
        // Example: 400 of 650 health is about 0.615, which falls in the yellow band (above 0.30,
        // at most 0.65).
        BossEvent.BossBarColor color = progress <= 0.30F
                ? BossEvent.BossBarColor.RED
                : progress <= 0.65F
                ? BossEvent.BossBarColor.YELLOW
                : BossEvent.BossBarColor.GREEN;

        // The color is set only when it differs, so an unchanged color is not set again.
        if (this.bossEvent.getColor() != color) {
            this.bossEvent.setColor(color);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AZALEA_LEAVES_STEP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SPORE_BLOSSOM_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BIG_DRIPLEAF_BREAK;
    }

    @Override
    protected float getSoundVolume() {
        return 1.5F;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The progress is set here because updateBossBar may not run for up to 10 ticks. Without
        // it, a new viewer could see an outdated bar.
        this.bossEvent.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
        // The progress must be set before the player is added so their first view of the bar is
        // current.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void die(DamageSource source) {
        // The bar is cleared first so no viewer keeps it after death; super.die still runs
        // afterwards.
        this.bossEvent.removeAllPlayers();
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, this.getX(), this.getY() + 3.0, this.getZ(), 220, 2.8, 3.2, 2.8, 0.18);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + 2.6, this.getZ(), 130, 2.3, 2.5, 2.3, 0.10);
        }
        super.die(source);
    }

    /**
     * Drives the whole fight as a small state machine: cooldown counts down, then windup counts
     * down with telegraphs, then the attack fires and a new cooldown is rolled.
     */
    private static final class RootedBloomCombatGoal extends Goal {

        private final SwarmblossomColossusEntity boss;
        private Player target;
        /**
         * Carries over between engagements; start caps it at 12 and stop raises it to at least 24.
         */
        private int cooldown = 44;
        /**
         * Nonzero means an attack is charging; selectedAttack holds which one.
         */
        private int windup;
        private int selectedAttack;

        private RootedBloomCombatGoal(SwarmblossomColossusEntity boss) {
            this.boss = boss;
            // Claiming MOVE and LOOK keeps other goals using those flags from running alongside
            // this one.
            this.setFlags(EnumSet.of(Goal.Flag.LOOK, Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!(this.boss.level() instanceof ServerLevel level)) {
                return false;
            }

            // Stores the found player as the encounter target, so canUse has a side effect.
            this.target = this.boss.findEncounterPlayer(level);
            return this.target != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends the encounter once the player leaves the 30-block range or becomes ineligible;
            // stop then clears the target.
            return this.boss.validEncounterPlayer(this.target)
                    && this.boss.distanceToSqr(this.target) <= ENCOUNTER_RANGE * ENCOUNTER_RANGE;
        }

        @Override
        public void start() {
            // The first attack of an engagement comes within about 13 ticks of start.
            this.cooldown = Math.min(this.cooldown, 12);
            this.boss.swing(InteractionHand.MAIN_HAND);
            this.boss.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.6F, 0.72F);

            if (this.boss.level() instanceof ServerLevel level) {
                level.sendParticles(
                        ParticleTypes.SPORE_BLOSSOM_AIR,
                        this.boss.getX(),
                        this.boss.getY() + 3.4,
                        this.boss.getZ(),
                        70,
                        1.9,
                        1.5,
                        1.9,
                        0.055
                );
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void stop() {
            this.target = null;
            // Cancels any attack still charging when the encounter ends.
            this.windup = 0;
            this.cooldown = Math.max(this.cooldown, 24);
        }

        @Override
        public void tick() {
            // The goal idles without counting down while the target is ineligible.
            if (!this.boss.validEncounterPlayer(this.target)
                    || !(this.boss.level() instanceof ServerLevel level)) {
                return;
            }

            // The navigator is halted every tick, keeping the boss rooted.
            this.boss.getNavigation().stop();

            // Count down the telegraphed windup, then fire the selected attack
            if (this.windup > 0) {
                this.boss.telegraph(level, this.selectedAttack, this.windup);
                // Swings halfway through the windup, a second visual cue before the strike.
                if (this.windup == 12) {
                    this.boss.swing(InteractionHand.MAIN_HAND);
                }
                this.windup--;
                // The attack fires on the tick the windup reaches zero; the next cooldown is 38 to
                // 55 ticks below 30% health, otherwise 58 to 85.
                if (this.windup == 0) {
                    this.boss.executeAttack(level, this.target, this.selectedAttack);
                    float health = this.boss.getHealth() / this.boss.getMaxHealth();
                    this.cooldown = health <= 0.30F
                            ? 38 + this.boss.random.nextInt(18)
                            : 58 + this.boss.random.nextInt(28);
                }
                return;
            }

            // Post-decrement lets the attack proceed on the tick cooldown reads 0, leaving it at
            // -1; a cooldown of 2 waits two ticks.
            if (this.cooldown-- > 0) {
                return;
            }

            double distance = this.boss.distanceToSqr(this.target);
            boolean swarmAlive = this.boss.hasActiveSwarm(level);
            // Beyond 13 blocks the nova is never picked: a swarm is chosen half the time when none
            // is alive, otherwise a root lance.
            if (distance > 13.0 * 13.0) {
                this.selectedAttack = !swarmAlive && !this.boss.random.nextBoolean()
                        ? ATTACK_VIRIDIAN_SWARM
                        : ATTACK_ROOT_LANCE;
            } else {
                // Up close the choice is nova or lance while a swarm lives, or any of the three
                // otherwise.
                this.selectedAttack = this.boss.random.nextInt(swarmAlive ? 2 : 3);
            }
            // The swarm charges four ticks longer than the others.
            this.windup = this.selectedAttack == ATTACK_VIRIDIAN_SWARM ? 26 : 22;
            this.boss.swing(InteractionHand.MAIN_HAND);
            // A higher shriek pitch marks the nova apart from the other two attacks.
            this.boss.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.35F, this.selectedAttack == ATTACK_POLLEN_NOVA ? 0.86F : 0.68F);
        }
    }
}
