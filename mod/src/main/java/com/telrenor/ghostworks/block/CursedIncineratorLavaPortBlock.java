/*
 * Lava port of the incinerator shell. Uses with any held item go to the block entity's
 * insertLavaBucket, which decides what is accepted. Empty-hand uses keep the base behaviour of
 * opening the entity's menu if it has one, and the entity ticks through
 * CursedIncineratorLavaPortBlockEntity::serverTick.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorLavaPortBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Takes lava buckets from the hand as heat.
 */
public class CursedIncineratorLavaPortBlock extends CursedIncineratorPortBlock<CursedIncineratorLavaPortBlockEntity> {
    public CursedIncineratorLavaPortBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_INCINERATOR_LAVA_PORT_BE.get(), CursedIncineratorLavaPortBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // Returns PASS when the position holds no lava port entity, so the game can try other
        // handlers.
        return level.getBlockEntity(pos) instanceof CursedIncineratorLavaPortBlockEntity port
                ? port.insertLavaBucket(player, hand) : InteractionResult.PASS;
    }
}
