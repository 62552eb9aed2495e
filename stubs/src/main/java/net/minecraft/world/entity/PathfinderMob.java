// Stand-in for the game's type net.minecraft.world.entity.PathfinderMob: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/** A mob that walks to targets along its navigation's paths. */
public class PathfinderMob extends Mob {
    protected PathfinderMob() {
        this(null, null);
    }

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        return 0.0F;
    }

    public boolean isPathFinding() {
        return !getNavigation().isDone();
    }
}
