/*
 * Abstract base for block-entity blocks that store one horizontal FACING value, north by default.
 * Placement turns the front toward the placer, and rotate and mirror carry the facing through
 * block transformations.
 */
package com.telrenor.ghostworks.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A block with a block entity whose front faces the player who places it, and which rotates and
 * mirrors with its facing in structure builds.
 */
public abstract class HorizontalFacingEntityBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    protected HorizontalFacingEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // MapCodec.unit decodes to this same block instance and encodes no fields, so subclasses
        // need no codec of their own.
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placer's horizontal look direction is reversed, so a player looking north places a
        // block that faces south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes the rotation the mirror gives for the current facing: a half turn when
        // the mirror flips that facing's axis, and none otherwise. So a facing along the flipped
        // axis is reversed, and one across it is kept.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
