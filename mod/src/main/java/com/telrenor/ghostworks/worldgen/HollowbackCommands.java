/*
 * Places a Hollowback structure by command or by direct call and records it so that chunks covered
 * by one Hollowback cannot take another. The /hollowback place command, limited to gamemasters,
 * passes a loaded block position to place. place checks height, world border, chunk loading and
 * existing Hollowback records across the whole footprint. If no entrance is supplied, it buries
 * the piece and builds an entrance from the loaded terrain. It then post-processes the piece chunk
 * by chunk and only afterwards stores the structure start and the chunk references.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Hollowback;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class HollowbackCommands {
    private HollowbackCommands() {
    }

    /**
     * Returns 0 with a failure message when placement is refused, or 1 with a broadcast success
     * message that gives the cavern entrance at y+1 and z-70 from the given center.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("hollowback")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("place").then(Commands.argument("entrance_center", BlockPosArgument.blockPos()).executes(context -> {
                    CommandSourceStack source = context.getSource();
                    BlockPos center = BlockPosArgument.getLoadedBlockPos(context, "entrance_center");
                    if (!place(source.getLevel(), center)) {
                        source.sendFailure(Component.literal("Hollowback needs its 129 x 155"
                                + " footprint loaded, enough depth and height, suitable entrance terrain, border clearance, and no overlapping Hollowback."));
                        return 0;
                    }
                    source.sendSuccess(() -> Component.literal("Hollowback placed. Cavern entrance: " + center.getX()
                            + " " + (center.getY() + 1) + " " + (center.getZ() - 70)
                            + ". Twelve strata descend to the crab's den."), true);
                    return 1;
                }))));
    }

    public static boolean place(ServerLevel level, BlockPos surfaceCenter) {
        // Passes a null entrance, so the burial origin and entrance are worked out from the loaded
        // terrain.
        return place(level, surfaceCenter, null);
    }

    /**
     * Returns false with no blocks changed if any check before post-processing fails.
     */
    public static boolean place(ServerLevel level, BlockPos surfaceCenter, DungeonEntrance entrance) {
        // The piece starts 110 blocks below the given surface position. Its bounding box must lie
        // strictly above the level's minimum height, no higher than its maximum, and inside the
        // world border at both corners.
        HollowbackPiece piece = new HollowbackPiece(surfaceCenter.getX(),
                surfaceCenter.getY() - 110, surfaceCenter.getZ());
        BoundingBox box = piece.getBoundingBox();
        if (box.minY() <= level.getMinY() || box.maxY() > level.getMaxY()
                || !level.getWorldBorder().isWithinBounds(new BlockPos(box.minX(), box.minY(), box.minZ()))
                || !level.getWorldBorder().isWithinBounds(new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) return false;
        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Hollowback.KEY);
        ChunkPos center = ChunkPos.containing(surfaceCenter);
        // The right shift by 4 turns block coordinates into chunk coordinates and rounds negatives
        // down, so a block x of -1 maps to chunk -1.
        int minChunkX = box.minX() >> 4, maxChunkX = box.maxX() >> 4;
        int minChunkZ = box.minZ() >> 4, maxChunkZ = box.maxZ() >> 4;
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                if (!level.hasChunk(x, z)) return false;
                var chunk = level.getChunk(x, z);
                // A chunk that already holds a start or a reference for this structure refuses
                // placement, and the references written at the end of place make later calls
                // refuse these chunks.
                if (!chunk.getReferencesForStructure(structure).isEmpty() || chunk.getStartForStructure(structure) != null) return false;
            }
        }
        if (entrance == null) {
            // Only the command path reaches this step: the piece is rebuilt at the burial origin,
            // and the entrance is derived from that origin rather than from the surface center.
            BlockPos burialOrigin = DungeonBurial.forLoadedTerrain(DungeonEntrance.Kind.HOLLOWBACK, surfaceCenter, level);
            if (burialOrigin == null) return false;
            piece = new HollowbackPiece(burialOrigin.getX(), burialOrigin.getY(), burialOrigin.getZ());
            entrance = DungeonEntrance.forLoadedTerrain(DungeonEntrance.Kind.HOLLOWBACK, burialOrigin, level);
        }
        if (!entrance.fits()) return false;
        piece.setEntrance(entrance);
        StructureStart start = new StructureStart(structure, center, 0, new PiecesContainer(List.of(piece)));
        // Each chunk gets its own box covering the chunk's full column height, so the piece is
        // written one chunk at a time across its whole footprint.
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                BoundingBox chunkBox = new BoundingBox(chunk.getMinBlockX(), level.getMinY(), chunk.getMinBlockZ(),
                        chunk.getMaxBlockX(), level.getMaxY(), chunk.getMaxBlockZ());
                piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), level.getRandom(), chunkBox, chunk, surfaceCenter);
            }
        }
        // The start is stored once in the center chunk, and every chunk in the footprint gets a
        // reference to that chunk's packed position. This is recorded only after all blocks were
        // written.
        level.getChunk(center.x(), center.z()).setStartForStructure(structure, start);
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) level.getChunk(x, z).addReferenceForStructure(structure, center.pack());
        }
        return true;
    }
}
