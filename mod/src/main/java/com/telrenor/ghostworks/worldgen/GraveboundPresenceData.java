/*
 * Persists the set of den home positions whose Gravebound boss has been defeated, stored per level
 * in saved data. Positions are packed into longs, so lookups and marks compare exact block
 * positions. Callers obtain the shared instance through get, then query isDefeated or record a
 * defeat with markDefeated.
 */
package com.telrenor.ghostworks.worldgen;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class GraveboundPresenceData extends SavedData {
    /**
     * Reads a list of longs under "defeated_homes", defaulting to an empty list when the field is
     * absent. When writing, it copies the hash set into a list, so the saved order is not
     * meaningful.
     */
    private static final Codec<GraveboundPresenceData> CODEC = Codec.LONG.listOf()
            .optionalFieldOf("defeated_homes", List.of())
            .xmap(GraveboundPresenceData::new, data -> List.copyOf(data.defeatedHomes))
            .codec();

    private static final SavedDataType<GraveboundPresenceData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ghostworks", "gravebound_presence"),
            GraveboundPresenceData::new,
            CODEC);

    /**
     * Each entry is BlockPos.asLong of a den home, so the same block always maps to the same key.
     */
    private final Set<Long> defeatedHomes = new HashSet<>();

    public GraveboundPresenceData() {
    }

    private GraveboundPresenceData(List<Long> defeatedHomes) {
        this.defeatedHomes.addAll(defeatedHomes);
    }

    public static GraveboundPresenceData get(ServerLevel level) {
        // The data storage loads the saved copy through TYPE's codec, or builds an empty one with
        // the no-arg constructor.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isDefeated(BlockPos home) {
        return defeatedHomes.contains(home.asLong());
    }

    public void markDefeated(BlockPos home) {
        // add returns false for a home already stored, so repeated marks do not flag the data for
        // saving again.
        if (defeatedHomes.add(home.asLong())) {
            setDirty();
        }
    }
}
