// Stand-in for the game's (or its loader's) type net.minecraft.world.level.material.FluidState: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.material;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/** The fluid in a block: its kind, its amount (8 is full) and whether it is a source. */
public class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    public FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }

    public boolean isFull() {
        return amount >= 8;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    /** In the tag's data, or (for the game's water and lava tags, not shipped here) the tag of the fluid's name. */
    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && (tag.contains(Identifier.withDefaultNamespace(type.toString()))
                || tag.location().getPath().equals(type.toString()));
    }
}
