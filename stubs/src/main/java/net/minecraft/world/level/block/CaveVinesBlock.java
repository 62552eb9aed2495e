// Stand-in for the game's cave vines (CaveVinesBlock and CaveVinesPlantBlock): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Cave vines hang from a block that holds them on its lower face, or from more cave vines. */
public class CaveVinesBlock extends BushBlock {
    public CaveVinesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState above = level.getBlockState(pos.above());
        return above.is(Blocks.CAVE_VINES) || above.is(Blocks.CAVE_VINES_PLANT)
                || above.isFaceSturdy(level, pos.above(), Direction.DOWN);
    }
}
