/*
 * A passive mob class shared by several entity types: it floats, panics, wanders and watches
 * players, never lands a melee hit and drops no experience. On the server, each tick reads a
 * game-time deadline from persistent data under "GhostworksEscapeAt". Once that time is reached,
 * the critter sends portal particles and a sound, then removes itself. On the client, it now and
 * then spawns one ambient particle, chosen by matching its entity type against entries registered
 * in Ghostworks. Critters that have a custom name are kept when players move away.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CuteCritterEntity extends PathfinderMob {
    public CuteCritterEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Zero means killing a critter gives no experience.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so floating beats panicking, and panicking (1.25x speed) overrides
        // the slow stroll at priority 5.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.25D));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.72D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 7.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Returning false means any melee attempt deals no damage and applies no hit effects.
        return false;
    }

    @Override
    public void tick() {
        super.tick();

        if (!level().isClientSide()) {
            // Critters with a stored escape time vanish once that game time is reached
            long escapeAt = this.getPersistentData().getLong("GhostworksEscapeAt").orElse(Long.MAX_VALUE);
            if (level().getGameTime() >= escapeAt) {
                // The pattern match gives the ServerLevel type needed for sendParticles and
                // playSound; removal happens whether or not it matches.
                if (level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(
                            net.minecraft.core.particles.ParticleTypes.PORTAL,
                            this.getX(),
                            this.getY(0.5D),
                            this.getZ(),
                            28,
                            0.35D,
                            0.30D,
                            0.35D,
                            0.08D
                    );
                    serverLevel.playSound(
                            null,
                            this.blockPosition(),
                            SoundEvents.ALLAY_AMBIENT_WITH_ITEM,
                            SoundSource.NEUTRAL,
                            0.8F,
                            1.7F
                    );
                }
                // Discard removes the entity without a death, so no drops or death sound; the
                // return stops the rest of the tick for the removed entity.
                this.discard();
                return;
            }
        }

        // A 1-in-38 roll per client tick gives on average one particle about every 38 ticks, under
        // two seconds at 20 ticks per second.
        if (level().isClientSide() && random.nextInt(38) == 0) {
            spawnAmbientParticle();
        }
    }

    private void spawnAmbientParticle() {
        // Each branch compares the entity's type with a registered type; any type not listed falls
        // through to the green coloured particle at the end.
        if (this.getType() == Ghostworks.EMBERKIT.get()) {
            level().addParticle(ParticleTypes.FLAME, this.getRandomX(0.34D), this.getRandomY() + 0.08D, this.getRandomZ(0.34D), 0.0D, 0.01D, 0.0D);
        } else if (this.getType() == Ghostworks.GLIMMERFIN.get()) {
            addColorParticle(0.35F, 0.82F, 1.0F, 0.01D);
            level().addParticle(ParticleTypes.BUBBLE, this.getRandomX(0.32D), this.getY(0.5D), this.getRandomZ(0.32D), 0.0D, 0.015D, 0.0D);
        } else if (this.getType() == Ghostworks.MOONPUFF.get()) {
            level().addParticle(ParticleTypes.END_ROD, this.getRandomX(0.34D), this.getRandomY() + 0.12D, this.getRandomZ(0.34D), 0.0D, 0.012D, 0.0D);
        } else if (this.getType() == Ghostworks.PEBBLEPUP.get()) {
            level().addParticle(ParticleTypes.POOF, this.getRandomX(0.34D), this.getY(0.15D), this.getRandomZ(0.34D), 0.0D, 0.006D, 0.0D);
        } else if (this.getType() == Ghostworks.DEWDRAKE.get()) {
            level().addParticle(ParticleTypes.SPLASH, this.getRandomX(0.34D), this.getRandomY() + 0.05D, this.getRandomZ(0.34D), 0.0D, 0.006D, 0.0D);
        } else {
            addColorParticle(0.45F, 0.92F, 0.42F, 0.008D);
        }
    }

    /**
     * Colour components run 0 to 1, and the particle starts at a random point within 0.40 of the
     * hitbox width with only upward drift.
     */
    private void addColorParticle(float red, float green, float blue, double upwardSpeed) {
        level().addParticle(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, red, green, blue),
                this.getRandomX(0.40D),
                this.getRandomY() + 0.15D,
                this.getRandomZ(0.40D),
                0.0D,
                upwardSpeed,
                0.0D
        );
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Named critters are never despawned for distance; unnamed ones may be.
        return !this.hasCustomName();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.ALLAY_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ALLAY_DEATH;
    }
}
