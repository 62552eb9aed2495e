// Stand-in for the game's server main class net.minecraft.server.Main: starts the host with the mods on the class path, one flat
// overworld and one operator player, then runs each line typed at the console as that player typing it in chat (a leading '/'
// is optional) and prints what is sent back. End of input stops the server. A plain replacement, not the real code.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.neoforged.fml.ModLoader;

public class Main {
    private static final long TICK_NANOS = 50_000_000L;

    protected Main() {}

    public static void main(String[] args) throws InterruptedException {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer();
        server.initServer();

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, cookie.clientInformation());
        player.snapTo(server.overworld().getSharedSpawnPos(), 0.0F, 0.0F);
        server.getPlayerList().op(profile);
        // The client is connected before the player logs in, so it hears what the server sends at login.
        net.minecraft.client.Minecraft.getInstance().joinWorld(player);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);

        Thread console = new Thread(() -> readConsole(server, player), "Server console handler");
        console.setDaemon(true);
        console.start();
        while (server.isRunning()) {
            long start = System.nanoTime();
            server.tickServer(() -> System.nanoTime() - start < TICK_NANOS);
            net.minecraft.client.Minecraft.getInstance().tick();
            long left = TICK_NANOS - (System.nanoTime() - start);
            if (left > 0) {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            }
        }
        net.minecraft.client.Minecraft.getInstance().leaveWorld();
        server.stopServer();
    }

    /** Hands each line to the server thread as the player's chat; at end of input, asks the server to stop. */
    private static void readConsole(MinecraftServer server, ServerPlayer player) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.strip();
                if (!command.isEmpty()) {
                    server.execute(() -> server.getCommands().performPrefixedCommand(chatSource(server, player), command));
                }
            }
        } catch (IOException e) {
            System.err.println("Console read failed: " + e);
        }
        server.execute(() -> server.halt(false));
    }

    /** The connection's player (a respawn hands it on to the new one) as the source of a chat command; what it is sent back is printed. */
    private static CommandSourceStack chatSource(MinecraftServer server, ServerPlayer joined) {
        ServerPlayer player = joined.connection.player;
        return new CommandSourceStack(message -> System.out.println(message.getString()), player.position(), player.level(),
                server.getProfilePermissions(player.getGameProfile()), player.getGameProfile().name(), server, player);
    }
}
