// Stand-in for the loader's class net.neoforged.neoforge.common.CommonHooks: the hooks the game's code calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /**
     * Posts the break event for a player about to break a block and returns it; a spectator, or a player in
     * adventure mode, may not break blocks, so the event comes back cancelled for them.
     */
    public static BreakBlockEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        BreakBlockEvent event = new BreakBlockEvent(level, pos, state, player);
        if (gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE) {
            event.setCanceled(true);
        }
        return NeoForge.EVENT_BUS.post(event);
    }
}
