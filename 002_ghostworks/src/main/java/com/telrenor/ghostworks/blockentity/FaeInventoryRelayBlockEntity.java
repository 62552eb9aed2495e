/*
 * Links one block to a core and exposes up to two adjacent inventories to it. bind asks the core
 * to accept this position and only then records the core's position and network id; isBoundTo and
 * hasCorePower re-check that pairing, the core's fae and the distance on every call, so a removed,
 * emptied or replaced core cuts the link. findInventories scans the six neighbours, merges double
 * chests, and uses a caller-shared claimed set to avoid duplicates. On the client, clientTick
 * draws a particle along the link while a nearby player holds the resonance card.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class FaeInventoryRelayBlockEntity extends FaeDeviceBlockEntity {
	public static final int MAX_INVENTORIES = 2;
	private BlockPos corePos;
	private UUID networkId;

	public FaeInventoryRelayBlockEntity(final BlockPos pos, final BlockState state) {
		super(Ghostworks.FAE_INVENTORY_RELAY_BE.get(), pos, state);
	}

	public boolean bind(final BlockPos requestedCorePos, final UUID requestedNetworkId) {
		if (this.level == null || worldPosition.distSqr(requestedCorePos) > FaeCoreBlockEntity.MAX_RELAY_DISTANCE_SQR) {
			return false;
		}

		final BlockEntity blockEntity = this.level.getBlockEntity(requestedCorePos);
		if (!(blockEntity instanceof final FaeCoreBlockEntity core) || !core.hasBoundFae()
				|| !core.getNetworkId().equals(requestedNetworkId) || !core.bindRelay(this.worldPosition)) {
			return false;
		}

		this.corePos = requestedCorePos.immutable();
		this.networkId = requestedNetworkId;
		setChangedAndSync();
		return true;
	}

	public boolean isBoundTo(final FaeCoreBlockEntity core) {
		// All five conditions must hold; a network id mismatch alone rejects a core rebuilt at the
		// same position.
		return core.hasBoundFae() && this.corePos != null && this.networkId != null
				&& this.corePos.equals(core.getBlockPos()) && this.networkId.equals(core.getNetworkId())
				&& worldPosition.distSqr(this.corePos) <= FaeCoreBlockEntity.MAX_RELAY_DISTANCE_SQR;
	}

	public @Nullable BlockPos getCorePos() {
		return this.corePos;
	}

	public static void clientTick(final Level level, final BlockPos pos, final BlockState state,
			final FaeInventoryRelayBlockEntity relay) {
		// Runs only on the client, on every second tick: adding floorMod of the position hash
		// shifts the phase, so relays with different hash parity alternate ticks.
		if (!level.isClientSide() || ((level.getGameTime() + Math.floorMod(pos.hashCode(), 2)) % 2L) != 0L
				|| !relay.hasCorePower() || relay.corePos == null) {
			return;
		}

		// Particles show only while a living, non-spectator player within 24 blocks holds the card
		// in either hand.
		final var cardHolder = level.getNearestPlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 24.0D,
				entity -> entity instanceof final Player player && player.isAlive() && !player.isSpectator()
						&& (player.getMainHandItem().is(Ghostworks.RESONANCE_CARD.get())
								|| player.getOffhandItem().is(Ghostworks.RESONANCE_CARD.get())));
		if (cardHolder == null) {
			return;
		}

		// progress falls in 0.06 to 0.94, keeping particles off the endpoints; 0.5 puts one at the
		// midpoint of the core-to-relay line, 1.04 above each block's base.
		final double progress = 0.06D + level.getRandom().nextDouble() * 0.88D;
		final double startX = relay.corePos.getX() + 0.5D;
		final double startY = relay.corePos.getY() + 1.04D;
		final double startZ = relay.corePos.getZ() + 0.5D;
		final double endX = pos.getX() + 0.5D;
		final double endY = pos.getY() + 1.04D;
		final double endZ = pos.getZ() + 0.5D;
		// Vertical wobble of at most 0.035 blocks, varying with game time and position along the
		// beam.
		final double shimmer = Math.sin(level.getGameTime() * 0.32D + progress * Math.PI * 4.0D) * 0.035D;
		level.addParticle(ParticleTypes.END_ROD, startX + (endX - startX) * progress,
				startY + (endY - startY) * progress + shimmer, startZ + (endZ - startZ) * progress, 0.0D, 0.002D, 0.0D);
	}

	public boolean hasCorePower() {
		if (this.level == null || this.corePos == null || this.networkId == null) {
			return false;
		}

		final BlockEntity blockEntity = this.level.getBlockEntity(this.corePos);
		return blockEntity instanceof FaeCoreBlockEntity core && isBoundTo(core);
	}

	public List<InventoryTarget> findInventories(final Set<Long> claimed) {
		final List<InventoryTarget> targets = new ArrayList<>(MAX_INVENTORIES);
		if (!hasCorePower()) {
			return targets;
		}

		for (final Direction direction : Direction.values()) {
			final BlockPos targetPos = this.worldPosition.relative(direction);
			final BlockEntity blockEntity = this.level.getBlockEntity(targetPos);
			// Other fae devices are skipped even when they are containers.
			if (blockEntity instanceof FaeDeviceBlockEntity || !(blockEntity instanceof Container container)) {
				continue;
			}

			long key = targetPos.asLong();
			final BlockState state = this.level.getBlockState(targetPos);
			// Both halves of a double chest share one key so the pair is claimed only once.
			if (blockEntity instanceof final ChestBlockEntity nearChest && state.getBlock() instanceof final ChestBlock chestBlock
					&& state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
				final Direction joined = ChestBlock.getConnectedDirection(state);
				final BlockPos otherHalf = targetPos.relative(joined);
				// Taking the smaller packed position gives both halves the same key whichever half
				// is found first.
				key = Math.min(key, otherHalf.asLong());
				final BlockEntity otherBlockEntity = this.level.getBlockEntity(otherHalf);
				if (otherBlockEntity instanceof final ChestBlockEntity farChest) {
					container = new CompoundContainer(nearChest, farChest);
				} else {
					// Without a chest block entity on the other half, the block's own combined
					// container is tried, and the single chest is kept when that returns null.
					final Container combined = ChestBlock.getContainer(chestBlock, state, this.level, targetPos, true);
					if (combined != null) {
						container = combined;
					}
				}
			}

			// Set.add returns false for a key already claimed by this or an earlier relay, so that
			// container is skipped.
			if (!claimed.add(key)) {
				continue;
			}

			targets.add(new InventoryTarget(container, key));
			// Stops at two targets; Direction.values() order decides which neighbours win when
			// more are present.
			if (targets.size() >= MAX_INVENTORIES) {
				return targets;
			}
		}

		return targets;
	}

	@Override
	protected void saveAdditional(final ValueOutput output) {
		super.saveAdditional(output);
		if (this.corePos != null) {
			output.putLong("CorePos", this.corePos.asLong());
		}

		if (this.networkId != null) {
			output.putString("NetworkId", this.networkId.toString());
		}
	}

	@Override
	protected void loadAdditional(final ValueInput input) {
		super.loadAdditional(input);
		// Long.MIN_VALUE marks an absent position, since save writes no CorePos key while unbound.
		final long packed = input.getLongOr("CorePos", Long.MIN_VALUE);
		this.corePos = packed == Long.MIN_VALUE ? null : BlockPos.of(packed);
		final String id = input.getStringOr("NetworkId", "");
		try {
			// A blank or malformed id leaves the relay unbound, as isBoundTo and hasCorePower both
			// require a non-null id.
			this.networkId = id.isBlank() ? null : UUID.fromString(id);
		} catch (final IllegalArgumentException ignored) {
			this.networkId = null;
		}
	}

	public record InventoryTarget(Container container, long key) {
	}
}
