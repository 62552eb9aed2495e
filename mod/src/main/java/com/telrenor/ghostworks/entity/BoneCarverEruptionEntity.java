/*
 * Marks a ground spot for a delayed hit tied to its owning boss. Each server tick it checks the
 * owner and advances a synced age counter. That age drives three stages in order: warning rings, a
 * sound cue at tick 30, and one damage check at tick 32. The entity removes itself at tick 55, or
 * at once if the owner is missing or dead.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.world.BoneCarverWorldData;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BoneCarverEruptionEntity extends Entity {
    /**
     * Order of the stages: warning until 30, damage on tick 32, removal at 55.
     */
    public static final int WARNING_TICKS = 30;
    public static final int HIT_TICK = 32;
    public static final int LIFETIME = 55;

    /**
     * Age is synced entity data, so clients reading age() see the same count the server advances.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.defineId(
            BoneCarverEruptionEntity.class, EntityDataSerializers.INT);
    /**
     * Set only by the spawning constructor. Nothing is saved or loaded, so a reloaded eruption has
     * no owner and discards itself on its first server tick.
     */
    private UUID owner;

    public BoneCarverEruptionEntity(EntityType<? extends BoneCarverEruptionEntity> type, Level level) {
        super(type, level);
        // Without gravity the marker stays at the spot it was spawned on.
        setNoGravity(true);
    }

    public BoneCarverEruptionEntity(ServerLevel level, BoneCarverEntity boss, Vec3 spot) {
        this(BoneCarversTomb.ERUPTION.get(), level);
        this.owner = boss.getUUID();
        setPos(spot);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(AGE, 0);
    }

    public int age() {
        return entityData.get(AGE);
    }

    @Override
    public void tick() {
        super.tick();
        // All logic runs on the server. Clients only receive the synced age.
        if (!(level() instanceof ServerLevel server)) return;
        // Removal comes before the age increments, so an orphaned eruption can never reach the
        // damage tick.
        if (owner == null ||
                !(server.getEntity(owner) instanceof BoneCarverEntity boss) ||
                !boss.isAlive()) {
            discard();
            return;
        }

        int age = age() + 1;
        entityData.set(AGE, age);

        // Draws a ring every third tick before the warning ends, which means ticks 3, 6 and so on
        // up to 27. Twenty points at steps of pi/10 (18 degrees) go around a circle of radius 1.3.
        if (age < WARNING_TICKS && age % 3 == 0) {
            for (int i = 0; i < 20; i++) {
                double angle = i * Math.PI / 10.0;
                server.sendParticles(ParticleTypes.END_ROD,
                        getX() + Math.cos(angle) * 1.3, getY() + 0.08,
                        getZ() + Math.sin(angle) * 1.3, 1, 0, 0, 0, 0.0);
            }
        }

        if (age == WARNING_TICKS) {
            playSound(SoundEvents.SPEAR_ATTACK.value(), 1.2f, 0.6f);
            server.sendParticles(ParticleTypes.POOF,
                    getX(), getY() + 0.3, getZ(), 18, 0.7, 0.2, 0.7, 0.03);
        }

        // Age goes up by exactly one per tick, so this equality fires once and the area deals
        // damage a single time.
        if (age == HIT_TICK) {
            for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox())) {
                // Skips the boss itself, dead entities and the boss's own guards.
                if (victim == boss || !victim.isAlive() ||
                        BoneCarverWorldData.isGuardOf(victim, boss.getUUID())) {
                    continue;
                }
                if (victim instanceof Player player && (player.isCreative() || player.isSpectator())) {
                    continue;
                }
                // The bounding box only gathers candidates. The real reach is a 1.3 horizontal
                // radius, the same as the warning ring.
                if (victim.position().subtract(position()).horizontalDistance() > 1.3) continue;

                // Line of sight runs from just above the spot to the victim's lower body. Any
                // colliding block in between returns a non-MISS result, and that victim is spared.
                HitResult sight = server.clip(new ClipContext(
                        position().add(0, 0.1, 0),
                        victim.position().add(0, 0.5, 0),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        this));
                if (sight.getType() != HitResult.Type.MISS) continue;

                // Chill and shake follow only when the damage is accepted, so an immune or
                // invulnerable target gets neither.
                if (victim.hurtServer(server, damageSources().mobAttack(boss), 10.0f)) {
                    BoneCarverEntity.chill(victim, 30, 40);
                    BoneCarverEntity.shake(victim, 10, 0.8f);
                }
            }
        }

        if (age >= LIFETIME) {
            discard();
        }
    }

    /**
     * Always refuses damage, so attacks cannot destroy the marker early.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }
}
