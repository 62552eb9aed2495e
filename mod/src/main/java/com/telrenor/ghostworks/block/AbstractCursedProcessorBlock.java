/*
 * Base for processor blocks that share one block entity class. It hands MachineBlock the
 * subclass's block entity type supplier together with the shared
 * AbstractCursedProcessorBlockEntity::serverTick method, and adds an ACTIVE boolean to the block
 * state, false by default.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.blockentity.AbstractCursedProcessorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A facing processor; ACTIVE is set by its block entity while a cycle runs.
 */
public abstract class AbstractCursedProcessorBlock extends MachineBlock<AbstractCursedProcessorBlockEntity> {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    protected AbstractCursedProcessorBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<? extends AbstractCursedProcessorBlockEntity>> type) {
        super(properties, type, AbstractCursedProcessorBlockEntity::serverTick);
        // ACTIVE can be set here because createBlockStateDefinition below has already run during
        // the super call; setValue on a property missing from the state would throw.
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps whatever properties MachineBlock registers, and ACTIVE is
        // added alongside them.
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }
}
