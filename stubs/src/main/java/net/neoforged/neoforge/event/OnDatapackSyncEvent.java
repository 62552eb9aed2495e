// Stand-in for the loader's event net.neoforged.neoforge.event.OnDatapackSyncEvent: posted when data packs are sent to players (all of them, or one that joins).
package net.neoforged.neoforge.event;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;
    private final Set<RecipeType<?>> recipeTypesToSend = new HashSet<>();

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The player who joined, or null when every player is synced. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** Asks that the recipes of this type be sent to the clients too. */
    public void sendRecipes(RecipeType<?>... types) {
        recipeTypesToSend.addAll(Set.of(types));
    }

    public Set<RecipeType<?>> getRecipeTypesToSend() {
        return recipeTypesToSend;
    }
}
