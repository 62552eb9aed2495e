/*
 * Relay block entity that binds to a Fae core within the core's range and exposes up to two
 * adjacent inventories to it. Binding succeeds only when the core accepts it; after that, both
 * sides check each other through isBoundTo, which compares the stored core position and network
 * id. findInventories scans the six neighbours, merges double chests into one container, and uses
 * a claimed set shared across relays to skip duplicates. Each InventoryTarget records the block
 * entities and states it was built from, so isLive can tell later whether it still holds. On the
 * client, a tick draws particles along the link for nearby players holding a resonance card.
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

    /**
     * Both stay null until a successful bind, or after loading missing or unreadable data; if
     * either is null the relay is unbound.
     */
    private BlockPos corePos;
    private UUID networkId;

    public FaeInventoryRelayBlockEntity(BlockPos pos, BlockState state) {
        super(Ghostworks.FAE_INVENTORY_RELAY_BE.get(), pos, state);
    }

    public boolean bind(BlockPos requestedCorePos, UUID requestedNetworkId) {
        // The checks run in order and core.bindRelay comes last, so the core only records this
        // relay after range, core type, fae and id have passed; the relay stores the binding only
        // if the core accepted it.
        if (level == null || worldPosition.distSqr(requestedCorePos) > FaeCoreBlockEntity.MAX_RELAY_DISTANCE_SQR) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(requestedCorePos);
        if (!(blockEntity instanceof FaeCoreBlockEntity core)
                || !core.hasBoundFae()
                || !core.getNetworkId().equals(requestedNetworkId)
                || !core.bindRelay(worldPosition)) {
            return false;
        }

        corePos = requestedCorePos.immutable();
        networkId = requestedNetworkId;
        setChangedAndSync();
        return true;
    }

    public boolean isBoundTo(FaeCoreBlockEntity core) {
        // Every condition is checked at call time, so moving out of range, a changed core id, or a
        // core losing its fae unbinds the relay without touching the stored fields.
        return core.hasBoundFae()
                && corePos != null
                && networkId != null
                && corePos.equals(core.getBlockPos())
                && networkId.equals(core.getNetworkId())
                && worldPosition.distSqr(corePos) <= FaeCoreBlockEntity.MAX_RELAY_DISTANCE_SQR;
    }

    @Nullable
    public BlockPos getCorePos() {
        return corePos;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, FaeInventoryRelayBlockEntity relay) {
        // floorMod turns the position's hash into 0 or 1, so relays run on alternate ticks by hash
        // parity: with an offset of 1, game time 101 passes and 100 does not.
        if (!level.isClientSide() || (level.getGameTime() + Math.floorMod(pos.hashCode(), 2)) % 2L != 0L || !relay.hasCorePower()
                || relay.corePos == null) {
            return;
        }

        // The link beam is only shown to players holding a resonance card.
        Player cardHolder = level.getNearestPlayer(
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                24.0D,
                entity -> entity instanceof Player player
                        && player.isAlive()
                        && !player.isSpectator()
                        && (player.getMainHandItem().is(Ghostworks.RESONANCE_CARD.get())
                        || player.getOffhandItem().is(Ghostworks.RESONANCE_CARD.get()))
        );
        if (cardHolder == null) {
            return;
        }

        // Picks a random point along the link, kept between 6% and 94% of the way from core to
        // relay, with both ends 1.04 above the block base; a progress of 0.5 lands at the
        // midpoint.
        double progress = 0.06D + level.getRandom().nextDouble() * 0.88D;
        double startX = relay.corePos.getX() + 0.5D;
        double startY = relay.corePos.getY() + 1.04D;
        double startZ = relay.corePos.getZ() + 0.5D;
        double endX = pos.getX() + 0.5D;
        double endY = pos.getY() + 1.04D;
        double endZ = pos.getZ() + 0.5D;
        // A small vertical wobble of at most 0.035 that varies with time and with the position
        // along the beam.
        double shimmer = Math.sin(level.getGameTime() * 0.32D + progress * Math.PI * 4.0D) * 0.035D;

        level.addParticle(
                ParticleTypes.END_ROD,
                startX + (endX - startX) * progress,
                startY + (endY - startY) * progress + shimmer,
                startZ + (endZ - startZ) * progress,
                0.0D,
                0.002D,
                0.0D
        );
    }

    public boolean hasCorePower() {
        // True only when both fields are set, the core's chunk is loaded, and the block there is a
        // core this relay is bound to.
        if (level == null || corePos == null || networkId == null || !level.hasChunkAt(corePos)) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(corePos);
        return blockEntity instanceof FaeCoreBlockEntity core && isBoundTo(core);
    }

    public List<InventoryTarget> findInventories(Set<Long> claimed) {
        // The caller's claimed set holds packed-position keys already taken; an inventory whose
        // key is present is skipped, and new keys are added. Fae devices and block entities that
        // are not containers are ignored. The scan stops once two targets are found, checking
        // sides in Direction order.
        List<InventoryTarget> targets = new ArrayList<>(MAX_INVENTORIES);
        // Passing hasCorePower also guarantees that level is non-null for the loop below.
        if (!hasCorePower()) {
            return targets;
        }

        for (Direction direction : Direction.values()) {
            BlockPos targetPos = worldPosition.relative(direction);
            if (!level.hasChunkAt(targetPos)) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(targetPos);
            if (blockEntity instanceof FaeDeviceBlockEntity || !(blockEntity instanceof Container container)) {
                continue;
            }

            long key = targetPos.asLong();
            BlockState state = level.getBlockState(targetPos);
            List<BlockEntity> endpoints = new ArrayList<>();
            endpoints.add(blockEntity);

            if (blockEntity instanceof ChestBlockEntity nearChest
                    && state.getBlock() instanceof ChestBlock chestBlock
                    && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                Direction joined = ChestBlock.getConnectedDirection(state);
                BlockPos otherHalf = targetPos.relative(joined);
                // If the other half is unloaded or is not a chest block entity, the whole chest is
                // skipped rather than exposed as a single half.
                if (!level.hasChunkAt(otherHalf)) {
                    continue;
                }

                // Both halves of a double chest share the smaller packed position as key.
                key = Math.min(key, otherHalf.asLong());

                BlockEntity otherBlockEntity = level.getBlockEntity(otherHalf);
                if (!(otherBlockEntity instanceof ChestBlockEntity farChest)) {
                    continue;
                }

                // The half next to the relay becomes the first part of the combined container.
                container = new CompoundContainer(nearChest, farChest);
                endpoints.add(farChest);
            }

            // add returns false for a key seen before, whether it came from this relay's other
            // side or from another relay.
            if (!claimed.add(key)) {
                continue;
            }

            // The endpoints and their current states are captured as unmodifiable lists for isLive
            // to compare against.
            targets.add(new InventoryTarget(container, key, this, List.copyOf(endpoints), endpoints.stream().map(BlockEntity::getBlockState).toList()));
            if (targets.size() >= MAX_INVENTORIES) {
                break;
            }
        }

        return targets;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (corePos != null) {
            output.putLong("CorePos", corePos.asLong());
        }
        if (networkId != null) {
            output.putString("NetworkId", networkId.toString());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Long.MIN_VALUE marks a missing CorePos, which restores corePos as null.
        long packed = input.getLongOr("CorePos", Long.MIN_VALUE);
        corePos = packed == Long.MIN_VALUE ? null : BlockPos.of(packed);

        String id = input.getStringOr("NetworkId", "");
        try {
            // A blank or unparsable id leaves the relay unbound.
            networkId = id.isBlank() ? null : UUID.fromString(id);
        } catch (IllegalArgumentException ignored) {
            networkId = null;
        }
    }

    /**
     * Snapshot of one inventory as seen through a relay; key is the packed position used to skip
     * duplicates.
     */
    public record InventoryTarget(
            Container container,
            long key,
            FaeInventoryRelayBlockEntity relay,
            List<BlockEntity> endpoints,
            List<BlockState> states
    ) {
        public boolean isLive(FaeCoreBlockEntity core) {
            Level level = core.getLevel();
            // A target is live only while the relay is loaded, is still the same instance at its
            // position and is bound to this core, and while each endpoint is loaded and is still
            // the same instance.
            if (level == null || !level.hasChunkAt(relay.getBlockPos()) || relay.isRemoved()
                    || level.getBlockEntity(relay.getBlockPos()) != relay || !relay.isBoundTo(core)) {
                return false;
            }

            for (int i = 0; i < endpoints.size(); i++) {
                BlockEntity endpoint = endpoints.get(i);
                if (endpoint.isRemoved()
                        || !level.hasChunkAt(endpoint.getBlockPos())
                        || level.getBlockEntity(endpoint.getBlockPos()) != endpoint) {
                    return false;
                }

                // Block states are shared instances for each combination of property values, so a
                // reference comparison catches any change to a chest's state, such as a single
                // chest becoming half of a double chest, which the captured container would not
                // reflect.
                if (endpoint instanceof ChestBlockEntity && endpoint.getBlockState() != states.get(i)) {
                    return false;
                }
            }

            return true;
        }
    }
}
