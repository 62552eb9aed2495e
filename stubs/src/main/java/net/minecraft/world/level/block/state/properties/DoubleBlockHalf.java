// Stand-in for the game's type net.minecraft.world.level.block.state.properties.DoubleBlockHalf: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
