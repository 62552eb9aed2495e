/*
 * Plain item whose only behaviour is a two-line tooltip. The first is a shared gold line, and the
 * second is a gray line from the translation key given at construction, so one class can serve
 * several tools.
 */
package com.telrenor.ghostworks.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class SunpetalToolItem extends Item {
    /**
     * Translation key for the second tooltip line; it is resolved only when the tooltip is shown.
     */
    private final String tooltipKey;

    public SunpetalToolItem(Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.ghostworks.sunpetal_tool").withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
    }
}
