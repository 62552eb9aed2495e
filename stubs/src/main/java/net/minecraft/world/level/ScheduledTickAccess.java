// Stand-in for the game's type net.minecraft.world.level.ScheduledTickAccess: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

/** What a block's shape update may schedule ticks on; every level accessor is one. */
public interface ScheduledTickAccess {
}
