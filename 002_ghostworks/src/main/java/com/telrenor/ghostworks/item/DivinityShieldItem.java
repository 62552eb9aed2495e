/*
 * Shield whose raising is gated by Ghostworks.canRaiseShieldOfDivinity; when that refuses, use
 * fails on both sides, so the shield never goes up, and otherwise vanilla shield use proceeds.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;

public class DivinityShieldItem extends ShieldItem {
    public DivinityShieldItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (!Ghostworks.canRaiseShieldOfDivinity(player, stack)) {
            // The message is sent only when the player's tick count is a multiple of 20, so most
            // refused attempts stay silent.
            if (!level.isClientSide() && player.tickCount % 20 == 0) {
                player.sendSystemMessage(Component.literal("Shield of Divinity: Pixie Dust... I need Pixie Dust to wake."));
            }
            return InteractionResult.FAIL;
        }

        return super.use(level, player, hand);
    }
}
