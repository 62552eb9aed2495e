// Stand-in for the game's type net.minecraft.world.level.block.AirBlock: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class AirBlock extends Block {

    protected AirBlock() {
    }

    public AirBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
