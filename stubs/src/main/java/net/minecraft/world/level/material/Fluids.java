// Stand-in for the game's (or its loader's) type net.minecraft.world.level.material.Fluids: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.material;

/** The fluids of the game. */
public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");

    protected Fluids() {
    }
}
