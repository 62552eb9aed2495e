/*
 * Evaporator block: binds MachineBlock to the evaporator block entity type and to
 * CursedEvaporatorBlockEntity::serverTick. The lambda reads the type from Ghostworks only when the
 * supplier is called.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedEvaporatorBlockEntity;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CursedEvaporatorBlock extends MachineBlock<CursedEvaporatorBlockEntity> {
    public CursedEvaporatorBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_EVAPORATOR_BE.get(), CursedEvaporatorBlockEntity::serverTick);
    }
}
