/*
 * Changes how the generic machine block handles right-clicks. A held speed card goes to the block
 * entity, which hands back the stack to keep in hand, and sneaking with an empty hand toggles the
 * shown area. Any other item returns TRY_WITH_EMPTY_HAND, so the game falls back to
 * useWithoutItem; for a player who is not sneaking, that opens the menu through MachineBlock.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.MobKillingMachineBlockEntity;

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
 * The mob killer: speed cards used on it go into its card slot, sneaking with an empty hand toggles
 * the shown attack area, anything else opens its menu.
 */
public class MobKillingMachineBlock extends MachineBlock<MobKillingMachineBlockEntity> {
    public MobKillingMachineBlock(BlockBehaviour.Properties properties) {
        // The supplier defers the block entity type lookup until first use; on the server, ticks
        // go to MobKillingMachineBlockEntity.serverTick.
        super(properties, () -> Ghostworks.MOB_KILLING_MACHINE_BE.get(), MobKillingMachineBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // A wrong item, or a missing machine block entity, falls back to the empty-hand path, not
        // to PASS.
        if (!stack.is(Ghostworks.SPEED_CARD.get()) || !(level.getBlockEntity(pos) instanceof MobKillingMachineBlockEntity machine)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Whatever stack insertSpeedCards returns replaces the held stack. Only the server changes
        // the hand; the client only reports success.
        if (!level.isClientSide()) player.setItemInHand(hand, machine.insertSpeedCards(stack));
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // If the player is not sneaking, or the machine block entity is missing, the use goes to
        // MachineBlock, which opens the menu.
        if (player.isShiftKeyDown() && level.getBlockEntity(pos) instanceof MobKillingMachineBlockEntity machine) {
            if (!level.isClientSide()) machine.toggleShowArea(player);
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }
        return super.useWithoutItem(state, level, pos, player, hitResult);
    }
}
