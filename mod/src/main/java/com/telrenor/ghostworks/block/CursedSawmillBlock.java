/*
 * Sawmill variant of the processor block; it adds no state or behaviour and only supplies the
 * sawmill block entity type.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CursedSawmillBlock extends AbstractCursedProcessorBlock {
    public CursedSawmillBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_SAWMILL_BE.get());
    }
}
