// Stand-in for the game's class net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection on the server.
// In the integrated stand-in nothing crosses a wire: packets sent to the player are kept, newest last, so the console and tests can read them.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** The packets sent to this player so far. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }

    public void markClientLoaded() {
        // The integrated stand-in has no joining phase: the player is in the world from the start.
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.setPos(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
    }

    public MinecraftServer server() {
        return server;
    }

    public Connection getConnection() {
        return connection;
    }
}
