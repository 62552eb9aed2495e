/*
 * Implements a refillable healing flask whose charges, maximum and healing mode are stored as
 * integers in the stack's custom data. use refuses an empty flask, finishUsingItem grants
 * Regeneration shaped by the mode and spends a charge, and the bar shows charges against the
 * maximum. Player progress lives separately in the player's persistent data: syncQuestProgress
 * records the quest total and mode unlocks, and applyPlayerProgress later raises the flask's
 * maximum from that total and refills it. All reads pass through getInt, which supplies a default
 * and clamps, so missing or out-of-range data reads as a valid value.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class MoondewFlaskItem extends Item {
    public static final int MODE_BALANCED = 0;
    public static final int MODE_SWIFT = 1;
    public static final int MODE_LASTING = 2;
    /**
     * A flask with no stored data reads as 3 of 3 charges, and the stored maximum never reads
     * below this.
     */
    public static final int BASE_CHARGES = 3;
    public static final int MAX_CHARGES = 8;
    /**
     * These three public keys are kept in player persistent data, not on the stack.
     */
    public static final String QUEST_TOTAL_TAG = "MoondewQuestTotal";
    public static final String SWIFT_UNLOCK_TAG = "MoondewSwiftUnlocked";
    public static final String LASTING_UNLOCK_TAG = "MoondewLastingUnlocked";

    private static final String CHARGES_TAG = "Charges";
    private static final String MAX_CHARGES_TAG = "MaxCharges";
    private static final String MODE_TAG = "HealingMode";

    public MoondewFlaskItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // For an empty flask, the server sends a message and a glass sound, and both sides return
        // FAIL so no drinking starts.
        if (getCharges(stack) <= 0) {
            if (!level.isClientSide()) {
                player.sendSystemMessage(Component.translatable("message.ghostworks.moondew_empty"));
                level.playSound(null, player.blockPosition(), SoundEvents.GLASS_HIT, SoundSource.PLAYERS, 0.45F, 0.7F);
            }
            return InteractionResult.FAIL;
        }
        return super.use(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The default handling runs on a copy so the flask itself is never consumed
        super.finishUsingItem(stack.copy(), level, entity);
        // The effect and the charge cost happen only on the server, only for players, and only if
        // a charge still remains when drinking finishes.
        if (!level.isClientSide() && entity instanceof Player player && getCharges(stack) > 0) {
            int mode = getHealingMode(stack);
            // Lasting mode gives 360 ticks at level I, swift mode 120 ticks at level II, and
            // balanced mode 220 ticks at level I.
            int duration = mode == MODE_LASTING ? 360 : mode == MODE_SWIFT ? 120 : 220;
            int amplifier = mode == MODE_SWIFT ? 1 : 0;
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, amplifier, false, true, true));
            // Creative-mode players drink without spending a charge.
            if (!player.getAbilities().instabuild) {
                setCharges(stack, getCharges(stack) - 1);
            }
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.52F, 0.92F, 1.0F),
                        player.getX(), player.getY(0.65D), player.getZ(), 28, 0.3D, 0.45D, 0.3D, 0.01D);
            }
        }
        // Returning the original stack keeps the flask in hand.
        return stack;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The maximum is floored at 1 to avoid dividing by zero. For example, 2 of 5 charges gives
        // round(13 × 2 / 5) = round(5.2) = 5 of 13 pixels.
        int maxCharges = Math.max(1, getMaxCharges(stack));
        return Math.round(13.0F * getCharges(stack) / maxCharges);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x70E8FF;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.ghostworks.moondew_charges", getCharges(stack), getMaxCharges(stack))
                .withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.translatable("tooltip.ghostworks.moondew_mode." + getHealingMode(stack))
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.ghostworks.moondew_drink").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.accept(Component.translatable("tooltip.ghostworks.moondew_refill").withStyle(ChatFormatting.DARK_AQUA));
    }

    public static int getCharges(ItemStack stack) {
        // A missing value defaults to BASE_CHARGES, and any read value is clamped between 0 and
        // the stack's current maximum.
        return getInt(stack, CHARGES_TAG, BASE_CHARGES, 0, getMaxCharges(stack));
    }

    public static void setCharges(ItemStack stack, int charges) {
        // The value is clamped before storing, so overspending stores 0 and overfilling stores the
        // maximum.
        setInt(stack, CHARGES_TAG, Math.clamp(charges, 0, getMaxCharges(stack)));
    }

    public static int getMaxCharges(ItemStack stack) {
        return getInt(stack, MAX_CHARGES_TAG, BASE_CHARGES, BASE_CHARGES, MAX_CHARGES);
    }

    public static int getHealingMode(ItemStack stack) {
        // Unknown mode values read back clamped into 0..2.
        return getInt(stack, MODE_TAG, MODE_BALANCED, MODE_BALANCED, MODE_LASTING);
    }

    public static void setHealingMode(ItemStack stack, int mode) {
        setInt(stack, MODE_TAG, Math.clamp(mode, MODE_BALANCED, MODE_LASTING));
    }

    public static void syncQuestProgress(Player player, int totalCompleted, int hearthStage, int wandererStage) {
        // The saved total only rises: a smaller totalCompleted leaves the saved value in place.
        int savedTotal = player.getPersistentData().getInt(QUEST_TOTAL_TAG).orElse(0);
        player.getPersistentData().putInt(QUEST_TOTAL_TAG, Math.max(savedTotal, totalCompleted));

        // Hearth stage 13 unlocks swift mode, and stage 14 also unlocks lasting mode; these flags
        // are set here but never cleared.
        if (hearthStage >= 13) {
            player.getPersistentData().putBoolean(SWIFT_UNLOCK_TAG, true);
        }
        if (hearthStage >= 14) {
            player.getPersistentData().putBoolean(LASTING_UNLOCK_TAG, true);
        }
    }

    public static void applyPlayerProgress(Player player, ItemStack flask) {
        int total = player.getPersistentData().getInt(QUEST_TOTAL_TAG).orElse(0);
        // Each five completed quests add one charge, capped at 8. A total of 12 gives 3 + 2 = 5,
        // and 25 or more gives 8.
        int unlockedMax = Math.min(MAX_CHARGES, BASE_CHARGES + total / 5);
        int oldMax = getMaxCharges(flask);
        // The maximum never decreases, and the flask is then refilled to it.
        setInt(flask, MAX_CHARGES_TAG, Math.max(oldMax, unlockedMax));
        setCharges(flask, getMaxCharges(flask));
    }

    public static boolean isSwiftUnlocked(Player player) {
        return player.getPersistentData().getBoolean(SWIFT_UNLOCK_TAG).orElse(false);
    }

    public static boolean isLastingUnlocked(Player player) {
        return player.getPersistentData().getBoolean(LASTING_UNLOCK_TAG).orElse(false);
    }

    public static ItemStack createChargedFlask() {
        // Writes 3 of 3 explicitly so both values are actually present on the new stack.
        ItemStack flask = Ghostworks.MOONDEW_FLASK.get().getDefaultInstance();
        setInt(flask, MAX_CHARGES_TAG, BASE_CHARGES);
        setCharges(flask, BASE_CHARGES);
        return flask;
    }

    private static int getInt(ItemStack stack, String key, int fallback, int min, int max) {
        // Reads from a copy of the custom data; a missing key yields the fallback, and the result
        // is clamped into min..max.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        int value = tag.getInt(key).orElse(fallback);
        return Math.clamp(value, min, max);
    }

    private static void setInt(ItemStack stack, String key, int value) {
        // Stores the value unchecked. Callers clamp first, except applyPlayerProgress, whose value
        // is already between 3 and 8.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(key, value));
    }
}
