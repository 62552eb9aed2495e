// Stand-in for the game's record net.minecraft.world.level.levelgen.WorldGenSettings: how a world is generated (its options).
// A plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen;

public record WorldGenSettings(WorldOptions options) {
}
