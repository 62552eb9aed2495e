/*
 * Registers one client extension shared by resistance, fire resistance and dolphin's grace that
 * hides an effect from both the inventory and the HUD whenever FourBlessings.foldedIntoSet reports
 * it folded into a set for the local player.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.FourBlessings;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class FourBlessingsClient {
    private FourBlessingsClient() {
    }

    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerMobEffect(new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInInventory(MobEffectInstance effect) {
                // The local player is passed as it is, including null when no player exists yet.
                return !FourBlessings.foldedIntoSet(Minecraft.getInstance().player, effect);
            }

            @Override
            public boolean isVisibleInGui(MobEffectInstance effect) {
                // HUD visibility delegates to the inventory check, so the two can never disagree.
                return isVisibleInInventory(effect);
            }
        }, new MobEffect[]{MobEffects.RESISTANCE.value(), MobEffects.FIRE_RESISTANCE.value(),
                MobEffects.DOLPHINS_GRACE.value()});
    }
}
