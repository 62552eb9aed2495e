/*
 * Casing block for the cursed incinerator multiblock, with PILLAR and FORMED state flags that both
 * start false. Placing or removing a casing on the server asks
 * CursedIncineratorMultiblock.updateVisuals to re-evaluate the structure around that position. On
 * the client, formed casings spawn interior fire effects through the same helper.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.blockentity.CursedIncineratorMultiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CursedIncineratorCasingBlock extends Block {
    public static final BooleanProperty PILLAR = BooleanProperty.create("pillar");
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public CursedIncineratorCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(PILLAR, false).setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PILLAR, FORMED);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The client skips this; removal needs no such check because affectNeighborsAfterRemoval
        // is only given a ServerLevel.
        if (!level.isClientSide()) CursedIncineratorMultiblock.updateVisuals(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Runs after the parent's neighbour handling, once this casing is gone, so the
        // re-evaluation sees the structure without it.
        CursedIncineratorMultiblock.updateVisuals(level, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Casings that are not part of a formed structure stay visually inert.
        if (!state.getValue(FORMED)) return;
        CursedIncineratorMultiblock.animateInteriorFire(level, pos, random, 12);
    }
}
