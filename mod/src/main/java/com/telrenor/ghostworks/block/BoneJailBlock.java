/*
 * A block that collapses a whole cage when a player breaks any one piece on the server. It removes
 * every other bone jail block within 6 blocks horizontally and 4 vertically of the broken one,
 * then plays one puff and sound sized by how many were removed.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class BoneJailBlock extends Block {
    /**
     * Six blocks each way covers the 5x5 cage from any of its blocks, with room to spare.
     */
    private static final int COLLAPSE_RADIUS = 6;

    public BoneJailBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server) {
            collapseNearbyJail(server, pos);
        }
        // The broken block itself is left to the normal break that runs here.
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void collapseNearbyJail(ServerLevel level, BlockPos brokenPos) {
        int removed = 0;
        for (BlockPos nearby : BlockPos.betweenClosed(
                brokenPos.offset(-COLLAPSE_RADIUS, -4, -COLLAPSE_RADIUS),
                brokenPos.offset(COLLAPSE_RADIUS, 4, COLLAPSE_RADIUS))) {
            // The broken position is skipped because the normal break removes it.
            if (nearby.equals(brokenPos) || !level.getBlockState(nearby).is(Ghostworks.BONE_JAIL.get())) {
                continue;
            }
            // Blocks are removed without running the normal break for each one.
            level.removeBlock(nearby, false);
            removed++;
        }
        if (removed > 0) {
            level.sendParticles(ParticleTypes.POOF, brokenPos.getX() + 0.5D, brokenPos.getY() + 0.5D, brokenPos.getZ() + 0.5D,
                    Math.min(36, 8 + removed / 2), 1.8D, 1.0D, 1.8D, 0.07D);
            level.playSound(null, brokenPos, SoundEvents.BONE_BLOCK_BREAK, SoundSource.BLOCKS, 1.2F, 0.78F);
        }
    }
}
