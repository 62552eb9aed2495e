/*
 * An item that always draws with the enchantment glint and adds two tooltip lines, a gold one from
 * the discount translation key and a gray one from the story key.
 */
package com.telrenor.ghostworks.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class HeartOfTheCityItem extends Item {
    public HeartOfTheCityItem(Properties props) {
        super(props);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // Both lines are added for every tooltip, whatever the flag, context or display settings.
        tooltip.accept(Component.translatable("tooltip.ghostworks.heart_of_the_city_discount")
            .withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("tooltip.ghostworks.heart_of_the_city_story")
            .withStyle(ChatFormatting.GRAY));
    }
}
