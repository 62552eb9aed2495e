/*
 * During worldgen decoration, this takes a snapshot of the structure starts in the chunk being
 * decorated and hands the real work to the server thread. In overworld mode, inspectStarts looks
 * only at the five vanilla village types; in nether mode it looks only at the fortress. For each
 * valid start it counts buildings and measures their footprint, then enqueues a placement with the
 * level's GraveyardPlacementData together with the world seed. The graveyard itself is built
 * wherever that queue is consumed, not here.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.world.GraveyardPlacementData;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

/**
 * Reads the structure starts of the chunk being decorated and, on the server thread, queues a
 * graveyard placement for every vanilla village or nether fortress found there.
 */
public final class GraveyardFeature extends SimpleFeature {
    /**
     * Fixed per instance; it chooses both the required dimension and which structures count.
     */
    private final boolean nether;

    public GraveyardFeature(boolean nether) {
        this.nether = nether;
    }

    @Override
    public boolean place(Context context) {
        WorldGenLevel level = context.level();
        ServerLevel server = level.getLevel();
        // In the wrong dimension this returns false without touching the chunk.
        if (server.dimension() != (nether ? Level.NETHER : Level.OVERWORLD)) {
            return false;
        }
        // Shifting right by 4 turns block coordinates into chunk coordinates; for example, x -17
        // becomes chunk -2. Map.copyOf gives the deferred task its own snapshot instead of the
        // chunk's live map.
        Map<Structure, StructureStart> starts = Map.copyOf(
                level.getChunk(context.origin().getX() >> 4, context.origin().getZ() >> 4).getAllStarts());
        if (starts.isEmpty()) {
            return false;
        }
        // The task is only queued here, and true is returned whether or not any of the starts turn
        // out to be relevant.
        server.getServer().execute(() -> inspectStarts(server, starts, nether));
        return true;
    }

    public static void inspectStarts(ServerLevel server, Map<Structure, StructureStart> starts, boolean nether) {
        var registry = server.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // Membership is tested against the structure objects taken from the registry, so starts of
        // any other structure are ignored.
        Set<Structure> relevant = nether
                ? Set.of(registry.getOrThrow(BuiltinStructures.FORTRESS).value())
                : Set.of(registry.getOrThrow(BuiltinStructures.VILLAGE_PLAINS).value(),
                registry.getOrThrow(BuiltinStructures.VILLAGE_DESERT).value(),
                registry.getOrThrow(BuiltinStructures.VILLAGE_SAVANNA).value(),
                registry.getOrThrow(BuiltinStructures.VILLAGE_SNOWY).value(),
                registry.getOrThrow(BuiltinStructures.VILLAGE_TAIGA).value());

        for (var entry : starts.entrySet()) {
            if (!relevant.contains(entry.getKey())) continue;
            StructureStart start = entry.getValue();
            if (!start.isValid()) continue;
            BoundingBox box = start.getBoundingBox();
            int buildings = 0;
            // These sentinels stay unchanged when no building piece is found, which the span
            // calculation below detects.
            int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            if (!nether) {
                for (StructurePiece piece : start.getPieces()) {
                    // Only single-element jigsaw pieces whose template path contains "/houses/" or
                    // "/town_centers/" count as buildings. Streets and other pieces are skipped,
                    // and only their x and z extents are measured.
                    if (piece instanceof PoolElementStructurePiece pool
                            && pool.getElement() instanceof SinglePoolElement single) {
                        String path = single.getTemplateLocation().getPath();
                        if (!path.contains("/houses/") && !path.contains("/town_centers/")) continue;
                        buildings++;
                        BoundingBox building = piece.getBoundingBox();
                        minX = Math.min(minX, building.minX());
                        maxX = Math.max(maxX, building.maxX());
                        minZ = Math.min(minZ, building.minZ());
                        maxZ = Math.max(maxZ, building.maxZ());
                    }
                }
            } else {
                // In a fortress every piece counts, and the bounds keep their sentinels, so the
                // span comes from the whole start box.
                buildings = start.getPieces().size();
            }
            if (buildings == 0) {
                // A village with no matching pieces falls back to its total piece count, so the
                // count passed on is never zero for a start that has pieces.
                buildings = start.getPieces().size();
            }
            // The span is the larger of the footprint's width and depth. Buildings covering x
            // 10..40 and z 5..20 give max(31, 16) = 31.
            int sizeSpan = minX == Integer.MAX_VALUE
                    ? Math.max(box.getXSpan(), box.getZSpan())
                    : Math.max(maxX - minX + 1, maxZ - minZ + 1);
            final int finalBuildings = buildings;
            // One entry is enqueued per relevant valid start, carrying its full box, the building
            // count, the span, the world seed and the dimension flag.
            GraveyardPlacementData.get(server).enqueue(
                    box, finalBuildings, sizeSpan, server.getSeed(), nether);
        }
    }
}
