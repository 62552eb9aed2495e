// Stand-in for the game's type net.minecraft.world.entity.SpawnGroupData: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity;

/** Data shared by the mobs of one spawn group; the mod passes none. */
public interface SpawnGroupData {
}
