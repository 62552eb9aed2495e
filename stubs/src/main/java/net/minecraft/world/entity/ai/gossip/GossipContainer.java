// Stand-in for the game's type net.minecraft.world.entity.ai.gossip.GossipContainer: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/** A villager's gossip: per player, a value for each kind of gossip. */
public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    public void add(UUID target, GossipType type, int value) {
        this.gossips.computeIfAbsent(target, id -> new EnumMap<>(GossipType.class)).merge(type, value, Integer::sum);
    }

    /** The sum of the player's gossip values of the kinds that pass the filter. */
    public int getReputation(UUID target, Predicate<GossipType> filter) {
        return this.gossips.getOrDefault(target, Map.of()).entrySet().stream()
                .filter(entry -> filter.test(entry.getKey())).mapToInt(Map.Entry::getValue).sum();
    }
}
