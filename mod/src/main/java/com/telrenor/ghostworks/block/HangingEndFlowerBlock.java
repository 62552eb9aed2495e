/*
 * Builds an EndFlowerBlock of Kind.DRIFT that hangs rather than stands. It survives only beneath
 * end stone, voidsoil or resonant end stone, or beneath any block whose bottom face is sturdy.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class HangingEndFlowerBlock extends EndFlowerBlock
{
    public HangingEndFlowerBlock(final Properties properties)
    {
        super(properties, Kind.DRIFT);
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos)
    {
        // The support check looks at the block above, which replaces the parent's placement rule.
        final BlockPos supportPos = pos.above();
        final BlockState support = level.getBlockState(supportPos);
        return support.is(Blocks.END_STONE)
                || support.is(Ghostworks.VOIDSOIL.get())
                || support.is(Ghostworks.RESONANT_END_STONE.get())
                || support.isFaceSturdy(level, supportPos, Direction.DOWN);
    }
}
