/*
 * Turns a right-click into a volley of swarm bees. On the server it first picks the enemy nearest
 * the player inside a narrow aim cone. It then spawns the bees in a sideways row just ahead of the
 * eyes, each with the player as owner, that target and a forward push. Particles, sounds, a
 * cooldown, one point of durability loss and a use stat follow. The client returns success without
 * spawning anything, and a staff still on cooldown fails on both sides before any of this.
 */
package com.telrenor.ghostworks.item;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.ViridianSwarmBeeEntity;

import java.util.Comparator;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ViridianHiveStaffItem extends Item {
    /**
     * Bees spawned per use; the row offsets in use are centred on index 1.5, which matches four
     * bees.
     */
    private static final int BEE_COUNT = 4;
    /**
     * Given to each bee as its lifetime; at 20 ticks per second this is 12 seconds, and the
     * cooldown below is 4 seconds.
     */
    private static final int BEE_LIFETIME_TICKS = 240;
    private static final int COOLDOWN_TICKS = 80;
    /**
     * Length in blocks of the search box swept along the look direction; the box is then grown by
     * 5 blocks on every side, so candidates can lie beyond this distance.
     */
    private static final double TARGET_RANGE = 36.0;

    public ViridianHiveStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.ghostworks.viridian_hive_staff").withStyle(ChatFormatting.DARK_GREEN));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack staff = player.getItemInHand(hand);
        // Checked before the side test, so client and server both refuse a cooling staff.
        if (player.getCooldowns().isOnCooldown(staff)) {
            return InteractionResult.FAIL;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        // May be null when no enemy is in the cone; the bees then receive a null target.
        LivingEntity aimedTarget = findAimedTarget(serverLevel, player);
        Vec3 look = player.getLookAngle();
        // Spawn point 0.8 blocks ahead of the eyes and 0.2 below them.
        Vec3 origin = player.getEyePosition().add(look.scale(0.8)).add(0.0, -0.2, 0.0);
        for (int i = 0; i < BEE_COUNT; i++) {
            ViridianSwarmBeeEntity bee = Ghostworks.VIRIDIAN_SWARM_BEE.get().create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
            if (bee == null) {
                continue;
            }
            // For i = 0..3 this gives -0.42, -0.14, 0.14 and 0.42 blocks, a row symmetric about
            // the origin.
            double horizontal = (i - 1.5) * 0.28;
            // The cross product of the look with straight up is horizontal and perpendicular to
            // the aim; it has no length when the player looks straight up or down.
            Vec3 side = look.cross(new Vec3(0.0, 1.0, 0.0)).normalize().scale(horizontal);
            bee.setPos(origin.x + side.x, origin.y + (i % 2) * 0.18, origin.z + side.z);
            bee.setPlayerOwner(player);
            bee.setLifetimeTicks(BEE_LIFETIME_TICKS);
            bee.setTarget(aimedTarget);
            // Mostly forward at 0.48, plus a little along the bee's own side offset so the row
            // spreads outward, plus a slight lift.
            bee.setDeltaMovement(look.scale(0.48).add(side.scale(0.18)).add(0.0, 0.08, 0.0));
            serverLevel.addFreshEntity(bee);
        }

        serverLevel.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.12f, 0.86f, 0.10f),
                origin.x, origin.y, origin.z, 24, 0.36, 0.28, 0.36, 0.045);
        serverLevel.sendParticles(ParticleTypes.WAX_ON, origin.x, origin.y, origin.z, 15, 0.32, 0.24, 0.32, 0.05);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.PLAYERS, 1.1f, 1.25f);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.70f, 0.80f);

        // Cooldown and wear are applied only for a ServerPlayer, and creative (instabuild) players
        // take no durability loss.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.getCooldowns().addCooldown(staff, COOLDOWN_TICKS);
            if (!serverPlayer.getAbilities().instabuild) {
                staff.hurtAndBreak(1, serverPlayer, hand);
            }
        }

        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResult.SUCCESS_SERVER;
    }

    private static LivingEntity findAimedTarget(ServerLevel level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        AABB search = player.getBoundingBox().expandTowards(look.scale(TARGET_RANGE)).inflate(5.0);
        return level.getEntitiesOfClass(
                        LivingEntity.class,
                        search,
                        entity -> entity instanceof Enemy
                                && entity.isAlive()
                                && entity != player
                                && !(entity instanceof ViridianSwarmBeeEntity)
                                && player.hasLineOfSight(entity))
                .stream()
                .filter(entity -> {
                    // Keep only entities inside the aim cone; wider or closer ones get a slightly looser cone.
                    Vec3 toward = entity.getEyePosition().subtract(eye);
                    // Cosine of the angle between the aim and the direction to the entity's eyes;
                    // 1.0 means dead centre.
                    double alignment = toward.normalize().dot(look);
                    // Example: a 0.6-wide mob 10 blocks away needs alignment of at least 0.975 -
                    // 0.06 = 0.915. At 2 blocks the divisor is floored at 4, so 0.15 is capped to
                    // 0.12, giving 0.855.
                    double permitted = 0.975 - Math.min(0.12, entity.getBbWidth() / Math.max(4.0, toward.length()));
                    return alignment >= permitted;
                })
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }
}
