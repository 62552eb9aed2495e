// Stand-in for the game's type net.minecraft.world.clock.WorldClock (a clock that counts a dimension's time): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.clock;

/** A named clock; its ticks are kept by the level's clock manager. */
public record WorldClock(String name) {
}
