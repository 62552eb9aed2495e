// Stand-in for the game's type net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Arrays;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Targets whoever last hurt the mob (unless of an ignored type). With alertOthers, nearby mobs of the given types
 * (of the mob's own type when none are given) that have no target take the attacker as theirs too.
 */
public class HurtByTargetGoal extends Goal {
    protected final PathfinderMob mob;
    private final Class<?>[] toIgnoreDamage;
    private boolean alertOthers;
    private Class<?>[] alertTypes = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... alertTypes) {
        this.alertOthers = true;
        this.alertTypes = alertTypes;
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        return attacker != null && attacker.isAlive() && attacker != this.mob.getTarget()
                && Arrays.stream(this.toIgnoreDamage).noneMatch(type -> type.isInstance(attacker));
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        double range = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return target != null && target.isAlive() && this.mob.distanceToSqr(target) <= range * range;
    }

    @Override
    public void start() {
        LivingEntity attacker = this.mob.getLastHurtByMob();
        this.mob.setTarget(attacker);
        if (this.alertOthers) {
            double range = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
            for (Mob other : this.mob.level().getEntitiesOfClass(Mob.class,
                    this.mob.getBoundingBox().inflate(range, 10.0, range), this::isAlerted)) {
                if (other != this.mob && other.getTarget() == null && other != attacker) {
                    other.setTarget(attacker);
                }
            }
        }
    }

    private boolean isAlerted(Mob other) {
        return this.alertTypes.length == 0 ? other.getClass() == this.mob.getClass()
                : Arrays.stream(this.alertTypes).anyMatch(type -> type.isInstance(other));
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
    }
}
