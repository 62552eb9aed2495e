/*
 * A squid that, on the server and while in water, rams the nearest boat carrying a player. Each AI
 * step it keeps or re-finds a target boat, then either strikes it on contact or steers its
 * velocity toward the boat. A strike damages the boat only when the mobGriefing game rule is on.
 * Natural spawns pass the usual surface water-creature rules and then a 15% roll.
 */
package com.telrenor.ghostworks.entity;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.AgeableWaterCreature;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WreckfinSquidEntity extends Squid {
    private static final double BOAT_SEARCH_RADIUS = 20.0D;
    /**
     * Squared, so it compares directly with distanceToSqr without a square root.
     */
    private static final double BOAT_SEARCH_RADIUS_SQR = BOAT_SEARCH_RADIUS * BOAT_SEARCH_RADIUS;
    private static final double CHARGE_SPEED = 0.52D;
    /**
     * New velocity is 0.18 × old + 0.82 × (direction × 0.52); from rest that gives speed 0.4264 in
     * one step.
     */
    private static final double CHARGE_BLEND = 0.82D;
    /**
     * How far the squid's box grows when testing contact with the boat.
     */
    private static final double STRIKE_INFLATION = 0.8D;
    private static final float NATURAL_SPAWN_CHANCE = 0.15F;

    /**
     * Held only in memory and re-found by aiStep when missing or stale.
     */
    private AbstractBoat targetBoat;

    public WreckfinSquidEntity(EntityType<? extends Squid> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Squid.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<? extends AgeableWaterCreature> type,
            LevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        // Only NATURAL spawns face the 15% roll; any other reason passes once the surface rules
        // pass.
        return AgeableWaterCreature.checkSurfaceAgeableWaterCreatureSpawnRules(type, level, reason, pos, random)
                && (reason != EntitySpawnReason.NATURAL || random.nextFloat() < NATURAL_SPAWN_CHANCE);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // On the client or out of water, only the normal squid movement runs.
        if (!(this.level() instanceof ServerLevel level) || !this.isInWater()) {
            return;
        }

        // The rescan every 10 ticks lets the squid switch to a closer boat even while the current
        // one is still valid.
        if (!this.isValidTarget(this.targetBoat) || this.tickCount % 10 == 0) {
            this.targetBoat = this.findNearestOccupiedBoat(level);
        }

        if (this.targetBoat == null) {
            return;
        }

        if (this.getBoundingBox().inflate(STRIKE_INFLATION).intersects(this.targetBoat.getBoundingBox())) {
            this.tryWreckBoat(level, this.targetBoat);
            // Cleared whether or not the strike damaged the boat, so the next step searches again.
            this.targetBoat = null;
            return;
        }

        // Aims 0.25 below the boat's position.
        Vec3 towardBoat = this.targetBoat.position()
                .add(0.0D, -0.25D, 0.0D)
                .subtract(this.position());
        // Stops here when already on the aim point, since a near-zero vector cannot be normalized.
        if (towardBoat.lengthSqr() <= 1.0E-5D) {
            return;
        }

        Vec3 charge = towardBoat.normalize().scale(CHARGE_SPEED);
        this.setDeltaMovement(this.getDeltaMovement()
                .scale(1.0D - CHARGE_BLEND)
                .add(charge.scale(CHARGE_BLEND)));
    }

    private AbstractBoat findNearestOccupiedBoat(ServerLevel level) {
        // The box reaches 20 blocks sideways and 8 vertically; the isValidTarget filter then also
        // drops boats more than 20 blocks away in straight-line distance.
        AABB searchArea = this.getBoundingBox().inflate(BOAT_SEARCH_RADIUS, 8.0D, BOAT_SEARCH_RADIUS);
        return level.getEntitiesOfClass(AbstractBoat.class, searchArea, this::isValidTarget).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private boolean isValidTarget(AbstractBoat boat) {
        // A boat counts only when it is alive, within 20 blocks and has at least one player
        // passenger.
        return boat != null
                && boat.isAlive()
                && this.distanceToSqr(boat) <= BOAT_SEARCH_RADIUS_SQR
                && boat.getPassengers().stream().anyMatch(Player.class::isInstance);
    }

    public boolean tryWreckBoat(ServerLevel level, AbstractBoat boat) {
        // All checks are repeated here, so any caller gets false for a boat that is out of reach,
        // has no player or when griefing is off.
        if (!this.isValidTarget(boat)
                || !this.getBoundingBox().inflate(STRIKE_INFLATION).intersects(boat.getBoundingBox())
                || !level.getGameRules().get(GameRules.MOB_GRIEFING)) {
            return false;
        }

        // 5 damage as a mob attack; the boat's hurtServer result is what this method returns.
        return boat.hurtServer(level, this.damageSources().mobAttack(this), 5.0F);
    }
}
