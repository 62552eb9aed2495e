/*
 * Defines a harmless animal that runs a guide goal at high priority. On each server tick in the
 * overworld, it checks its horizontal distance to the ruined castle centre stored in
 * RuinedCastleData. Once within 48 blocks, it vanishes with a teleport sound and portal particles.
 * Any damage triggers the same vanish instead of health loss. It never attacks, eats or breeds,
 * gives no experience, and despawns when far away unless named.
 */
package com.telrenor.ghostworks.entity;

import com.telrenor.ghostworks.entity.ai.EchoFawnGuideGoal;
import com.telrenor.ghostworks.world.RuinedCastleData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class EchoFawnEntity extends Animal {
    public static final double CASTLE_ARRIVAL_RADIUS = 48.0;
    /**
     * Kept squared (48 × 48 = 2304) so the distance test avoids a square root.
     */
    private static final double CASTLE_ARRIVAL_RADIUS_SQUARED = CASTLE_ARRIVAL_RADIUS * CASTLE_ARRIVAL_RADIUS;

    public EchoFawnEntity(EntityType<? extends EchoFawnEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new EchoFawnGuideGoal(this, 1.05));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.75));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            checkCastleArrival((ServerLevel) level());
        }
    }

    /**
     * Outside the overworld there is no castle check; the centre comes from the level's saved
     * castle data.
     */
    public void checkCastleArrival(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        if (isWithinCastleArrivalRange(getX(), getZ(), RuinedCastleData.get(level).getCenterX(), RuinedCastleData.get(level).getCenterZ())) {
            vanish(level);
        }
    }

    /**
     * Measures against a fixed centre at (2000, 2000), so no level is needed. For (2030, 2036):
     * 900 + 1296 = 2196 ≤ 2304, so true.
     */
    public static boolean isWithinCastleArrivalRange(double x, double z) {
        return isWithinCastleArrivalRange(x, z, 2000, 2000);
    }

    /**
     * Only X and Z are compared, so height difference never matters.
     */
    private static boolean isWithinCastleArrivalRange(double x, double z, int centerX, int centerZ) {
        double dx = x - centerX;
        double dz = z - centerZ;
        return dx * dx + dz * dz <= CASTLE_ARRIVAL_RADIUS_SQUARED;
    }

    public void vanish(ServerLevel level) {
        // The guard keeps a second call, such as a hit after arrival in the same tick, from
        // replaying sound and particles.
        if (isRemoved()) {
            return;
        }
        // A null player means every nearby player hears the sound, the fawn's own side included.
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.9f, 1.15f);
        // Twenty portal particles, spread over about half the body's width and a third of its
        // height around mid-body.
        level.sendParticles(
                ParticleTypes.PORTAL,
                getX(),
                getY() + getBbHeight() * 0.55,
                getZ(),
                20,
                getBbWidth() * 0.45,
                getBbHeight() * 0.35,
                getBbWidth() * 0.45,
                0.08
        );
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        vanish(level);
        // Returning false reports that no damage was applied; removal happens through vanish
        // instead.
        return false;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        return false;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // A custom name keeps the fawn from despawning at any distance.
        return !hasCustomName();
    }
}
