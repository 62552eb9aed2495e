/*
 * Defines a plant that sits only on dirt- or sand-tagged blocks and gives off slow smoke on the
 * client. When a non-creative player breaks it on a server that is not in peaceful mode, it
 * releases a fly swarm entity. The spawn follows a fixed order: create, position, wake for the
 * breaker, mark persistent, add to the level, then play particles and sounds only if the add
 * succeeded.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.FlySwarmEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class SwarmblossomBlock extends BushBlock {
    public SwarmblossomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Block tags, not a fixed list, decide the ground, so any block in either tag works.
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Two calls in three return early, so smoke appears on about a third of display ticks.
        if (random.nextInt(3) != 0) {
            return;
        }

        // Smoke spawns within ±0.325 of the centre and 0.62 to 1.07 up, with slight sideways drift
        // and a small upward speed.
        level.addParticle(
                ParticleTypes.SMOKE,
                pos.getX() + 0.5D + (random.nextDouble() - 0.5D) * 0.65D,
                pos.getY() + 0.62D + random.nextDouble() * 0.45D,
                pos.getZ() + 0.5D + (random.nextDouble() - 0.5D) * 0.65D,
                (random.nextDouble() - 0.5D) * 0.012D,
                0.006D,
                (random.nextDouble() - 0.5D) * 0.012D
        );
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Peaceful difficulty skips the swarm, but breaking still proceeds through super.
        if (level instanceof ServerLevel serverLevel
                && !player.isCreative()
                && serverLevel.getDifficulty() != Difficulty.PEACEFUL) {
            releaseSwarm(serverLevel, pos, player);
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void releaseSwarm(ServerLevel level, BlockPos pos, Player breaker) {
        FlySwarmEntity swarm = Ghostworks.FLY_SWARM.get().create(level, EntitySpawnReason.EVENT);
        if (swarm == null) {
            return;
        }

        // Unlike the scarecrow's crow, the swarm keeps the breaker's own yaw.
        swarm.snapTo(
                pos.getX() + 0.5D,
                pos.getY() + 0.85D,
                pos.getZ() + 0.5D,
                breaker.getYRot(),
                0.0F
        );
        swarm.awakenFor(breaker);
        swarm.setPersistenceRequired();

        // A rejected entity is discarded and no effects play.
        if (!level.addFreshEntity(swarm)) {
            swarm.discard();
            return;
        }

        level.sendParticles(ParticleTypes.SMOKE, swarm.getX(), swarm.getY(), swarm.getZ(), 24, 0.55D, 0.40D, 0.55D, 0.035D);
        level.sendParticles(ParticleTypes.POOF, swarm.getX(), swarm.getY(), swarm.getZ(), 12, 0.35D, 0.25D, 0.35D, 0.025D);
        level.playSound(null, pos, SoundEvents.BEEHIVE_EXIT, SoundSource.HOSTILE, 1.1F, 0.62F);
        level.playSound(null, pos, SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.HOSTILE, 0.75F, 1.45F);
    }
}
