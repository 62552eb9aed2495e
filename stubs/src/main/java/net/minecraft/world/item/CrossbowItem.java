// Stand-in for the game's type net.minecraft.world.item.CrossbowItem: an item drawn to load an arrow, then used to shoot
// it. A plain replacement (one arrow, no enchantments) written from the game's behaviour, not the real code.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

public class CrossbowItem extends Item {
    /** Ticks of drawing that load the crossbow. */
    private static final int CHARGE_DURATION = 25;

    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.CROSSBOW;
    }

    /**
     * A loaded crossbow shoots the arrow it holds along the shooter's view and is emptied, taking a point of wear; an
     * empty one starts drawing while the player has an arrow (or needs none).
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ChargedProjectiles charged = stack.remove(DataComponents.CHARGED_PROJECTILES);
        if (charged != null) {
            for (ItemStack ammo : charged.items()) {
                if (level instanceof ServerLevel) {
                    Arrow arrow = new Arrow(level, player, ammo, stack);
                    arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.15F, 1.0F);
                    level.addFreshEntity(arrow);
                    stack.hurtAndBreak(1, player, hand);
                }
            }
            return InteractionResult.CONSUME;
        }
        if (!player.hasInfiniteMaterials() && BowItem.arrow(player).isEmpty()) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** Released once drawn its charge time, an empty crossbow loads one arrow (the bow's ammunition), using it up. */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (getUseDuration(stack, entity) - timeLeft < CHARGE_DURATION || stack.has(DataComponents.CHARGED_PROJECTILES)
                || !(entity instanceof Player player)) {
            return false;
        }
        ItemStack ammo = BowItem.arrow(player);
        if (ammo.isEmpty() && !player.hasInfiniteMaterials()) {
            return false;
        }
        stack.set(DataComponents.CHARGED_PROJECTILES,
                new ChargedProjectiles(List.of(ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo.copyWithCount(1))));
        if (!player.hasInfiniteMaterials()) {
            ammo.shrink(1);
        }
        return true;
    }
}
