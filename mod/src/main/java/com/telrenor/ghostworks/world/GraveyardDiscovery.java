/*
 * Gathers structure starts from newly generated overworld and nether chunks as they load, and
 * queues them per level. tick later hands them to GraveyardFeature.inspectStarts, at most 64 maps
 * per call. The concurrent map and queue let the load handler add entries while tick polls, and
 * unloading a level drops its queue.
 */
package com.telrenor.ghostworks.world;

import com.telrenor.ghostworks.worldgen.GraveyardFeature;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

public final class GraveyardDiscovery {
    private static final ConcurrentHashMap<ServerLevel, ConcurrentLinkedQueue<Map<Structure, StructureStart>>> QUEUES =
            new ConcurrentHashMap<>();

    private GraveyardDiscovery() {
    }

    public static void onChunkLoad(ChunkEvent.Load event) {
        // Chunks loaded from disk (isNewChunk false), client levels and other dimensions are
        // ignored, so each generated chunk is queued at most once per load.
        if (!event.isNewChunk() || !(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD && level.dimension() != Level.NETHER) return;
        Map<Structure, StructureStart> starts = ((LevelChunk) event.getChunk()).getAllStarts();
        if (starts.isEmpty()) return;
        // Map.copyOf keeps a snapshot, so later changes to the chunk's start map do not alter the
        // queued entry.
        QUEUES.computeIfAbsent(level, ignored -> new ConcurrentLinkedQueue<>()).add(Map.copyOf(starts));
    }

    public static void tick(ServerLevel level) {
        ConcurrentLinkedQueue<Map<Structure, StructureStart>> queue = QUEUES.get(level);
        if (queue == null) return;
        boolean nether = level.dimension() == Level.NETHER;
        // Processing is capped at 64 maps per tick, and anything left stays queued for later
        // ticks.
        for (int checked = 0; checked < 64; checked++) {
            Map<Structure, StructureStart> starts = queue.poll();
            if (starts == null) break;
            GraveyardFeature.inspectStarts(level, starts, nether);
        }
    }

    public static void onLevelUnload(LevelEvent.Unload event) {
        // Removing the queue discards any starts not yet inspected and stops the static map from
        // holding on to the unloaded level.
        if (event.getLevel() instanceof ServerLevel level) QUEUES.remove(level);
    }
}
