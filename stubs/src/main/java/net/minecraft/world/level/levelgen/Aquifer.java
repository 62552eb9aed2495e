// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.Aquifer: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** Decides the fluid of open space during noise generation. */
public interface Aquifer {
    /** The block at a position with the given density: null for the default (solid) block. */
    BlockState computeSubstance(int x, int y, int z, double density);

    /** The fluid level at a position. */
    @FunctionalInterface
    interface FluidPicker {
        FluidStatus computeFluid(int x, int y, int z);
    }

    /** A fluid that fills open space below its level. */
    final class FluidStatus {
        final int fluidLevel;
        final BlockState fluidType;

        public FluidStatus(int fluidLevel, BlockState fluidType) {
            this.fluidLevel = fluidLevel;
            this.fluidType = fluidType;
        }

        /** The fluid at this height, or null where it is above the level. */
        public BlockState at(int y) {
            return y < fluidLevel ? fluidType : null;
        }
    }
}
