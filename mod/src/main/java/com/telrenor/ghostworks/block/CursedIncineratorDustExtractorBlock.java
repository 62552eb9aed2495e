/*
 * Incinerator shell part whose block entity ticks on the server and holds dust. It adds a CAPTURED
 * boolean, false by default, next to the FORMED property from the port base. An empty-hand use
 * hands the interaction to the block entity's collectDust and returns that method's result
 * unchanged; if no extractor entity sits at the position, the use passes.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorDustExtractorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The incinerator's top hollow cell once a fairy was pulled in; CAPTURED while it holds one.
 * Right-clicking collects the stored backup dust.
 */
public class CursedIncineratorDustExtractorBlock extends CursedIncineratorPortBlock<CursedIncineratorDustExtractorBlockEntity> {
    public static final BooleanProperty CAPTURED = BooleanProperty.create("captured");

    public CursedIncineratorDustExtractorBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR_BE.get(),
                CursedIncineratorDustExtractorBlockEntity::serverTick);
        // CAPTURED exists at this point because createBlockStateDefinition below ran during super,
        // and FORMED keeps the false default the base set.
        registerDefaultState(defaultBlockState().setValue(CAPTURED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(CAPTURED);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // This override does not call super, so this part never opens a menu from an empty-hand
        // click the way other ports do.
        return level.getBlockEntity(pos) instanceof CursedIncineratorDustExtractorBlockEntity extractor
                ? extractor.collectDust(player) : InteractionResult.PASS;
    }
}
