// Stand-in for the game's type net.minecraft.world.item.ShieldItem: an item held up to block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ShieldItem extends Item {
    protected ShieldItem() {
    }

    /** A shield blocks attacks from in front unless its properties say otherwise. */
    public ShieldItem(Item.Properties properties) {
        super(properties);
        this.properties.components.putIfAbsent(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS,
                net.minecraft.world.item.component.BlocksAttacks.SHIELD);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }

    @Override
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return 72000;
    }

    /** Raising a shield starts using it. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }
}
