// Stand-in for the game's type net.minecraft.world.entity.ai.gossip.GossipType: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.gossip;

/** Kinds of gossip villagers keep about players. */
public enum GossipType {
    MINOR_POSITIVE
}
