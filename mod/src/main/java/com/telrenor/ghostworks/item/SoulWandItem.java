/*
 * Wand item that stores one stack of fuel, either pixie dust or cursed carbon, as a kind code and
 * a count in its custom data. Using it on the server opens SoulWandFuelMenu for the hand that
 * holds it, and writes to the opening buffer whether that is the main hand. getFuel rebuilds an
 * ItemStack from the stored data, and setFuel writes one back or clears it. consumeFuel reads,
 * shrinks and writes back through those two, so callers never handle the tags directly.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.SoulWandFuelMenu;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class SoulWandItem extends Item {
    private static final String FUEL_KIND_TAG = "BypassFuelKind";
    private static final String FUEL_COUNT_TAG = "BypassFuelCount";

    public SoulWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server opens the menu, while the client side still returns SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                            (containerId, inventory, menuPlayer) -> new SoulWandFuelMenu(containerId, inventory, hand),
                            Component.translatable("container.ghostworks.soul_wand_fuel")),
                    buffer -> buffer.writeBoolean(hand == InteractionHand.MAIN_HAND));
        }
        return InteractionResult.SUCCESS;
    }

    public static boolean isBypassFuel(ItemStack stack) {
        return stack.is(Ghostworks.PIXIE_DUST_ITEM.get()) || stack.is(Ghostworks.CURSED_CARBON.get());
    }

    // Fuel kind: 1 = pixie dust, 2 = cursed carbon.
    public static ItemStack getFuel(ItemStack wand) {
        CustomData data = wand.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Missing entries read as 0, and the count is clamped to 0..64.
        int kind = data.copyTag().getInt(FUEL_KIND_TAG).orElse(0);
        int count = Math.clamp(data.copyTag().getInt(FUEL_COUNT_TAG).orElse(0), 0, 64);
        // A zero count or an unknown kind both give EMPTY; for example, kind 3 with count 10
        // returns EMPTY.
        if (count <= 0) return ItemStack.EMPTY;
        if (kind == 1) return new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), count);
        if (kind == 2) return new ItemStack(Ghostworks.CURSED_CARBON.get(), count);
        return ItemStack.EMPTY;
    }

    public static void setFuel(ItemStack wand, ItemStack fuel) {
        // Any other item maps to kind 0 with count 0, which clears the stored fuel.
        int kind = fuel.is(Ghostworks.PIXIE_DUST_ITEM.get()) ? 1 : fuel.is(Ghostworks.CURSED_CARBON.get()) ? 2 : 0;
        int count = kind == 0 ? 0 : Math.clamp(fuel.getCount(), 0, 64);
        CustomData.update(DataComponents.CUSTOM_DATA, wand, tag -> {
            // Both tags are removed instead of storing zeros, so an empty wand carries no fuel
            // data.
            if (count <= 0) {
                tag.remove(FUEL_KIND_TAG);
                tag.remove(FUEL_COUNT_TAG);
            } else {
                tag.putInt(FUEL_KIND_TAG, kind);
                tag.putInt(FUEL_COUNT_TAG, count);
            }
        });
    }

    public static boolean consumeFuel(ItemStack wand, boolean pixieDust, int amount) {
        ItemStack fuel = getFuel(wand);
        // Returns false without changing anything when the amount is not positive, when the stored
        // fuel is absent or of the other kind, or when too little remains; with 3 pixie dust
        // stored and an amount of 5, it fails.
        if (amount <= 0
                || pixieDust && !fuel.is(Ghostworks.PIXIE_DUST_ITEM.get())
                || !pixieDust && !fuel.is(Ghostworks.CURSED_CARBON.get())
                || fuel.getCount() < amount) {
            return false;
        }
        // fuel is a new stack built by getFuel, so shrinking it changes the wand only once setFuel
        // writes it back; a count that reaches 0 clears the tags.
        fuel.shrink(amount);
        setFuel(wand, fuel);
        return true;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The wand always glints, whatever its data.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.ghostworks.soul_wand_use").withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.translatable("tooltip.ghostworks.soul_wand_hunger").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.ghostworks.soul_wand_fuel_open").withStyle(ChatFormatting.LIGHT_PURPLE));
        ItemStack fuel = getFuel(stack);
        // The fuel line is coloured by kind: aqua for pixie dust, dark purple for cursed carbon.
        tooltip.accept(fuel.isEmpty()
                ? Component.translatable("tooltip.ghostworks.soul_wand_fuel_empty").withStyle(ChatFormatting.DARK_GRAY)
                : Component.translatable("tooltip.ghostworks.soul_wand_fuel", fuel.getHoverName(), fuel.getCount())
                .withStyle(fuel.is(Ghostworks.PIXIE_DUST_ITEM.get()) ? ChatFormatting.AQUA : ChatFormatting.DARK_PURPLE));
    }

}
