// Stand-in for the game's type net.minecraft.world.level.block.FallingBlock: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class FallingBlock extends Block {

    protected FallingBlock() {
    }

    public FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
