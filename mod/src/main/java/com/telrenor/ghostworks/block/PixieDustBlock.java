/*
 * Defines a small decorative block whose only runtime behaviour is client-side particles. Each
 * display tick makes three independent rolls: one for end-rod sparks, one for tinted entity-effect
 * motes and one for enchant glyphs. pixieColor chooses the tint for the motes.
 */
package com.telrenor.ghostworks.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PixieDustBlock extends Block {
    /**
     * simpleCodec builds the codec from the Properties constructor, and codec() returns it.
     */
    public static final MapCodec<PixieDustBlock> CODEC = simpleCodec(PixieDustBlock::new);

    /**
     * A post 3 sixteenths wide and 6.5 high, centred on the block.
     */
    private static final VoxelShape SHAPE = Block.box(6.5D, 0.0D, 6.5D, 9.5D, 6.5D, 9.5D);

    public PixieDustBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The chances are 1/2, 1/3 and 1/6, so one particle appears per tick on average: 1/2 + 1/3
        // + 1/6 = 1.
        if (random.nextInt(2) == 0) {
            // Confined to a 0.14-wide square around the centre, drifting straight up at 0.015.
            double x = pos.getX() + 0.43D + random.nextDouble() * 0.14D;
            double y = pos.getY() + 0.22D + random.nextDouble() * 0.25D;
            double z = pos.getZ() + 0.43D + random.nextDouble() * 0.14D;
            level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0D, 0.015D, 0.0D);
        }

        if (random.nextInt(3) == 0) {
            // Spread ±0.14 around the centre, with a random rise speed between 0.008 and 0.02.
            double x = pos.getX() + 0.5D + (random.nextDouble() - 0.5D) * 0.28D;
            double y = pos.getY() + 0.32D + random.nextDouble() * 0.28D;
            double z = pos.getZ() + 0.5D + (random.nextDouble() - 0.5D) * 0.28D;
            float[] color = pixieColor(random);
            level.addParticle(
                ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color[0], color[1], color[2]),
                x,
                y,
                z,
                (random.nextDouble() - 0.5D) * 0.01D,
                0.008D + random.nextDouble() * 0.012D,
                (random.nextDouble() - 0.5D) * 0.01D
            );
        }

        if (random.nextInt(6) == 0) {
            // Enchant glyphs start higher, 0.48 to 0.64 up, and get a wider sideways push of up to
            // ±0.06.
            double x = pos.getX() + 0.5D + (random.nextDouble() - 0.5D) * 0.22D;
            double y = pos.getY() + 0.48D + random.nextDouble() * 0.16D;
            double z = pos.getZ() + 0.5D + (random.nextDouble() - 0.5D) * 0.22D;
            level.addParticle(ParticleTypes.ENCHANT, x, y, z, (random.nextDouble() - 0.5D) * 0.12D, 0.02D, (random.nextDouble() - 0.5D) * 0.12D);
        }
    }

    /**
     * Returns a new RGB triple with components from 0 to 1. Each of the five triples is equally
     * likely, the last one through default.
     */
    private static float[] pixieColor(RandomSource random) {
        return switch (random.nextInt(5)) {
            case 0 -> new float[]{1.00F, 0.68F, 0.95F};
            case 1 -> new float[]{0.56F, 0.95F, 1.00F};
            case 2 -> new float[]{0.72F, 1.00F, 0.62F};
            case 3 -> new float[]{1.00F, 0.92F, 0.46F};
            default -> new float[]{0.78F, 0.62F, 1.00F};
        };
    }
}
