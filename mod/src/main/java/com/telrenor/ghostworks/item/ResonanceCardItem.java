/*
 * Implements a card that carries a Fae core link. imprint writes the core's packed position,
 * dimension and network id into custom data and marks the model as attuned. bind reads these back
 * to link a FaeInventoryRelayBlockEntity in the same dimension, and clear erases them. readBinding
 * is the single test of validity, used for the bound name, the foil glint, the tooltip and the
 * per-tick check that keeps the attuned model flag matching the stored data. Each player-facing
 * action reports its outcome through a translated system message.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.blockentity.FaeCoreBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeInventoryRelayBlockEntity;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.LevelReader;

public final class ResonanceCardItem extends Item {
    private static final String CORE_POS_TAG = "FaeCorePos";
    private static final String DIMENSION_TAG = "FaeCoreDimension";
    private static final String NETWORK_TAG = "FaeNetworkId";
    /**
     * Model data whose first flag is true; imprint and inventoryTick set this exact value to give
     * a card its attuned look.
     */
    private static final CustomModelData ATTUNED_MODEL_DATA = new CustomModelData(
            List.of(),
            List.of(Boolean.TRUE),
            List.of(),
            List.of());

    public ResonanceCardItem(Properties properties) {
        super(properties);
    }

    public static void imprint(ItemStack stack, FaeCoreBlockEntity core, ServerLevel level, Player player) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putLong(CORE_POS_TAG, core.getBlockPos().asLong());
            // The dimension is stored as its identifier string, and bind compares it as a string.
            tag.putString(DIMENSION_TAG, level.dimension().identifier().toString());
            tag.putString(NETWORK_TAG, core.getNetworkId().toString());
        });
        stack.set(DataComponents.CUSTOM_MODEL_DATA, ATTUNED_MODEL_DATA);
        player.sendSystemMessage(Component.translatable("message.ghostworks.resonance_card_imprinted"));
    }

    public static boolean bind(ItemStack stack, FaeInventoryRelayBlockEntity relay, ServerLevel level, Player player) {
        CompoundBinding binding = readBinding(stack);
        // A blank or unreadable card stops here, before the relay is touched.
        if (binding == null) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.resonance_card_blank"));
            return false;
        }

        // A card imprinted in another dimension is refused, because its stored position belongs to
        // a different world.
        if (!binding.dimension().equals(level.dimension().identifier().toString())) {
            player.sendSystemMessage(Component.translatable("message.ghostworks.resonance_card_wrong_dimension"));
            return false;
        }

        // The relay decides whether the link takes, and its result picks both the message and the
        // return value.
        boolean success = relay.bind(binding.corePos(), binding.networkId());
        player.sendSystemMessage(Component.translatable(success
                ? "message.ghostworks.relay_bound"
                : "message.ghostworks.relay_bind_failed"));
        return success;
    }

    public static void clear(ItemStack stack, Player player) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(CORE_POS_TAG);
            tag.remove(DIMENSION_TAG);
            tag.remove(NETWORK_TAG);
        });
        // Removing the model data restores the blank look at once, without waiting for
        // inventoryTick.
        stack.remove(DataComponents.CUSTOM_MODEL_DATA);
        player.sendSystemMessage(Component.translatable("message.ghostworks.resonance_card_cleared"));
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        CustomModelData modelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // The card looks attuned only when model data is present and its first flag is true.
        boolean visuallyAttuned = modelData != null && modelData.getBoolean(0) == Boolean.TRUE;
        boolean bound = isBound(stack);
        // The model data is written only when the look and the stored data disagree; a card whose
        // look already matches is left untouched.
        if (bound && !visuallyAttuned) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, ATTUNED_MODEL_DATA);
        } else if (!bound && visuallyAttuned) {
            stack.remove(DataComponents.CUSTOM_MODEL_DATA);
        }
    }

    public static boolean isBound(ItemStack stack) {
        return readBinding(stack) != null;
    }

    private static CompoundBinding readBinding(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // All three values must be present and non-blank. Long.MIN_VALUE marks a missing position,
        // so a stored position with exactly that packed value also reads as unbound.
        String dimension = tag.getStringOr(DIMENSION_TAG, "");
        String network = tag.getStringOr(NETWORK_TAG, "");
        long packed = tag.getLong(CORE_POS_TAG).orElse(Long.MIN_VALUE);
        if (dimension.isBlank() || network.isBlank() || packed == Long.MIN_VALUE) {
            return null;
        }

        // A malformed network id makes UUID.fromString throw, and that is treated as an unbound
        // card rather than an error.
        try {
            return new CompoundBinding(BlockPos.of(packed), dimension, UUID.fromString(network));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        // A bound card shows a separate translated name; a blank card keeps the default name.
        return isBound(stack) ? Component.translatable("item.ghostworks.resonance_card_bound") : super.getName(stack);
    }

    /** A sneaking use on a Fae Core reaches the core, which clears the card. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return level.getBlockEntity(pos) instanceof FaeCoreBlockEntity;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Bound cards get the enchanted glint.
        return isBound(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            TooltipDisplay display, Consumer<Component> tooltip,
            TooltipFlag flag) {
        CompoundBinding binding = readBinding(stack);
        if (binding == null) {
            tooltip.accept(Component.translatable("tooltip.ghostworks.resonance_card_blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The tooltip shows only the core's coordinates; the dimension and network id are not
        // displayed.
        tooltip.accept(Component.translatable("tooltip.ghostworks.resonance_card_bound",
                        binding.corePos().getX(), binding.corePos().getY(), binding.corePos().getZ())
                .withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.translatable("tooltip.ghostworks.resonance_card_clear").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Parsed form of the three stored values, produced only by readBinding.
     */
    private record CompoundBinding(BlockPos corePos, String dimension, UUID networkId) {}
}
