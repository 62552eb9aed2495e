// Stand-in for the game's (or its loader's) type net.minecraft.world.level.Spawner: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

/** A block entity that spawns mobs (a monster spawner or a trial spawner). */
public interface Spawner {
}
