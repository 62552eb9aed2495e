// Stand-in for the game's type net.minecraft.world.level.ServerLevelAccessor: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level accessor on the server side, which knows its server level. */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
