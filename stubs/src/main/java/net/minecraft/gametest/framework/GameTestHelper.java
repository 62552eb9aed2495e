// Stand-in for the game's (or its loader's) type net.minecraft.gametest.framework.GameTestHelper: a plain replacement written from the mod's calls, not the real code. Part P9.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}
