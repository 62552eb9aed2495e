// Stand-in for the game's (or its loader's) type net.minecraft.world.level.material.PushReaction: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.material;

/** How a block reacts to a piston. */
public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY, IMMOVEABLE
}
