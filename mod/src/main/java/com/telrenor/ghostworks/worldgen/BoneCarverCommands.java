/*
 * Registers an operator command that finds the tomb structure start under the caller and re-runs
 * the tomb piece's block painting in chunks of that piece lying more than eight chunks from the
 * start chunk on either axis. The command handler looks up the structure and resolves the start
 * whose piece covers the caller's block. It then delegates to repair, which returns the number of
 * chunks it painted, and that count chooses between the failure message and the success message.
 * Each piece's boundaryRepaired flag is stored with the piece and keeps a second run from painting
 * the same piece again.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Operator command that restores the missing boundary chunks of a tomb. */
public final class BoneCarverCommands {
    private BoneCarverCommands() {
    }

    /**
     * Adds /bonecarvertomb repair for sources at gamemaster permission level; the command result
     * is the repaired chunk count, or 0 on any failure.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("bonecarvertomb")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("repair").executes(context -> {
                CommandSourceStack source = context.getSource();
                ServerLevel level = source.getLevel();
                Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .getValue(BoneCarversTomb.KEY);
                // A start is found only when one of its pieces has a box containing the caller's
                // block, so standing outside the tomb's bounding box gives an invalid start.
                StructureStart start = level.structureManager()
                    .getStructureWithPieceAt(BlockPos.containing(source.getPosition()), structure);
                if (!start.isValid()) {
                    source.sendFailure(Component.literal("Stand on the existing Bone Carver bridge before the blocked end, then run /bonecarvertomb repair."));
                    return 0;
                }
                int count = repair(level, start);
                if (count == 0) {
                    source.sendFailure(Component.literal("This tomb has no missing boundary chunks, or has already been repaired."));
                    return 0;
                }
                // The true flag also broadcasts the success to other operators.
                source.sendSuccess(() -> Component.literal("Restored " + count + " missing tomb chunks. The bridge now leads into the Bone Carver's cove."), true);
                return count;
            })));
    }

    /**
     * Returns the number of chunks painted across all tomb pieces of the start, or 0 for an
     * invalid start or when no piece had missing chunks.
     */
    public static int repair(ServerLevel level, StructureStart start) {
        if (!start.isValid()) {
            return 0;
        }
        ChunkPos owner = start.getChunkPos();
        int repaired = 0;
        for (StructurePiece entry : start.getPieces()) {
            if (entry instanceof BoneCarverPiece piece && !piece.boundaryRepaired()) {
                BoundingBox bounds = piece.getBoundingBox();
                ArrayList<ChunkPos> missing = new ArrayList<>();
                for (int x = bounds.minX() >> 4; x <= bounds.maxX() >> 4; x++) {
                    for (int z = bounds.minZ() >> 4; z <= bounds.maxZ() >> 4; z++) {
                        // Example: with the start at chunk x 0, a piece spanning chunks x -3 to 12
                        // treats x 9 to 12 as missing, while chunks within eight of the start on
                        // both axes are skipped.
                        if (Math.abs(x - owner.x()) > 8 || Math.abs(z - owner.z()) > 8) {
                            ChunkPos chunk = new ChunkPos(x, z);
                            // Both the lowest and highest corner of the chunk's slice must be
                            // inside the world border, otherwise the repair stops before this
                            // piece changes any block.
                            if (!level.getWorldBorder().isWithinBounds(new BlockPos(
                                    chunk.getMinBlockX(), bounds.minY(), chunk.getMinBlockZ()))
                                || !level.getWorldBorder().isWithinBounds(new BlockPos(
                                    chunk.getMaxBlockX(), bounds.maxY(), chunk.getMaxBlockZ()))) {
                                // This early exit leaves the current piece unflagged and skips any
                                // later pieces, but still marks the owner chunk unsaved when
                                // earlier pieces were repaired.
                                if (repaired > 0) {
                                    level.getChunk(owner.x(), owner.z()).markUnsaved();
                                }
                                return repaired;
                            }
                            missing.add(chunk);
                        }
                    }
                }
                // Load every missing chunk first, then paint each one and
                // record the structure reference in it.
                for (ChunkPos chunk : missing) {
                    level.getChunk(chunk.x(), chunk.z());
                }
                for (ChunkPos chunk : missing) {
                    // Clips painting to one chunk column over the piece's full height, so each
                    // call touches only that chunk; the reference position is not read by
                    // BoneCarverPiece.postProcess.
                    BoundingBox clip = new BoundingBox(
                        chunk.getMinBlockX(), bounds.minY(), chunk.getMinBlockZ(),
                        chunk.getMaxBlockX(), bounds.maxY(), chunk.getMaxBlockZ());
                    piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                        level.getRandom(), clip, chunk, BlockPos.ZERO);
                    LevelChunk loaded = level.getChunk(chunk.x(), chunk.z());
                    // Records the owner chunk's packed position as the reference, so the structure
                    // manager can map this chunk back to the start.
                    loaded.addReferenceForStructure(start.getStructure(), owner.pack());
                    loaded.markUnsaved();
                    repaired++;
                }
                // Only a piece that had missing chunks is flagged; a piece lying fully within
                // range stays unflagged and is checked again on the next run.
                if (!missing.isEmpty()) {
                    piece.markBoundaryRepaired();
                }
            }
        }
        // Marking the owner chunk unsaved lets the changed boundaryRepaired flags, which are saved
        // with the structure start, persist.
        if (repaired > 0) {
            level.getChunk(owner.x(), owner.z()).markUnsaved();
        }
        return repaired;
    }
}
