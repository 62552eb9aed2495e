/*
 * Starts a full server with the mod loaded and one operator player standing on a stone floor at
 * the origin, then gives tests helpers to lay more floor, record structure starts, run commands as
 * that player, advance ticks and capture printed output. The constructor must run before any
 * helper, since every helper works through the server, level and player it builds. Command
 * feedback collects in a shared list that each command call clears first. stop ends the server.
 */
package com.telrenor.ghostworks.world;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;

/** The host started with the mod and one operator player standing on a stone floor, as the commands and systems run. */
final class SystemsWorld {
    /**
     * Height of each stone floor; the player and test entities stand one block above it, at FLOOR
     * + 1.
     */
    static final int FLOOR = 99;

    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;
    final GameProfile profile;
    /**
     * Feedback from the most recent command call only, including a syntax error's message.
     */
    final List<String> answers = new ArrayList<>();

    SystemsWorld() {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.initServer();
        level = server.overworld();
        profile = new GameProfile(UUID.randomUUID(), "tester");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        player = new ServerPlayer(server, level, profile, cookie.clientInformation());
        // Making the profile an operator is what gives the one-argument command its permission
        // level, since that level is read back from this profile.
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        floor(0, 0, 48);
        player.snapTo(0.5, FLOOR + 1, 0.5, 0, 0);
    }

    /** A square stone floor at FLOOR around the column, radius blocks each way. */
    void floor(int x, int z, int radius) {
        // Covers (2 * radius + 1) squared columns, so radius 24 lays 49 by 49 = 2401 stone blocks.
        // UPDATE_CLIENTS sends each change to clients without the neighbour updates that
        // UPDATE_ALL would also trigger.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setBlock(new BlockPos(x + dx, FLOOR, z + dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Records a start of the structure, one piece filling the box, in the chunks it covers, as world generation does. */
    StructureStart structure(ResourceKey<Structure> key, BoundingBox box) {
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE).getOrThrow(key).value();
        // The piece saves no extra data and places no blocks, so recording it changes no terrain;
        // only the structure's start and bounds are registered.
        StructurePiece piece = new StructurePiece(null, 0, box) {
            @Override
            protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            }

            @Override
            public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                    RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos referencePos) {
            }
        };
        // The start lives in the chunk holding the box centre, and every chunk the box overlaps
        // points back to that chunk.
        ChunkPos origin = ChunkPos.containing(box.getCenter());
        StructureStart start = new StructureStart(structure, origin, 0, new PiecesContainer(List.of(piece)));
        level.getChunk(origin.x(), origin.z()).setStartForStructure(structure, start);
        // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives: a box
        // from x = -1 to x = 40 spans chunks -1 through 2.
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                level.getChunk(x, z).addReferenceForStructure(structure, origin.pack());
            }
        }
        return start;
    }

    /** Types the line as the player (with operator rights) through the server's dispatcher; the command's result. */
    int command(String line) {
        return command(line, server.getProfilePermissions(profile));
    }

    /** Types the line as the player holding the given permission level. */
    int command(String line, int permission) {
        // Clearing first means answers never mixes output from two calls.
        answers.clear();
        CommandSourceStack source = new CommandSourceStack(message -> answers.add(message.getString()), player.position(),
                level, permission, "tester", server, player);
        try {
            // Returns the dispatcher's result; a syntax error instead yields 0 with its message in
            // answers.
            return server.getCommands().getDispatcher().execute(line, source);
        } catch (CommandSyntaxException e) {
            answers.add(e.getMessage());
            return 0;
        }
    }

    /** Runs the server's game ticks. */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> false);
        }
    }

    /** What the game prints for the players (their chat and action bar) while the ticks run. */
    String printedDuring(int ticks) {
        // Everything written to System.out during the ticks is captured, whatever wrote it. The
        // finally block restores the old stream even if a tick throws, and the bytes are decoded
        // as UTF-8 to match how they were written.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            tick(ticks);
        } finally {
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    void stop() {
        server.stopServer();
    }
}
