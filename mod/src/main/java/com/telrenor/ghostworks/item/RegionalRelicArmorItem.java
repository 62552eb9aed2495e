/*
 * Grants one of two potion effects from an armour piece, chosen per instance by the Power passed
 * to the constructor. On the server, inventoryTick checks every tenth game tick whether the slot
 * and water state activate that power, and if so applies a 30-tick effect.
 */
package com.telrenor.ghostworks.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** Relic armour: Fire Resistance when worn as leggings, or Dolphin's Grace when worn as boots in water. */
public final class RegionalRelicArmorItem extends Item {
    public enum Power { FIREPROOF, TIDEBORNE }

    private final Power power;

    public RegionalRelicArmorItem(Properties properties, Power power) {
        super(properties);
        this.power = power;
    }

    public Power power() { return power; }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot equipmentSlot) {
        // Game time, not a per-entity counter, sets the refresh ticks, so every wearer refreshes
        // on the same ticks. The 30-tick effect outlasts the 10-tick gap.
        if (!(entity instanceof Player player) || level.getGameTime() % 10L != 0L) return;
        if (!active(equipmentSlot, player.isInWater())) return;
        applyPower(player);
    }

    public boolean active(EquipmentSlot slot, boolean inWater) {
        // FIREPROOF needs the legs slot, in or out of water. TIDEBORNE needs the feet slot and
        // water. Any other slot leaves the power off.
        return power == Power.FIREPROOF ? (slot == EquipmentSlot.LEGS)
                : (slot == EquipmentSlot.FEET && inWater);
    }

    public void applyPower(Player player) {
        player.addEffect(new MobEffectInstance(power == Power.FIREPROOF
                ? MobEffects.FIRE_RESISTANCE : MobEffects.DOLPHINS_GRACE,
                30, 0, false, false, true));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> output, TooltipFlag flag) {
        output.accept(Component.translatable(power == Power.FIREPROOF
                ? "tooltip.ghostworks.dune_walker_leggings"
                : "tooltip.ghostworks.tidebound_boots")
                .withStyle(power == Power.FIREPROOF ? ChatFormatting.GOLD : ChatFormatting.AQUA));
    }
}
