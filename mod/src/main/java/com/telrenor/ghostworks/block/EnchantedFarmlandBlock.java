/*
 * Farmland whose random tick is handed entirely to CursedSoilBehavior.tick in place of the
 * inherited farmland random-tick logic, while every other inherited behaviour is left unchanged.
 */
package com.telrenor.ghostworks.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class EnchantedFarmlandBlock extends FarmlandBlock {
    public EnchantedFarmlandBlock(BlockBehaviour.Properties properties) {
        super(Blocks.DIRT, properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        CursedSoilBehavior.tick(level, pos, random);
    }
}
