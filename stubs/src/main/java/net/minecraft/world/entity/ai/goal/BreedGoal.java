// Stand-in for the game's type net.minecraft.world.entity.ai.goal.BreedGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.animal.Animal;

/** An animal in love walks to the nearest mate in love within eight blocks; after three seconds together they breed. */
public class BreedGoal extends Goal {
    protected final Animal animal;
    private final double speedModifier;
    protected Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!this.animal.isInLove()) {
            return false;
        }
        this.partner = this.animal.level()
                .getEntitiesOfClass(this.animal.getClass(), this.animal.getBoundingBox().inflate(8.0),
                        other -> other != this.animal && this.animal.canMate(other))
                .stream().min(Comparator.comparingDouble(this.animal::distanceToSqr)).orElse(null);
        return this.partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.partner.isAlive() && this.partner.isInLove() && this.loveTime < 60;
    }

    @Override
    public void stop() {
        this.partner = null;
        this.loveTime = 0;
    }

    @Override
    public void tick() {
        this.animal.getLookControl().setLookAt(this.partner, 10.0F, 40.0F);
        this.animal.getNavigation().moveTo(this.partner, this.speedModifier);
        this.loveTime++;
        if (this.loveTime >= 60 && this.animal.distanceToSqr(this.partner) < 9.0) {
            this.animal.spawnChildFromBreeding(getServerLevel(this.animal), this.partner);
        }
    }
}
