/*
 * Consumable that only changes state on the server: each use reports to CursePressure, then sets
 * health and food to fixed values instead of adding to them, grants the blood magic effect, and
 * shows dust particles and an eating sound around the player. The held stack loses one item unless
 * the player can build instantly.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.CursePressure;
import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BloodOrbItem extends Item {
    /**
     * Absolute health written by setHealth, so a player above this value loses health when using
     * the orb.
     */
    private static final float BLOOD_HEALTH = 8.0F;
    private static final int BLOOD_FOOD = 12;
    /**
     * 20 ticks per second, so the effect lasts 200 ticks, ten seconds.
     */
    private static final int BLOOD_MAGIC_TICKS = 20 * 10;

    public BloodOrbItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level instanceof ServerLevel serverLevel) {
            // Called before the stack shrinks, so CursePressure sees the stack with its count
            // unchanged.
            CursePressure.used(player, stack);
            player.setHealth(BLOOD_HEALTH);
            player.getFoodData().setFoodLevel(BLOOD_FOOD);
            // Saturation is cleared along with the food reset, so the new food level starts
            // draining at once.
            player.getFoodData().setSaturation(0.0F);
            player.addEffect(new MobEffectInstance(Ghostworks.BLOOD_MAGIC.getDelegate(), BLOOD_MAGIC_TICKS, 0, false, true, true));

            serverLevel.sendParticles(
                    new DustParticleOptions(0xC01820, 1.25F),
                    player.getX(), player.getY() + 1.0D, player.getZ(),
                    36, 0.35D, 0.55D, 0.35D, 0.02D
            );
            serverLevel.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.GENERIC_EAT.value(),
                    SoundSource.PLAYERS,
                    0.8F,
                    0.55F
            );

            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }

        // The client also returns SUCCESS, but without the server branch it changes nothing.
        return InteractionResult.SUCCESS;
    }
}
