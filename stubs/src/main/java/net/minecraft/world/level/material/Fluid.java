// Stand-in for the game's (or its loader's) type net.minecraft.world.level.material.Fluid: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.material;

/** A kind of fluid (water, lava) or none. */
public class Fluid {
    private final String name;

    protected Fluid() {
        this("empty");
    }

    public Fluid(String name) {
        this.name = name;
    }

    /** The still (source) state of this fluid; empty for no fluid. */
    public FluidState defaultFluidState() {
        return new FluidState(this, this == Fluids.EMPTY ? 0 : 8, this != Fluids.EMPTY);
    }

    public boolean isSame(Fluid other) {
        return this == other;
    }

    @Override
    public String toString() {
        return name;
    }
}
