// Stand-in for the game's class net.minecraft.server.ServerAdvancementManager: the advancements loaded from the data packs on
// the class path, by id. A plain replacement written from the mod's calls, not the real code (criteria are not read).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.DataPackFiles;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        DataPackFiles.read("advancement").keySet().forEach(id -> advancements.put(id, new AdvancementHolder(id)));
    }

    /** The advancement with the id, or null when none is loaded. */
    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
