/*
 * A flying ghost bound to one player, whose visibility and hunting depend on that player's curse
 * pressure through LostSouls. Each server tick it ages and expires after 3600 ticks. Unbound, it
 * binds to the nearest eligible player within 32 blocks every 20 ticks, or vanishes after 200
 * ticks. Once hunting, it circles close, winds up for 16 ticks, strikes, retreats and cools down;
 * otherwise it orbits 9 blocks out. POSE is synced so clients can show idle, hunting or windup.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.CursePressure;
import com.telrenor.ghostworks.LostSouls;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LostSoulEntity extends Monster {
    /**
     * 0 means idle, 1 hunting and 2 winding up; tick rewrites it every tick.
     */
    private static final EntityDataAccessor<Integer> POSE = SynchedEntityData.defineId(LostSoulEntity.class, EntityDataSerializers.INT);
    private final int variant;
    private UUID owner;
    private boolean hunting;
    /**
     * windup is ticks left before a strike, cooldown the ticks until the next one, and life the
     * age that drives expiry and orbit phase.
     */
    private int windup, cooldown, life;

    public LostSoulEntity(EntityType<? extends LostSoulEntity> type, Level level, int variant) {
        super(type, level);
        this.variant = variant;
        this.moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
        xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 18).add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.FLYING_SPEED, 0.62).add(Attributes.MOVEMENT_SPEED, 0.34).add(Attributes.FOLLOW_RANGE, 48);
    }
    /**
     * No goals: all movement and targeting come from tick.
     */
    @Override protected void registerGoals() { }
    @Override protected PathNavigation createNavigation(Level level) { FlyingPathNavigation nav = new FlyingPathNavigation(this, level); nav.setCanFloat(true); nav.setCanOpenDoors(false); return nav; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(POSE, 0); }
    public int variant() { return variant; }
    public int soulPose() { return entityData.get(POSE); }
    public boolean isHunting() { return hunting; }
    public void bind(Player player) { owner = player.getUUID(); }
    /**
     * Returns false for an unbound soul, since owner is then null.
     */
    public boolean belongsTo(Player player) { return player.getUUID().equals(owner); }
    @Override public void die(DamageSource source) { resolvePlayerResponsibleForDamage(source); super.die(source); }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity other) { }
    /**
     * Never despawns by distance; removal comes only from the checks in tick.
     */
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Hits from a player whose pressure is too low to see souls are ignored; other damage
        // sources pass through.
        if (source.getEntity() instanceof Player p && !LostSouls.visibleAt(CursePressure.pressure(p))) return false;
        return super.hurtServer(level, source, amount);
    }
    // plays the sound at this entity's position for the given player only
    private void notifySound(Player p, SoundEvent sound, float volume, float pitch) {
        if (p instanceof ServerPlayer s) s.connection.send(new ClientboundSoundPacket(Holder.direct(sound), SoundSource.HOSTILE, getX(), getY(), getZ(), volume, pitch, random.nextLong()));
    }

    @Override public void tick() {
        // Reapplied each tick so the soul keeps floating.
        setNoGravity(true);
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        // 20*60*3 = 3600 ticks.
        if (++life > 20*60*3) { discard(); return; }
        Player p = owner == null ? null : level.getPlayerByUUID(owner);
        if (owner == null) {
            if (tickCount % 20 == 0) {
                p = level.players().stream().filter(LostSouls::eligible).filter(candidate -> distanceToSqr(candidate) <= 32*32)
                        .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
                if (p != null) bind(p);
            }
            // With no player found, it waits for a later 20-tick check, but only until 200 ticks
            // have passed.
            if (p == null) { if (life > 200) discard(); return; }
        }
        // Losing the owner, their eligibility, or coming within 48 blocks of them removes the
        // soul.
        if (p == null || !LostSouls.eligible(p) || distanceToSqr(p) > 48 * 48.0) { setTarget(null); discard(); return; }
        // Hunting is never cleared once set. The sound pitch rises with variant: variant 2 gives
        // 0.6 + 0.24 = 0.84.
        if (!hunting && LostSouls.huntsAt(CursePressure.pressure(p))) {
            hunting = true; cooldown = 40; notifySound(p, SoundEvents.PHANTOM_AMBIENT, 0.5F, 0.6F + variant * 0.12F);
        }
        setTarget(hunting ? p : null);
        // Written before the windup counter changes, so it reflects the state at the start of the
        // tick.
        entityData.set(POSE, windup > 0 ? 2 : hunting ? 1 : 0);
        getLookControl().setLookAt(p, 30, 30);
        if (cooldown > 0) cooldown--;
        if (windup > 0) {
            getNavigation().stop();
            // On the last windup tick it hits if still within 3.2 blocks with sight, for 4 damage
            // on variant 1 and 3 otherwise. It then sets a cooldown of 45 for variant 2 or 60
            // otherwise and flees to the point mirrored away from the player, 0.8 higher.
            if (--windup == 0) {
                if (distanceToSqr(p) <= 3.2*3.2 && getSensing().hasLineOfSight(p)) p.hurtServer(level, damageSources().mobAttack(this), variant == 1 ? 4.0F : 3.0F);
                cooldown = variant == 2 ? 45 : 60; getNavigation().moveTo(getX()+(getX()-p.getX()), getY()+0.8, getZ()+(getZ()-p.getZ()), 1);
            }
            return;
        }
        // Windup starts inside 3 blocks while the hit lands up to 3.2, giving the player a little
        // slack.
        if (hunting && cooldown == 0 && distanceToSqr(p) < 3*3 && getSensing().hasLineOfSight(p)) {
            windup = 16; entityData.set(POSE, 2); notifySound(p, SoundEvents.PHANTOM_FLAP, 0.65F, 0.55F); return;
        }
        // Re-paths every 4 ticks only while cooldown is under 35, so a strike's retreat runs about
        // 25 ticks uninterrupted (10 for variant 2).
        if (tickCount % 4 == 0 && cooldown < 35) {
            // When hunting it circles 0.45 blocks around the player, 0.25 to 0.85 above the feet.
            // When idle it orbits at radius 9, 1.2 up, at 0.012 rad per tick: one lap in about 524
            // ticks.
            Vec3 target = hunting ? p.position().add(Math.sin(life*0.095+variant)*0.45, 0.55+Math.sin(life*0.12)*0.30, Math.cos(life*0.095+variant)*0.45)
                    : p.position().add(Math.cos(life*0.012+variant)*9.0, 1.2, Math.sin(life*0.012+variant)*9.0);
            getNavigation().moveTo(target.x, target.y, target.z, hunting ? 1.3 : 0.7);
        }
    }
}
