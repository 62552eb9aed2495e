/*
 * Operator commands for the Gravebound Cavern. repair finds the cavern around the caller and
 * restores its resident. renovate repaints the existing piece over its loaded footprint. place
 * builds a new cavern from a given entrance center: it checks height, border, loaded chunks and
 * overlap, lets DungeonBurial and DungeonEntrance choose the origin and entrance, then paints the
 * piece chunk by chunk. It then records the structure start and references, so later position
 * lookups find the cavern. The place command reads placedOrigin straight after place returns true,
 * so that call must come first.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Gravebound;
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
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class GraveboundCommands {
    private GraveboundCommands() {
    }

    // Origin of the cavern built by the most recent successful place() call; commands run on the server thread.
    private static BlockPos placedOrigin;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so it covers all three subcommands. Each
        // executor returns 1 on success and 0 after sending a failure.
        dispatcher.register(Commands.literal("gravebound")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("repair").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    ServerLevel level = source.getLevel();
                    var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                            .getValue(Gravebound.KEY);
                    // The command source's position, floored to a block. The lookup succeeds from
                    // any chunk that holds a reference to the cavern's start.
                    BlockPos here = BlockPos.containing(source.getPosition());
                    StructureStart start = level.structureManager()
                            .getStructureWithPieceAt(here, holder -> holder.value() == structure);
                    if (!start.isValid()) {
                        source.sendFailure(Component.literal("Stand anywhere inside a Gravebound "
                                + "Cavern, then run /gravebound repair."));
                        return 0;
                    }

                    // The origin here is derived from the whole start's bounding box. renovate
                    // instead uses the piece's own box.
                    BlockPos origin = GraveboundPiece.origin(start.getBoundingBox());
                    // The reported den is one block above the den home that GraveboundLayout
                    // computes from the origin.
                    BlockPos den = GraveboundLayout.denHome(origin).above();
                    if (!GraveboundResident.ensure(level, origin)) {
                        source.sendFailure(Component.literal("Gravebound could not be restored. "
                                + "Check difficulty, den chunk loading, or whether this encounter "
                                + "was already defeated."));
                        return 0;
                    }
                    source.sendSuccess(() -> Component.literal("Gravebound is present at "
                            + den.toShortString() + "."), true);
                    return 1;
                }))
                .then(Commands.literal("renovate").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    ServerLevel level = source.getLevel();
                    var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                            .getValue(Gravebound.KEY);
                    BlockPos here = BlockPos.containing(source.getPosition());
                    StructureStart start = level.structureManager()
                            .getStructureWithPieceAt(here, holder -> holder.value() == structure);
                    // Beyond a valid start, renovate needs a first piece that is a
                    // GraveboundPiece. That binds piece for the repaint.
                    if (!start.isValid() || start.getPieces().isEmpty()
                            || !(start.getPieces().getFirst() instanceof GraveboundPiece piece)) {
                        source.sendFailure(Component.literal("Stand anywhere inside a Gravebound "
                                + "Cavern, then run /gravebound renovate."));
                        return 0;
                    }
                    // The caller's position is passed as the reference block for postProcess.
                    if (!renovate(level, piece, here)) {
                        source.sendFailure(Component.literal("Load the cavern's complete "
                                + "footprint, including its entrance approach, before renovating "
                                + "it."));
                        return 0;
                    }
                    BlockPos origin = GraveboundPiece.origin(piece.getBoundingBox());
                    source.sendSuccess(() -> Component.literal("Gravebound Cavern renovated: "
                            + "lush entrance, layered labyrinth, deep cages, traps and contained "
                            + "Nether lava. Den: " + GraveboundLayout.denHome(origin).above()
                            .toShortString() + "."), true);
                    return 1;
                }))
                .then(Commands.literal("place").then(Commands.argument("entrance_center",
                        BlockPosArgument.blockPos()).executes(context -> {
                    CommandSourceStack source = context.getSource();
                    // getLoadedBlockPos fails the command itself when the given position is not
                    // loaded. A false from place then covers the checks that place performs.
                    BlockPos center = BlockPosArgument.getLoadedBlockPos(context, "entrance_center");
                    if (!place(source.getLevel(), center)) {
                        source.sendFailure(Component.literal("Gravebound Cavern needs its 129 x "
                                + "155 footprint loaded, enough depth and height, suitable "
                                + "entrance terrain, border clearance, and no overlapping Gravebound "
                                + "Cavern."));
                        return 0;
                    }
                    // The reported entrance comes from the given center: one block up and 70 toward
                    // -Z. The den comes from the origin that place() picked.
                    source.sendSuccess(() -> Component.literal("Gravebound Cavern placed. "
                            + "Entrance: " + center.getX() + " " + (center.getY() + 1) + " "
                            + (center.getZ() - 70) + ". Gravebound den: "
                            + GraveboundLayout.denHome(placedOrigin).above().toShortString()
                            + ". Twelve cursed strata descend to Gravebound."), true);
                    return 1;
                }))));
    }

    public static boolean place(ServerLevel level, BlockPos surfaceCenter) {
        // A provisional piece 110 blocks below the given center, used only for the height, border
        // and chunk checks. Every chunk range below is taken from this box, not from the final
        // piece.
        GraveboundPiece piece = new GraveboundPiece(surfaceCenter.getX(),
                surfaceCenter.getY() - 110, surfaceCenter.getZ());
        BoundingBox bounds = piece.getBoundingBox();
        // The bottom may not touch the world's minimum Y, and the top may not exceed the maximum.
        // The border is an axis-aligned square, so testing two opposite corners covers the whole
        // box.
        if (bounds.minY() <= level.getMinY() || bounds.maxY() > level.getMaxY()
                || !level.getWorldBorder().isWithinBounds(new BlockPos(bounds.minX(),
                        bounds.minY(), bounds.minZ()))
                || !level.getWorldBorder().isWithinBounds(new BlockPos(bounds.maxX(),
                        bounds.maxY(), bounds.maxZ()))) return false;

        var structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(Gravebound.KEY);
        ChunkPos centerChunk = ChunkPos.containing(surfaceCenter);
        // A shift by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives: 31 gives 1, and -1 gives -1.
        int minChunkX = bounds.minX() >> 4;
        int maxChunkX = bounds.maxX() >> 4;
        int minChunkZ = bounds.minZ() >> 4;
        int maxChunkZ = bounds.maxZ() >> 4;
        for (int x = minChunkX; x <= maxChunkX; x++)
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                // hasChunk tests for a loaded chunk. An unloaded one ends the attempt rather than
                // being loaded here.
                if (!level.hasChunk(x, z)) return false;
                LevelChunk chunk = level.getChunk(x, z);
                // Any Gravebound start or reference already in a footprint chunk counts as
                // overlap, and the method rejects the placement.
                if (!chunk.getReferencesForStructure(structure).isEmpty()
                        || chunk.getStartForStructure(structure) != null) return false;
            }

        // A null origin means DungeonBurial found no fit in the loaded terrain. This method writes
        // nothing to the world before the painting loop, so every false return up to that point
        // leaves the level as it was.
        BlockPos origin = DungeonBurial.forLoadedTerrain(DungeonEntrance.Kind.GRAVEBOUND,
                surfaceCenter, level);
        if (origin == null) return false;
        // The piece is rebuilt at the chosen origin, so its box and den follow the burial result
        // rather than the provisional depth.
        piece = new GraveboundPiece(origin.getX(), origin.getY(), origin.getZ());
        DungeonEntrance entrance = DungeonEntrance.forLoadedTerrain(DungeonEntrance.Kind.GRAVEBOUND,
                origin, level);
        // The entrance is computed for the chosen origin. It must fit before it is attached to the
        // piece.
        if (!entrance.fits()) return false;
        piece.setEntrance(entrance);
        // The start is keyed to the center chunk and holds this one piece.
        StructureStart start = new StructureStart(structure, centerChunk, 0,
                new PiecesContainer(List.of(piece)));
        // Paint every chunk of the footprint before the start and its references are recorded.
        for (int x = minChunkX; x <= maxChunkX; x++)
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                // Each pass confines postProcess to one chunk column at full world height, as
                // generation would, so each chunk is painted once.
                BoundingBox restrict = new BoundingBox(chunk.getMinBlockX(), level.getMinY(),
                        chunk.getMinBlockZ(), chunk.getMaxBlockX(), level.getMaxY(),
                        chunk.getMaxBlockZ());
                piece.postProcess(level, level.structureManager(), level.getChunkSource()
                        .getGenerator(), level.getRandom(), restrict, chunk, surfaceCenter);
            }

        // The start is stored only on the center chunk.
        level.getChunk(centerChunk.x(), centerChunk.z()).setStartForStructure(structure, start);
        // Every footprint chunk gets a reference to the center chunk, packed into a long. This
        // lets the lookups in repair, renovate and FourKeepers find the cavern from anywhere
        // inside it.
        for (int x = minChunkX; x <= maxChunkX; x++)
            for (int z = minChunkZ; z <= maxChunkZ; z++)
                level.getChunk(x, z).addReferenceForStructure(structure, centerChunk.pack());
        // The result of ensure is not checked, so place returns true whether or not the resident
        // was restored.
        GraveboundResident.ensure(level, GraveboundPiece.origin(piece.getBoundingBox()));
        // Set only after every step has succeeded. A failed place leaves the previous value.
        placedOrigin = GraveboundPiece.origin(piece.getBoundingBox());
        return true;
    }

    /**
     * Repaints an existing cavern's piece across its footprint and ensures its resident.
     * Fails without painting anything unless every footprint chunk is loaded.
     */
    private static boolean renovate(ServerLevel level, GraveboundPiece piece, BlockPos reference) {
        // The piece's saved box is reused as it is. No burial or entrance is recomputed, so the
        // cavern is repainted exactly where it stands.
        BoundingBox bounds = piece.getBoundingBox();
        int minChunkX = bounds.minX() >> 4;
        int maxChunkX = bounds.maxX() >> 4;
        int minChunkZ = bounds.minZ() >> 4;
        int maxChunkZ = bounds.maxZ() >> 4;
        for (int x = minChunkX; x <= maxChunkX; x++)
            for (int z = minChunkZ; z <= maxChunkZ; z++)
                if (!level.hasChunk(x, z)) return false;
        // Painting starts only after the loop above has found every chunk loaded. Each pass is
        // confined to one chunk column, as in place.
        for (int x = minChunkX; x <= maxChunkX; x++)
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                BoundingBox restrict = new BoundingBox(chunk.getMinBlockX(), level.getMinY(),
                        chunk.getMinBlockZ(), chunk.getMaxBlockX(), level.getMaxY(),
                        chunk.getMaxBlockZ());
                piece.postProcess(level, level.structureManager(), level.getChunkSource()
                        .getGenerator(), level.getRandom(), restrict, chunk, reference);
            }
        // As in place, the result of ensure does not affect the return value.
        GraveboundResident.ensure(level, GraveboundPiece.origin(bounds));
        return true;
    }
}
