// Stand-in for the game's type net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** Walks a mob that has a home back into it once it has strayed beyond the home's radius. */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!this.mob.hasHome()) {
            return false;
        }
        double radius = this.mob.getHomeRadius();
        return this.mob.blockPosition().distSqr(this.mob.getHomePosition()) > radius * radius;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        BlockPos home = this.mob.getHomePosition();
        this.mob.getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, this.speedModifier);
    }
}
