/*
 * Trap extender: a plain block with no block entity that looks for a trap centre among the eight
 * horizontal neighbours on its own layer. findController scans those neighbours, and the
 * empty-hand use opens the found trap's menu, writing the trap's position rather than the
 * extender's into the request.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Extends the trap's burning surface. A loose extender has no power; right-clicking a connected one
 * opens the centre trap.
 */
public class CursedTrapExtenderBlock extends Block {
    public CursedTrapExtenderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * The trap among the eight blocks around this extender on its level, or null when none.
     */
    @Nullable
    public static BlockPos findController(Level level, BlockPos pos) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos candidate = pos.offset(x, 0, z);
                // The scan runs x from -1 to 1, then z, and the centre offset (0,0) is skipped.
                // The first trap found wins, so with traps at offsets (-1,0,1) and (1,0,0) the one
                // at x -1 is returned.
                if ((x != 0 || z != 0) && level.getBlockState(candidate).is(Ghostworks.CURSED_TRAP.get())) return candidate;
            }
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        BlockPos controller = findController(level, pos);
        // PASS when no trap is adjacent, or when the trap's block entity is missing or not a trap
        // entity.
        if (controller == null || !(level.getBlockEntity(controller) instanceof CursedTrapBlockEntity trap)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.openMenu(trap, buffer -> buffer.writeBlockPos(controller));
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
