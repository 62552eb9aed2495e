/*
 * A movement goal that guides the fawn in the overworld toward the ruined castle's centre in
 * 10-block hops, re-planned every 20 ticks, and makes it vanish once within 48 blocks of that
 * centre. The goal stays active only while EchoFawnEntity.isWithinCastleArrivalRange is false for
 * the fawn's position.
 */
package com.telrenor.ghostworks.entity.ai;

import com.telrenor.ghostworks.entity.EchoFawnEntity;
import com.telrenor.ghostworks.world.RuinedCastleData;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class EchoFawnGuideGoal extends Goal {
    private static final double WAYPOINT_DISTANCE = 10.0D;
    private static final int REPATH_INTERVAL = 20;

    private final EchoFawnEntity fawn;
    private final double speed;
    private int repathCooldown;

    public EchoFawnGuideGoal(EchoFawnEntity fawn, double speed) {
        this.fawn = fawn;
        this.speed = speed;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return this.fawn.level().dimension() == Level.OVERWORLD
                && !EchoFawnEntity.isWithinCastleArrivalRange(this.fawn.getX(), this.fawn.getZ());
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse() && this.fawn.isAlive();
    }

    @Override
    public void start() {
        // Starting at 0 lets the first tick plan at once: the decrement gives -1, which passes the
        // check.
        this.repathCooldown = 0;
    }

    @Override
    public void tick() {
        this.repathCooldown--;
        if (this.repathCooldown > 0 || !(this.fawn.level() instanceof ServerLevel level)) {
            return;
        }

        this.repathCooldown = REPATH_INTERVAL;
        RuinedCastleData castle = RuinedCastleData.get(level);
        double dx = castle.getCenterX() - this.fawn.getX();
        double dz = castle.getCenterZ() - this.fawn.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);

        // Close enough to the castle: the fawn vanishes instead of walking on.
        if (distance <= 48.0D) {
            this.fawn.vanish(level);
            return;
        }

        // Waypoint is up to 10 blocks along the straight line to the centre, e.g. dx 60, dz 80
        // (distance 100) gives an offset of (6, 8).
        double step = Math.min(WAYPOINT_DISTANCE, distance);
        int waypointX = (int) Math.floor(this.fawn.getX() + dx / distance * step);
        int waypointZ = (int) Math.floor(this.fawn.getZ() + dz / distance * step);
        // Snaps the waypoint to the top motion-blocking surface, ignoring leaves, so the fawn
        // heads for the ground rather than treetops.
        BlockPos waypoint = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(waypointX, this.fawn.blockPosition().getY(), waypointZ)
        );
        this.fawn.getNavigation().moveTo(
                waypoint.getX() + 0.5D,
                waypoint.getY(),
                waypoint.getZ() + 0.5D,
                this.speed
        );
    }
}
