// Stand-in for the game's class net.minecraft.server.PlayerAdvancements: the criteria a player has earned, per advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> earned = new HashMap<>();

    /** Awards one criterion; answers whether it was newly earned. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return earned.computeIfAbsent(advancement, key -> new HashSet<>()).add(criterion);
    }
}
