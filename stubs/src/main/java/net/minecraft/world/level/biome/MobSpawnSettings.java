// Stand-in for the game's type net.minecraft.world.level.biome.MobSpawnSettings: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** A biome's natural spawns: per mob category, the types with their weights and group sizes (the biome modifiers add them). */
public class MobSpawnSettings {
    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {
    }

    private static final WeightedList<SpawnerData> NONE = WeightedList.<SpawnerData>builder().build();
    private final Map<MobCategory, WeightedList<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public WeightedList<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, NONE);
    }

    public void addSpawn(MobCategory category, int weight, SpawnerData data) {
        WeightedList.Builder<SpawnerData> builder = WeightedList.builder();
        getMobs(category).unwrap().forEach(entry -> builder.add(entry.value(), entry.weight()));
        spawners.put(category, builder.add(data, weight).build());
    }
}
