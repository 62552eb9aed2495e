/*
 * A flower that can only be planted on dirt, sand or badlands terracotta, and that snares the
 * player who breaks it. When a survival or adventure player breaks it on the server at a
 * difficulty above peaceful, `playerWillDestroy` calls `springRootSnare` before the normal break
 * logic runs. `springRootSnare` slows, weakens, stops and hurts that player, then sends particles
 * and sounds from the flower's spot.
 */
package com.telrenor.ghostworks.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WeepingFlowerBlock extends BushBlock {
    public WeepingFlowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Any block in the dirt, sand or badlands terracotta tags is valid ground, so grass, mud
        // and red sand all count.
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.is(BlockTags.BADLANDS_TERRACOTTA);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The snare only fires server-side, because it needs `ServerLevel` for damage and
        // particles. Creative players and peaceful worlds skip it, and the flower still breaks
        // normally either way.
        if (level instanceof ServerLevel serverLevel && !player.isCreative() && serverLevel.getDifficulty() != Difficulty.PEACEFUL) {
            springRootSnare(serverLevel, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void springRootSnare(ServerLevel level, BlockPos pos, Player player) {
        // Durations are in ticks and amplifiers are zero-based, so this is Slowness V for 100
        // ticks and Weakness II for 80 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 4, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1, false, true, true));

        Vec3 motion = player.getDeltaMovement();
        // Horizontal speed keeps only 8% (e.g. 0.5 becomes 0.04). Vertical speed is clamped to at
        // most zero, which cancels a jump but keeps a fall.
        player.setDeltaMovement(motion.x * 0.08D, Math.min(0.0D, motion.y), motion.z * 0.08D);
        player.hurtServer(level, player.damageSources().magic(), 2.0F);

        // Effects centre on the block's middle, a quarter block up.
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 0.25D;
        double z = pos.getZ() + 0.5D;
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, x, y + 0.45D, z, 34, 0.75D, 0.25D, 0.75D, 0.06D);
        level.sendParticles(ParticleTypes.WITCH, x, y + 0.2D, z, 24, 0.7D, 0.12D, 0.7D, 0.035D);
        level.sendParticles(ParticleTypes.CRIT, player.getX(), player.getY(0.25D), player.getZ(), 18, 0.45D, 0.12D, 0.45D, 0.05D);
        level.playSound(null, pos, SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.BLOCKS, 1.1F, 0.55F);
        level.playSound(null, pos, SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 0.65F, 1.35F);
    }
}
