/*
 * Registers a gamemaster-only `/dungeonentrance rebuild` command. The command finds which of four
 * dungeon structures has a piece at the caller's block and regenerates that dungeon's entrance
 * against the current terrain. `rebuild` builds a `DungeonEntrance` plan from the chunk generator
 * for the first piece. It refuses, returning null before editing anything, unless the plan fits,
 * its expanded bounds lie inside build height and the world border, and every covered chunk is
 * loaded. It then makes two grid passes: the first returns untouched old-layout cells to terrain,
 * and the second writes the plan. Last, it stores the plan on the piece, replaces the chunk's
 * structure start and references it from every covered chunk.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.RegionalCaverns;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class DungeonEntranceCommands {
    private DungeonEntranceCommands() {
    }

    /**
     * The command returns 1 on success and 0 on failure. Structures are tried in list order, and
     * the first one with a piece at the position decides the outcome. If rebuilding that one
     * fails, the command stops with 0 instead of trying the remaining structures.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("dungeonentrance")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("rebuild").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    ServerLevel level = source.getLevel();
                    // `containing` floors each coordinate of the source's exact position, so a
                    // player at x = -0.5 is treated as standing in block x = -1.
                    BlockPos sourcePosition = BlockPos.containing(source.getPosition());
                    Registry<Structure> structures = level.registryAccess()
                        .lookupOrThrow(Registries.STRUCTURE);

                    for (ResourceKey<Structure> key : List.of(
                        Hollowback.KEY,
                        Gravebound.KEY,
                        RegionalCaverns.RUINED_DUNES_KEY,
                        RegionalCaverns.FORSAKEN_DEEP_KEY
                    )) {
                        Structure structure = structures.getValue(key);
                        StructureStart start = level.structureManager()
                            .getStructureWithPieceAt(sourcePosition, structure);
                        // When no piece of this structure covers the position, the lookup yields
                        // an invalid start, which is skipped here.
                        if (!start.isValid() || start.getPieces().isEmpty()) {
                            continue;
                        }

                        DungeonEntrance plan = rebuild(level, start);
                        if (plan == null) {
                            source.sendFailure(Component.literal(
                                "Load the complete dungeon and approach first. A land entrance needs a dry doorway and at least four blocks of dry approach; flooded doorways or steep cliffs cannot be rebuilt here."
                            ));
                            return 0;
                        }
                        // The origin is recomputed from the first piece so that `plan.doorway` can
                        // turn it into the position reported to the caller.
                        StructurePiece first = start.getPieces().getFirst();
                        BlockPos doorway = origin(first);
                        source.sendSuccess(() -> Component.literal(
                            "Dungeon entrance rebuilt. Doorway: "
                                + plan.doorway(doorway).toShortString()
                        ), true);
                        return 1;
                    }

                    source.sendFailure(Component.literal(
                        "Stand inside a Hollowback, Gravebound, Ruined Dunes or Forsaken Deep dungeon, then run /dungeonentrance rebuild."
                    ));
                    return 0;
                }))
        );
    }

    /**
     * Every refusal returns null before any block is changed; only a plan that passes all checks
     * leads to edits. On success it returns the plan that was written.
     */
    public static DungeonEntrance rebuild(ServerLevel level, StructureStart start) {
        StructurePiece first = start.getPieces().getFirst();
        DungeonEntrance.Kind kind = kind(first);
        if (kind == null) {
            return null;
        }
        // Legacy Hollowback pieces are refused outright, before any terrain survey.
        if (first instanceof HollowbackPiece hollowback && hollowback.isLegacy()) {
            return null;
        }

        BlockPos origin = origin(first);
        DungeonEntrance plan = DungeonEntrance.forTerrain(
            kind,
            origin,
            level.getChunkSource().getGenerator(),
            level.getChunkSource().randomState(),
            level
        );
        if (!plan.fits()) {
            return null;
        }

        // The expanded box must sit strictly between the level's minimum and maximum Y. Both of
        // its corners must also lie inside the world border.
        BoundingBox expanded = plan.expand(first.getBoundingBox(), origin);
        if (expanded.minY() <= level.getMinY() || expanded.maxY() >= level.getMaxY()
            || !level.getWorldBorder().isWithinBounds(
                new BlockPos(expanded.minX(), expanded.minY(), expanded.minZ())
            )
            || !level.getWorldBorder().isWithinBounds(
                new BlockPos(expanded.maxX(), expanded.maxY(), expanded.maxZ())
            )) {
            return null;
        }

        // Only edit when every chunk of the expanded box is loaded.
        for (int chunkX = expanded.minX() >> 4; chunkX <= expanded.maxX() >> 4; chunkX++) {
            for (int chunkZ = expanded.minZ() >> 4; chunkZ <= expanded.maxZ() >> 4; chunkZ++) {
                // A shift by 4 turns block coordinates into chunk coordinates and rounds toward
                // negative infinity, so block -1 maps to chunk -1 and block 15 maps to chunk 0.
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return null;
                }
            }
        }

        // Null when no entrance has been stored on the piece. Otherwise its blocks override the
        // layout's, so cells written by an earlier rebuild also count as old and can be reverted.
        DungeonEntrance previous = entrance(first);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Pass one turns cells that still hold the old layout back into terrain.
        // Pass two writes the new entrance over them.
        for (int x = -16; x <= 16; x++) {
            // The grid covers 33 columns across x (-16 to 16), and along z it runs from the plan's
            // minimum to its survey end, all relative to the origin.
            for (int z = plan.minZ(); z <= plan.surveyEnd(); z++) {
                // The scan starts at whichever is lower: three below the kind's floor or two below
                // the surveyed ground. With floor 0 and ground -4 it starts at -6, and it runs up
                // to 36 above the kind's surface.
                int cutterFloor = Math.min(
                    kind.floor - 3,
                    plan.ground(x, z) - 2
                );
                for (int y = cutterFloor; y <= kind.surface + 36; y++) {
                    if (!plan.replaces(x, y, z)) {
                        continue;
                    }
                    cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    BlockState old = oldBlock(kind, x, y, z);
                    if (previous != null) {
                        old = previous.resolve(x, y, z, old);
                    }
                    // Past the dungeon's own length, old cells that are air or carry a block
                    // entity are skipped, leaving whatever the world holds there now.
                    if (z > kind.end && old != null
                        && (old.hasBlockEntity() || old.isAir())) {
                        continue;
                    }
                    // A cell is restored only while the world still shows the old block, compared
                    // by block type and ignoring state properties. An old air cell also counts
                    // when the world there is air or holds fluid. Cells changed by players
                    // therefore keep their blocks.
                    if (old != null
                        && (level.getBlockState(cursor).getBlock() == old.getBlock()
                        || (old.isAir() && (level.getBlockState(cursor).isAir()
                            || !level.getFluidState(cursor).isEmpty())))) {
                        // `UPDATE_CLIENTS` sends the change to clients without notifying
                        // neighbouring blocks.
                        level.setBlock(cursor, terrain(level, plan, origin, x, y, z), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // Pass two runs only after pass one has covered the whole grid, so terrain restored in
        // pass one cannot overwrite cells the new entrance has just written.
        for (int x = -16; x <= 16; x++) {
            for (int z = plan.minZ(); z <= plan.surveyEnd(); z++) {
                int cutterFloor = Math.min(
                    kind.floor - 3,
                    plan.ground(x, z) - 2
                );
                for (int y = cutterFloor; y <= kind.surface + 36; y++) {
                    if (!plan.replaces(x, y, z)) {
                        continue;
                    }
                    BlockState old = oldBlock(kind, x, y, z);
                    // A null result leaves the cell as pass one left it.
                    BlockState state = plan.resolve(x, y, z, old);
                    if (state != null) {
                        cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                        level.setBlock(cursor, state, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // The plan is stored on the piece before the new start is built. The start is built from
        // the same piece list, so it carries the updated entrance.
        setEntrance(first, plan);
        ChunkPos structureChunk = start.getChunkPos();
        StructureStart store = new StructureStart(
            start.getStructure(),
            structureChunk,
            start.getReferences(),
            new PiecesContainer(start.getPieces())
        );
        level.getChunk(structureChunk.x(), structureChunk.z())
            .setStartForStructure(start.getStructure(), store);

        // The entrance may extend past the old bounds; reference the start from
        // every chunk of the expanded box so those chunks can find it.
        for (int chunkX = expanded.minX() >> 4; chunkX <= expanded.maxX() >> 4; chunkX++) {
            for (int chunkZ = expanded.minZ() >> 4; chunkZ <= expanded.maxZ() >> 4; chunkZ++) {
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                // Each chunk records the start chunk's packed position and is marked unsaved so
                // that the reference is written to disk.
                chunk.addReferenceForStructure(start.getStructure(), structureChunk.pack());
                chunk.markUnsaved();
            }
        }

        return plan;
    }

    /**
     * Gives the block plain terrain would have at a cell, using the plan's surveyed ground and
     * water heights. Above ground the cell becomes water up to the water height and air above it.
     * At or below ground the layers depend on the kind.
     */
    private static BlockState terrain(
        ServerLevel level,
        DungeonEntrance plan,
        BlockPos origin,
        int x,
        int y,
        int z
    ) {
        int ground = plan.ground(x, z);
        if (y > ground) {
            BlockState fluid = y <= plan.waterHeight(x, z)
                ? Blocks.WATER.defaultBlockState()
                : Blocks.AIR.defaultBlockState();
            return fluid;
        }
        // With ground 64: Dunes gives sand at 62–64 and sandstone below. Deep gives gravel at
        // 62–64 and stone below. The other kinds give grass at 64, dirt at 62–63 and stone below.
        return (plan.kind() == DungeonEntrance.Kind.DUNES
            ? y >= ground - 2 ? Blocks.SAND : Blocks.SANDSTONE
            : plan.kind() == DungeonEntrance.Kind.DEEP
                ? y >= ground - 2 ? Blocks.GRAVEL : Blocks.STONE
                : y == ground ? Blocks.GRASS_BLOCK
                    : y >= ground - 2 ? Blocks.DIRT : Blocks.STONE)
            .defaultBlockState();
    }

    /**
     * Looks up the block that the kind's fixed layout places at a position relative to the origin.
     * Callers allow for a null result.
     */
    private static BlockState oldBlock(
        DungeonEntrance.Kind kind,
        int x,
        int y,
        int z
    ) {
        return switch (kind) {
            case HOLLOWBACK -> HollowbackEcology.blockAt(x, y, z);
            case GRAVEBOUND -> GraveboundLayout.blockAt(x, y, z);
            case DUNES -> RegionalCavernLayout.RUINED_DUNES.blockAt(x, y, z);
            case DEEP -> RegionalCavernLayout.FORSAKEN_DEEP.blockAt(x, y, z);
        };
    }

    /**
     * Any piece that is neither Hollowback nor Gravebound is treated as a regional cavern piece.
     */
    public static BlockPos origin(StructurePiece piece) {
        return piece instanceof HollowbackPiece
            ? HollowbackPiece.origin(piece.getBoundingBox())
            : piece instanceof GraveboundPiece
                ? GraveboundPiece.origin(piece.getBoundingBox())
                : RegionalCavernPiece.origin(piece.getBoundingBox());
    }

    /**
     * Returns null for pieces of other types; `rebuild` refuses those.
     */
    private static DungeonEntrance.Kind kind(StructurePiece piece) {
        if (piece instanceof HollowbackPiece) {
            return DungeonEntrance.Kind.HOLLOWBACK;
        }
        if (piece instanceof GraveboundPiece) {
            return DungeonEntrance.Kind.GRAVEBOUND;
        }
        return piece instanceof RegionalCavernPiece regional
            ? RegionalCavernPiece.entranceKind(regional.theme())
            : null;
    }

    /**
     * The final cast relies on `kind` having already accepted the piece, which `rebuild` checks
     * before calling this.
     */
    private static DungeonEntrance entrance(StructurePiece piece) {
        return piece instanceof HollowbackPiece hollowback
            ? hollowback.entrance()
            : piece instanceof GraveboundPiece gravebound
                ? gravebound.entrance()
                : ((RegionalCavernPiece) piece).entrance();
    }

    /**
     * Uses the same type dispatch as `entrance`, writing the plan onto whichever piece type is
     * present.
     */
    private static void setEntrance(StructurePiece piece, DungeonEntrance plan) {
        if (piece instanceof HollowbackPiece hollowback) {
            hollowback.setEntrance(plan);
        } else if (piece instanceof GraveboundPiece gravebound) {
            gravebound.setEntrance(plan);
        } else {
            ((RegionalCavernPiece) piece).setEntrance(plan);
        }
    }
}
