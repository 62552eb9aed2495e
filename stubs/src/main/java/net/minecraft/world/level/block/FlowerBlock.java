// Stand-in for the game's type net.minecraft.world.level.block.FlowerBlock: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerBlock extends VegetationBlock {
    protected FlowerBlock() {
    }

    public FlowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
