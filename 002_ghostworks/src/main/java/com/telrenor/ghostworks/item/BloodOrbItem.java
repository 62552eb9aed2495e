/*
 * A consumable that only changes state on the server: it sets the player's health and food to
 * fixed values with zero saturation, applies the mod's blood magic effect, shows dust particles
 * and an eating sound, and removes one item unless the player has instant build.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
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
    private static final float BLOOD_HEALTH = 8.0F;
    private static final int BLOOD_FOOD = 12;
    /**
     * 20 ticks per second times 10 seconds, so the effect lasts 200 ticks.
     */
    private static final int BLOOD_MAGIC_TICKS = 20 * 10;

    public BloodOrbItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client skips this block and still returns SUCCESS, so only the server applies the
        // changes.
        if (level instanceof ServerLevel serverLevel) {
            // Health is set rather than added, so a player at 20 drops to 8 and one at 2 rises to
            // 8.
            player.setHealth(BLOOD_HEALTH);
            player.getFoodData().setFoodLevel(BLOOD_FOOD);
            player.getFoodData().setSaturation(0.0F);
            player.addEffect(new MobEffectInstance(Ghostworks.BLOOD_MAGIC.getDelegate(), BLOOD_MAGIC_TICKS, 0, false, true, true));
            serverLevel.sendParticles(new DustParticleOptions(0xC01820, 1.25F),
                    player.getX(), player.getY() + 1.0D, player.getZ(), 36, 0.35D, 0.55D, 0.35D, 0.02D);
            serverLevel.playSound(null, player.blockPosition(), (SoundEvent) SoundEvents.GENERIC_EAT.value(),
                    SoundSource.PLAYERS, 0.8F, 0.55F);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
