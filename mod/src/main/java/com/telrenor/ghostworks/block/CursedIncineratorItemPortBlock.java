/*
 * Fuel port of the incinerator shell. Uses with an item go to the block entity's insertHeldItem,
 * and sneaking empty-hand uses go to extractStoredItem. Other empty-hand uses fall back to the
 * port base, which opens the entity's menu if it provides one. Its entity ticks on the server
 * through CursedIncineratorItemPortBlockEntity::serverTick.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedIncineratorItemPortBlockEntity;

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
 * Takes burnable fuel from the hand; sneaking with an empty hand takes the stored fuel back.
 */
public class CursedIncineratorItemPortBlock extends CursedIncineratorPortBlock<CursedIncineratorItemPortBlockEntity> {
    public CursedIncineratorItemPortBlock(BlockBehaviour.Properties properties) {
        super(properties, () -> Ghostworks.CURSED_INCINERATOR_ITEM_PORT_BE.get(), CursedIncineratorItemPortBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // Every held item is offered to the block entity, which decides what it accepts. PASS is
        // returned only when the entity at pos is missing or of another type.
        return level.getBlockEntity(pos) instanceof CursedIncineratorItemPortBlockEntity port
                ? port.insertHeldItem(player, hand) : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player.isShiftKeyDown() && level.getBlockEntity(pos) instanceof CursedIncineratorItemPortBlockEntity port) {
            return port.extractStoredItem(player);
        }
        // A non-sneaking player, or a missing port entity, reaches the base handler, which opens
        // the menu.
        return super.useWithoutItem(state, level, pos, player, hitResult);
    }
}
