// Stand-in for the game's type net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Navigation of a mob that walks and swims: water counts as a destination too. */
public class AmphibiousPathNavigation extends PathNavigation {
    public AmphibiousPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    public boolean isStableDestination(BlockPos pos) {
        return super.isStableDestination(pos) || !this.level.getFluidState(pos).isEmpty();
    }
}
