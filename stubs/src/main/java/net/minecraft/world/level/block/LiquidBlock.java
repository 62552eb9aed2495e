// Stand-in for the game's type net.minecraft.world.level.block.LiquidBlock: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A block of still fluid (water, lava). It does not flow in the stand-in. */
public class LiquidBlock extends Block {
    private final Fluid fluid;

    protected LiquidBlock() {
        this(null, BlockBehaviour.Properties.of());
    }

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return fluid == null ? super.getFluidState(state) : fluid.defaultFluidState();
    }
}
