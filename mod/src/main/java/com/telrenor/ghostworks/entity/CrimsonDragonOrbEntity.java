/*
 * Fires a blood-orb projectile from a living shooter that flies straight, trails red and smoke
 * particles, and can collide only with players. When it hits something on the server, detonate
 * shows an explosion, then damages and knocks back every living, non-spectator player within 3.5
 * blocks of the impact point before removing the orb. An orb that hits nothing is removed on the
 * server once it has lived more than 100 ticks.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Projectile that detonates on impact, damaging and pushing back nearby players. */
public class CrimsonDragonOrbEntity extends ThrowableItemProjectile {
    /**
     * Radius in blocks; it is squared before being compared with each player's squared distance,
     * which avoids a square root for players out of range.
     */
    private static final double BLAST_RADIUS = 3.5;

    public CrimsonDragonOrbEntity(EntityType<? extends CrimsonDragonOrbEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The dragon is passed as the shooter, so getOwner later returns it and the damage is
     * attributed to it.
     */
    public CrimsonDragonOrbEntity(Level level, LivingEntity dragon) {
        super(Ghostworks.CRIMSON_DRAGON_ORB.get(), dragon, level,
                new ItemStack(Ghostworks.BLOOD_ORB.get()));
    }

    @Override
    protected Item getDefaultItem() {
        return Ghostworks.BLOOD_ORB.get();
    }

    @Override
    protected double getDefaultGravity() {
        // With no gravity the orb keeps its launch velocity and flies in a straight line.
        return 0.0;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Non-player entities can't be struck, so the orb flies through them.
        return entity instanceof Player && super.canHitEntity(entity);
    }

    @Override
    public void tick() {
        super.tick();
        level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                        0.95f, 0.04f, 0.05f), getX(), getY(), getZ(), 0, 0, 0);
        level().addParticle(ParticleTypes.SMOKE, getX(), getY(), getZ(), 0, 0, 0);
        // Only the server removes the orb; the client copy goes away with it.
        if (!level().isClientSide() && tickCount > 100) {
            discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // On the client the hit is ignored, so damage and knockback happen only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        detonate(level, hit.getLocation());
    }

    public void detonate(ServerLevel level, Vec3 impact) {
        // A removed orb does nothing, so a second call can't hurt anyone twice.
        if (isRemoved()) return;
        double x = impact.x;
        double y = impact.y;
        double z = impact.z;
        level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 4, 0.7, 0.5, 0.7, 0);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                        0.95f, 0.03f, 0.04f), x, y, z, 60, 1.2, 0.8, 1.2, 0.06);
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.2f, 0.7f);

        Entity owner = getOwner();
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            // Distance is measured from 0.9 blocks above the player's feet, around mid-body,
            // rather than from the feet.
            double dist2 = player.position().add(0, 0.9, 0).distanceToSqr(impact);
            if (dist2 > BLAST_RADIUS * BLAST_RADIUS) continue;
            // Damage falls off linearly from 12 at the centre to 7 at the edge of the blast.
            float damage = (float) (12 - 5 * Math.sqrt(dist2) / BLAST_RADIUS);
            // A living owner gives mob-projectile damage credited to it; otherwise plain magic
            // damage is used.
            player.hurtServer(level, owner instanceof LivingEntity living
                    ? damageSources().mobProjectile(this, living)
                    : damageSources().magic(), damage);
            double dx = player.getX() - x;
            double dz = player.getZ() - z;
            // Knockback points horizontally away from the impact; the 0.001 floor avoids dividing
            // by zero when the player is right above it.
            double length = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
            player.push(dx / length * 0.45, 0.25, dz / length * 0.45);
            // The flag makes the server send the changed velocity to the player's client so the
            // push shows.
            player.syncVelocity = true;
        }
        discard();
    }
}
