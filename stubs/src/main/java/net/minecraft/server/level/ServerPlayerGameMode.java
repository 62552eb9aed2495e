// Stand-in for the game's (or its loader's) type net.minecraft.server.level.ServerPlayerGameMode: a plain replacement written from the mod's calls, not the real code. Part P8.
package net.minecraft.server.level;

public class ServerPlayerGameMode {
    // Placeholder members inserted by P3 (entities) so the entities compile before P8 lands its own; replace freely.
    private net.minecraft.world.level.GameType gameType = net.minecraft.world.level.GameType.SURVIVAL;
    public ServerPlayerGameMode(ServerPlayer player) { }
    public net.minecraft.world.level.GameType getGameModeForPlayer() { return gameType; }
    public boolean changeGameModeForPlayer(net.minecraft.world.level.GameType gameType) { boolean changed = this.gameType != gameType; this.gameType = gameType; return changed; }
}
