// Stand-in for the game's type net.minecraft.world.entity.ai.goal.TemptGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Follows the nearest player within ten blocks who holds a tempting item, stopping close to them. */
public class TemptGoal extends Goal {
    /**
     * canScare is ignored, where the game stops following a player who moves abruptly, and the
     * game waits 100 ticks after stopping before tempting again, which this stub skips.
     */
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;
    protected Player player;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        this.player = this.mob.level()
                .getEntitiesOfClass(Player.class, this.mob.getBoundingBox().inflate(10.0),
                        p -> p.isAlive() && !p.isSpectator() && this.mob.distanceToSqr(p) <= 100.0
                                && (this.items.test(p.getMainHandItem()) || this.items.test(p.getOffhandItem())))
                .stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        return this.player != null;
    }

    @Override
    public void stop() {
        this.player = null;
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        this.mob.getLookControl().setLookAt(this.player, 30.0F, 40.0F);
        if (this.mob.distanceToSqr(this.player) < 6.25) {
            this.mob.getNavigation().stop();
        } else {
            this.mob.getNavigation().moveTo(this.player, this.speedModifier);
        }
    }
}
