/*
 * Gives a chest item its effects through two event handlers: tick, on every post player tick, and
 * afterHurt, after damage lands. On each server tick, update adds or removes a transient +2 max
 * health modifier depending on whether the item is worn, and trims health to the lowered maximum
 * when it is not. While the wearer is underground, update also refreshes a short Resistance effect
 * every tenth tick. afterHurt passes the damage source's entity to applyGraveCurse, which weakens
 * a living attacker. The overload of isUnderground that takes plain values keeps the depth rule
 * apart from any world lookup.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Gravebound;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Worn in the chest slot: +2 max health. Underground, a ward settles over its wearer:
 * Resistance (amplifier 0). When the wearer takes damage, a living attacker receives
 * Weakness for four seconds (the grave curse).
 *
 * Underground means no sky exposure and at least 8 blocks below the world surface
 * heightmap, re-checked every 10 ticks.
 */
public final class GraveboundChestplateItem extends Item {
    public static final double BONUS_HEALTH = 2.0D;
    public static final int GRAVE_CURSE_TICKS = 80;
    private static final int CAVE_REFRESH_INTERVAL = 10;
    /**
     * 30 ticks: one refresh interval plus a 20-tick margin, so the ward never lapses between
     * refreshes and ends at most 30 ticks after the last one.
     */
    private static final int CAVE_EFFECT_TICKS = CAVE_REFRESH_INTERVAL + 20;
    private static final int UNDERGROUND_DEPTH = 8;

    /**
     * Fixed identifier that modifier uses both to add the health bonus only once and to remove it.
     */
    private static final Identifier BOUND_VITALITY = Gravebound.id("bound_vitality");

    public GraveboundChestplateItem(Properties properties) {
        super(properties);
    }

    public static boolean wornBy(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.CHEST).is(Gravebound.CHESTPLATE.get());
    }

    public static void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            update(player);
        }
    }

    public static void update(ServerPlayer player) {
        // Dead or spectating players count as not wearing the item, so their bonus is removed.
        boolean worn = player.isAlive() && !player.isSpectator() && wornBy(player);
        modifier(player.getAttribute(Attributes.MAX_HEALTH), worn, BONUS_HEALTH);

        if (!worn) {
            // Removing the modifier lowers max health by 2 but leaves current health unchanged, so
            // a player at 21.5 out of 22 is trimmed to 20 here.
            if (player.getHealth() > player.getMaxHealth())
                player.setHealth(player.getMaxHealth());
            return;
        }

        // The underground test runs every tick, and the modulo limits the actual refresh to one
        // tick in ten.
        if (isUnderground(player) && player.tickCount % CAVE_REFRESH_INTERVAL == 0) {
            refreshCaveWard(player);
        }
    }

    public static boolean isUnderground(Player player) {
        int surfaceY = player.level().getHeight(
                Heightmap.Types.WORLD_SURFACE, player.getBlockX(), player.getBlockZ());
        // The WORLD_SURFACE heightmap gives the top non-air block in the player's column.
        return isUnderground(player.getY(), surfaceY, player.level().canSeeSky(player.blockPosition()));
    }

    public static boolean isUnderground(double playerY, int surfaceHeight, boolean canSeeSky) {
        // Example: with the surface at 70 the limit is 62, so a player at y 62.0 without sky view
        // counts as underground and one at 62.5 does not.
        return !canSeeSky && playerY <= surfaceHeight - UNDERGROUND_DEPTH;
    }

    /**
     * The ward: Resistance, amplifier 0, hidden particles. It lasts 30 ticks and is
     * refreshed every 10 ticks while the player stays underground, so it lapses on its
     * own once they leave.
     */
    public static void refreshCaveWard(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, CAVE_EFFECT_TICKS, 0, false, false, true));
    }

    public static void afterHurt(LivingDamageEvent.Post event) {
        // Hits that were fully absorbed or reduced to zero damage never trigger the curse.
        if (event.getInflictedDamage() <= 0) return;
        if (!wornBy(event.getEntity())) return;
        applyGraveCurse(event.getEntity(), event.getSource().getEntity());
    }

    /**
     * Gives the attacker Weakness for {@link #GRAVE_CURSE_TICKS}. Only living attackers
     * other than the wearer are affected.
     */
    public static void applyGraveCurse(LivingEntity wearer, Entity attacker) {
        // The instanceof test also rejects a null source entity, and the identity check keeps
        // self-inflicted damage from cursing the wearer.
        if (attacker instanceof LivingEntity living && living != wearer) {
            living.addEffect(new MobEffectInstance(
                    MobEffects.WEAKNESS, GRAVE_CURSE_TICKS, 0, false, true, true));
        }
    }

    private static void modifier(AttributeInstance attribute, boolean active, double amount) {
        if (attribute == null) return;
        if (active) {
            // The presence check stops the modifier from being added again on later ticks. Being
            // transient, it is not saved with the player.
            if (!attribute.hasModifier(BOUND_VITALITY))
                attribute.addTransientModifier(new AttributeModifier(BOUND_VITALITY, amount, AttributeModifier.Operation.ADD_VALUE));
        } else {
            attribute.removeModifier(BOUND_VITALITY);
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
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.gravebound_chestplate.vitality")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.gravebound_chestplate.curse")
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.gravebound_chestplate.ward")
                .withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable("tooltip.ghostworks.gravebound_chestplate.story")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
