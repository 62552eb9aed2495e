/*
 * A full block whose only behaviour runs on random ticks, where it hands off to the shared
 * cursed-soil logic that spreads to nearby grass and dirt and may spawn a hostile mob at night.
 */
package com.telrenor.ghostworks.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CursedGrassBlock extends Block {
    /**
     * The codec is built from the one-argument constructor and returned by codec().
     */
    public static final MapCodec<CursedGrassBlock> CODEC = simpleCodec(CursedGrassBlock::new);

    public CursedGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        CursedSoilBehavior.tick(level, pos, random);
    }
}
