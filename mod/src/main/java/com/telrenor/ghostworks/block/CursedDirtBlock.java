/*
 * A plain block that hands every random tick it receives to CursedSoilBehavior.tick and has no
 * state of its own.
 */
package com.telrenor.ghostworks.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CursedDirtBlock extends Block {
    /**
     * Built from block properties alone through simpleCodec, so there are no extra fields to
     * serialize.
     */
    public static final MapCodec<CursedDirtBlock> CODEC = simpleCodec(CursedDirtBlock::new);

    public CursedDirtBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // All random-tick behaviour lives in CursedSoilBehavior, which is given the level,
        // position and random source.
        CursedSoilBehavior.tick(level, pos, random);
    }
}
