// Stand-in for the game's (or its loader's) type net.minecraft.world.level.BlockGetter: a plain replacement written from the mod's calls, not the real code. Part P2.
package net.minecraft.world.level;

public interface BlockGetter extends net.minecraft.world.level.LevelHeightAccessor {
}
