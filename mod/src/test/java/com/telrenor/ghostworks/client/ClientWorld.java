package com.telrenor.ghostworks.client;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.neoforged.fml.ModLoader;

/** The host's start with the integrated client: one operator player on the flat overworld, joined by the client. */
final class ClientWorld implements AutoCloseable {
    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;
    final Minecraft client;
    final List<String> answers = new ArrayList<>();

    ClientWorld() {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
        server = new MinecraftServer();
        server.initServer();
        level = server.overworld();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "tester");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        player = new ServerPlayer(server, level, profile, cookie.clientInformation());
        player.snapTo(0.5, level.getMinY() + 4, 0.5, 0.0F, 0.0F);
        server.getPlayerList().op(profile);
        // As the start does: the client is connected before the player logs in.
        client = Minecraft.getInstance();
        client.joinWorld(player);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
    }

    /** A line the player types in chat; what the server answers goes to answers. */
    void command(String line) {
        CommandSourceStack source = new CommandSourceStack(message -> answers.add(message.getString()), player.position(),
                level, server.getProfilePermissions(player.getGameProfile()), "tester", server, player);
        server.getCommands().performPrefixedCommand(source, line);
    }

    /** Server ticks, each followed by a client tick, as the integrated game runs. */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> false);
            client.tick();
        }
    }

    Minecraft.Frame frame() {
        return client.extractFrame(0.5F, 0, 0);
    }

    /** A left click in the middle of the open screen's widget that shows the label. */
    static void press(Screen screen, String label) {
        AbstractWidget widget = screen.children().stream()
                .filter(child -> child.getMessage().getString().equals(label)).findFirst().orElseThrow();
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0,
                widget.getY() + widget.getHeight() / 2.0, 0), false);
    }

    @Override
    public void close() {
        client.leaveWorld();
        server.stopServer();
    }
}
