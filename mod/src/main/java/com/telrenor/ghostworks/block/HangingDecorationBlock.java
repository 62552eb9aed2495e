/*
 * Implements a decoration that hangs under a block. Its outline height comes from a per-instance
 * length, and it stays placed only below a block whose bottom face is sturdy.
 */
package com.telrenor.ghostworks.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HangingDecorationBlock extends Block
{
    private final VoxelShape shape;

    public HangingDecorationBlock(final Properties properties, final int length)
    {
        super(properties);
        // The length is measured down from the top in sixteenths. Length 10 gives y 6–16, and
        // anything of 16 or more is clamped to the full height.
        this.shape = box(2, Math.max(0, 16 - length), 2, 14, 16, 14);
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos)
    {
        // Support comes from the block above, not below.
        final BlockPos supportPos = pos.above();
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, Direction.DOWN);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context)
    {
        return shape;
    }
}
