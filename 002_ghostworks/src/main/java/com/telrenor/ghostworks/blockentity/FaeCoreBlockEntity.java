/*
 * Acts as the hub of a relay network: once it has a bound fae it accepts up to four relay
 * positions within a squared distance of 36 and collects the inventories those relays reach. Every
 * query first prunes positions whose relay is gone, out of range, or no longer bound to this
 * core's position and network id. The random network id ties relays to this instance, so a new
 * core placed at the same spot does not inherit old relays.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.FaeCoreMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class FaeCoreBlockEntity extends FaeDeviceBlockEntity implements MenuProvider {
	public static final int MAX_RELAYS = 4;
	/**
	 * Squared distance, compared against BlockPos.distSqr; an offset of (6,0,0) gives 36 and
	 * passes, while (6,1,0) gives 37 and is refused.
	 */
	public static final double MAX_RELAY_DISTANCE_SQR = 36.0;

	private UUID networkId = UUID.randomUUID();
	private final List<BlockPos> relayPositions = new ArrayList<>(MAX_RELAYS);

	public FaeCoreBlockEntity(final BlockPos pos, final BlockState state) {
		super(Ghostworks.FAE_CORE_BE.get(), pos, state);
	}

	public UUID getNetworkId() {
		return this.networkId;
	}

	public boolean bindRelay(final BlockPos relayPos) {
		if (!hasBoundFae() || worldPosition.distSqr(relayPos) > MAX_RELAY_DISTANCE_SQR) {
			return false;
		}

		// Pruning before the capacity check keeps dead entries from holding slots, and a relay
		// already listed returns true without a second entry.
		this.pruneRelays();
		if (this.relayPositions.contains(relayPos)) {
			return true;
		}

		if (this.relayPositions.size() >= MAX_RELAYS) {
			return false;
		}

		// Stored as immutable so a mutable position passed in cannot shift the entry later.
		this.relayPositions.add(relayPos.immutable());
		setChangedAndSync();
		return true;
	}

	public List<FaeInventoryRelayBlockEntity.InventoryTarget> getConnectedInventories() {
		this.pruneRelays();
		final List<FaeInventoryRelayBlockEntity.InventoryTarget> targets = new ArrayList<>(
				MAX_RELAYS * FaeInventoryRelayBlockEntity.MAX_INVENTORIES);
		// Shared across all relays, so a container next to two relays is returned once, by the
		// first relay in list order.
		final Set<Long> claimed = new HashSet<>();

		for (final BlockPos relayPos : this.relayPositions) {
			final BlockEntity blockEntity = this.level == null ? null : this.level.getBlockEntity(relayPos);
			if (blockEntity instanceof final FaeInventoryRelayBlockEntity relay && relay.isBoundTo(this)) {
				targets.addAll(relay.findInventories(claimed));
			}
		}

		return targets;
	}

	public int getActiveRelayCount() {
		this.pruneRelays();
		return this.relayPositions.size();
	}

	private void pruneRelays() {
		if (this.level == null) {
			return;
		}

		final boolean changed = this.relayPositions.removeIf(pos -> {
			if (worldPosition.distSqr(pos) > MAX_RELAY_DISTANCE_SQR) {
				return true;
			}

			final BlockEntity blockEntity = this.level.getBlockEntity(pos);
			// A relay rebound to another core fails isBoundTo here, which is how it leaves this
			// core's list.
			return !(blockEntity instanceof final FaeInventoryRelayBlockEntity relay) || !relay.isBoundTo(this);
		});

		if (changed) {
			setChangedAndSync();
		}
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("container.ghostworks.fae_core");
	}

	@Override
	public @Nullable AbstractContainerMenu createMenu(final int containerId, final Inventory inventory,
			final Player player) {
		// Returns null without a bound fae, so no menu is created.
		return hasBoundFae() ? new FaeCoreMenu(containerId, inventory, this) : null;
	}

	@Override
	protected void saveAdditional(final ValueOutput output) {
		super.saveAdditional(output);
		output.putString("NetworkId", this.networkId.toString());
		// Positions are written as a count plus keys Relay0, Relay1 and so on, each a packed long.
		output.putInt("RelayCount", this.relayPositions.size());
		for (int index = 0; index < this.relayPositions.size(); index++) {
			output.putLong("Relay" + index, this.relayPositions.get(index).asLong());
		}
	}

	@Override
	protected void loadAdditional(final ValueInput input) {
		super.loadAdditional(input);
		final String id = input.getStringOr("NetworkId", "");
		try {
			// A blank or malformed id becomes a fresh random one, after which previously bound
			// relays no longer match and are pruned on the next query.
			this.networkId = id.isBlank() ? UUID.randomUUID() : UUID.fromString(id);
		} catch (final IllegalArgumentException ignored) {
			this.networkId = UUID.randomUUID();
		}

		this.relayPositions.clear();
		// The count is clamped to 0..4, so a stored count of 7 reads only Relay0 to Relay3; loaded
		// entries are not checked here and rely on pruneRelays.
		final int count = Math.clamp(input.getIntOr("RelayCount", 0), 0, MAX_RELAYS);
		for (int index = 0; index < count; index++) {
			this.relayPositions.add(BlockPos.of(input.getLongOr("Relay" + index, 0L)));
		}
	}
}
