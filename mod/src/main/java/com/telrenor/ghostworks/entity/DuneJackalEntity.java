/*
 * Runs a boss monster that fights players inside an elliptical arena around an optional bound home
 * position. Each server tick counts down its howl and hit-sound timers, advances any rush in
 * progress, and then either leads the mob home when it has left the arena or picks and plays one
 * timed attack. The current attack, its ticks left, and the howl kind and ticks live in synced
 * entity data that the public getters read. Hit bookkeeping stays in plain server-side fields.
 * While bound, the mob refuses damage from players who fail the arena check, and home, the
 * half-health scream flag and the howl cooldown are saved and loaded with the entity.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.HashSet;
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
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DuneJackalEntity extends Monster {
    /**
     * Attack ids and howl ids, where 0 in ACTION or HOWL_KIND means idle or silent.
     */
    public static final int SUN_CLEAVE = 1, JACKAL_RUSH = 2, SOUL_TOMB = 3;
    public static final int LOWER_HOWL = 1, WOLF_SCREAM = 2;
    /**
     * ACTION holds the running attack, and ACTION_TICKS counts down from that attack's duration to
     * 0.
     */
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(DuneJackalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ACTION_TICKS = SynchedEntityData.defineId(DuneJackalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HOWL_KIND = SynchedEntityData.defineId(DuneJackalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HOWL_TICKS = SynchedEntityData.defineId(DuneJackalEntity.class, EntityDataSerializers.INT);
    /**
     * A null home means unbound: inside() accepts every position and valid() skips the arena test,
     * so nothing leashes the mob.
     */
    private BlockPos home;
    private final KeeperVoice voice = new KeeperVoice();
    /**
     * Starting cooldown at 35 delays the first attack by 35 ticks after spawn or load. sequence
     * rotates the close-range attacks, and outsideTicks counts consecutive ticks spent outside the
     * arena.
     */
    private int cooldown = 35, sequence, outsideTicks;
    private int hitSoundCooldown;
    private int lowerHowlCooldown;
    private boolean halfHealthScreamPlayed;
    private final KeeperEscape escape = new KeeperEscape();
    /**
     * Holds the UUIDs already struck by the current rush, so each player takes rush damage at most
     * once per dash. The set is cleared when a dash starts.
     */
    private final Set<UUID> rushVictims = new HashSet<>();
    private int rushTicks;
    /**
     * The target's position, captured when SOUL_TOMB begins. The blast lands there even if the
     * player has moved away.
     */
    private Vec3 soulMark;
    private boolean impactMade;

    public DuneJackalEntity(EntityType<? extends Monster> t, Level l) {
        super(t, l);
        this.xpReward = 70;
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 180)
                .add(Attributes.ATTACK_DAMAGE, 13)
                .add(Attributes.MOVEMENT_SPEED, .32)
                .add(Attributes.FOLLOW_RANGE, 36)
                .add(Attributes.ARMOR, 11)
                .add(Attributes.ARMOR_TOUGHNESS, 3)
                .add(Attributes.KNOCKBACK_RESISTANCE, .72)
                .add(Attributes.STEP_HEIGHT, 1.10);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);

        builder.define(ACTION, 0);
        builder.define(ACTION_TICKS, 0);
        builder.define(HOWL_KIND, 0);
        builder.define(HOWL_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, .58) {
            @Override
            public boolean canUse() {
                return getTarget() == null
                        && action() == 0
                        && super.canUse();
            }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 20));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void bind(BlockPos h) { home = h.immutable(); }
    /**
     * Returns false while unbound, because home is null.
     */
    public boolean belongsTo(BlockPos h) { return h.equals(home); }
    public int action() { return entityData.get(ACTION); }
    public int actionTicks() { return entityData.get(ACTION_TICKS); }
    public int actionDuration() { return duration(action()); }
    /**
     * Ticks from the start of the action until its strike: rush 42-21=21, soul tomb 54-24=30,
     * cleave 38-18=20.
     */
    public int actionContact() { return actionDuration() - impact(action()); }
    public int howlKind() { return entityData.get(HOWL_KIND); }
    public int howlTicks() { return entityData.get(HOWL_TICKS); }
    /**
     * Uses the same lengths that startHowl sets.
     */
    public int howlDuration() { return howlKind() == WOLF_SCREAM ? 101 : 132; }
    public Vec3 soulMark() { return soulMark; }

    /**
     * Every id other than 2 or 3, including 0, gets the cleave timings.
     */
    private static int duration(int a) {
        return a == JACKAL_RUSH ? 42 : a == SOUL_TOMB ? 54 : 38;
    }

    /**
     * The strike fires once ACTION_TICKS has counted down to this value or below.
     */
    private static int impact(int a) {
        return a == JACKAL_RUSH ? 21 : a == SOUL_TOMB ? 24 : 18;
    }

    /**
     * Excludes dead, spectator and creative players. While the mob is bound, the player must also
     * stand inside the arena.
     */
    private boolean valid(Player p) {
        return p.isAlive()
                && !p.isSpectator()
                && !p.getAbilities().instabuild
                && (home == null
                || inside(p.getX(), p.getY(), p.getZ()));
    }

    // Elliptical arena around home, with a limited height band
    private boolean inside(double x, double y, double z) {
        if (home == null) return true;

        // The semi-axes are 18 blocks on x and 16 on z. A point 9 east and 8 south gives
        // .25+.25=.5, which is inside. A point exactly 18 east gives 1, which is outside. Height
        // must lie from one below home to ten above, inclusive.
        double dx = (x - home.getX()) / 18;
        double dz = (z - home.getZ()) / 16;
        return dx * dx + dz * dz < 1 && y >= home.getY() - 1 && y <= home.getY() + 10;
    }

    private void begin(int a) {
        entityData.set(ACTION, a);
        entityData.set(ACTION_TICKS, duration(a));
        impactMade = false;
        // Only a Player target gives a mark. Without one the mark stays null and the blast does
        // nothing.
        soulMark = a == SOUL_TOMB && getTarget() instanceof Player p
                ? p.position()
                : null;
        // Stopping the navigation makes the mob stand still through the wind-up.
        getNavigation().stop();
        playSound(a == SOUL_TOMB
                        ? SoundEvents.WITHER_AMBIENT
                        : SoundEvents.HUSK_AMBIENT,
                1.25f,
                a == JACKAL_RUSH ? .55f : .72f);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel s) || !isAlive()) return;
        if (hitSoundCooldown > 0) hitSoundCooldown--;

        if (lowerHowlCooldown > 0) lowerHowlCooldown--;

        if (howlTicks() > 0) {
            entityData.set(HOWL_TICKS, howlTicks() - 1);
            // Clears the kind on the tick the count reaches 0, so readers see no howl afterwards.
            if (howlTicks() == 0) entityData.set(HOWL_KIND, 0);
        }

        // Runs before the arena check, so a dash keeps hitting even on the tick the mob leaves the
        // arena.
        tickRush(s);
        voice.tick(this, "sahret");

        // Outside the arena: drop the fight and walk back, teleporting home if it takes too long
        if (home != null && !inside(getX(), getY(), getZ())) {
            setTarget(null);
            cancel();
            getNavigation().moveTo(home.getX() + .5, home.getY(), home.getZ() + .5, .9);
            // After more than 100 consecutive ticks outside, the mob is placed at the centre of
            // the home block with no velocity. The early return also pauses the attack cooldown.
            if (++outsideTicks > 100) {
                snapTo(home.getX() + .5, home.getY(), home.getZ() + .5, getYRot(), 0);
                setDeltaMovement(Vec3.ZERO);
                outsideTicks = 0;
            }
            return;
        }

        // The counter only counts an unbroken run of ticks outside the arena.
        outsideTicks = 0;
        // The idle howl is checked once every 200 ticks with a 1-in-3 chance. It needs a living
        // non-spectator player within 8 blocks vertically and within 30 blocks (30²=900), and it
        // then locks out for 2400 ticks.
        if (getTarget() == null
                && action() == 0
                && howlTicks() == 0
                && lowerHowlCooldown == 0
                && tickCount % 200 == 0
                && random.nextInt(3) == 0
                && s.players().stream().anyMatch(p -> p.isAlive()
                && !p.isSpectator()
                && Math.abs(p.getY() - getY()) <= 8
                && distanceToSqr(p) < 900)) {
            s.playSound(null, blockPosition(), Ghostworks.SAHRET_LOWER_HOWL.get(), SoundSource.HOSTILE, .8f, 1);
            startHowl(LOWER_HOWL);
            lowerHowlCooldown = 2400;
        }

        if (cooldown > 0) cooldown--;

        // t is null when the target is missing, is not a player, or fails valid(), for example
        // after leaving the arena.
        Player t = getTarget() instanceof Player p && valid(p) ? p : null;
        // KeeperEscape receives the same validity and arena tests used here, along with the
        // current valid target or null.
        escape.tick(s, this, t, this::valid, p -> inside(p.x, p.y, p.z), 18);

        // A soul tomb that already has a mark keeps running without a target. Every other action
        // is cancelled when the target is lost.
        if (t == null && (action() != SOUL_TOMB || soulMark == null)) {
            setTarget(null);
            if (action() != 0) cancel();

            return;
        }

        if (action() == 0) {
            getLookControl().setLookAt(t, 30, 25);
            double d = distanceTo(t);
            // From 7 to 18 blocks away the mob always picks SOUL_TOMB. Nearer, 1+(++sequence%3)
            // rotates through them: sequence 1→rush, 2→soul tomb, 3→cleave. Farther away the mob
            // chases, faster beyond 5 blocks.
            if (cooldown == 0 && d < 18) begin(d > 7 ? SOUL_TOMB : 1 + (++sequence % 3));
            else getNavigation().moveTo(t, d > 5 ? 1.05 : .7);

            return;
        }

        getNavigation().stop();
        int ticks = actionTicks() - 1;
        entityData.set(ACTION_TICKS, ticks);
        RegionalBossEffects.jackal(s, this);
        // The mob tracks the target only until 4 ticks before impact, so its facing locks just
        // before the strike. A cleave tracks while ticks > 22.
        if (t != null && ticks > impact(action()) + 4) getLookControl().setLookAt(t, 22, 20);
        // impactMade lets the strike fire exactly once per action. Here t is non-null except in a
        // marked soul tomb, whose branch ignores primary.
        if (!impactMade && ticks <= impact(action())) {
            impactMade = true;
            strike(s, action(), t);
        }

        // An action that finishes imposes a 24-tick cooldown before the next one.
        if (ticks <= 0) {
            entityData.set(ACTION, 0);
            cooldown = 24;
        }
    }

    private void strike(ServerLevel s, int a, Player primary) {
        if (a == SOUL_TOMB) {
            if (soulMark == null) return;

            s.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, soulMark.x, soulMark.y + .2, soulMark.z, 70, 1.5, .4, 1.5, .03);
            // The box query is narrowed to a cylinder of radius 3 and height ±2 around the mark.
            // Slowness II for 100 ticks and 4 seconds of fire follow only when the damage lands.
            for (Player p : s.getEntitiesOfClass(Player.class, new AABB(soulMark, soulMark).inflate(3, 2, 3)))
                if (valid(p)
                        && !(p.position()
                        .subtract(soulMark)
                        .horizontalDistance() > 3)
                        && !(Math.abs(p.getY() - soulMark.y) > 2)
                        && p.hurtServer(s, damageSources()
                        .mobAttack(this), 10)) {
                    playHitSound(s);
                    p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), this);
                    p.igniteForSeconds(4);
                }

            return;
        }

        if (a == JACKAL_RUSH) {
            // Launches the mob toward the target horizontally at 2.7 blocks per tick with a 0.18
            // upward push. The actual hits come from tickRush over the next 8 ticks.
            Vec3 d = primary.position()
                    .subtract(position())
                    .multiply(1, 0, 1)
                    .normalize()
                    .scale(2.7);
            setDeltaMovement(d.x, .18, d.z);
            rushTicks = 8;
            rushVictims.clear();
            return;
        }

        // A cleave reaches this point with radius 5.3 and 14 damage, with the search box also
        // grown by 2.5 vertically.
        double r = a == SOUL_TOMB ? 7 : a == JACKAL_RUSH ? 4.2 : 5.3;
        List<Player> players = s.getEntitiesOfClass(Player.class, getBoundingBox().inflate(r, 2.5, r));
        Vec3 face = getLookAngle()
                .multiply(1, 0, 1)
                .normalize();
        for (Player p : players) {
            if (!valid(p) || !hasLineOfSight(p)) continue;

            Vec3 delta = p.position()
                    .subtract(position())
                    .multiply(1, 0, 1);
            double distance = delta.length();
            // The cosine between the mob's facing and the direction to the player. A player closer
            // than .01 counts as straight ahead.
            double dot = distance < .01 ? 1 : face.dot(delta.scale(1 / distance));
            // Requiring dot ≥ -.05 hits players in slightly more than the front half-circle.
            if (distance > r || (a != SOUL_TOMB && dot < -.05)) continue;

            float damage = a == JACKAL_RUSH ? 17 : a == SOUL_TOMB ? 10 : 14;
            // Knockback and the hit sound apply only when the damage was actually taken.
            if (!p.hurtServer(s, damageSources()
                    .mobAttack(this), damage)) continue;

            playHitSound(s);
            // The direction points from the player to the mob, which pushes the player away from
            // the mob.
            p.knockback(a == JACKAL_RUSH ? 1.7 : .9,
                    getX() - p.getX(),
                    getZ() - p.getZ(),
                    damageSources()
                    .mobAttack(this),
                    damage
            );
            if (a == SOUL_TOMB) {
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), this);
                p.igniteForSeconds(4);
            }
        }

        s.playSound(null,
                blockPosition(),
                a == SOUL_TOMB ? SoundEvents.GENERIC_EXPLODE.value() : SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.3f, a == SOUL_TOMB ? .55f : .7f);
        s.sendParticles(a == SOUL_TOMB ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                getX(),
                getY() + .5,
                getZ(),
                a == SOUL_TOMB ? 90 : 45,
                r * .55,
                .7,
                r * .55,
                .035
        );
        s.sendParticles(ParticleTypes.ASH, getX(), getY() + .25, getZ(), 45, r * .5, .2, r * .5, .02);
    }

    private void tickRush(ServerLevel s) {
        // The check comes before the decrement, so rushTicks = 8 gives eight active ticks.
        if (rushTicks-- <= 0) return;

        s.sendParticles(ParticleTypes.ASH, getX(), getY() + .6, getZ(), 12, .5, .5, .5, .02);
        // Adding the UUID happens before the damage, so a player whose damage is refused is still
        // marked for this dash.
        for (Player victim : s.getEntitiesOfClass(Player.class, getBoundingBox().inflate(.8, .4, .8)))
            if (valid(victim)
                    && rushVictims.add(victim.getUUID())
                    && victim.hurtServer(s, damageSources()
                    .mobAttack(this), 17)) {
                playHitSound(s);
                victim.knockback(1.7, getX() - victim.getX(), getZ() - victim.getZ(), damageSources().mobAttack(this), 17);
            }
    }

    private void playHitSound(ServerLevel s) {
        // Plays at most one hit sound every 50 ticks, however many players are struck.
        if (hitSoundCooldown > 0) return;

        s.playSound(null, blockPosition(), Ghostworks.SAHRET_HIT.get(), SoundSource.HOSTILE, .9f, 1);
        hitSoundCooldown = 50;
    }

    private void startHowl(int kind) {
        entityData.set(HOWL_KIND, kind);
        entityData.set(HOWL_TICKS, kind == WOLF_SCREAM ? 101 : 132);
    }

    @Override
    public boolean hurtServer(ServerLevel s, DamageSource d, float a) {
        // While bound, hits from players who fail valid() are ignored entirely. An unbound mob
        // accepts all damage.
        if (home != null
                && d.getEntity() instanceof Player p
                && !valid(p)) return false;

        boolean hurt = super.hurtServer(s, d, a);
        if (hurt) escape.remember(d);

        // Fires once per entity, because the flag is saved and loaded.
        if (hurt && isAlive() && !halfHealthScreamPlayed && getHealth() <= getMaxHealth() * .5f) {
            halfHealthScreamPlayed = true;
            s.playSound(null, blockPosition(), Ghostworks.SAHRET_WOLF_SCREAM.get(), SoundSource.HOSTILE, .8f, 1);
            startHowl(WOLF_SCREAM);
        }

        return hurt;
    }

    /**
     * cooldown and rushTicks are left as they are, so a dash already launched keeps hitting.
     */
    private void cancel() {
        entityData.set(ACTION, 0);
        entityData.set(ACTION_TICKS, 0);
        impactMade = false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);

        voice.save(output);
        // The attack state and cooldown are not written, so a reloaded mob starts idle with
        // cooldown 35.
        if (home != null) output.store("DuneHome", BlockPos.CODEC, home);
        output.putBoolean("SahretHalfHealthScream", halfHealthScreamPlayed);
        output.putInt("SahretLowerHowlCooldown", lowerHowlCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);

        voice.load(input);
        // A missing key restores an unbound mob.
        home = input.read("DuneHome", BlockPos.CODEC).orElse(null);
        halfHealthScreamPlayed = input.getBooleanOr("SahretHalfHealthScream", false);
        // Clamping keeps a loaded cooldown within 0 to 2400 ticks.
        lowerHowlCooldown = Math.clamp(input.getIntOr("SahretLowerHowlCooldown", 0), 0, 2400);
    }
}
