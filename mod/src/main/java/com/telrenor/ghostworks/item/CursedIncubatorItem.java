/*
 * Item that, used on a dragon egg, registers that egg's position for incubation in the level's
 * VoidIncubationData, along with the player's UUID and the current game time. The server records
 * the start, or reports a false result from startIncubation as the egg already incubating. The
 * client just reports success, and any other target passes. The item stack is not consumed here.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.world.VoidIncubationData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;

public class CursedIncubatorItem extends Item {

    public CursedIncubatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Uses without a player pass, so nothing is recorded without an owner UUID.
        if (player == null) return InteractionResult.PASS;

        if (context.getLevel().getBlockState(context.getClickedPos()).is(Blocks.DRAGON_EGG)) {
            if (context.getLevel() instanceof ServerLevel serverLevel) {
                VoidIncubationData data = VoidIncubationData.get(serverLevel);
                if (!data.startIncubation(context.getClickedPos(), player.getUUID(), serverLevel.getGameTime())) {
                    player.sendSystemMessage(Component.literal("This egg is already being incubated."));
                    // Returning success even when the egg is already incubating stops the click
                    // from falling through to other interactions.
                    return InteractionResult.SUCCESS_SERVER;
                }
                player.sendSystemMessage(Component.literal("The dragon egg begins to pulse with void energy..."));
                return InteractionResult.SUCCESS_SERVER;
            } else {
                // Client side only confirms the click; the incubation record is kept on the
                // server.
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }
}
