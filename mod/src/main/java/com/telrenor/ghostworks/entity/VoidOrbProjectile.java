/*
 * A thrown orb that flies on a very flat arc, trailing purple and reverse-portal particles.
 * Super.onHit dispatches to onHitEntity or onHitBlock, and then this class's onHit adds its own
 * step. A hit on a living entity deals 7 damage plus either blindness or slowness. A block hit
 * bursts particles and sound and scatters 1 to 3 endermites. onHit adds the same burst for
 * non-block hits and discards the orb on the server after every hit.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class VoidOrbProjectile extends ThrowableItemProjectile {

    public static final float PROJECTILE_DAMAGE = 7.0F;
    public static final int MIN_ENDERMITES = 1;
    /**
     * Both bounds are inclusive in spawnEndermites.
     */
    public static final int MAX_ENDERMITES = 3;

    public VoidOrbProjectile(EntityType<? extends VoidOrbProjectile> type, Level level) {
        super(type, level);
    }

    public VoidOrbProjectile(Level level, LivingEntity owner) {
        // The throwing constructor records the shooter as owner and carries a void orb stack as
        // the projectile's item.
        super(Ghostworks.VOID_ORB_PROJECTILE.get(), owner, level, new ItemStack((ItemLike) Ghostworks.VOID_ORB.get()));
    }

    @Override
    protected Item getDefaultItem() {
        return Ghostworks.VOID_ORB.get();
    }

    @Override
    protected double getDefaultGravity() {
        // 0.01 per tick lets the orb travel far before dropping.
        return 0.01D;
    }

    @Override
    public void tick() {
        super.tick();

        //void particles
        ColorParticleOption purple = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.36F, 0.0F, 0.85F);
        this.level().addParticle(purple, this.getX(), this.getY() + 0.05D, this.getZ(), 0.0D, 0.0D, 0.0D);
        this.level().addParticle(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);
        // Damage and effects apply only on the server and only to living entities.
        if (!(this.level() instanceof ServerLevel level) || !(hitResult.getEntity() instanceof LivingEntity target)) {
            return;
        }

        Entity owner = this.getOwner();
        // Skips dead or removed targets, the thrower itself, and targets in another level.
        if (!target.isAlive() || target.isRemoved() || target == owner || target.level() != level) {
            return;
        }

        boolean hurt;
        // The hit is credited to a living owner as a mob projectile; without one it counts as
        // magic damage.
        if (owner instanceof LivingEntity livingOwner) {
            hurt = target.hurtServer(level, this.damageSources().mobProjectile(this, livingOwner), PROJECTILE_DAMAGE);
        } else {
            hurt = target.hurtServer(level, this.damageSources().magic(), PROJECTILE_DAMAGE);
        }

        //status effects
        if (hurt) {
            // A fair coin picks Blindness for 80 ticks or Slowness II (amplifier 1) for 100 ticks,
            // and only after damage actually landed.
            if (this.random.nextBoolean()) {
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, false, true, true));
            } else {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1, false, true, true));
            }
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        super.onHitBlock(hitResult);
        if (this.level() instanceof ServerLevel level) {
            // Block hits get the burst here, which is why onHit leaves it out for BLOCK results
            // and no hit bursts twice.
            this.spawnImpactEffects(level, hitResult);
            this.spawnEndermites(level);
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        if (this.level() instanceof ServerLevel level && hitResult.getType() != HitResult.Type.BLOCK) {
            this.spawnImpactEffects(level, hitResult);
        }
        // Discards after any hit, so an entity hit spawns no endermites.
        if (!this.level().isClientSide()) {
            this.discard();
        }
    }

    /**
     * Centres 26 purple and 18 portal particles and a low-pitched teleport sound (0.55 to 0.8) on
     * the exact hit point.
     */
    private void spawnImpactEffects(ServerLevel level, HitResult hitResult) {
        ColorParticleOption purple = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.45F, 0.0F, 0.95F);
        double x = hitResult.getLocation().x;
        double y = hitResult.getLocation().y;
        double z = hitResult.getLocation().z;

        level.sendParticles(purple, x, y, z, 26, 0.42D, 0.32D, 0.42D, 0.0D);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 18, 0.45D, 0.24D, 0.45D, 0.03D);
        level.playSound(
            null,
            x,
            y,
            z,
            SoundEvents.ENDERMAN_TELEPORT,
            SoundSource.HOSTILE,
            0.9F,
            0.55F + this.random.nextFloat() * 0.25F
        );
    }

    private void spawnEndermites(ServerLevel level) {
        // 1 + nextInt(3) gives 1, 2 or 3.
        int count = MIN_ENDERMITES + this.random.nextInt(MAX_ENDERMITES - MIN_ENDERMITES + 1);
        for (int i = 0; i < count; i++) {
            Endermite endermite = EntityTypes.ENDERMITE.create(level, EntitySpawnReason.MOB_SUMMONED);
            // A failed create only skips that endermite, so fewer than count may appear.
            if (endermite == null) {
                continue;
            }

            // Scatters each endermite up to 0.9 blocks either way horizontally, at the orb's
            // height and with a random yaw, and adds it only inside the world border.
            double x = this.getX() + (this.random.nextDouble() - 0.5D) * 1.8D;
            double y = this.getY();
            double z = this.getZ() + (this.random.nextDouble() - 0.5D) * 1.8D;
            endermite.snapTo(x, y, z, this.random.nextFloat() * 360.0F, 0.0F);
            if (level.getWorldBorder().isWithinBounds(endermite.blockPosition())) {
                level.addFreshEntity(endermite);
            }
        }
    }
}
