/*
 * Arrow item that carries one curse kind fixed at construction and shows a single tooltip line
 * chosen by that curse; any curse effect comes from code that reads getCurse.
 */
package com.telrenor.ghostworks.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class CursedArrowItem extends ArrowItem {
    public enum ArrowCurse {
        CINDER("cinder"),
        ROT("rot"),
        VENOM("venom"),
        VINE("vine"),
        WEB("web"),
        GRAVEBONE("gravebone");

        /**
         * Lower-case name appended to the tooltip key, kept apart from the enum constant's own
         * name.
         */
        private final String serializedName;

        ArrowCurse(String serializedName) {
            this.serializedName = serializedName;
        }

        public String getSerializedName() {
            return serializedName;
        }
    }

    private final ArrowCurse curse;

    public CursedArrowItem(Properties properties, ArrowCurse curse) {
        super(properties);
        this.curse = curse;
    }

    public ArrowCurse getCurse() {
        return curse;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltip, TooltipFlag flag) {
        // The key is built from the curse, so VINE looks up tooltip.ghostworks.arrow.vine; each
        // curse needs a matching translation entry.
        tooltip.accept(Component.translatable("tooltip.ghostworks.arrow." + curse.getSerializedName()).withStyle(ChatFormatting.GRAY));
    }
}
