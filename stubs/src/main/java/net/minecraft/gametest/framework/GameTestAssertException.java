// Stand-in for the game's (or its loader's) type net.minecraft.gametest.framework.GameTestAssertException: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.gametest.framework;

/** A game test's check that failed. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
