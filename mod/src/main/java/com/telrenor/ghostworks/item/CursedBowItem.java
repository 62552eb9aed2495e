/*
 * Bow that stores a bonus damage value and a curse kind for other code to read, and reports each
 * successful shot by a player to CursePressure.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.CursePressure;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CursedBowItem extends BowItem {
    private final float bonusDamage;
    private final BowCurse curse;

    public CursedBowItem(Properties properties, float bonusDamage, BowCurse curse) {
        super(properties);
        this.bonusDamage = bonusDamage;
        this.curse = curse;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTime) {
        // Copied before the parent handles the shot, so CursePressure gets the stack as it was
        // before any wear from firing.
        ItemStack usedStack = stack.copy();
        boolean fired = super.releaseUsing(stack, level, entity, remainingTime);
        // Only a shot the parent reports as fired, by a player, is reported.
        if (fired && entity instanceof Player player) {
            CursePressure.used(player, usedStack);
        }
        return fired;
    }

    public float getBonusDamage() {
        return bonusDamage;
    }

    public BowCurse getCurse() {
        return curse;
    }

    /**
     * Curse kinds a bow can carry; this class only stores and returns its value.
     */
    public enum BowCurse {
        VENOM,
        INFERNO,
        VOID
    }
}
