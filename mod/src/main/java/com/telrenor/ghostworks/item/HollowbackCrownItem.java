/*
 * Applies the crown's underwater bonus by recalculating it on every server-side post player tick.
 * update decides once per tick whether the player is alive, not a spectator, wearing the crown in
 * the head slot and under water. It then adds or removes a transient modifier on armor toughness
 * (+2) and on knockback resistance (+0.25) to match.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Hollowback;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Worn in the head slot: while its wearer is *actually submerged*, +2 bonus armor
 * toughness and +0.25 knockback resistance. Otherwise dormant.
 */
public final class HollowbackCrownItem extends Item {
    /**
     * One identifier serves both attributes. Each attribute instance keeps its own set of
     * modifiers, so the two entries do not collide.
     */
    private static final Identifier PRESSURE_SHELL = Hollowback.id("pressure_shell");

    public HollowbackCrownItem(Properties properties) {
        super(properties);
    }

    public static boolean wornBy(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(Hollowback.CROWN.get());
    }

    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            update(player);
        }
    }

    public static void update(ServerPlayer player) {
        // Leaving the water, taking off the crown, dying or becoming a spectator makes this false,
        // and the same tick strips both bonuses.
        boolean active = player.isAlive() && !player.isSpectator() && wornBy(player) && player.isUnderWater();
        modifier(player.getAttribute(Attributes.ARMOR_TOUGHNESS), active, 2.0D);
        modifier(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), active, 0.25D);
    }

    private static void modifier(AttributeInstance attribute, boolean active, double amount) {
        if (attribute == null) return;
        if (active) {
            // Checked first so that a player staying under water does not get the same modifier
            // added again on every tick.
            if (!attribute.hasModifier(PRESSURE_SHELL))
                attribute.addTransientModifier(new AttributeModifier(PRESSURE_SHELL, amount, AttributeModifier.Operation.ADD_VALUE));
        } else {
            attribute.removeModifier(PRESSURE_SHELL);
        }
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltipAdder,
            TooltipFlag tooltipFlag
    ) {
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.hollowback_crown.shell").withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.hollowback_crown.eye").withStyle(ChatFormatting.DARK_AQUA));
    }
}
