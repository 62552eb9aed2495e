// Stand-in for the game's type net.minecraft.world.entity.npc.villager.Villager: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;

/** The villager, with the gossip it keeps about players. */
public class Villager extends AgeableMob {
    private final GossipContainer gossips = new GossipContainer();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public GossipContainer getGossips() {
        return this.gossips;
    }

    /** A villager stays however far its players are. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }
}
