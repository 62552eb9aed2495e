/*
 * Plain block whose only state is the boolean HEART, registered in createBlockStateDefinition and
 * false in the default state; the block adds no behaviour of its own.
 */
package com.telrenor.ghostworks.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A living vine hanging under leaves; the segment touching the leaves is its heart. */
public class LivingVineBlock extends Block {
    public static final BooleanProperty HEART = BooleanProperty.create("heart");

    public LivingVineBlock(Properties properties) {
        super(properties);
        // HEART already exists in defaultBlockState() here, because the Block constructor builds
        // the state definition before this line runs.
        registerDefaultState(defaultBlockState().setValue(HEART, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HEART);
    }
}
