// Stand-in for the game's type net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/**
 * One chance in randomInterval per tick, the mob takes as its target the nearest entity of a type within its follow
 * range that passes the selector (and that it can see, with mustSee); it keeps it while it is alive and in range.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected final boolean mustSee;
    private final TargetingConditions.Selector selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * The mustReach argument is ignored in this stub, unlike the game's goal, which with it set
     * also requires that the mob can find a path to a candidate before taking it as its target.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, TargetingConditions.Selector selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) {
            return false;
        }
        ServerLevel level = getServerLevel(this.mob);
        double range = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        this.target = level
                .getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range, 4.0, range),
                        e -> this.isValidTarget(e, level, range))
                .stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        return this.target != null;
    }

    private boolean isValidTarget(LivingEntity candidate, ServerLevel level, double range) {
        return candidate != this.mob && candidate.isAlive() && this.mob.distanceToSqr(candidate) <= range * range
                && !(candidate instanceof Player player && (player.isSpectator() || player.isCreative()))
                && (this.selector == null || this.selector.test(candidate, level))
                && (!this.mustSee || this.mob.getSensing().hasLineOfSight(candidate));
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity current = this.mob.getTarget();
        double range = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return current != null && current.isAlive() && this.mob.distanceToSqr(current) <= range * range
                && !(current instanceof Player player && (player.isSpectator() || player.isCreative()));
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
    }

    @Override
    public void stop() {
        this.mob.setTarget(null);
        this.target = null;
    }
}
