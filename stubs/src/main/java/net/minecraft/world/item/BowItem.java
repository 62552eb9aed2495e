// Stand-in for the game's type net.minecraft.world.item.BowItem: an item drawn and released to shoot.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class BowItem extends Item {
    public static final int MAX_DRAW_DURATION = 20;

    protected BowItem() {
    }

    public BowItem(Item.Properties properties) {
        super(properties);
    }

    /** How far the bow is drawn (0..1) after the given ticks of use. */
    public static float getPowerForTime(int ticks) {
        float f = (float) ticks / MAX_DRAW_DURATION;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    /** Drawing starts while the player has an arrow (or needs none). */
    @Override
    public net.minecraft.world.InteractionResult use(Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        if (!player.hasInfiniteMaterials() && arrow(player).isEmpty()) {
            return net.minecraft.world.InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /**
     * Released far enough drawn, the bow shoots its ammunition (the first stack in the pack that the arrows tag lists)
     * along the archer's view, using up one arrow and a point of wear.
     */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        float power = getPowerForTime(getUseDuration(stack, entity) - timeLeft);
        if (power < 0.1F || !(entity instanceof net.minecraft.world.entity.player.Player player)) {
            return false;
        }
        ItemStack ammo = arrow(player);
        if (ammo.isEmpty() && !player.hasInfiniteMaterials()) {
            return false;
        }
        if (level instanceof net.minecraft.server.level.ServerLevel) {
            var arrow = new net.minecraft.world.entity.projectile.arrow.Arrow(level, player,
                    ammo.isEmpty() ? new ItemStack(Items.ARROW) : ammo.copyWithCount(1), stack);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
            level.addFreshEntity(arrow);
            stack.hurtAndBreak(1, player, player.getUsedItemHand());
            if (!player.hasInfiniteMaterials()) {
                ammo.shrink(1);
            }
        }
        return true;
    }

    /** The player's ammunition, for bow and crossbow: the first stack in the pack that the arrows tag lists. */
    static ItemStack arrow(net.minecraft.world.entity.player.Player player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(net.minecraft.tags.ItemTags.ARROWS)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }
}
