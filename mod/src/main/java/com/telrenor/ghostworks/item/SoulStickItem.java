/*
 * Stick item that stores a soul count in custom data, clamped to 0..SOULS_REQUIRED (200) on both
 * read and write. The attuned flag is fixed per item instance. When it is set, the stick glints
 * and shows one tooltip line. When it is not, the stick shows a durability-style progress bar and
 * progress tooltip lines.
 */
package com.telrenor.ghostworks.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

public final class SoulStickItem extends Item {
    public static final int SOULS_REQUIRED = 200;
    private static final String SOULS_TAG = "PedestalSouls";
    private final boolean attuned;

    public SoulStickItem(Properties properties, boolean attuned) {
        super(properties);
        this.attuned = attuned;
    }

    public static int getSouls(ItemStack stack) {
        // A missing tag reads as 0, and stored values out of range are clamped: 250 reads as 200,
        // and -5 reads as 0.
        return Math.clamp(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getInt(SOULS_TAG).orElse(0), 0, SOULS_REQUIRED);
    }

    public static void setSouls(ItemStack stack, int souls) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(SOULS_TAG, Math.clamp(souls, 0, SOULS_REQUIRED)));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return attuned || super.isFoil(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows only on unattuned sticks that already hold at least one soul.
        return !attuned && getSouls(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales souls to the 13-pixel bar: 100 souls gives round(6.5) = 7, and 200 gives the full
        // 13.
        return Math.round(13f * getSouls(stack) / SOULS_REQUIRED);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x73E8FF;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // An attuned stick shows only its own line and skips the progress lines.
        if (attuned) {
            tooltip.accept(Component.translatable("tooltip.ghostworks.soul_attuned_stick").withStyle(ChatFormatting.AQUA));
            return;
        }
        tooltip.accept(Component.translatable("tooltip.ghostworks.hollow_chorus_stick_progress",
                getSouls(stack), SOULS_REQUIRED).withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.accept(Component.translatable("tooltip.ghostworks.hollow_chorus_stick_pedestal")
                .withStyle(ChatFormatting.GRAY));
    }
}
