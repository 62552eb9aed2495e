// Stand-in for the game's type net.minecraft.world.entity.ai.navigation.PathNavigation: a plain replacement written from the mod's calls, not the real code. Part P4.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Ground navigation without path finding: moveTo records the destination and speed as a one-step path, each tick
 * hands them to the mob's move control, and the path is done (dropped) once the mob stands within a block of its
 * end, or after stop().
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double targetX;
    protected double targetY;
    protected double targetZ;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return new Path(List.of(pos), pos, this.canReachNear(pos, accuracy));
    }

    public Path createPath(Entity entity, int accuracy) {
        return this.createPath(entity.blockPosition(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return this.moveTo(this.createPath(BlockPos.containing(x, y, z), 1), x, y, z, speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return this.moveTo(this.createPath(entity, 1), entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public boolean moveTo(Path path, double speed) {
        BlockPos target = path.getTarget();
        return this.moveTo(path, target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speed);
    }

    private boolean moveTo(Path path, double x, double y, double z, double speed) {
        if (!path.canReach()) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speed;
        return true;
    }

    public Path getPath() {
        return this.path;
    }

    public boolean isDone() {
        return this.path == null;
    }

    public boolean isInProgress() {
        return !this.isDone();
    }

    public void stop() {
        this.path = null;
    }

    public void tick() {
        if (this.isDone()) {
            return;
        }
        double dx = this.targetX - this.mob.getX();
        double dy = this.targetY - this.mob.getY();
        double dz = this.targetZ - this.mob.getZ();
        if (dx * dx + dz * dz < 1.0 && Math.abs(dy) < 1.5) {
            this.path = null;
            return;
        }
        this.mob.getMoveControl().setWantedPosition(this.targetX, this.targetY, this.targetZ, this.speedModifier);
    }

    /** A mob on the ground can stand where the block below is not air. */
    public boolean isStableDestination(BlockPos pos) {
        return !this.level.getBlockState(pos.below()).isAir();
    }

    private boolean canReachNear(BlockPos pos, int accuracy) {
        for (int dx = -accuracy; dx <= accuracy; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -accuracy; dz <= accuracy; dz++) {
                    if (this.isStableDestination(pos.offset(dx, dy, dz))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
