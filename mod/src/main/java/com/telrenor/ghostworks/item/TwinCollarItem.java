/*
 * Held item that, when used off cooldown, buffs the user and every Animal near them, then starts a
 * 900-tick cooldown. The effects, heart particles and sound run only on the server. The client
 * just reports SUCCESS.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class TwinCollarItem extends Item {
    private static final int COOLDOWN = 900;

    public TwinCollarItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown is checked on both sides, so a collar still cooling down fails with no
        // effect.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;

        if (level instanceof ServerLevel serverLevel) {
            // The user gets speed and absorption at amplifier 1 for 400 ticks each.
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 400, 1));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 400, 1));
            // inflate(18.0) grows the user's box by 18 on every side, and the predicate keeps only
            // Animal instances, so other mobs and players get nothing.
            for (LivingEntity friend : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(18.0), entity -> entity instanceof Animal)) {
                friend.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 1));
                friend.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 400, 0));
                // Five hearts appear at 80% of each animal's height to show which ones were
                // buffed.
                serverLevel.sendParticles(ParticleTypes.HEART, friend.getX(), friend.getY(0.8), friend.getZ(),
                        5, 0.35, 0.3, 0.35, 0.02);
            }
            serverLevel.playSound(null, player.blockPosition(), Ghostworks.TWIN_WARDEN_HAPPY.get(),
                    SoundSource.PLAYERS, 1f, 1f);
            // The cooldown is only added when the user is a ServerPlayer.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.getCooldowns().addCooldown(stack, COOLDOWN);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The collar always glints.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.ghostworks.twin_collar").withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("tooltip.ghostworks.twin_collar_story").withStyle(ChatFormatting.GRAY));
    }
}
