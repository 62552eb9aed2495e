/*
 * Defines a boss monster that guards a cave den, fights players with four timed attacks and speaks
 * to nearby players through chat lines. The attack goal picks a style and calls beginAttack, which
 * writes the style and a countdown into synched entity data. tick then counts that down each
 * server tick and calls strike once the countdown reaches the style's impact tick, while
 * tickCharge carries a charge dash's contact damage over the ticks that follow. Once bind is
 * called, validTarget and inArena confine targets and the boss itself to ellipses around the den
 * point, and tick walks or teleports the boss back when it strays. speak, say and hurtServer share
 * one-shot flags and cooldowns that order the greeting, challenge, wounded and rotating combat
 * lines, and this state is written to and read back from the entity's save data.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.worldgen.GraveboundPresenceData;
import com.telrenor.ghostworks.worldgen.GraveboundLayout;
import com.telrenor.ghostworks.worldgen.HollowbackLayout;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GraveboundEntity extends Monster {
    /**
     * Attack style ids stored in ATTACK_STYLE; 0 means no attack is running, and duration and
     * impactAt fall back to the cleave timings for any value not listed here.
     */
    public static final int CLEAVE = 1;
    public static final int CHARGE = 2;
    public static final int SLAM = 3;
    public static final int BLADE_THROW = 4;
    /**
     * Ticks of silence after a spoken line before the next rotating combat line;
     * readAdditionalSaveData also uses it as the upper clamp for the loaded speech cooldown.
     */
    public static final int COMBAT_SPEECH_PAUSE = 900;

    /**
     * Current attack style, shared with clients through synched entity data and reset to 0 when
     * the countdown ends or the boss leaves its arena.
     */
    private static final EntityDataAccessor<Integer> ATTACK_STYLE =
            SynchedEntityData.defineId(GraveboundEntity.class, EntityDataSerializers.INT);
    /**
     * Remaining ticks of the current attack, counted down from duration(style) to 0 in tick; any
     * value above 0 keeps the goal from starting another attack.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS =
            SynchedEntityData.defineId(GraveboundEntity.class, EntityDataSerializers.INT);
    /**
     * Den point the boss is bound to. While null there are no arena limits, validTarget accepts
     * any eligible player, damage from any player counts and the wander goal may run.
     */
    private BlockPos caveHome;
    /**
     * The goal may start an attack only at 0; tick counts it down and sets it to 22 when an attack
     * finishes.
     */
    private int attackCooldown = 35;
    /**
     * Count of close-range attacks chosen so far; its value modulo 4 picks the melee pattern, and
     * it is saved so the cycle resumes after a reload.
     */
    private int attackSequence;
    private int outsideTicks;
    /**
     * Ticked on each in-arena tick with the current target, and given every damage source that
     * actually hurt the boss.
     */
    private final KeeperEscape escape = new KeeperEscape();
    /**
     * Players already hit by the current charge dash, so each takes the dash damage at most once;
     * cleared whenever a new dash starts.
     */
    private final Set<UUID> chargeVictims = new HashSet<>();
    private int chargeTicks;
    /**
     * Set once strike has run for the current attack, because every later tick also satisfies
     * ticks <= impactAt and would strike again.
     */
    private boolean impactMade;
    /**
     * Greeting, challenge and wounded lines are each one-shot; the challenge also sets
     * greetingSpoken, so being hit first suppresses the separate greeting.
     */
    private boolean greetingSpoken;
    private boolean challengeSpoken;
    private boolean woundedSpeechSpoken;
    /**
     * Starts at 400, and each greeting, challenge, wounded or combat line resets it to
     * COMBAT_SPEECH_PAUSE.
     */
    private int combatSpeechCooldown = 400;
    private int combatSpeechLine;
    /**
     * Ticks until the idle sound may play again: 2400 after the idle sound plays, 600 after the
     * intro vocal.
     */
    private int idleSoundCooldown = 600;
    private boolean introVocalPlayed;

    public GraveboundEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 80;
        // Persistence keeps the boss from despawning when players are far away.
        setPersistenceRequired();
        // The sword is equipped only on the server, with a drop chance of 0 so a kill does not
        // drop it; tick and readAdditionalSaveData re-equip it if the slot is found empty.
        if (!level.isClientSide()) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Ghostworks.CURSED_SWORD.get()));
            setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260.0)
                .add(Attributes.ATTACK_DAMAGE, 13.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.FOLLOW_RANGE, 34.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.78)
                .add(Attributes.STEP_HEIGHT, 1.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_STYLE, 0);
        builder.define(ATTACK_TICKS, 0);
    }

    /**
     * When goals claim the same flags, the lower priority number wins, so the attack goal's MOVE
     * and LOOK override strolling and looking around while it has a valid target.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new GraveboundAttackGoal());
        // Wandering is limited to an unbound boss with no target, so a bound boss does not stroll
        // away from its den.
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.65) {
            @Override public boolean canUse() {
                return caveHome == null && getTarget() == null && super.canUse();
            }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument requires line of sight to acquire a player; retaliation through
        // HurtByTargetGoal has higher target priority.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void bind(BlockPos home) {
        caveHome = home.immutable();
    }

    /**
     * False for an unbound boss, because a non-null home never equals null; home itself must not
     * be null.
     */
    public boolean belongsTo(BlockPos home) {
        return home.equals(caveHome);
    }

    @Override
    public void die(DamageSource source) {
        // Records the den as defeated in saved world data before the normal death handling runs;
        // an unbound boss leaves no record.
        if (caveHome != null && level() instanceof ServerLevel server) {
            GraveboundPresenceData.get(server).markDefeated(caveHome);
        }
        super.die(source);
    }

    /**
     * Sends a taunt to the killer of a creature only on kill counts 1, 3, 6 and 10 and only while
     * this den's keeper lives; for example, slain = 4 maps to no key and returns at once.
     */
    public static void creatureSlain(
            ServerLevel server,
            Player killer,
            BlockPos caveOrigin,
            BlockPos deathPos,
            int slain
    ) {
        String key = switch (slain) {
            case 1 -> "dialogue.ghostworks.gravebound.slain_1";
            case 3 -> "dialogue.ghostworks.gravebound.slain_3";
            case 6 -> "dialogue.ghostworks.gravebound.slain_6";
            case 10 -> "dialogue.ghostworks.gravebound.slain_10";
            default -> null;
        };
        if (key == null) {
            return;
        }

        BlockPos home = GraveboundLayout.denHome(caveOrigin);
        // A keeper counts as living only if the den is not marked defeated and a live boss bound
        // to exactly this point lies within 24 blocks horizontally and 12 vertically of it.
        boolean livingKeeper = !GraveboundPresenceData.get(server).isDefeated(home)
                && !server.getEntitiesOfClass(
                        GraveboundEntity.class,
                        new AABB(home).inflate(24.0, 12.0, 24.0),
                        boss -> boss.isAlive() && boss.belongsTo(home)
                ).isEmpty();
        if (!livingKeeper) {
            return;
        }

        // Unlike say, the line goes to the killer alone, with no hearing range check.
        killer.sendSystemMessage(spoken(Component.translatable(key)));
        server.playSound(null, deathPos, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.75F, 0.52F);
    }

    public int attackStyle() {
        return entityData.get(ATTACK_STYLE);
    }

    public int attackTicks() {
        return entityData.get(ATTACK_TICKS);
    }

    public int attackDuration() {
        return duration(attackStyle());
    }

    /**
     * Total attack length in ticks. Example: a cleave lasts 36 ticks and strikes when 13 remain,
     * 23 ticks after it starts, followed by 13 recovery ticks and then the 22-tick cooldown.
     */
    private static int duration(int style) {
        return style == BLADE_THROW ? 46 : style == CHARGE ? 44 : style == SLAM ? 48 : 36;
    }

    /**
     * Remaining-tick value at which strike fires: charge at 15 of 44, slam at 18 of 48, blade
     * throw at 20 of 46.
     */
    private static int impactAt(int style) {
        return style == BLADE_THROW ? 20 : style == CHARGE ? 15 : style == SLAM ? 18 : 13;
    }

    /**
     * Accepts only living players who are neither spectators nor in instant-build mode, so null
     * and non-player targets fail. A bound boss also needs the player inside an ellipse with 17-
     * and 14-block semi-axes on x and z, and within 7 blocks vertically. Example: 10 blocks east
     * and 10 south gives 0.35 + 0.51 = 0.86, which is inside.
     */
    private boolean validTarget(LivingEntity target) {
        if (!(target instanceof Player player) || !player.isAlive()
                || player.isSpectator() || player.getAbilities().instabuild) {
            return false;
        }
        if (caveHome == null) {
            return true;
        }
        // Players must stand inside an ellipse around the den and near its floor level.
        double dx = (player.getX() - caveHome.getX()) / 17.0;
        double dz = (player.getZ() - caveHome.getZ()) / 14.0;
        return dx * dx + dz * dz < 1.0 && Math.abs(player.getY() - caveHome.getY()) < 7.0;
    }

    /**
     * Position test used for the boss itself and passed to the escape helper. Its 18 by 15 ellipse
     * is a little larger than validTarget's, and its height runs from one block below home to
     * under eight above, so a player can stop being a target before the boss counts as having
     * left.
     */
    private boolean inArena(double x, double y, double z) {
        if (caveHome == null) return true;
        double dx = (x - caveHome.getX()) / 18.0;
        double dz = (z - caveHome.getZ()) / 15.0;
        return dx * dx + dz * dz < 1.0
                && y >= caveHome.getY() - 1
                && y < caveHome.getY() + 8;
    }

    /**
     * Writes the style and its full duration to synched data, clears impactMade for the new strike
     * and halts pathing; slam uses a different sound, and charge a lower pitch.
     */
    private void beginAttack(int style) {
        entityData.set(ATTACK_STYLE, style);
        entityData.set(ATTACK_TICKS, duration(style));
        impactMade = false;
        getNavigation().stop();
        swing(InteractionHand.MAIN_HAND);
        playSound(style == SLAM ? SoundEvents.RAVAGER_ROAR : SoundEvents.IRON_GOLEM_REPAIR,
                style == SLAM ? 1.15F : 0.85F, style == CHARGE ? 0.62F : 0.78F);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server and only while alive; clients just read the
        // synched attack data.
        if (!(level() instanceof ServerLevel server) || !isAlive()) return;

        // The dash runs before the leash check, so a charge already under way still deals damage
        // on ticks when the boss is outside.
        tickCharge(server);
        if (getMainHandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Ghostworks.CURSED_SWORD.get()));
        }
        // Outside its arena, a bound boss drops its target and any attack and walks toward home.
        // After more than 100 consecutive outside ticks it is snapped onto the block above home if
        // its hitbox fits there; the counter resets either way, so a blocked spot is retried every
        // 101 ticks.
        if (caveHome != null && !inArena(getX(), getY(), getZ())) {
            setTarget(null);
            entityData.set(ATTACK_STYLE, 0);
            entityData.set(ATTACK_TICKS, 0);
            getNavigation().moveTo(caveHome.getX() + 0.5, caveHome.getY() + 1.0, caveHome.getZ() + 0.5, 0.85);
            if (++outsideTicks > 100) {
                Vec3 destination = Vec3.atBottomCenterOf(caveHome.above());
                if (server.noCollision(this, getBoundingBox().move(destination.subtract(position())))) {
                    snapTo(destination.x, destination.y, destination.z, getYRot(), 0.0F);
                    setDeltaMovement(Vec3.ZERO);
                }
                outsideTicks = 0;
            }
            // Returning here skips speech, the escape helper and the attack countdown while the
            // boss is outside.
            return;
        }
        outsideTicks = 0;
        if (idleSoundCooldown > 0) {
            idleSoundCooldown--;
        }
        // The helper gets the target only when it is a valid player, along with the target check,
        // an arena test on coordinates and a 17-block range.
        escape.tick(server, this, getTarget() instanceof Player p && validTarget(p) ? p : null,
                this::validTarget, player -> inArena(player.x, player.y, player.z), 17.0);
        speak(server);

        // The idle sound needs the greeting already spoken, no target, a spent idle cooldown and a
        // speech cooldown below 700. It is checked only every 200 ticks, with a 1 in 4 chance, and
        // only if some player is within hearing.
        if (greetingSpoken && getTarget() == null && idleSoundCooldown == 0
                && combatSpeechCooldown < 700 && tickCount % 200 == 0 && random.nextInt(4) == 0
                && server.players().stream().anyMatch(this::hears)) {
            server.playSound(null, blockPosition(), Ghostworks.GRAVEBOUND_IDLE.get(),
                    SoundSource.HOSTILE, 0.75F, 1.0F);
            idleSoundCooldown = 2400;
        }

        if (attackCooldown > 0) attackCooldown--;
        int ticks = attackTicks();
        // The cooldown drains on every in-arena tick; the rest of this method runs only while an
        // attack countdown is active.
        if (ticks <= 0) return;

        getNavigation().stop();
        LivingEntity target = getTarget();
        if (target != null && validTarget(target) && ticks > impactAt(attackStyle()) + 5) {
            getLookControl().setLookAt(target, 30.0F, 20.0F);
        }
        // Before a blade throw lands, a burst of soul flame appears above the head on every fifth
        // tick.
        if (attackStyle() == BLADE_THROW && ticks > impactAt(BLADE_THROW) && ticks % 5 == 0) {
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.8, getZ(), 9,
                    0.5, 0.5, 0.5, 0.015);
        }

        // Decrementing before the comparison makes the strike fire on the tick the countdown
        // reaches impactAt.
        entityData.set(ATTACK_TICKS, --ticks);
        if (!impactMade && ticks <= impactAt(attackStyle())) {
            impactMade = true;
            strike(server, attackStyle());
        }
        // On the last tick the style clears and a 22-tick cooldown starts before the goal can
        // begin another attack.
        if (ticks == 0) {
            entityData.set(ATTACK_STYLE, 0);
            attackCooldown = 22;
        }
    }

    /**
     * Applies an attack at its impact tick. Charge only launches the dash and leaves contact
     * damage to tickCharge; blade throw hits the target alone at range; every other style sweeps
     * the players around the boss.
     */
    private void strike(ServerLevel server, int style) {
        if (style == CHARGE) {
            if (getTarget() instanceof Player player && validTarget(player)) {
                // The direction is flattened to the horizontal plane and scaled to 1.45 blocks per
                // tick, with a small upward hop.
                Vec3 direction = player.position().subtract(position()).multiply(1.0, 0.0, 1.0).normalize();
                setDeltaMovement(direction.x * 1.45, 0.22, direction.z * 1.45);
                chargeTicks = 8;
                chargeVictims.clear();
                server.playSound(null, blockPosition(), SoundEvents.RAVAGER_ROAR,
                        SoundSource.HOSTILE, 1.1F, 0.56F);
            }
            return;
        }
        if (style == BLADE_THROW) {
            // The throw needs the target within 17 blocks and in line of sight at the impact tick;
            // otherwise nothing happens, though the attack still runs its full duration.
            if (getTarget() instanceof Player player && validTarget(player)
                    && distanceTo(player) <= 17.0F && hasLineOfSight(player)) {
                Vec3 start = position().add(0.0, 1.8, 0.0);
                Vec3 end = player.getEyePosition();
                // Sixteen equal steps from shoulder height to the target's eyes draw the flame
                // trail; damage is applied directly, not through a projectile.
                Vec3 step = end.subtract(start).scale(1.0 / 16.0);
                for (int i = 1; i <= 16; i++) {
                    Vec3 point = start.add(step.scale(i));
                    server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, point.x, point.y, point.z,
                            2, 0.08, 0.08, 0.08, 0.01);
                }
                // The mark is added only when hurtServer reports that the hit landed.
                if (player.hurtServer(server, damageSources().mobAttack(this), 10.0F)) {
                    player.addEffect(new MobEffectInstance(Ghostworks.DEATH_MARK, 100, 0), this);
                }
            }
            return;
        }

        // A cleave deals 14 within 4.2 blocks and a slam 11 within 5.2.
        float damage = style == CHARGE ? 17.0F : style == SLAM ? 11.0F : 14.0F;
        double reach = style == SLAM ? 5.2 : style == CHARGE ? 4.8 : 4.2;
        Vec3 facing = getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        for (Player player : server.getEntitiesOfClass(Player.class, getBoundingBox().inflate(reach, 2.0, reach))) {
            // Candidates come from a box widened by reach, and each must be a valid target,
            // visible and within 2.5 blocks vertically.
            if (!validTarget(player) || !hasLineOfSight(player) || Math.abs(player.getY() - getY()) > 2.5) continue;
            Vec3 delta = player.position().subtract(position()).multiply(1.0, 0.0, 1.0);
            double distance = delta.length();
            // The dot of the flattened facing with the unit direction to the player measures the
            // angle. A player almost exactly at the boss's position counts as straight ahead,
            // which avoids dividing by a near-zero length. A cleave's 0.15 threshold admits
            // players up to about 81 degrees off its facing.
            double dot = distance < 0.01 ? 1.0 : facing.dot(delta.scale(1.0 / distance));
            // The slam hits all around; other swings only hit within a frontal cone.
            if (distance > reach || style != SLAM && dot < (style == CHARGE ? 0.72 : 0.15)) continue;
            if (player.hurtServer(server, damageSources().mobAttack(this), damage)) {
                double knockback = style == CHARGE ? 1.8 : style == SLAM ? 1.0 : 0.75;
                // Passing the boss's position minus the player's pushes the player away from the
                // boss; slam pushes with 1.0 and cleave with 0.75.
                player.knockback(knockback, getX() - player.getX(), getZ() - player.getZ(),
                        damageSources().mobAttack(this), damage);
                player.addEffect(new MobEffectInstance(Ghostworks.DEATH_MARK, 120, 0), this);
            }
        }
        server.playSound(null, blockPosition(), style == SLAM ? SoundEvents.GENERIC_EXPLODE.value() : SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, style == SLAM ? 1.2F : 1.0F, style == CHARGE ? 0.55F : 0.72F);
        // A slam doubles the witch particles, spreads them wider and adds a wide spread of soul
        // flames.
        int particles = style == SLAM ? 44 : 22;
        server.sendParticles(ParticleTypes.WITCH, getX(), getY() + 0.7, getZ(), particles,
                style == SLAM ? 2.8 : 1.5, 0.35, style == SLAM ? 2.8 : 1.5, 0.02);
        if (style == SLAM) {
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 0.2, getZ(), 30,
                    2.6, 0.1, 2.6, 0.025);
        }
    }

    /**
     * The post-decrement check gives exactly 8 active ticks after strike sets 8 (values 8 down to
     * 1). After that the counter keeps falling below 0, and each call returns immediately.
     */
    private void tickCharge(ServerLevel server) {
        if (chargeTicks-- <= 0) return;
        server.sendParticles(ParticleTypes.WITCH, getX(), getY() + 0.4, getZ(), 12, 0.5, 0.35, 0.5, 0.02);
        // Contact means a box only 0.7 blocks wider and 0.4 taller than the hitbox. A player is
        // recorded in chargeVictims before the hurt call, so one whose hit is rejected is not
        // tried again during that dash.
        for (Player player : server.getEntitiesOfClass(Player.class, getBoundingBox().inflate(0.7, 0.4, 0.7))) {
            if (validTarget(player) && chargeVictims.add(player.getUUID())
                    && player.hurtServer(server, damageSources().mobAttack(this), 17.0F)) {
                player.knockback(1.8, getX() - player.getX(), getZ() - player.getZ(),
                        damageSources().mobAttack(this), 17.0F);
                player.addEffect(new MobEffectInstance(Ghostworks.DEATH_MARK, 120, 0), this);
            }
        }
    }

    /**
     * Takes the nearest player within hearing as the listener and plays at most one line per tick,
     * in order: greeting, then the wounded line, then a rotating combat line once the cooldown is
     * spent. While no one is within hearing nothing happens, and the speech cooldown does not
     * count down either.
     */
    private void speak(ServerLevel server) {
        Player listener = null;
        double nearest = Double.MAX_VALUE;
        for (Player player : server.players()) {
            if (!hears(player)) {
                continue;
            }
            double distance = distanceToSqr(player);
            if (distance < nearest) {
                nearest = distance;
                listener = player;
            }
        }
        if (listener == null) {
            return;
        }

        // The listener's kill count for this cave; above 0 it switches the greeting to its slayer
        // variant.
        int slain = CursedAnimalEntity.graveboundKills(listener, caveOrigin());
        if (!greetingSpoken) {
            greetingSpoken = true;
            combatSpeechCooldown = COMBAT_SPEECH_PAUSE;
            if (slain > 0) {
                say(server, "dialogue.ghostworks.gravebound.greeting_slayer", null, slain);
            } else {
                say(server, "dialogue.ghostworks.gravebound.greeting", null);
            }
            return;
        }
        // The wounded line plays once at or below half health, which is 130 of the base 260.
        if (!woundedSpeechSpoken && getHealth() <= getMaxHealth() * 0.5F) {
            woundedSpeechSpoken = true;
            combatSpeechCooldown = COMBAT_SPEECH_PAUSE;
            say(server, "dialogue.ghostworks.gravebound.wounded", null);
            return;
        }

        if (combatSpeechCooldown > 0) {
            combatSpeechCooldown--;
            return;
        }
        // A combat line needs a valid player target within hearing; until one exists the cooldown
        // stays at 0 and the line plays on the first tick one is.
        if (getTarget() instanceof Player target && validTarget(target) && hears(target)) {
            // combatSpeechLine 0 to 3 selects combat_1 to combat_4 in order and then wraps.
            say(server, "dialogue.ghostworks.gravebound.combat_" + (combatSpeechLine % 4 + 1), null);
            combatSpeechLine = (combatSpeechLine + 1) % 4;
            combatSpeechCooldown = COMBAT_SPEECH_PAUSE;
        }
    }

    /**
     * The cave origin is the den point minus the den room's offset in the layout; an unbound boss
     * uses its own position.
     */
    private BlockPos caveOrigin() {
        if (caveHome == null) {
            return blockPosition();
        }
        HollowbackLayout.Room den = HollowbackLayout.DEN;
        return caveHome.offset(-den.x(), -den.floor(), -den.z());
    }

    /**
     * A player hears the boss when alive, not spectating, at most 6 blocks apart vertically and
     * within 30 blocks straight-line, compared as a squared distance of 900.
     */
    private boolean hears(Player player) {
        return player.isAlive() && !player.isSpectator()
                && Math.abs(player.getY() - getY()) <= 6.0
                && distanceToSqr(player) <= 30.0 * 30.0;
    }

    /**
     * Wraps a line in the speaker template, with the line in dark purple inside gold surrounding
     * text.
     */
    private static Component spoken(Component line) {
        return Component.translatable("dialogue.ghostworks.gravebound.speaker",
                line.copy().withStyle(ChatFormatting.DARK_PURPLE)).withStyle(ChatFormatting.GOLD);
    }

    /**
     * Sends the line to every player within hearing, plus direct even when out of range. The first
     * greeting or challenge key plays the custom greeting sound once and resets the idle cooldown
     * to 600; other lines play a ravager sound, a louder and lower roar when direct is given.
     */
    private void say(ServerLevel server, String key, Player direct, Object... arguments) {
        Component message = spoken(Component.translatable(key, arguments));
        for (Player player : server.players()) {
            if (hears(player) || player == direct) {
                player.sendSystemMessage(message);
            }
        }
        if (!introVocalPlayed && (key.contains(".greeting") || key.contains(".challenge"))) {
            introVocalPlayed = true;
            idleSoundCooldown = 600;
            server.playSound(null, blockPosition(), Ghostworks.GRAVEBOUND_GREETING.get(),
                    SoundSource.HOSTILE, 0.8F, 1.0F);
        } else {
            server.playSound(null, blockPosition(), direct == null ? SoundEvents.RAVAGER_AMBIENT : SoundEvents.RAVAGER_ROAR,
                    SoundSource.HOSTILE, direct == null ? 0.9F : 1.15F, direct == null ? 0.58F : 0.5F);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float damage) {
        // A bound boss ignores damage from a player who is not a valid target, such as one outside
        // the den ellipse or in creative mode, and returns false as if unhurt.
        if (caveHome != null && source.getEntity() instanceof Player attacker && !validTarget(attacker)) {
            return false;
        }
        boolean hurt = super.hurtServer(server, source, damage);
        if (hurt) escape.remember(source);
        // The first player hit that lands triggers the challenge line once; it goes straight to
        // the attacker even if out of hearing, and it marks the greeting as spoken so the greeting
        // does not follow.
        if (hurt && isAlive() && source.getEntity() instanceof Player attacker && !challengeSpoken) {
            challengeSpoken = true;
            greetingSpoken = true;
            combatSpeechCooldown = COMBAT_SPEECH_PAUSE;
            int slain = CursedAnimalEntity.graveboundKills(attacker, caveOrigin());
            say(server, slain > 0
                    ? "dialogue.ghostworks.gravebound.challenge_slayer"
                    : "dialogue.ghostworks.gravebound.challenge", attacker);
        }
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Home is stored only when bound, so a missing key reads back as unbound.
        if (caveHome != null) output.store("GraveboundHome", BlockPos.CODEC, caveHome);
        output.putInt("GraveboundAttackCooldown", attackCooldown);
        output.putInt("GraveboundAttackSequence", attackSequence);
        output.putBoolean("GraveboundGreetingSpoken", greetingSpoken);
        output.putBoolean("GraveboundChallengeSpoken", challengeSpoken);
        output.putBoolean("GraveboundWoundedSpeechSpoken", woundedSpeechSpoken);
        output.putInt("GraveboundCombatSpeechCooldown", combatSpeechCooldown);
        output.putInt("GraveboundCombatSpeechLine", combatSpeechLine);
        output.putInt("GraveboundIdleSoundCooldown", idleSoundCooldown);
        output.putBoolean("GraveboundIntroVocalPlayed", introVocalPlayed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        caveHome = input.read("GraveboundHome", BlockPos.CODEC).orElse(null);
        // Loaded values are clamped to the ranges the tick logic works with, and missing keys fall
        // back to defaults close to the constructor's starting values.
        attackCooldown = Math.clamp(input.getIntOr("GraveboundAttackCooldown", 20), 0, 200);
        attackSequence = Math.max(0, input.getIntOr("GraveboundAttackSequence", 0));
        greetingSpoken = input.getBooleanOr("GraveboundGreetingSpoken", false);
        challengeSpoken = input.getBooleanOr("GraveboundChallengeSpoken", false);
        woundedSpeechSpoken = input.getBooleanOr("GraveboundWoundedSpeechSpoken", false);
        combatSpeechCooldown = Math.clamp(
                input.getIntOr("GraveboundCombatSpeechCooldown", 400),
                0,
                COMBAT_SPEECH_PAUSE
        );
        // floorMod keeps the line index in 0 to 3 even for negative input; for example, -1 becomes
        // 3.
        combatSpeechLine = Math.floorMod(
                input.getIntOr("GraveboundCombatSpeechLine", 0),
                4
        );
        idleSoundCooldown = Math.clamp(input.getIntOr("GraveboundIdleSoundCooldown", 600), 0, 2400);
        introVocalPlayed = input.getBooleanOr("GraveboundIntroVocalPlayed", false);
        if (getMainHandItem().isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Ghostworks.CURSED_SWORD.get()));
        }
    }

    /**
     * Handles approach and attack selection; attack timing runs in the entity's tick. Claiming
     * MOVE and LOOK keeps the lower-priority stroll and look goals from running while this goal is
     * active.
     */
    private final class GraveboundAttackGoal extends Goal {
        private GraveboundAttackGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean canUse() {
            return validTarget(getTarget());
        }

        @Override public boolean canContinueToUse() {
            return validTarget(getTarget());
        }

        @Override public void tick() {
            LivingEntity target = getTarget();
            if (!validTarget(target)) return;
            getLookControl().setLookAt(target, 30.0F, 25.0F);
            // While an attack countdown runs, the goal only keeps looking: it neither moves nor
            // picks a new attack.
            if (attackTicks() > 0) return;

            double distance = distanceTo(target);
            // The boss closes in while cooling down, without line of sight or at 17 blocks or
            // more, moving faster beyond 8 blocks.
            if (attackCooldown != 0 || !hasLineOfSight(target) || distance >= 17.0) {
                getNavigation().moveTo(target, distance > 8.0 ? 1.15 : 0.92);
                return;
            }
            // Ranged throw from afar; up close cycle cleave, charge, cleave, slam.
            int style = distance >= 5.25 ? BLADE_THROW
                    : ++attackSequence % 4 == 0 ? SLAM
                    : attackSequence % 2 == 0 ? CHARGE : CLEAVE;
            // Starting from 0, the sequence runs cleave, charge, cleave, slam and repeats. A blade
            // throw at 5.25 blocks or more leaves attackSequence untouched, so the close-range
            // cycle picks up where it left off.
            beginAttack(style);
        }

        /**
         * Halting the path keeps the boss from walking on after its target becomes invalid.
         */
        @Override public void stop() {
            getNavigation().stop();
        }
    }
}
