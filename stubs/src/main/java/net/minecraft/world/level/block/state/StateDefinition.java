// Stand-in for the game's (or its loader's) type net.minecraft.world.level.block.state.StateDefinition: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
    public static class Builder<O, S> {
    }
}
