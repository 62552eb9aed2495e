/*
 * Each holy piece runs the purge from its own inventory tick, while hasFullHolySet reads the four
 * worn equipment slots directly, so any ticking holy piece can trigger it.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Purifies the holy set: while all four pieces are worn, the negative status effects listed below
 * are stripped off the wearer every second.
 */
public class HolyArmorItem extends Item {
    /**
     * Set.of gives a fixed set without duplicates; its iteration order is unspecified, which does
     * not matter because each effect is handled on its own.
     */
    private static final Set<Holder<MobEffect>> NEGATIVE_EFFECTS = Set.of(
        MobEffects.MINING_FATIGUE,
        MobEffects.NAUSEA,
        MobEffects.BLINDNESS,
        MobEffects.HUNGER,
        MobEffects.WEAKNESS,
        MobEffects.POISON,
        MobEffects.WITHER,
        MobEffects.DARKNESS
    );

    public HolyArmorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Game time mod 20 limits the work to one tick in twenty. A second piece ticking in that
        // same tick finds the effects already gone, because hasEffect then returns false.
        if (entity instanceof LivingEntity living && level.getGameTime() % 20L == 0L && hasFullHolySet(living)) {
            for (Holder<MobEffect> effect : NEGATIVE_EFFECTS) {
                if (living.hasEffect(effect)) {
                    living.removeEffect(effect);
                }
            }
        }
    }

    private static boolean hasFullHolySet(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(Ghostworks.HOLY_HELMET.get())
            && entity.getItemBySlot(EquipmentSlot.CHEST).is(Ghostworks.HOLY_CHESTPLATE.get())
            && entity.getItemBySlot(EquipmentSlot.LEGS).is(Ghostworks.HOLY_LEGGINGS.get())
            && entity.getItemBySlot(EquipmentSlot.FEET).is(Ghostworks.HOLY_BOOTS.get());
    }
}
