/*
 * Loads the mod and checks that its config spec is registered, then starts a server with one opped
 * player and sends a slash command that names nothing, expecting the dispatcher's two chat lines
 * rather than an exception.
 */
package com.telrenor.ghostworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

/** The start: the host loads the mod, and a line typed by the player that names no command is answered, not thrown. */
class GhostworksStartTest {
    @Test
    void startLoadsTheModAndAnswersAnUnknownCommand() {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        // Treats the presence of GhostworksConfig.SPEC among the container's configs as proof that
        // the mod was constructed.
        assertTrue(ModList.get().getModContainerById(Ghostworks.MODID).orElseThrow().getConfigs().stream()
                .anyMatch(config -> config.getSpec() == GhostworksConfig.SPEC), "Ghostworks was constructed");

        MinecraftServer server = new MinecraftServer();
        server.initServer();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "tester");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, cookie.clientInformation());
        // Op status is granted before the player joins, and the command source below reads its
        // permission level from the same profile.
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        List<String> answers = new ArrayList<>();
        // Each message sent to this source is kept as plain text in answers, in order, for the
        // final comparison.
        CommandSourceStack chat = new CommandSourceStack(message -> answers.add(message.getString()), player.position(),
                player.level(), server.getProfilePermissions(profile), "tester", server, player);

        // performPrefixedCommand strips the leading slash, which is why the error marker shows foo
        // without it.
        server.getCommands().performPrefixedCommand(chat, "/foo");
        // Runs one tick before stopping; the supplier returning false tells the tick that it has
        // no spare time.
        server.tickServer(() -> false);
        server.stopServer();

        assertEquals(List.of("Unknown or incomplete command, see below for error", "foo<--[HERE]"), answers);
    }
}
