// Stand-in for the game's (or its loader's) type net.minecraft.world.CompoundContainer: a plain replacement written from the mod's calls, not the real code. Part P1.
package net.minecraft.world;

public class CompoundContainer implements net.minecraft.world.Container {
    // Placeholder members inserted by P2 (level) so the level compiles before P5 lands its own; replace freely.
    public CompoundContainer(Container first, Container second) { }
}
