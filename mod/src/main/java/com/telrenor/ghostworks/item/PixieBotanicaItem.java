package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.menu.PixieBotanicaMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Pixie Botanica opens its glyph table for the hand that holds it; the menu stays valid only
 * while that hand still holds the book.
 */
public class PixieBotanicaItem extends Item {
    public PixieBotanicaItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inventory, menuPlayer) -> new PixieBotanicaMenu(containerId, inventory, hand),
                            Component.translatable("container.ghostworks.pixie_botanica")),
                    buffer -> buffer.writeBoolean(hand == InteractionHand.MAIN_HAND));
        }
        return InteractionResult.SUCCESS;
    }
}
