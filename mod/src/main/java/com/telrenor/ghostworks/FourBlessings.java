/*
 * Keeps a permanent, hidden Four Blessings effect on living, non-spectator players who wear one
 * specific item in each of the four armor slots, and removes it as soon as any of those conditions
 * fails.
 */
package com.telrenor.ghostworks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Keeps the Four Blessings effect on players wearing the complete set. */
public final class FourBlessings {

    private FourBlessings() {
    }

    public static boolean complete(Player player) {
        return player != null && player.isAlive() && !player.isSpectator()
                && player.getItemBySlot(EquipmentSlot.HEAD).is(Hollowback.CROWN.get())
                && player.getItemBySlot(EquipmentSlot.CHEST).is(Gravebound.CHESTPLATE.get())
                && player.getItemBySlot(EquipmentSlot.LEGS).is(RegionalCaverns.DUNE_WALKER_LEGGINGS.get())
                && player.getItemBySlot(EquipmentSlot.FEET).is(RegionalCaverns.TIDEBOUND_BOOTS.get());
    }

    /** True for a brief, hidden, level-one fire resistance, dolphin's grace or resistance while the set is complete. */
    public static boolean foldedIntoSet(Player player, MobEffectInstance effect) {
        // Every condition must hold, so any amplifier above zero, an ambient or visible effect, an
        // infinite one, or one longer than 30 ticks returns false.
        return complete(player) && effect.getAmplifier() == 0 && !effect.isAmbient()
                && !effect.isVisible() && !effect.isInfiniteDuration() && effect.getDuration() <= 30
                && (effect.is(MobEffects.FIRE_RESISTANCE) || effect.is(MobEffects.DOLPHINS_GRACE)
                || effect.is(MobEffects.RESISTANCE));
    }

    /**
     * Only server-side players are updated; on the client this handler does nothing.
     */
    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) update(player);
    }

    public static void update(ServerPlayer player) {
        if (complete(player)) {
            // The presence check keeps the infinite (-1 duration) effect from being re-added every
            // tick.
            if (!player.hasEffect(Ghostworks.FOUR_BLESSINGS)) {
                player.addEffect(new MobEffectInstance(Ghostworks.FOUR_BLESSINGS, -1, 0, false, false, true));
            }
        } else {
            // Called on every tick while the set is incomplete, whether or not the effect is
            // present.
            player.removeEffect(Ghostworks.FOUR_BLESSINGS);
        }
    }
}
