// Stand-in for the game's type net.minecraft.world.entity.ai.goal.AvoidEntityGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Runs from the nearest entity of a type within a distance: walks away, and sprints while it is within seven blocks. */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    /**
     * Unlike the game, which picks a random reachable spot away from the entity and gives up
     * without a path, this stub aims eight blocks straight away unchecked, and each tick re-sends
     * moveTo where the game only changes speed.
     */
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected T toAvoid;
    private double fleeX;
    private double fleeZ;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
            double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        double d = this.maxDist;
        this.toAvoid = this.mob.level()
                .getEntitiesOfClass(this.avoidClass, this.mob.getBoundingBox().inflate(d, 3.0, d),
                        e -> e != this.mob && e.isAlive() && this.mob.distanceToSqr(e) <= d * d)
                .stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        if (this.toAvoid == null) {
            return false;
        }
        double dx = this.mob.getX() - this.toAvoid.getX();
        double dz = this.mob.getZ() - this.toAvoid.getZ();
        double length = Math.max(Math.sqrt(dx * dx + dz * dz), 1.0E-4);
        this.fleeX = this.mob.getX() + dx / length * 8.0;
        this.fleeZ = this.mob.getZ() + dz / length * 8.0;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.fleeX, this.mob.getY(), this.fleeZ, this.speed());
    }

    @Override
    public void stop() {
        this.toAvoid = null;
    }

    @Override
    public void tick() {
        this.mob.getNavigation().moveTo(this.fleeX, this.mob.getY(), this.fleeZ, this.speed());
    }

    private double speed() {
        return this.mob.distanceToSqr(this.toAvoid) < 49.0 ? this.sprintSpeedModifier : this.walkSpeedModifier;
    }
}
