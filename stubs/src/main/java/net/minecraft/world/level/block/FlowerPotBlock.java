// Stand-in for the game's type net.minecraft.world.level.block.FlowerPotBlock: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A flower pot, empty or holding a plant. */
public class FlowerPotBlock extends Block {
    private final Block potted;

    protected FlowerPotBlock() {
        this(Blocks.AIR, BlockBehaviour.Properties.of());
    }

    public FlowerPotBlock(Block potted, BlockBehaviour.Properties properties) {
        super(properties);
        this.potted = potted;
    }

    public Block getPotted() {
        return potted;
    }
}
