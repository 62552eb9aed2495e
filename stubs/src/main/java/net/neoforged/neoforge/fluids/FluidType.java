// Stand-in for the loader's class net.neoforged.neoforge.fluids.FluidType: the kind of a fluid, which entities ask about when it pushes them.
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final String name;

    public FluidType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
