/*
 * Page item that, when used on the server, restores its page into the first guide item found in
 * the player's inventory. GhostworksGuideItem.restorePage reports whether the page was newly
 * restored, and only then is one page consumed.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TornFaePageItem extends Item {
    private final int pageIndex;

    public TornFaePageItem(Properties properties, int pageIndex) {
        super(properties);
        this.pageIndex = pageIndex;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client returns SUCCESS without checking anything, and the server decides the
        // outcome.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        ItemStack guide = findGuide(player);
        if (guide.isEmpty()) {
            player.sendSystemMessage(Component.literal("The torn leaf needs the Ghostworks Guide to hold it."));
            return InteractionResult.FAIL;
        }

        // A false result means the page was already restored, so the item is kept and the use
        // fails.
        if (!GhostworksGuideItem.restorePage(guide, pageIndex)) {
            player.sendSystemMessage(Component.literal("This page has already been restored."));
            return InteractionResult.FAIL;
        }

        // Page index 0 also calls discover with 64 before the page is consumed.
        if (pageIndex == 0) {
            GhostworksGuideItem.discover(player, 64);
        }
        player.getItemInHand(hand).consume(1, player);
        player.sendSystemMessage(Component.literal("Old thread pulls the missing leaf back into the guide."));
        return InteractionResult.SUCCESS;
    }

    private static ItemStack findGuide(Player player) {
        // Slots are scanned in order and the first match wins, so with two guides only the first
        // one is changed.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Ghostworks.GHOSTWORKS_GUIDE.get())) return stack;
        }
        return ItemStack.EMPTY;
    }
}
