/*
 * Makes a food item carry its eater upward once it is finished, and only on the server.
 * finishUsingItem lets the base item consume the stack, then teleportUpward tries up to 32 random
 * spots 4 to 18 blocks above and within 5 blocks sideways, each needing two air blocks over a
 * sturdy top face. If none of those works, it lifts the user straight up into clear air and adds
 * slow falling. Either success ends in completeTeleport, which marks both ends and clears fall
 * state. If every lift height is blocked too, the user stays where they are.
 */
package com.telrenor.ghostworks.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ReverseChorusFruitItem extends Item {
    private static final int MIN_RISE = 4;
    private static final int MAX_RISE = 18;

    public ReverseChorusFruitItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // A one-item copy is taken before super consumes the stack, so the teleport can still be
        // given the eaten item even if the original stack shrinks to empty.
        ItemStack consumedStack = stack.copyWithCount(1);
        ItemStack result = super.finishUsingItem(stack, level, user);
        if (level instanceof ServerLevel serverLevel) {
            teleportUpward(serverLevel, user, consumedStack);
        }
        return result;
    }

    private static void teleportUpward(ServerLevel level, LivingEntity user, ItemStack consumedStack) {
        // The origin is captured before dismounting and moving, so the game event, particles and
        // sounds can mark the starting spot.
        Vec3 origin = user.position();
        if (user.isPassenger()) {
            user.stopRiding();
        }

        for (int attempt = 0; attempt < 32; attempt++) {
            // nextInt(15) gives 0..14, and adding 4 gives a rise of 4..18 inclusive.
            int rise = MIN_RISE + user.getRandom().nextInt(MAX_RISE - MIN_RISE + 1);
            // nextInt(11) gives 0..10, and subtracting 5 gives an offset of -5..5; z below works
            // the same way.
            int x = user.getBlockX() + user.getRandom().nextInt(11) - 5;
            int z = user.getBlockZ() + user.getRandom().nextInt(11) - 5;
            BlockPos destination = new BlockPos(x, user.getBlockY() + rise, z);

            // Only a spot that passes the local landing check is passed to randomTeleport, and if
            // randomTeleport refuses, the next attempt is tried.
            if (isSupportedLanding(level, destination)
                    && user.randomTeleport(destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5,
                    true, consumedStack)) {
                completeTeleport(level, user, origin, false);
                return;
            }
        }

        // No supported landing found: lift straight up into open air and grant slow falling.
        for (int rise = 12; rise >= MIN_RISE; rise--) {
            // Heights run from 12 down to 4, so the first clear height found from the top is the
            // one used.
            double targetY = user.getY() + rise;
            AABB destinationBounds = user.getBoundingBox().move(0.0, rise, 0.0);
            // Skips heights where the moved box would reach the world's top, collide, or touch
            // liquid; for example, a user at y=100 who is 1.8 tall tests 112 + 1.8 against the
            // maximum Y.
            if (targetY + user.getBbHeight() >= level.getMaxY()
                    || !level.noCollision(user, destinationBounds)
                    || level.containsAnyLiquid(destinationBounds)) {
                continue;
            }

            user.teleportTo(user.getX(), targetY, user.getZ());
            // Slow falling lasts 160 ticks at amplifier 0, so the user drifts down from the lift.
            user.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 160, 0, false, true, true));
            completeTeleport(level, user, origin, true);
            return;
        }
    }

    private static boolean isSupportedLanding(ServerLevel level, BlockPos pos) {
        // The chunk is checked first, so the block lookups run only for loaded positions; the spot
        // needs air at feet and head and a block below whose upward face is sturdy.
        return level.hasChunkAt(pos)
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    private static void completeTeleport(ServerLevel level, LivingEntity user, Vec3 origin, boolean lifted) {
        level.gameEvent(GameEvent.TELEPORT, origin, GameEvent.Context.of(user));
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, origin.x, origin.y + 0.8, origin.z,
                28, 0.35, 0.55, 0.35, 0.08);
        // The arrival burst is larger after a straight lift (42 particles) than after a normal
        // landing (30).
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, user.getX(), user.getY() + 0.8, user.getZ(),
                lifted ? 42 : 30, 0.35, 0.65, 0.35, 0.08);
        // The departure sound plays quieter and lower than the arrival sound at the new position.
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 1.35F);
        level.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS, 0.9F, 1.7F);

        // Fall distance is cleared so a drop after the move is not counted from before it.
        user.resetFallDistance();
        user.resetCurrentImpulseContext();
    }
}
