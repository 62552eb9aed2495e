package com.telrenor.ghostworks.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A herbalism plant, the shore plant (elderberry) or the cave plant (pelargonium): either grows on
 * any block with a sturdy top face.
 */
public class HerbalFlowerBlock extends BushBlock {
    private final boolean cave;

    public HerbalFlowerBlock(boolean cave, BlockBehaviour.Properties properties) {
        super(properties);
        this.cave = cave;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isFaceSturdy(level, pos, Direction.UP);
    }
}
