/*
 * A persistent boss monster that, once bound to a home position, fights inside an elliptical arena
 * and targets only eligible players there. It rotates through three timed attacks. Each server
 * tick first advances the reef bolts and the tidal wave, then runs the voice and escape helpers.
 * It then either leashes the boss back home, starts a new action, or counts the current action
 * down. When the countdown reaches that action's impact tick, strike fires once. The action id and
 * its remaining ticks are synced entity data. Bolts, wave state and cooldowns live only on the
 * server instance, and save data holds only the home and the voice state.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AbyssalGuardianEntity extends Monster {
    /**
     * Action ids, with 0 meaning idle; actionDuration, impact and begin all branch on these
     * values.
     */
    public static final int PRISM_BEAM = 1;
    public static final int TIDAL_STOMP = 2;
    public static final int REEF_VOLLEY = 3;
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.defineId(AbyssalGuardianEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ACTION_TICKS =
            SynchedEntityData.defineId(AbyssalGuardianEntity.class, EntityDataSerializers.INT);

    private BlockPos home;
    private final KeeperVoice voice = new KeeperVoice();
    /**
     * Ticks until the next action may start; the starting 35 delays the first attack after spawn
     * or load.
     */
    private int cooldown = 35;
    /**
     * A rotation counter, incremented before each pick, that decides which attack comes next.
     */
    private int sequence;
    /**
     * Consecutive ticks spent outside the arena, used to trigger a teleport home.
     */
    private int outsideTicks;
    private int bubbleSoundCooldown;
    private final KeeperEscape escape = new KeeperEscape();
    private final List<ReefBolt> bolts = new ArrayList<>();
    /**
     * Players already struck by the current wave, so each is hit at most once per stomp.
     */
    private final Set<UUID> waveVictims = new HashSet<>();
    private int waveTicks;
    /**
     * Set once strike has run for the current action, because the impact condition stays true for
     * every later tick of the countdown.
     */
    private boolean impactMade;

    public AbyssalGuardianEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        xpReward = 75;
        // Persistence keeps the boss from despawning when players leave.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 190.0D)
                .add(Attributes.ATTACK_DAMAGE, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 38.0D)
                .add(Attributes.ARMOR, 13.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.82D)
                .add(Attributes.STEP_HEIGHT, 1.2D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTION, 0);
        builder.define(ACTION_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Wandering is allowed only when the boss has no target and no action running, so it
        // cannot drift mid-attack.
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.5D) {
            @Override
            public boolean canUse() {
                return getTarget() == null && action() == 0 && super.canUse();
            }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 22.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void bind(BlockPos home) {
        // An immutable copy is kept, so a mutable position passed in cannot move the arena later.
        this.home = home.immutable();
    }

    public boolean belongsTo(BlockPos location) {
        return location.equals(home);
    }

    public int action() {
        return entityData.get(ACTION);
    }

    public int actionTicks() {
        return entityData.get(ACTION_TICKS);
    }

    /**
     * Any value other than the beam or the stomp, including idle, gets the volley's 52 ticks.
     */
    public int actionDuration() {
        return action() == PRISM_BEAM ? 58 : action() == TIDAL_STOMP ? 44 : 52;
    }

    /**
     * The remaining-tick count at which the attack lands.
     */
    private int impact() {
        return action() == PRISM_BEAM ? 22 : action() == TIDAL_STOMP ? 19 : 24;
    }

    /**
     * Elapsed ticks from an action's start to its impact; for the beam that is 58 - 22 = 36.
     */
    public int actionContact() {
        return actionDuration() - impact();
    }

    /**
     * Spectators and players with instabuild are never eligible. An unbound boss accepts a player
     * anywhere, and a bound one accepts only players inside the arena.
     */
    private boolean valid(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.getAbilities().instabuild
                && (home == null || inside(player.getX(), player.getY(), player.getZ()));
    }

    // Elliptical arena around home, 19 by 17 blocks in radius and 12 blocks tall.
    private boolean inside(double x, double y, double z) {
        if (home == null) {
            return true;
        }
        // For example, a point 9.5 blocks along x and 8.5 along z gives 0.25 + 0.25 = 0.5, which
        // is inside. Height must also lie between home - 1 and home + 11.
        double dx = (x - home.getX()) / 19.0D;
        double dz = (z - home.getZ()) / 17.0D;
        return dx * dx + dz * dz < 1.0D && y >= home.getY() - 1 && y <= home.getY() + 11;
    }

    private void begin(int selected) {
        entityData.set(ACTION, selected);
        // These durations repeat those in actionDuration and must be changed together, or impact
        // timing drifts from what clients read.
        entityData.set(ACTION_TICKS, selected == PRISM_BEAM ? 58 : selected == TIDAL_STOMP ? 44 : 52);
        impactMade = false;
        getNavigation().stop();
        playSound(selected == PRISM_BEAM ? SoundEvents.GUARDIAN_ATTACK : SoundEvents.ELDER_GUARDIAN_AMBIENT,
                1.3F, selected == TIDAL_STOMP ? 0.62F : 0.8F);
    }

    @Override
    public void tick() {
        super.tick();
        // Refilling air every tick means the boss can never drown.
        setAirSupply(getMaxAirSupply());
        if (!(level() instanceof ServerLevel server) || !isAlive()) {
            return;
        }
        if (bubbleSoundCooldown > 0) {
            bubbleSoundCooldown--;
        }
        tickBolts(server);
        tickWave(server);
        voice.tick(this, "custodian");
        // Outside the arena the boss drops its target and any running action, then walks home. The
        // teleport comes on the 101st consecutive tick, because the counter must exceed 100.
        if (home != null && !inside(getX(), getY(), getZ())) {
            setTarget(null);
            cancel();
            getNavigation().moveTo(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D, 0.8D);
            if (++outsideTicks > 100) {
                snapTo(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D, getYRot(), 0.0F);
                setDeltaMovement(Vec3.ZERO);
                outsideTicks = 0;
            }
            return;
        }
        outsideTicks = 0;
        if (cooldown > 0) {
            cooldown--;
        }
        // An ineligible target, such as one who left the arena, is treated as no target at all.
        Player target = getTarget() instanceof Player player && valid(player) ? player : null;
        escape.tick(
                server,
                this,
                target,
                this::valid,
                player -> inside(player.x, player.y, player.z),
                20.0D);
        // Losing the target aborts a running action with no cooldown, so the boss can attack again
        // as soon as a new target appears.
        if (target == null) {
            setTarget(null);
            if (action() != 0) {
                cancel();
            }
            return;
        }
        if (action() == 0) {
            getLookControl().setLookAt(target, 30.0F, 25.0F);
            double distance = distanceTo(target);
            // Far case: sequence 3 becomes 4, which is even, giving the beam; the next pick gives
            // the volley. Close case: 6 % 3 = 0 gives the beam, 7 gives the stomp and 8 the
            // volley. Attacks start only within 20 blocks.
            if (cooldown == 0 && distance < 20.0D) {
                // At range only ranged attacks alternate; up close all three rotate.
                begin(distance > 10.0D
                        ? ++sequence % 2 == 0 ? PRISM_BEAM : REEF_VOLLEY
                        : 1 + ++sequence % 3);
            } else if (distance > 6.0D) {
                // Within 6 blocks the idle boss holds still while it cools down.
                getNavigation().moveTo(target, 0.9D);
            }
            return;
        }

        getNavigation().stop();
        getLookControl().setLookAt(target, 18.0F, 18.0F);
        // The countdown runs through synced data, so clients see each decrement.
        int ticks = actionTicks() - 1;
        entityData.set(ACTION_TICKS, ticks);
        RegionalBossEffects.guardian(server, this);
        // Until impact, the beam is telegraphed with bubbles at the odd fourteenths of the line to
        // the target's eyes, seven points in total.
        if (action() == PRISM_BEAM && ticks > impact()) {
            Vec3 start = position().add(0.0D, 1.25D, 0.0D);
            Vec3 end = target.getEyePosition();
            Vec3 step = end.subtract(start).scale(1.0D / 14.0D);
            for (int i = 1; i < 14; i += 2) {
                Vec3 point = start.add(step.scale(i));
                server.sendParticles(ParticleTypes.BUBBLE, point.x, point.y, point.z,
                        2, 0.06D, 0.06D, 0.06D, 0.0D);
            }
        }
        // The strike lands once, at the tick the countdown first reaches impact.
        if (!impactMade && ticks <= impact()) {
            impactMade = true;
            strike(server, action(), target);
        }
        // Only a finished action sets the 25-tick cooldown; cancel does not.
        if (ticks <= 0) {
            entityData.set(ACTION, 0);
            cooldown = 25;
        }
    }

    private void strike(ServerLevel server, int selected, Player primary) {
        // The stomp does no damage here. It only arms a 16-tick wave, which tickWave first
        // advances on the next tick.
        if (selected == TIDAL_STOMP) {
            waveVictims.clear();
            waveTicks = 16;
            server.playSound(null, blockPosition(), SoundEvents.GENERIC_SPLASH,
                    SoundSource.HOSTILE, 1.45F, 0.68F);
            return;
        }
        if (selected == REEF_VOLLEY) {
            Vec3 start = position().add(0.0D, 1.4D, 0.0D);
            Vec3 aim = primary.getEyePosition().subtract(start).normalize();
            // Five bolts fan out horizontally. Each step of 0.105 turns the aim by about 6
            // degrees, so the outer bolts sit near ±12 degrees, and each bolt moves 0.95 blocks
            // per tick.
            for (int i = -2; i <= 2; i++) {
                double spread = i * 0.105D;
                Vec3 direction = new Vec3(
                        aim.x - aim.z * spread,
                        aim.y,
                        aim.z + aim.x * spread).normalize();
                bolts.add(new ReefBolt(start, direction.scale(0.95D)));
            }
            // The bubble sound plays at most once per 60 ticks however often volleys fire.
            if (bubbleSoundCooldown == 0) {
                server.playSound(null, blockPosition(), Ghostworks.ABYSSAL_GUARDIAN_BUBBLE.get(),
                        SoundSource.HOSTILE, 1.0F, 1.0F);
                bubbleSoundCooldown = 60;
            }
            return;
        }
        if (selected == PRISM_BEAM) {
            // The beam visual appears whenever the boss has sight within 20 blocks. Damage also
            // requires the target to be eligible and the hit to succeed.
            if (hasLineOfSight(primary) && distanceTo(primary) <= 20.0D) {
                RegionalBossEffects.beam(server, position().add(0.0D, 1.25D, 0.0D),
                        primary.getEyePosition());
            }
            if (valid(primary) && hasLineOfSight(primary) && distanceTo(primary) <= 20.0D
                    && primary.hurtServer(server, damageSources().mobAttack(this), 16.0F)) {
                // The slow and knockback apply only if the 16 damage actually landed.
                primary.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 140, 1), this);
                Vec3 push = primary.position().subtract(position()).normalize().scale(1.4D);
                primary.push(push.x, 0.45D, push.z);
            }
        }
        // Stomp and volley have already returned, so this sound and burst run only for the beam.
        server.playSound(null, blockPosition(),
                selected == TIDAL_STOMP ? SoundEvents.GENERIC_SPLASH : SoundEvents.GUARDIAN_HURT,
                SoundSource.HOSTILE, 1.45F, selected == PRISM_BEAM ? 0.60F : 0.78F);
        server.sendParticles(selected == REEF_VOLLEY ? ParticleTypes.NAUTILUS : ParticleTypes.SPLASH,
                getX(), getY() + 0.7D, getZ(), selected == REEF_VOLLEY ? 100 : 70,
                selected == PRISM_BEAM ? 1.2D : 4.2D, 1.0D,
                selected == PRISM_BEAM ? 1.2D : 4.2D, 0.08D);
    }

    // Expanding ring that hits each player once as its edge passes them.
    private void tickWave(ServerLevel server) {
        // The decrement happens after the test, so the live ticks see waveTicks of 15 down to 0
        // and radius 0.75 up to 12. After that the counter just keeps going below zero.
        if (waveTicks-- <= 0) {
            return;
        }
        double radius = (16 - waveTicks) * 0.75D;
        for (Player player : server.getEntitiesOfClass(
                Player.class, getBoundingBox().inflate(12.5D, 2.0D, 12.5D))) {
            double distance = player.position().subtract(position()).horizontalDistance();
            // A player is hit when the horizontal distance falls within a band from radius - 1 to
            // radius + 0.75 and the height gap is at most 1.6. A player skipped this tick can
            // still be caught by a later, wider ring.
            if (!valid(player) || waveVictims.contains(player.getUUID())
                    || Math.abs(player.getY() - getY()) > 1.6D
                    || distance < radius - 1.0D || distance > radius + 0.75D
                    || !hasLineOfSight(player)) {
                continue;
            }
            // The player is recorded before damage is applied, so a blocked hit still uses up that
            // player's one chance for this wave.
            waveVictims.add(player.getUUID());
            if (player.hurtServer(server, damageSources().mobAttack(this), 13.0F)) {
                Vec3 push = player.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D)
                        .normalize().scale(1.8D);
                player.push(push.x, 0.65D, push.z);
            }
        }
    }

    /**
     * Each tick every bolt advances by its velocity. A bolt is dropped when its life runs out,
     * when the next point is in an unloaded chunk, or when the segment hits a block collider. Life
     * is decremented before the move, so a bolt travels at most 24 steps, about 22.8 blocks.
     * Removal goes through the iterator so the list can shrink mid-loop.
     */
    private void tickBolts(ServerLevel server) {
        Iterator<ReefBolt> iterator = bolts.iterator();
        while (iterator.hasNext()) {
            ReefBolt bolt = iterator.next();
            Vec3 next = bolt.position.add(bolt.velocity);
            if (--bolt.life <= 0 || !server.hasChunkAt(BlockPos.containing(next))
                    || server.clip(new ClipContext(
                            bolt.position, next, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) {
                iterator.remove();
                continue;
            }
            bolt.position = next;
            server.sendParticles(ParticleTypes.NAUTILUS, next.x, next.y, next.z,
                    5, 0.12D, 0.12D, 0.12D, 0.01D);
            boolean hit = false;
            for (Player player : server.getEntitiesOfClass(
                    Player.class, new AABB(next, next).inflate(0.75D))) {
                // The squared-distance limit of 0.80 means a hit within about 0.89 blocks of the
                // player's box.
                if (!valid(player) || player.getBoundingBox().distanceToSqr(next) > 0.80D) {
                    continue;
                }
                if (player.hurtServer(server, damageSources().mobAttack(this), 9.0F)) {
                    player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0), this);
                }
                // The first eligible player in range consumes the bolt, even if the damage was
                // refused.
                hit = true;
                break;
            }
            if (hit) {
                iterator.remove();
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float damage) {
        // While bound, the boss ignores damage from ineligible players, such as those outside the
        // arena or in creative.
        if (home != null && source.getEntity() instanceof Player attacker && !valid(attacker)) {
            return false;
        }
        boolean hurt = super.hurtServer(server, source, damage);
        if (hurt) {
            escape.remember(source);
        }
        return hurt;
    }

    /**
     * Unlike a finished action, cancel leaves the cooldown untouched.
     */
    private void cancel() {
        entityData.set(ACTION, 0);
        entityData.set(ACTION_TICKS, 0);
        impactMade = false;
    }

    /**
     * An in-memory projectile rather than an entity. It is never saved, so bolts in flight vanish
     * on unload.
     */
    private static final class ReefBolt {
        Vec3 position;
        final Vec3 velocity;
        int life = 25;

        ReefBolt(Vec3 position, Vec3 velocity) {
            this.position = position;
            this.velocity = velocity;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        voice.save(output);
        if (home != null) {
            output.store("AbyssHome", BlockPos.CODEC, home);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        voice.load(input);
        // A missing key leaves the boss unbound. The action and cooldown are not saved and restart
        // from their defaults.
        home = input.read("AbyssHome", BlockPos.CODEC).orElse(null);
    }
}
