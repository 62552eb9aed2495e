/*
 * Registers a gamemaster-only /regionalcavern command that places one of two themed caverns at a
 * chosen surface point, outside normal world generation. The command handler calls place().
 * place() checks height, world border, chunk loading and overlap with either cavern structure. It
 * then asks DungeonBurial for a buried origin and DungeonEntrance for an entrance, carves the
 * piece chunk by chunk, and records the structure start and references. On success it stores the
 * origin in a static field that the handler reads right afterwards to report coordinates, so that
 * field is only meaningful after place() returns true.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.RegionalCaverns;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class RegionalCavernCommands {
    private RegionalCavernCommands() {}

    // Room-grid origin of the most recent successful place() call; commands run on the server thread.
    private static BlockPos placedOrigin;

    /**
     * Each theme becomes a subcommand under the root, so the permission requirement covers both.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("regionalcavern")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        root.then(theme("ruined_dunes", RegionalCavernLayout.Theme.RUINED_DUNES));
        root.then(theme("forsaken_deep", RegionalCavernLayout.Theme.FORSAKEN_DEEP));
        dispatcher.register(root);
    }

    private static LiteralArgumentBuilder<CommandSourceStack>
    theme(String name, RegionalCavernLayout.Theme theme) {
        // Builds "<name> place <surface_center>", which returns 1 on success and 0 after sending
        // the failure message.
        return Commands.literal(name).then(Commands.literal("place")
                .then(Commands.argument("surface_center", BlockPosArgument.blockPos())
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            // This rejects a target position that is not loaded before place()
                            // ever runs.
                            BlockPos center = BlockPosArgument.getLoadedBlockPos(context, "surface_center");
                            if (!place(source.getLevel(), center, theme)) {
                                source.sendFailure(Component.literal(
                                        "The complete 213 x 157 footprint must be loaded, with suitable entrance terrain, enough height, no overlapping regional cavern, and world border clearance."));
                                return 0;
                            }
                            RegionalCavernLayout layout = RegionalCavernLayout.of(theme);
                            // These coordinates come from the buried origin that place() picked.
                            BlockPos origin = placedOrigin;
                            // The entrance is reported 43 blocks above and 64 blocks toward
                            // negative Z from the origin, so origin (100, 20, 300) gives (100, 63,
                            // 236).
                            BlockPos entrance = origin.offset(0, 43, -64);
                            BlockPos arena = origin.offset(layout.arenaCenter());
                            source.sendSuccess(() -> Component.literal(displayName(theme)
                                            + " placed. Entrance: " + entrance.toShortString()
                                            + ". Miniboss arena: " + arena.toShortString() + "."),
                                    true);
                            return 1;
                        })));
    }

    /** Center must be on loaded terrain 42 blocks above the room-grid origin. */
    public static boolean place(ServerLevel level, BlockPos surfaceCenter,
                                RegionalCavernLayout.Theme theme) {
        // This provisional piece sits 42 below the surface point only to obtain a bounding box for
        // the checks. The piece is rebuilt at the real buried origin once DungeonBurial picks it.
        RegionalCavernPiece piece = new RegionalCavernPiece(theme, surfaceCenter.getX(),
                surfaceCenter.getY() - 42, surfaceCenter.getZ());
        BoundingBox bounds = piece.getBoundingBox();
        // The check fails if the box touches or goes below the level's minimum Y, rises above its
        // maximum Y, or has either opposite corner outside the world border.
        if (bounds.minY() <= level.getMinY() || bounds.maxY() > level.getMaxY()
                || !level.getWorldBorder().isWithinBounds(new BlockPos(
                bounds.minX(), bounds.minY(), bounds.minZ()))
                || !level.getWorldBorder().isWithinBounds(new BlockPos(
                bounds.maxX(), bounds.maxY(), bounds.maxZ()))) return false;

        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // Both caverns are looked up, so a new cavern of either theme cannot overlap an existing
        // one of either theme.
        Structure structure = structures.getValue(theme == RegionalCavernLayout.Theme.RUINED_DUNES
                ? RegionalCaverns.RUINED_DUNES_KEY : RegionalCaverns.FORSAKEN_DEEP_KEY);
        Structure other = structures.getValue(theme == RegionalCavernLayout.Theme.RUINED_DUNES
                ? RegionalCaverns.FORSAKEN_DEEP_KEY : RegionalCaverns.RUINED_DUNES_KEY);
        ChunkPos centerChunk = ChunkPos.containing(surfaceCenter);
        // Shifting right by 4 turns block coordinates into chunk coordinates, rounding negatives
        // down, so -1 becomes chunk -1 and 31 becomes chunk 1.
        int minX = bounds.minX() >> 4, maxX = bounds.maxX() >> 4;
        int minZ = bounds.minZ() >> 4, maxZ = bounds.maxZ() >> 4;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            // Checking hasChunk before getChunk makes placement fail when any footprint chunk is
            // unloaded.
            if (!level.hasChunk(x, z)) return false;
            LevelChunk chunk = level.getChunk(x, z);
            // Any start or reference of either structure in a footprint chunk counts as an
            // overlap.
            if (!chunk.getReferencesForStructure(structure).isEmpty()
                    || chunk.getStartForStructure(structure) != null
                    || !chunk.getReferencesForStructure(other).isEmpty()
                    || chunk.getStartForStructure(other) != null) return false;
        }
        BlockPos origin = DungeonBurial.forLoadedTerrain(RegionalCavernPiece.entranceKind(theme),
                surfaceCenter, level);
        // A null origin means no suitable buried position was found for this entrance kind.
        if (origin == null) return false;
        piece = new RegionalCavernPiece(theme, origin.getX(), origin.getY(), origin.getZ());
        DungeonEntrance entrance = DungeonEntrance.forLoadedTerrain(
                RegionalCavernPiece.entranceKind(theme), origin, level);
        if (!entrance.fits()) return false;
        piece.setEntrance(entrance);
        StructureStart start = new StructureStart(structure, centerChunk, 0,
                new PiecesContainer(List.of(piece)));
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            ChunkPos chunkPos = new ChunkPos(x, z);
            // The clip box spans the full level height but only this chunk's columns, so each
            // postProcess call writes into one chunk.
            BoundingBox clip = new BoundingBox(chunkPos.getMinBlockX(), level.getMinY(),
                    chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), level.getMaxY(),
                    chunkPos.getMaxBlockZ());
            piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                    level.getRandom(), clip, chunkPos, surfaceCenter);
        }
        // The start goes in the center chunk, and every footprint chunk gets a reference to it.
        // Structure lookups, including the overlap check above, then see the cavern anywhere in
        // its footprint.
        level.getChunk(centerChunk.x(), centerChunk.z()).setStartForStructure(structure, start);
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++)
            level.getChunk(x, z).addReferenceForStructure(structure, centerChunk.pack());
        // This is set only on success, so a failed call leaves the previous origin in place.
        placedOrigin = origin;
        return true;
    }

    private static String displayName(RegionalCavernLayout.Theme theme) {
        // Any theme other than RUINED_DUNES is shown as "The Forsaken Deep".
        return theme == RegionalCavernLayout.Theme.RUINED_DUNES ? "Ruined Dunes" : "The Forsaken Deep";
    }
}
