package com.telrenor.ghostworks.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holy tool upkeep: while held in the main hand, the holy sword ({@link #sword} true) grants Regeneration
 * and the other holy tools grant Haste II, refreshed every second.
 */
public class HolyToolItem extends Item {
    private final boolean sword;

    public HolyToolItem(boolean sword, Properties properties) {
        super(properties);
        this.sword = sword;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Only the main hand counts, and only on ticks that are multiples of 20.
        if (slot != EquipmentSlot.MAINHAND || !(entity instanceof LivingEntity living) || level.getGameTime() % 20L != 0L) return;

        if (sword) {
            // A 60-tick duration outlasts the 20-tick refresh, so the effect stays on while the
            // tool is held and ends about 3 seconds after it is put away.
            living.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, true, true));
        } else {
            // Amplifier 1 means Haste II.
            living.addEffect(new MobEffectInstance(MobEffects.HASTE, 60, 1, false, true, true));
        }
    }
}
