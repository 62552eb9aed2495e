// Stand-in for the game's type net.minecraft.world.entity.ai.goal.RangedBowAttackGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

/** Approaches the target until it is within range and in sight, then shoots at full draw every interval. */
public class RangedBowAttackGoal<T extends Mob & RangedAttackMob> extends Goal {
    /**
     * Unlike the game, the mob need not hold a bow to start, and it neither strafes nor draws the
     * bow: each shot is instant at full power instead of scaled by draw time.
     */
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return this.mob.getTarget() != null && this.mob.getTarget().isAlive();
    }

    @Override
    public void start() {
        this.mob.setAggressive(true);
    }

    @Override
    public void stop() {
        this.mob.setAggressive(false);
        this.attackTime = -1;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) {
            return;
        }
        boolean seen = this.mob.getSensing().hasLineOfSight(target);
        if (this.mob.distanceToSqr(target) <= this.attackRadiusSqr && seen) {
            this.mob.getNavigation().stop();
        } else {
            this.mob.getNavigation().moveTo(target, this.speedModifier);
        }
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (--this.attackTime <= 0 && seen && this.mob.distanceToSqr(target) <= this.attackRadiusSqr) {
            this.mob.performRangedAttack(target, 1.0F);
            this.attackTime = this.attackIntervalMin;
        }
    }
}
