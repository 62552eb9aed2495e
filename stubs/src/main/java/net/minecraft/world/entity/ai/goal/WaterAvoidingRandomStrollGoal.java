// Stand-in for the game's type net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random stroll that picks points out of water. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 getPosition() {
        for (int attempt = 0; attempt < 10; attempt++) {
            Vec3 pos = super.getPosition();
            if (this.mob.level().getFluidState(BlockPos.containing(pos)).isEmpty()) {
                return pos;
            }
        }
        return null;
    }
}
