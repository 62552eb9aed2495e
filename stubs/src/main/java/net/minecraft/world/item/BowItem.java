// Stand-in for the game's type net.minecraft.world.item.BowItem: an item drawn and released to shoot. Part P5.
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
        float f = ticks / 20.0F;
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

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return getPowerForTime(getUseDuration(stack, entity) - timeLeft) >= 0.1F;
    }
}
