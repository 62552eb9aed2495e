/*
 * Makes the eater jump upward rather than sideways when the food is finished on the server. First
 * it makes up to 32 tries at random spots 4 to 18 blocks up and up to 5 blocks off in x and z,
 * taking the first spot with air at feet and head above a sturdy top face. If no try succeeds, it
 * lifts the user straight up by 12 down to 4 blocks into the first free, liquid-free space and
 * adds slow falling. Both paths end in completeTeleport, which plays effects at the origin and the
 * destination.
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
		// A single-item copy is taken before the parent call consumes from the stack, so the
		// teleport still has a non-empty stack to name as its cause.
		ItemStack consumedStack = stack.copyWithCount(1);
		ItemStack result = super.finishUsingItem(stack, level, user);

		// Only the server moves the user, and the client just returns the parent's result.
		if (level instanceof ServerLevel serverLevel) {
			teleportUpward(serverLevel, user, consumedStack);
		}

		return result;
	}

	private static void teleportUpward(ServerLevel level, LivingEntity user, ItemStack consumedStack) {
		// The position is captured before dismounting, so the origin effects appear where the user
		// stood when eating.
		Vec3 origin = user.position();
		if (user.isPassenger()) {
			user.stopRiding();
		}

		for (int attempt = 0; attempt < 32; attempt++) {
			// nextInt(15) yields 0 to 14, so the rise is 4 to 18 blocks; the offsets below use
			// nextInt(11) - 5, giving -5 to 5.
			int rise = MIN_RISE + user.getRandom().nextInt(MAX_RISE - MIN_RISE + 1);
			int x = user.getBlockX() + user.getRandom().nextInt(11) - 5;
			int z = user.getBlockZ() + user.getRandom().nextInt(11) - 5;
			BlockPos destination = new BlockPos(x, user.getBlockY() + rise, z);

			if (!isSupportedLanding(level, destination)) {
				continue;
			}

			// The target is centred on the block in x and z. If randomTeleport refuses the spot,
			// the loop goes on to another random try.
			if (user.randomTeleport(destination.getX() + 0.5D, destination.getY(), destination.getZ() + 0.5D, true, consumedStack)) {
				completeTeleport(level, user, origin, false);
				return;
			}
		}

		// No supported landing found: lift straight up into free air and grant slow falling.
		for (int rise = 12; rise >= MIN_RISE; rise--) {
			double targetY = user.getY() + rise;
			AABB destinationBounds = user.getBoundingBox().move(0.0D, rise, 0.0D);
			// A height is rejected if the moved box would reach the world's max Y, hit a collision
			// or contain any liquid.
			if (targetY + user.getBbHeight() >= level.getMaxY()
					|| !level.noCollision(user, destinationBounds)
					|| level.containsAnyLiquid(destinationBounds)) {
				continue;
			}

			user.teleportTo(user.getX(), targetY, user.getZ());
			// 160 ticks is eight seconds of Slow Falling at level I.
			user.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 160, 0, false, true, true));
			completeTeleport(level, user, origin, true);
			return;
		}
	}

	/**
	 * A landing needs a loaded chunk, two air blocks for body and head, and a block below with a
	 * sturdy top face.
	 */
	private static boolean isSupportedLanding(ServerLevel level, BlockPos pos) {
		return level.hasChunkAt(pos)
				&& level.getBlockState(pos).isAir()
				&& level.getBlockState(pos.above()).isAir()
				&& level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
	}

	/**
	 * When lifted is true, 42 particles are sent at the destination rather than 30, marking the
	 * slow-fall path.
	 */
	private static void completeTeleport(ServerLevel level, LivingEntity user, Vec3 origin, boolean lifted) {
		level.gameEvent(GameEvent.TELEPORT, origin, GameEvent.Context.of(user));

		level.sendParticles(ParticleTypes.REVERSE_PORTAL, origin.x, origin.y + 0.8D, origin.z, 28, 0.35D, 0.55D, 0.35D, 0.08D);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, user.getX(), user.getY() + 0.8D, user.getZ(), lifted ? 42 : 30, 0.35D, 0.65D, 0.35D, 0.08D);
		level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.8F, 1.35F);
		level.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.9F, 1.7F);

		// The fall state is reset after the move, so the height gained is not counted toward fall
		// damage from the old position.
		user.resetFallDistance();
		user.resetCurrentImpulseContext();
	}
}
