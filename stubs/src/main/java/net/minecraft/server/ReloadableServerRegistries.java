// Stand-in for the game's class net.minecraft.server.ReloadableServerRegistries: the server's data that a reload replaces, here
// the loot tables read from the data packs on the class path. A plain replacement written from the mod's calls, not the real code.
package net.minecraft.server;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.DataPackFiles;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    protected ReloadableServerRegistries() {}

    /** The loaded loot tables, by key. */
    public static class Holder {
        private final Registry<LootTable> lootTables = new MappedRegistry<>(Registries.LOOT_TABLE);

        public Holder() {
            DataPackFiles.read("loot_table").forEach((id, json) ->
                    Registry.register(lootTables, id, new LootTable(json.getAsJsonObject())));
        }

        /** The table under key, or the empty table when none is loaded. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = lootTables.getValue(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
