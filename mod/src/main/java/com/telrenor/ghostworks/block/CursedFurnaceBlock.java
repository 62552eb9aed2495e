/*
 * Furnace variant of the processor block; it adds no state or behaviour and only supplies the
 * furnace block entity type.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CursedFurnaceBlock extends AbstractCursedProcessorBlock {
    public CursedFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_FURNACE_BE.get());
    }
}
