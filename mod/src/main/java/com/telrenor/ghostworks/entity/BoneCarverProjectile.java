package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.world.BoneCarverWorldData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A bone projectile that flies in a straight line, in a plain form and a flame form. Each tick on
 * the server it emits a trail in the flame form and is discarded after 80 ticks. On hitting an
 * entity it damages and chills the target unless that target is the owner or one of the owner's
 * guards. Every non-miss hit then plays impact sounds, spawns particles and discards the
 * projectile. The flame flag is synced and saved so both sides and reloads agree on the form.
 */
public final class BoneCarverProjectile extends ThrowableItemProjectile {
    private static final EntityDataAccessor<Boolean> FLAME = SynchedEntityData.defineId(
            BoneCarverProjectile.class, EntityDataSerializers.BOOLEAN);

    public BoneCarverProjectile(EntityType<? extends BoneCarverProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * The thrown item is a bone stack, matching getDefaultItem.
     */
    public BoneCarverProjectile(Level level, LivingEntity owner, boolean flame) {
        super(BoneCarversTomb.SPIKE.get(), owner, level, new ItemStack(Items.BONE));
        this.entityData.set(FLAME, flame);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FLAME, false);
    }

    public boolean isFlame() {
        return this.entityData.get(FLAME);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.BONE;
    }

    /**
     * Zero gravity keeps it on its launch line until a hit or the 80 tick limit.
     */
    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) return;
        if (isFlame()) {
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    getX(), getY(), getZ(), 5, 0.15, 0.15, 0.15, 0.01);
        }
        // tickCount goes past 80 on tick 81, so a projectile that never hits lives about four
        // seconds.
        if (tickCount > 80) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // Needs a server level, a living victim and a living owner. A projectile whose owner is
        // gone or not living deals no damage here.
        if (!(level() instanceof ServerLevel server) ||
                !(hit.getEntity() instanceof LivingEntity victim) ||
                !(getOwner() instanceof LivingEntity owner) ||
                victim == owner) {
            return;
        }
        if (BoneCarverWorldData.isGuardOf(victim, owner.getUUID())) return;

        // Flame deals 6 and plain deals 12. Flame chills with (70, 120) instead of (30, 60), and
        // only the plain form shakes.
        if (victim.hurtServer(server, damageSources().mobProjectile(this, owner),
                isFlame() ? 6.0f : 12.0f)) {
            BoneCarverEntity.chill(victim, isFlame() ? 70 : 30, isFlame() ? 120 : 60);
            if (!isFlame()) BoneCarverEntity.shake(victim, 12, 1.3f);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // Ignores misses and hits after removal, so one projectile cannot play its impact or
        // discard twice.
        if (isRemoved() || hit.getType() == HitResult.Type.MISS) return;
        super.onHit(hit);
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 impact = hit.getLocation();
        // A silent projectile skips sounds but still spawns particles and is discarded.
        if (!isSilent()) {
            if (!isFlame()) {
                server.playSound(null, impact.x, impact.y, impact.z,
                        SoundEvents.SPEAR_HIT.value(), SoundSource.HOSTILE, 1.0f, 0.75f);
                server.playSound(null, impact.x, impact.y, impact.z,
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2f, 0.85f);
            } else if (!(getOwner() instanceof BoneCarverEntity carver) ||
                    carver.allowFlameImpactSound(server.getGameTime())) {
                server.playSound(null, impact.x, impact.y, impact.z,
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.6f, 1.25f);
            }
        }
        server.sendParticles(isFlame() ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.POOF,
                getX(), getY(), getZ(), 12, 0.2, 0.2, 0.2, 0.025);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved under the key "BlueFire". readAdditionalSaveData reads the same key and defaults
        // to plain when it is absent.
        output.putBoolean("BlueFire", isFlame());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(FLAME, input.getBooleanOr("BlueFire", false));
    }
}
