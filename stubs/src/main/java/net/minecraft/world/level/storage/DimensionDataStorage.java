// Stand-in for the game's (or its loader's) type net.minecraft.world.level.storage.DimensionDataStorage: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The saved data of one level, kept in memory for the run. Saving writes each dirty entry through its
 * type's codec; an entry that was saved and then dropped from the cache is read back through the codec.
 */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Map<Identifier, Tag> saved = new HashMap<>();

    public DimensionDataStorage() {
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    /** The data of this type, read back from its saved form if it is not in memory; null if none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data == null && saved.containsKey(type.id())) {
            data = type.codec().parse(NbtOps.INSTANCE, saved.get(type.id())).result().orElse(null);
            if (data != null) {
                cache.put(type.id(), data);
            }
        }
        return (T) data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    /** Writes every dirty entry through its type's codec. */
    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        types.forEach((id, type) -> {
            SavedData data = cache.get(id);
            if (data != null && data.isDirty()) {
                ((SavedDataType<SavedData>) type).codec().encodeStart(NbtOps.INSTANCE, data).result()
                        .ifPresent(tag -> saved.put(id, tag));
                data.setDirty(false);
            }
        });
    }
}
