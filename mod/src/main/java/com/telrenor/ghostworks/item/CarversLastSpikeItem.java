/*
 * Hold-to-charge thrown weapon: use starts charging only while the stack is off cooldown and has
 * durability for a throw; onUseTick shows flames at the tip once fully charged; releasing spawns a
 * CarversLastSpikeEntity carrying a worn single copy of the stack, then applies the cooldown and
 * removes the held item. attributes() supplies main-hand melee damage, speed and reach modifiers.
 * The charge time is read from how much of the fixed use duration is left.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.entity.CarversLastSpikeEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CarversLastSpikeItem extends Item {
    /**
     * Hold time at which a throw counts as charged: faster launch, the charged flag on the entity,
     * and tip particles.
     */
    public static final int CHARGE_TICKS = 30;
    /**
     * Releasing before this many ticks throws nothing and leaves the item in hand.
     */
    public static final int MIN_CHARGE_TICKS = 10;
    /**
     * 160 ticks, eight seconds, before the stack can be used again.
     */
    public static final int COOLDOWN_TICKS = 160;
    /**
     * Durability the thrown copy loses; use and release refuse when this would reach max damage,
     * e.g. max 250 and damage 247 gives 250 >= 250, so no throw.
     */
    public static final int THROW_WEAR = 3;

    public CarversLastSpikeItem(Properties properties) {
        super(properties);
    }

    /**
     * Main hand only: +7 attack damage, -3 attack speed and +1 entity reach, each added to the
     * base value.
     */
    public static ItemAttributeModifiers attributes() {
        return ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 7.0D, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(BASE_ATTACK_SPEED_ID, -3.0D, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ENTITY_INTERACTION_RANGE,
                        new AttributeModifier(Identifier.fromNamespaceAndPath("ghostworks", "carver_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .build();
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.TRIDENT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Long enough that use lasts until the player releases, so charge is measured rather than
        // timed out.
        return 72000;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack) || stack.getDamageValue() + THROW_WEAR >= stack.getMaxDamage()) {
            return InteractionResult.FAIL;
        }

        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingUseDuration) {
        if (!(user instanceof Player player)) {
            return false;
        }

        // Example: released with 71975 remaining gives 25 ticks, above 10 but under 30, so an
        // uncharged throw at speed 1.65.
        int usedTicks = getUseDuration(stack, user) - remainingUseDuration;
        if (usedTicks < MIN_CHARGE_TICKS || stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)
                || stack.getDamageValue() + THROW_WEAR >= stack.getMaxDamage()) {
            return false;
        }

        // The client reports success without spawning; only the server creates the entity.
        if (!(level instanceof ServerLevel serverLevel)) {
            return true;
        }

        boolean charged = usedTicks >= CHARGE_TICKS;
        // The entity carries one item with the stack's components, while the held stack is shrunk
        // separately below.
        ItemStack thrownStack = stack.copyWithCount(1);
        if (!player.hasInfiniteMaterials()) {
            thrownStack.hurtWithoutBreaking(THROW_WEAR, player);
        }

        CarversLastSpikeEntity spike = new CarversLastSpikeEntity(serverLevel, player, thrownStack, charged);
        spike.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, charged ? 2.2F : 1.65F, 0.35F);
        // A failed spawn returns before cooldown and shrink, so the player keeps the item.
        if (!serverLevel.addFreshEntity(spike)) {
            return false;
        }

        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        if (!player.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        serverLevel.playSound(null, spike, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 0.8F);
        return true;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseDuration) {
        int usedTicks = getUseDuration(stack, user) - remainingUseDuration;
        // Once charged, particles fire every sixth tick (30, 36, 42...) at a point 0.9 blocks
        // ahead of the eyes.
        if (level instanceof ServerLevel serverLevel && usedTicks >= CHARGE_TICKS && usedTicks % 6 == 0) {
            Vec3 look = user.getLookAngle();
            Vec3 tip = user.getEyePosition().add(look.scale(0.9D));
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, tip.x, tip.y, tip.z, 2, 0.06D, 0.06D, 0.06D, 0.002D);
        }
    }
}
