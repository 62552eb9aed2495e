// Stand-in for the game's (or its loader's) type net.minecraft.world.level.SpawnData: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.random.WeightedList;

/** What a spawner spawns: the saved entity (with its "id"), and optional rules and equipment. */
public record SpawnData(CompoundTag entityToSpawn, Optional<?> customSpawnRules, Optional<?> equipment) {
    /** The entity tag as it stands, in NBT. */
    private static final Codec<CompoundTag> ENTITY_TAG = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return ops.empty() instanceof Tag ? DataResult.success((T) input.copy())
                    : DataResult.error(() -> "A spawn entity is written to NBT only");
        }

        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag ? DataResult.success(tag.copy())
                    : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };

    public static final Codec<SpawnData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ENTITY_TAG.fieldOf("entity").forGetter(SpawnData::entityToSpawn))
            .apply(i, entity -> new SpawnData(entity, Optional.empty(), Optional.empty())));

    /** A weighted list of spawns: each entry is {"data": spawn, "weight": n}. */
    public static final Codec<WeightedList<SpawnData>> LIST_CODEC = RecordCodecBuilder.<WeightedList.Entry<SpawnData>>create(
            i -> i.group(
                    CODEC.fieldOf("data").forGetter(WeightedList.Entry::value),
                    Codec.INT.fieldOf("weight").forGetter(WeightedList.Entry::weight))
                    .apply(i, WeightedList.Entry::new))
            .listOf().xmap(entries -> {
                WeightedList.Builder<SpawnData> builder = WeightedList.builder();
                entries.forEach(entry -> builder.add(entry.value(), entry.weight()));
                return builder.build();
            }, WeightedList::unwrap);
}
