/*
 * Capture item: used on a living entity whose type maps to a BoundFaeKind, it turns that entity
 * into a BoundFaeItem stack and removes the entity. On the server the captured item goes into the
 * inventory in creative, with the jar kept, or replaces the held item otherwise. Sound and a chat
 * message naming the kind then follow.
 */
package com.telrenor.ghostworks.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CursedJarItem extends Item {
    public CursedJarItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // A null kind means the entity cannot be captured, so the interaction passes to other
        // handlers.
        BoundFaeKind kind = BoundFaeKind.fromEntityType(target.getType());
        if (kind == null) {
            return InteractionResult.PASS;
        }

        if (!(player.level() instanceof ServerLevel level)) {
            // The client only reports success; capture, item changes and removal of the entity
            // happen on the server.
            return InteractionResult.SUCCESS;
        }

        // The entity's custom name is carried into the captured item, or an empty string when it
        // has none.
        ItemStack captured = BoundFaeItem.create(kind, target.hasCustomName() ? target.getCustomName().getString() : "");
        if (player.getAbilities().instabuild) {
            // In creative the jar stays in hand; if the inventory is full, the captured item is
            // dropped at the player.
            if (!player.getInventory().add(captured)) {
                player.drop(captured, false);
            }
        } else {
            player.setItemInHand(hand, captured);
        }

        target.discard();
        level.playSound(null, target.blockPosition(), SoundEvents.BOTTLE_FILL_DRAGONBREATH, SoundSource.PLAYERS, 0.8F, 1.35F);
        // The entity name comes from the key entity.ghostworks. followed by the kind's id, so each
        // kind needs a matching translation.
        player.sendSystemMessage(Component.translatable("message.ghostworks.fae_captured", Component.translatable("entity.ghostworks." + kind.id())));
        return InteractionResult.SUCCESS_SERVER;
    }
}
