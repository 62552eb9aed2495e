/*
 * A movement goal that sends the gobbling to the nearest edible item drop within 15 blocks that it
 * can path to, and starts eating once it is within 1 block of it. When no target is held, searches
 * are throttled by a countdown in canUse. While walking, the path is rebuilt every 30 ticks. stop
 * keeps the target while eating, so an item that is still edible afterwards can be picked again
 * without a search.
 */
package com.telrenor.ghostworks.entity.ai;

import com.telrenor.ghostworks.entity.GobblingEntity;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class GobblingFindItemGoal extends Goal {
    private static final double SEARCH_RADIUS = 15.0D;
    private static final double EAT_DISTANCE_SQUARED = 1.0D;
    private static final int SEARCH_INTERVAL = 20;
    private static final int REPATH_INTERVAL = 30;

    private final GobblingEntity gobbling;
    private final PathNavigation navigation;
    private @Nullable ItemEntity target;
    private int searchCooldown;
    private int repathCooldown;

    public GobblingFindItemGoal(GobblingEntity gobbling) {
        this.gobbling = gobbling;
        this.navigation = gobbling.getNavigation();
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (this.gobbling.isEating()) {
            return false;
        }

        if (this.isCurrentTargetValid()) {
            return true;
        }

        // Post-decrement: after a search sets 20, the next 20 calls return false and the 21st
        // searches.
        if (this.searchCooldown-- > 0) {
            return false;
        }

        this.searchCooldown = SEARCH_INTERVAL;
        this.target = this.findNearestReachableItem();
        return this.target != null;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.gobbling.isEating() && this.isCurrentTargetValid();
    }

    @Override
    public void start() {
        this.repathCooldown = 0;
        this.moveToTarget();
    }

    @Override
    public void tick() {
        if (!this.isCurrentTargetValid()) {
            return;
        }

        // The squared distance limit of 1 means within one block.
        if (this.gobbling.distanceToSqr(this.target) <= EAT_DISTANCE_SQUARED) {
            this.navigation.stop();
            this.gobbling.startEating(this.target);
            return;
        }

        // start already planned a path and set the cooldown to 30, so repathing happens every 30
        // ticks after that.
        if (--this.repathCooldown <= 0) {
            this.moveToTarget();
        }
    }

    @Override
    public void stop() {
        this.navigation.stop();
        if (!this.gobbling.isEating()) {
            this.target = null;
        }
    }

    private void moveToTarget() {
        if (this.target == null) {
            return;
        }

        // Path accuracy 0 aims at the item's own position; 1.05 is the speed multiplier.
        this.navigation.moveTo(this.navigation.createPath(this.target, 0), 1.05D);
        this.repathCooldown = REPATH_INTERVAL;
    }

    private boolean isCurrentTargetValid() {
        return GobblingEntity.isEdibleDrop(this.target)
                && this.gobbling.distanceToSqr(this.target) <= SEARCH_RADIUS * SEARCH_RADIUS;
    }

    private @Nullable ItemEntity findNearestReachableItem() {
        AABB area = this.gobbling.getBoundingBox().inflate(SEARCH_RADIUS, 6.0D, SEARCH_RADIUS);
        // The stream is lazy, so pathfinding through canReach runs only on items in distance order
        // until the first reachable one is found.
        return this.gobbling.level()
                .getEntitiesOfClass(ItemEntity.class, area, GobblingEntity::isEdibleDrop)
                .stream()
                .sorted(Comparator.comparingDouble(this.gobbling::distanceToSqr))
                .filter(this::canReach)
                .findFirst()
                .orElse(null);
    }

    private boolean canReach(ItemEntity item) {
        // An item already in eating range counts as reachable without building a path.
        if (this.gobbling.distanceToSqr(item) <= EAT_DISTANCE_SQUARED) {
            return true;
        }

        Path path = this.navigation.createPath(item, 0);
        // A missing path or one that stops short of the item means the item is unreachable.
        return path != null && path.canReach();
    }
}
