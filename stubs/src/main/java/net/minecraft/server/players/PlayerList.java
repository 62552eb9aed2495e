// Stand-in for the game's class net.minecraft.server.players.PlayerList: the players on the server and its operators.
// A plain replacement written from the mod's calls, not the real code.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    protected PlayerList() {
        this(null);
    }

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: gets its connection's listener, enters its level and the list, and the loader's login event is posted. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        player.connection = new ServerGamePacketListenerImpl(server, connection, player, cookie);
        players.add(player);
        player.level().addNewPlayer(player);
        System.out.println(cookie.gameProfile().name() + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(this, player));
    }

    /** A player leaves: the logout event is posted and it is taken out of its level and the list. */
    public void remove(ServerPlayer player) {
        if (players.remove(player)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            System.out.println(player.getGameProfile().name() + " left the game");
            player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        }
    }

    /**
     * A dead player respawns (its death screen's Respawn): it leaves its level and the list, and a new server player of its
     * profile takes its place at the world spawn, with its id, game mode and connection; the loader's Clone event (a death)
     * lets the mods carry over what they keep. Answers the new player.
     */
    public ServerPlayer respawn(ServerPlayer player) {
        players.remove(player);
        player.remove(Entity.RemovalReason.KILLED);
        ServerLevel level = server.overworld();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile(), player.clientInformation());
        respawned.setId(player.getId());
        respawned.setGameMode(player.gameMode());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
        respawned.snapTo(level.getSharedSpawnPos(), 0.0F, 0.0F);
        level.addNewPlayer(respawned);
        players.add(respawned);
        return respawned;
    }

    public void removeAll() {
        new ArrayList<>(players).forEach(this::remove);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void op(GameProfile profile) {
        ops.add(profile.id());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.id());
    }
}
