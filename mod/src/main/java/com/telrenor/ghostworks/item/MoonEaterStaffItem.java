/*
 * Implements a hold-to-charge staff. use starts a bow-style hold. onUseTick runs on the server for
 * each held tick, drawing a light mote ahead of the eyes and playing start and full-charge cues.
 * releaseUsing turns the held time into a charge fraction that sets a WaterBulletProjectile's
 * power, speed and spread. Both tick and release derive held ticks as the fixed use duration minus
 * the remaining ticks, and chargeProgress maps that onto 0 to 1 over MAX_CHARGE_TICKS. Firing puts
 * the stack on cooldown, which use checks before a new hold can start.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.entity.WaterBulletProjectile;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MoonEaterStaffItem extends Item {
    /**
     * Ticks of holding needed for full charge; chargeProgress divides by it, and onUseTick plays
     * the full-charge sound exactly when held ticks equal it.
     */
    public static final int MAX_CHARGE_TICKS = 40;
    /**
     * A very long duration so the hold does not end on its own; only its difference from the
     * remaining ticks is used.
     */
    private static final int USE_DURATION = 72000;
    private static final int COOLDOWN_TICKS = 22;

    public MoonEaterStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack staff = player.getItemInHand(hand);
        // A staff still cooling down fails without starting a hold, so no charge effects or shot
        // follow.
        if (player.getCooldowns().isOnCooldown(staff)) {
            return InteractionResult.FAIL;
        }

        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack staff, Level level, LivingEntity entity, int remainingUseTicks) {
        if (!(entity instanceof Player player)) {
            return false;
        }

        // Releasing on the same tick the hold began gives zero held ticks and fires nothing.
        int heldTicks = getUseDuration(staff, entity) - remainingUseTicks;
        if (heldTicks <= 0) {
            return false;
        }

        // Only the server spawns the bullet and applies cooldown and durability; the client branch
        // returns true with no effects.
        if (level instanceof ServerLevel serverLevel) {
            float charge = chargeProgress(heldTicks);
            // Squaring makes power ramp slowly. At half charge (20 of 40 ticks), power is 0.25, so
            // velocity is 1.85 + 0.25 × 1.0 = 2.1. Inaccuracy follows the linear charge instead,
            // giving 0.75 − 0.5 × 0.67 = 0.415.
            float chargedPower = charge * charge;
            float velocity = Mth.lerp(chargedPower, 1.85F, 2.85F);
            float inaccuracy = Mth.lerp(charge, 0.75F, 0.08F);

            WaterBulletProjectile bullet = new WaterBulletProjectile(serverLevel, player, chargedPower);
            bullet.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, velocity, inaccuracy);
            serverLevel.addFreshEntity(bullet);

            // More charge makes the splash louder and lower: at full charge volume is 1.35 and
            // pitch falls between 1.03 and 1.11 with the random jitter.
            serverLevel.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.GENERIC_SPLASH,
                    SoundSource.PLAYERS,
                    0.9F + charge * 0.45F,
                    1.35F - charge * 0.32F + player.getRandom().nextFloat() * 0.08F);
            serverLevel.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.AMETHYST_CLUSTER_HIT,
                    SoundSource.PLAYERS,
                    0.35F + charge * 0.65F,
                    1.55F - charge * 0.45F);

            // Cooldown and one point of durability are applied only for a server player, and
            // creative-mode players lose no durability.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.getCooldowns().addCooldown(staff, COOLDOWN_TICKS);
                if (!serverPlayer.getAbilities().instabuild) {
                    staff.hurtAndBreak(1, serverPlayer, serverPlayer.getUsedItemHand());
                }
            }
            player.awardStat(Stats.ITEM_USED.get(this));
            return true;
        }

        return true;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        int heldTicks = getUseDuration(stack, entity) - remainingUseTicks;
        float charge = chargeProgress(heldTicks);
        Vec3 look = entity.getLookAngle();
        // The mote sits slightly below eye level and moves outward with charge, from 0.72 blocks
        // ahead at zero to 1.06 at full.
        Vec3 lightPosition = entity.getEyePosition()
                .add(look.scale(0.72D + charge * 0.34D))
                .add(0.0D, -0.16D, 0.0D);
        double spread = 0.012D + charge * 0.065D;

        // A white effect particle appears every fourth tick, and its spread grows with charge from
        // 0.012 to 0.077.
        if (heldTicks % 4 == 0) {
            serverLevel.sendParticles(
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 1.0F, 1.0F, 1.0F),
                    lightPosition.x,
                    lightPosition.y,
                    lightPosition.z,
                    1,
                    spread,
                    spread,
                    spread,
                    0.002D);
        }

        // End rod sparkles need at least 0.65 charge (about tick 26 of 40) and appear every tenth
        // tick, so the first one shows at tick 30.
        if (charge >= 0.65F && heldTicks % 10 == 0) {
            serverLevel.sendParticles(
                    ParticleTypes.END_ROD,
                    lightPosition.x,
                    lightPosition.y,
                    lightPosition.z,
                    1,
                    spread * 0.65D,
                    spread * 0.65D,
                    spread * 0.65D,
                    0.005D);
        }

        // The chime plays on the first held tick and the beacon sound once when the hold reaches
        // MAX_CHARGE_TICKS; holding longer adds nothing.
        if (heldTicks == 1) {
            serverLevel.playSound(
                    null,
                    entity.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS,
                    0.45F,
                    1.65F);
        } else if (heldTicks == MAX_CHARGE_TICKS) {
            serverLevel.playSound(
                    null,
                    entity.blockPosition(),
                    SoundEvents.BEACON_ACTIVATE,
                    SoundSource.PLAYERS,
                    0.65F,
                    1.65F);
        }
    }

    /**
     * Maps held ticks over 40 into 0..1: for example 10 ticks gives 0.25, 60 ticks clamps to 1.0,
     * and a negative value clamps to 0.
     */
    public static float chargeProgress(int heldTicks) {
        return Mth.clamp(heldTicks / (float) MAX_CHARGE_TICKS, 0.0F, 1.0F);
    }
}
