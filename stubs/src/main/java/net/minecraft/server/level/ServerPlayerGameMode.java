// Stand-in for the game's class net.minecraft.server.level.ServerPlayerGameMode: a player's game mode, and breaking blocks as that player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.CommonHooks;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (this.gameType == gameType) {
            return false;
        }
        this.gameType = gameType;
        return true;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /**
     * Breaks the block as the player would: the break event may refuse it; otherwise the block is told, removed,
     * and drops what it drops (nothing in creative).
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || CommonHooks.fireBlockBreak(level, gameType, player, pos, state).isCanceled()) {
            return false;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.destroyBlock(pos, !isCreative(), player);
    }
}
