/*
 * Block entity that, when placed against a mob killing machine and holding a shovel, pulls nearby
 * item entities into 18 storage slots, spending one fuel-funded collection per drop entity it
 * takes items from. The server tick counts down a delay and then calls collectDrops. That method
 * filters nearby drops with a simulated insert, tops up the collection counter from the fuel slot
 * through ensureFuel, and then inserts for real. The shovel's tier tag decides which fuel tag it
 * accepts. Inventory edits mark the block entity changed and push a block update to clients, with
 * all edits in one pass batched into a single update.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.DropCollectorMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class DropCollectorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot layout of the handler: slot 0 holds the shovel, slot 1 the fuel, and slots 2 through 19
     * are storage, for 20 slots in total.
     */
    private static final int SHOVEL_SLOT = 0;
    private static final int FUEL_SLOT = 1;
    private static final int STORAGE_START = 2;
    private static final int STORAGE_SLOTS = 18;

    /**
     * One fuel item buys this many collections; each drop entity that yields at least one item
     * costs one collection, whatever its stack size.
     */
    private static final int COLLECTIONS_PER_FUEL = 64;

    /**
     * Edge length of the cube searched around the block's centre, so the search reaches 3.5 blocks
     * out along each axis.
     */
    private static final double COLLECTION_RANGE = 7.0D;
    /**
     * Caps how many item entities one pass gathers and handles.
     */
    public static final int MAX_DROPS_PER_COLLECTION = 64;

    /**
     * Pairs a shovel tier tag with the fuel tag that tier consumes.
     */
    private record FuelMapping(TagKey<Item> shovels, TagKey<Item> fuel) {
    }

    /**
     * A stack in either this tag or the vanilla shovels tag counts as a shovel.
     */
    private static final TagKey<Item> SHOVELS = collectorTag("shovels");

    /**
     * Fuel accepted by shovels that match none of the tier tags.
     */
    private static final TagKey<Item> MODDED_FUEL = collectorTag("fuels/modded");

    /**
     * Order matters: isFuelForShovel stops at the first tier whose shovel tag matches, so a shovel
     * tagged as both diamond and iron uses diamond fuel. Each tier maps to a pair such as
     * drop_collector/shovels/iron and drop_collector/fuels/iron.
     */
    private static final List<FuelMapping> FUEL_MAPPINGS = List.of("netherite", "diamond", "gold", "iron", "stone", "wood").stream()
            .map(tier -> new FuelMapping(collectorTag("shovels/" + tier), collectorTag("fuels/" + tier)))
            .toList();

    /**
     * The fuel slot takes any fuel material, even one that does not match the shovel, because the
     * match is only checked when fuel is consumed; storage slots take anything.
     */
    private final ItemStackHandler items = new ItemStackHandler(STORAGE_START + STORAGE_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SHOVEL_SLOT) {
                return isShovel(stack);
            }

            if (slot == FUEL_SLOT) {
                return isFuelMaterial(stack);
            }

            return true;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every content change, including the fuel shrink and each insert, goes through the
            // batching in setChangedAndSync.
            setChangedAndSync();
        }
    };
    /**
     * collecting is true only while collectDrops runs its insert loop; syncPending records that a
     * sync was requested during that time.
     */
    private boolean collecting;
    private boolean syncPending;

    /**
     * ticksUntilCollect counts server ticks to the next pass; remainingCollections is the number
     * of paid-for collections left, kept at zero or above by the setter.
     */
    private int ticksUntilCollect;
    private int remainingCollections;

    public DropCollectorBlockEntity(BlockPos pos, BlockState state) {
        super(Ghostworks.DROP_COLLECTOR_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DropCollectorBlockEntity entity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (entity.ticksUntilCollect > 0) {
            entity.ticksUntilCollect--;
            return;
        }

        // Resetting to 10 and decrementing on the next ten ticks makes a pass run every 11 ticks:
        // collect at tick 0, count down on ticks 1 to 10, collect again at tick 11.
        entity.ticksUntilCollect = 10;
        entity.collectDrops(serverLevel);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getRemainingCollections() {
        return remainingCollections;
    }

    public void setRemainingCollections(int remainingCollections) {
        this.remainingCollections = Math.max(0, remainingCollections);
    }

    /**
     * Any of the six neighbours holding a MobKillingMachineBlockEntity counts; returns false while
     * the block entity has no level.
     */
    public boolean isAttachedToKiller() {
        if (level == null) {
            return false;
        }

        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof MobKillingMachineBlockEntity) {
                return true;
            }
        }

        return false;
    }

    public boolean hasValidShovel() {
        return isShovel(items.getStackInSlot(SHOVEL_SLOT));
    }

    private void collectDrops(ServerLevel serverLevel) {
        // Both checks run before the entity search, so an idle collector does no scan.
        if (!isAttachedToKiller() || !hasValidShovel()) {
            return;
        }

        // With no collections banked, the pass only goes on if the fuel matches the shovel, since
        // ensureFuel would otherwise refuse the first drop.
        if (remainingCollections <= 0 && !isFuelForShovel(items.getStackInSlot(FUEL_SLOT), items.getStackInSlot(SHOVEL_SLOT))) {
            return;
        }

        AABB collectionArea = AABB.ofSize(Vec3.atCenterOf(worldPosition), COLLECTION_RANGE, COLLECTION_RANGE, COLLECTION_RANGE);
        List<ItemEntity> drops = new ArrayList<>(MAX_DROPS_PER_COLLECTION);

        // The filter runs a simulated insert for each candidate, so drops that fit in no storage
        // slot do not use up any of the 64 places.
        serverLevel.getEntities(
                EntityTypeTest.forClass(ItemEntity.class),
                collectionArea,
                entity -> entity.isAlive() && !entity.getItem().isEmpty() && canAcceptDrop(entity.getItem()),
                drops,
                MAX_DROPS_PER_COLLECTION
        );

        if (drops.isEmpty()) {
            return;
        }

        // Inventory changes during collection only mark a pending sync, sent once at the end.
        collecting = true;
        boolean collectedAny = false;

        try {
            for (ItemEntity drop : drops) {
                // Fuel is checked for each drop, so a pass can stop midway once banked collections
                // and matching fuel run out; the drops not yet handled stay in the world.
                if (!ensureFuel()) {
                    break;
                }

                ItemStack original = drop.getItem();
                // Inserting a copy leaves the entity's stack untouched until the result is known.
                // For example, a stack of 40 with room for 25 returns 15, costs one collection,
                // and leaves the entity holding 15 items.
                ItemStack remaining = insertDrop(original.copy());
                // Nothing moved, so no collection is spent.
                if (remaining.getCount() == original.getCount()) {
                    continue;
                }

                remainingCollections--;
                collectedAny = true;

                if (remaining.isEmpty()) {
                    drop.discard();
                } else {
                    drop.setItem(remaining);
                }
            }

            if (collectedAny) {
                serverLevel.sendParticles(
                        ParticleTypes.CLOUD,
                        worldPosition.getX() + 0.5D,
                        worldPosition.getY() + 0.75D,
                        worldPosition.getZ() + 0.5D,
                        2,
                        0.22D,
                        0.12D,
                        0.22D,
                        0.01D
                );
                serverLevel.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.25F, 1.35F);
                // collecting is still true here, so this only sets syncPending; the finally block
                // sends the update.
                setChangedAndSync();
            }
        } finally {
            collecting = false;
            if (syncPending) {
                syncPending = false;
                setChangedAndSync();
            }
        }
    }

    /**
     * Uses only simulated inserts into the storage slots; returns true once any slot would take at
     * least one item.
     */
    private boolean canAcceptDrop(ItemStack stack) {
        for (int slot = STORAGE_START; slot < items.getSlots(); slot++) {
            if (items.insertItem(slot, stack, true).getCount() < stack.getCount()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the storage slots in order, stops as soon as the stack is used up, and returns what
     * did not fit.
     */
    private ItemStack insertDrop(ItemStack stack) {
        ItemStack remaining = stack;
        for (int slot = STORAGE_START; slot < items.getSlots() && !remaining.isEmpty(); slot++) {
            remaining = items.insertItem(slot, remaining, false);
        }

        return remaining;
    }

    /**
     * Banked collections are used first; at zero, one matching fuel item is consumed for 64 more.
     * Returns false when none are banked and the fuel is missing or does not match the shovel.
     */
    private boolean ensureFuel() {
        if (remainingCollections > 0) {
            return true;
        }

        ItemStack shovel = items.getStackInSlot(SHOVEL_SLOT);
        ItemStack fuel = items.getStackInSlot(FUEL_SLOT);
        if (!isFuelForShovel(fuel, shovel)) {
            return false;
        }

        fuel.shrink(1);
        // Writing the shrunk stack back fires onContentsChanged, so the change is marked and
        // synced.
        items.setStackInSlot(FUEL_SLOT, fuel);
        remainingCollections += COLLECTIONS_PER_FUEL;
        return true;
    }

    private static TagKey<Item> collectorTag(String path) {
        // Builds ghostworks:drop_collector/<path> item tags; for example, fuels/modded becomes
        // ghostworks:drop_collector/fuels/modded.
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("ghostworks", "drop_collector/" + path));
    }

    public static boolean isShovel(ItemStack stack) {
        return stack.is(ItemTags.SHOVELS) || stack.is(SHOVELS);
    }

    public static boolean isFuelMaterial(ItemStack stack) {
        if (stack.is(MODDED_FUEL)) {
            return true;
        }

        for (FuelMapping mapping : FUEL_MAPPINGS) {
            if (stack.is(mapping.fuel())) {
                return true;
            }
        }

        return false;
    }

    /**
     * A shovel in a tier tag needs that tier's fuel; a shovel that passes isShovel but is in no
     * tier tag needs modded fuel. For example, an iron-tier shovel with gold fuel returns false.
     */
    public static boolean isFuelForShovel(ItemStack fuel, ItemStack shovel) {
        if (!isShovel(shovel)) {
            return false;
        }

        for (FuelMapping mapping : FUEL_MAPPINGS) {
            if (shovel.is(mapping.shovels())) {
                return fuel.is(mapping.fuel());
            }
        }

        return fuel.is(MODDED_FUEL);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    public void dropContents() {
        // Runs on the server only. Each non-empty slot, shovel and fuel included, is dropped at
        // the block's position and then emptied, so a second call drops nothing.
        if (level == null || level.isClientSide()) {
            return;
        }

        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                items.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Always marks the block entity changed; the client update is deferred while collecting and is
     * otherwise sent only from the server.
     */
    private void setChangedAndSync() {
        setChanged();

        if (collecting) {
            syncPending = true;
            return;
        }

        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.drop_collector");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new DropCollectorMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putInt("RemainingCollections", remainingCollections);
        // The delay is saved too, so a reload keeps the tick phase; keys that are missing load as
        // 0 below.
        output.putInt("TicksUntilCollect", ticksUntilCollect);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        remainingCollections = input.getIntOr("RemainingCollections", 0);
        ticksUntilCollect = input.getIntOr("TicksUntilCollect", 0);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full custom data, so clients receive the inventory, the collection
        // count and the delay.
        return saveCustomOnly(registries);
    }
}
