/*
 * Output part of the incinerator shell. It passes a null ticker, so the base getTicker returns
 * null and its block entity never ticks, while empty-hand uses still go to the base menu handler.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorOutputBlockEntity;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Stores the cursed carbon the incinerator makes.
 */
public class CursedIncineratorOutputBlock extends CursedIncineratorPortBlock<CursedIncineratorOutputBlockEntity> {
    public CursedIncineratorOutputBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_INCINERATOR_OUTPUT_BE.get(), null);
    }
}
