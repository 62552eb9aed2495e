// Stand-in for the game's type net.minecraft.world.entity.ai.navigation.FlyingPathNavigation: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Navigation of a flyer: any point in the air is a stable destination, reached in a straight line. */
public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canFloat;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    @Override
    public boolean isStableDestination(BlockPos pos) {
        return true;
    }

    @Override
    protected List<BlockPos> findNodes(BlockPos start, BlockPos end, int accuracy) {
        return List.of(end);
    }
}
