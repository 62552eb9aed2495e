/*
 * A bush-like plant on dirt, sand or badlands terracotta that snares a non-creative player who
 * breaks it on the server outside Peaceful difficulty. The breaker gets Slowness and Weakness,
 * loses most horizontal speed and all upward speed, and takes two points of magic damage. Leaf,
 * witch and crit particles and two sounds follow.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WeepingFlowerBlock extends BushBlock {

    public WeepingFlowerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Badlands terracotta is accepted as ground in addition to the dirt and sand tags.
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.is(BlockTags.BADLANDS_TERRACOTTA);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Peaceful difficulty, creative play and the client side skip the snare.
        if (level instanceof ServerLevel serverLevel && !player.isCreative()
                && serverLevel.getDifficulty() != Difficulty.PEACEFUL) {
            springRootSnare(serverLevel, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static void springRootSnare(ServerLevel level, BlockPos pos, Player player) {
        // Amplifier 4 is Slowness V for 100 ticks (5 s), and amplifier 1 is Weakness II for 80
        // ticks (4 s). The flags make the effects non-ambient, with visible particles and an icon.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 4, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1, false, true, true));

        Vec3 motion = player.getDeltaMovement();
        // Horizontal speed drops to 8%, upward motion is zeroed and falling speed is kept: (0.5,
        // 0.3, -0.25) becomes (0.04, 0.0, -0.02).
        player.setDeltaMovement(motion.x * 0.08, Math.min(0.0, motion.y), motion.z * 0.08);
        // Two points of magic damage, which is one heart.
        player.hurtServer(level, player.damageSources().magic(), 2.0F);

        double x = pos.getX() + 0.5;
        // The effect origin sits a quarter block above the base, with leaves drawn 0.45 higher and
        // witch particles 0.20 higher.
        double y = pos.getY() + 0.25;
        double z = pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, x, y + 0.45, z, 34,
                0.75, 0.25, 0.75, 0.06);
        level.sendParticles(ParticleTypes.WITCH, x, y + 0.20, z, 24,
                0.70, 0.12, 0.70, 0.035);
        // Crit particles gather at a quarter of the player's height, around their legs.
        level.sendParticles(ParticleTypes.CRIT, player.getX(), player.getY(0.25), player.getZ(), 18,
                0.45, 0.12, 0.45, 0.05);
        level.playSound(null, pos, SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.BLOCKS, 1.1F, 0.55F);
        level.playSound(null, pos, SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 0.65F, 1.35F);
    }
}
