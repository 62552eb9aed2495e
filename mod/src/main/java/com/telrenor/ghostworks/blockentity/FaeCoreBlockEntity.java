/*
 * Core block entity for a Fae network that owns a network id and a list of up to four relay
 * positions within squared distance 36, and gathers the inventories those relays expose. Relays
 * bind themselves through bindRelay. Every query first prunes entries that are out of range or no
 * longer bound back to this core, while entries in unloaded chunks are kept. The id and the relay
 * list are saved, so bindings survive reloads.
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
     * This is a squared block distance: an offset of (4, 4, 2) gives 16 + 16 + 4 = 36 and is
     * allowed, while (5, 4, 0) gives 41 and is not.
     */
    public static final double MAX_RELAY_DISTANCE_SQR = 36.0D;

    /**
     * Each new core gets a fresh random id; a relay must store this same id to count as bound.
     */
    private UUID networkId = UUID.randomUUID();
    private final List<BlockPos> relayPositions = new ArrayList<>(MAX_RELAYS);

    public FaeCoreBlockEntity(BlockPos pos, BlockState state) {
        super(Ghostworks.FAE_CORE_BE.get(), pos, state);
    }

    public UUID getNetworkId() {
        return networkId;
    }

    public boolean bindRelay(BlockPos relayPos) {
        // Pruning first lets a stale entry free its place for a new relay. A relay that is already
        // listed returns true with no change, so binding again is harmless.
        if (!hasBoundFae() || worldPosition.distSqr(relayPos) > MAX_RELAY_DISTANCE_SQR) {
            return false;
        }

        pruneRelays();
        if (relayPositions.contains(relayPos)) {
            return true;
        }

        if (relayPositions.size() >= MAX_RELAYS) {
            return false;
        }

        relayPositions.add(relayPos.immutable());
        setChangedAndSync();
        return true;
    }

    public List<FaeInventoryRelayBlockEntity.InventoryTarget> getConnectedInventories() {
        // A single claimed set is shared across relays, so an inventory next to two relays, or
        // both halves of a double chest, is returned once. Each relay adds at most two targets,
        // giving at most eight. Relays in unloaded chunks stay listed but add nothing.
        pruneRelays();
        List<FaeInventoryRelayBlockEntity.InventoryTarget> targets = new ArrayList<>(2 * MAX_RELAYS);
        Set<Long> claimed = new HashSet<>();

        for (BlockPos relayPos : relayPositions) {
            BlockEntity blockEntity = level != null && level.hasChunkAt(relayPos) ? level.getBlockEntity(relayPos) : null;
            if (blockEntity instanceof FaeInventoryRelayBlockEntity relay && relay.isBoundTo(this)) {
                targets.addAll(relay.findInventories(claimed));
            }
        }

        return targets;
    }

    public int getActiveRelayCount() {
        // The count includes relays kept only because their chunk is unloaded.
        pruneRelays();
        return relayPositions.size();
    }

    private void pruneRelays() {
        if (level == null) {
            return;
        }

        // Relays out of range are dropped; relays in unloaded chunks are kept.
        boolean removed = relayPositions.removeIf(pos -> {
            // A position in range whose chunk is unloaded ends up here and is kept, because the
            // returned test is then false.
            if (worldPosition.distSqr(pos) > MAX_RELAY_DISTANCE_SQR || !level.hasChunkAt(pos)) {
                return worldPosition.distSqr(pos) > MAX_RELAY_DISTANCE_SQR;
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            // A loaded position is dropped when its block entity is gone, is not a relay, or
            // points at another core or another id.
            return !(blockEntity instanceof FaeInventoryRelayBlockEntity relay) || !relay.isBoundTo(this);
        });

        if (removed) {
            setChangedAndSync();
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.fae_core");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // No menu opens until a fae is bound.
        return hasBoundFae() ? new FaeCoreMenu(containerId, inventory, this) : null;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("NetworkId", networkId.toString());
        output.putInt("RelayCount", relayPositions.size());
        // Each relay is stored as a packed long under Relay0, Relay1 and so on, alongside the
        // count.
        for (int i = 0; i < relayPositions.size(); i++) {
            output.putLong("Relay" + i, relayPositions.get(i).asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        String id = input.getStringOr("NetworkId", "");
        try {
            // A missing or unparsable id is replaced by a new random one, which relays saved with
            // the old id will not match.
            networkId = id.isBlank() ? UUID.randomUUID() : UUID.fromString(id);
        } catch (IllegalArgumentException ignored) {
            networkId = UUID.randomUUID();
        }

        relayPositions.clear();
        // Clamping keeps a bad count from filling the list past MAX_RELAYS; an absent entry
        // decodes from the packed value 0.
        int count = Math.clamp(input.getIntOr("RelayCount", 0), 0, MAX_RELAYS);
        for (int i = 0; i < count; i++) {
            relayPositions.add(BlockPos.of(input.getLongOr("Relay" + i, 0L)));
        }
    }
}
