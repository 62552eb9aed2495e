/*
 * Hunter's chalk in one ChalkColor, whose wear is kept as a use count in the stack's custom data
 * and shown as a coloured durability bar. Using it on a sturdy block face either erases a physical
 * waypoint through HunterWaypointSavedData when sneaking on the server, or opens a naming screen
 * on the client through reflection. damageOneUse advances the count and uses up one chalk after
 * MAX_USES.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

public final class HunterChalkItem extends Item {
    public static final int MAX_USES = 32;
    /**
     * Key in CUSTOM_DATA that holds the use count; when it is absent the count reads as 0.
     */
    private static final String USES_TAG = "GhostworksHunterChalkUses";

    private final ChalkColor color;

    public HunterChalkItem(Properties properties, ChalkColor color) {
        super(properties);
        this.color = color;
    }

    public ChalkColor color() {
        return color;
    }

    /**
     * A missing component or a missing key both give 0, so fresh chalk shows no bar.
     */
    public static int uses(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(USES_TAG).orElse(0);
    }

    /**
     * The count is shared by the whole stack; at 31 uses the next call reaches 32, removes one
     * item, and clears the key so the remaining items start again from 0.
     */
    public static void damageOneUse(ItemStack stack) {
        int nextUses = uses(stack) + 1;
        if (nextUses >= MAX_USES) {
            stack.shrink(1);
            if (!stack.isEmpty()) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(USES_TAG));
            }
        } else {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(USES_TAG, nextUses));
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return uses(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps the remaining uses onto the 13-wide bar: after 8 uses, 13 × 24 / 32 = 9.75 rounds
        // to 10.
        return Math.clamp(Math.round(13.0F * (MAX_USES - uses(stack)) / MAX_USES), 0, 13);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return color.rgb();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        var player = context.getPlayer();
        if (player == null) {
            return InteractionResult.FAIL;
        }
        // The clicked face must be sturdy for both marking and erasing; otherwise FAIL on both
        // sides.
        if (!context.getLevel().getBlockState(context.getClickedPos()).isFaceSturdy(
                context.getLevel(),
                context.getClickedPos(),
                context.getClickedFace()
        )) {
            return InteractionResult.FAIL;
        }

        // Sneaking erases instead of marking; the ServerPlayer cast is only reached on the server
        // level.
        if (player.isShiftKeyDown()) {
            if (context.getLevel() instanceof ServerLevel serverLevel) {
                boolean erased = HunterWaypointSavedData.get(serverLevel).erasePhysical(
                        (ServerPlayer) player,
                        context.getClickedPos(),
                        context.getClickedFace()
                );
                // FAIL when no waypoint matched the clicked position and face.
                return erased ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
            }
            return InteractionResult.SUCCESS;
        }

        // Naming happens only on the client, and this path uses no chalk; the server just returns
        // SUCCESS_SERVER.
        if (context.getLevel().isClientSide()) {
            openNamingScreen(context);
        }
        return context.getLevel().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.ghostworks.hunters_chalk").withStyle(ChatFormatting.GRAY));
        tooltip.accept(
                Component.translatable("tooltip.ghostworks.hunters_chalk_range").withStyle(ChatFormatting.DARK_GRAY)
        );
    }

    private void openNamingScreen(UseOnContext context) {
        try {
            // The client class is looked up by name, so a missing class or method throws a
            // ReflectiveOperationException that is caught and nothing opens.
            Class<?> clientClass = Class.forName("com.telrenor.ghostworks.client.HunterWaypointClient");
            var method = clientClass.getMethod(
                    "openNaming",
                    net.minecraft.core.BlockPos.class,
                    net.minecraft.core.Direction.class,
                    InteractionHand.class,
                    ChalkColor.class
            );
            method.invoke(null, context.getClickedPos(), context.getClickedFace(), context.getHand(), color);
        } catch (ReflectiveOperationException ignored) {
            // Client-only reflection keeps this item class safe when used by dedicated servers.
        }
    }
}
