// Stand-in for the game's record net.minecraft.world.level.levelgen.WorldOptions: a world's generation options (its seed).
// A plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed) {
}
