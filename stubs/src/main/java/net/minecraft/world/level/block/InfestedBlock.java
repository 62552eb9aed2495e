// Stand-in for the game's type net.minecraft.world.level.block.InfestedBlock: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class InfestedBlock extends Block {

    protected InfestedBlock() {
    }

    public InfestedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
