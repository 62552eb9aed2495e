/*
 * Trap centre block: binds MachineBlock to the trap block entity type and to
 * CursedTrapBlockEntity::serverTick, and adds an ACTIVE boolean to the block state, false by
 * default. This ACTIVE is a separate property object from the processor block's ACTIVE, so code
 * must use the one that belongs to the block it reads.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedTrapBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Centre of the cursed trap; ACTIVE follows whether mobs are burning on it.
 */
public class CursedTrapBlock extends MachineBlock<CursedTrapBlockEntity> {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public CursedTrapBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_TRAP_BE.get(), CursedTrapBlockEntity::serverTick);
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Added after super's properties, so the default state set in the constructor can hold
        // ACTIVE.
        builder.add(ACTIVE);
    }
}
