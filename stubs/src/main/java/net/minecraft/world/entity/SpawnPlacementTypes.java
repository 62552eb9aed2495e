// Stand-in for the game's type net.minecraft.world.entity.SpawnPlacementTypes: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;

/** The placements the mod registers its mobs with: anywhere, in water, or on the ground. */
public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    /** In water with no solid block above. */
    SpawnPlacementType IN_WATER = (level, pos, type) -> !level.getFluidState(pos).isEmpty()
            && !level.getBlockState(pos.above()).isSolid();
    /** On a block with a sturdy top, with room free of blocks and fluids for the body. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
            && isEmpty(level, pos) && isEmpty(level, pos.above());

    private static boolean isEmpty(LevelReader level, BlockPos pos) {
        return !level.getBlockState(pos).isCollisionShapeFullBlock(level, pos) && level.getFluidState(pos).isEmpty();
    }
}
