/*
 * A bush-like plant that sits on dirt- or sand-tagged blocks and drifts faint smoke on the client.
 * When a non-creative player breaks it on the server outside Peaceful difficulty, it releases a
 * persistent fly swarm at the spot. playerWillDestroy checks those conditions and calls
 * releaseSwarm, which creates, positions and adds the entity and only then plays particles and
 * sounds.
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
import net.minecraft.world.level.block.state.BlockState;

public final class SwarmblossomBlock extends BushBlock {

    public SwarmblossomBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Any block in the dirt or sand tag can hold the plant.
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only one in three animateTick calls emits a puff.
        if (random.nextInt(3) != 0) {
            return;
        }
        // Puffs start within ±0.325 of center horizontally and 0.62-1.07 above the base, rising at
        // 0.006 with sideways drift of at most ±0.006.
        level.addParticle(ParticleTypes.SMOKE,
                pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.65,
                pos.getY() + 0.62 + random.nextDouble() * 0.45,
                pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.65,
                (random.nextDouble() - 0.5) * 0.012,
                0.006,
                (random.nextDouble() - 0.5) * 0.012);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Peaceful difficulty, creative play or the client side skip the swarm, and the plant
        // breaks normally.
        if (level instanceof ServerLevel serverLevel && !player.isCreative()
                && serverLevel.getDifficulty() != Difficulty.PEACEFUL) {
            releaseSwarm(serverLevel, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void releaseSwarm(ServerLevel level, BlockPos pos, Player breaker) {
        FlySwarmEntity swarm = Ghostworks.FLY_SWARM.get().create(level, EntitySpawnReason.EVENT);
        // If create returns null, nothing spawns and no effects play.
        if (swarm == null) {
            return;
        }
        // The swarm takes the breaker's own yaw and appears 0.85 above the block's base.
        swarm.snapTo(pos.getX() + 0.5, pos.getY() + 0.85, pos.getZ() + 0.5, breaker.getYRot(), 0.0F);
        swarm.awakenFor(breaker);
        swarm.setPersistenceRequired();
        // If the level rejects the swarm, it is discarded before any particles or sounds, so
        // effects only accompany a real spawn.
        if (!level.addFreshEntity(swarm)) {
            swarm.discard();
            return;
        }

        level.sendParticles(ParticleTypes.SMOKE, swarm.getX(), swarm.getY(), swarm.getZ(), 24,
                0.55, 0.40, 0.55, 0.035);
        level.sendParticles(ParticleTypes.POOF, swarm.getX(), swarm.getY(), swarm.getZ(), 12,
                0.35, 0.25, 0.35, 0.025);
        level.playSound(null, pos, SoundEvents.BEEHIVE_EXIT, SoundSource.HOSTILE, 1.1F, 0.62F);
        level.playSound(null, pos, SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.HOSTILE, 0.75F, 1.45F);
    }
}
