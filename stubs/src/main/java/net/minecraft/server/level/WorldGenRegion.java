// Stand-in for the game's (or its loader's) type net.minecraft.server.level.WorldGenRegion: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

/** The part of a level that chunk generation writes into. The stand-in writes into the level itself, so it makes none. */
public abstract class WorldGenRegion implements WorldGenLevel {
    protected WorldGenRegion() {
    }
}
