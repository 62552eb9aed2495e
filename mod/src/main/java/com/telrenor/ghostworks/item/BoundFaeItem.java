/*
 * Stores a captured fae as an item stack. create writes the kind id and an optional custom name
 * into the stack's custom data, and puts the kind id and colour into custom model data. getKind
 * and getFaeName read these back, and the display name, the glint and the tooltip all derive from
 * them. A stack without a recognised kind keeps the default name and shows no glint.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.TooltipDisplay;

public final class BoundFaeItem extends Item {
    private static final String KIND_TAG = "BoundFaeKind";
    private static final String NAME_TAG = "BoundFaeName";

    public BoundFaeItem(Properties properties) { super(properties); }

    public static ItemStack create(BoundFaeKind kind, String customName) {
        ItemStack stack = new ItemStack(Ghostworks.BOUND_FAE.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(KIND_TAG, kind.id());
            // A null or blank name is not stored, so getFaeName later returns an empty string and
            // the tooltip leaves out the name line.
            if (customName != null && !customName.isBlank()) tag.putString(NAME_TAG, customName);
        });
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(), List.of(),
                List.of(kind.id()), List.of(kind.color())));
        return stack;
    }

    public static BoundFaeKind getKind(ItemStack stack) {
        // A missing kind tag reads as the default value, which matches no kind id, so getKind
        // returns null.
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr(KIND_TAG, "");
        return BoundFaeKind.fromId(id);
    }

    public static String getFaeName(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr(NAME_TAG, "");
    }

    @Override
    public Component getName(ItemStack stack) {
        BoundFaeKind kind = getKind(stack);
        // The kind's name is looked up through its entity translation key, for example
        // entity.ghostworks.mossbun, inside the named-item template.
        return kind == null ? super.getName(stack)
                : Component.translatable("item.ghostworks.bound_fae.named", Component.translatable("entity.ghostworks." + kind.id()));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Any stack with a recognised kind shows the enchantment glint.
        return getKind(stack) != null;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        String name = getFaeName(stack);
        if (!name.isBlank())
            tooltip.accept(Component.translatable("tooltip.ghostworks.bound_fae_original_name", name)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        // The usage line is always added, whether or not a name is stored.
        tooltip.accept(Component.translatable("tooltip.ghostworks.bound_fae_use")
                .withStyle(ChatFormatting.GRAY));
    }
}
