/*
 * Pulls item entities lying around the block into an internal inventory, but only while a
 * MobKillingMachineBlockEntity sits on one of its six sides and a shovel is in the shovel slot.
 * The static server tick counts down and then calls collectDrops. collectDrops gathers item
 * entities in a cube around the block, refills a pool of collections through ensureFuel by burning
 * fuel that matches the shovel tier, and stores each drop through insertDrop. Any change to the
 * item handler, and any pass that collects something, marks the block dirty and pushes a block
 * update. The update tag carries the full saved state, and breaking the block spills every slot.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.DropCollectorMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class DropCollectorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot 0 holds the shovel, slot 1 the fuel, and slots 2 through 19 are the 18 storage slots,
     * which is why the handler is sized 2 + STORAGE_SLOTS = 20.
     */
    private static final int SHOVEL_SLOT = 0;
    private static final int FUEL_SLOT = 1;
    private static final int STORAGE_START = 2;
    private static final int STORAGE_SLOTS = 18;
    /**
     * One fuel item buys 64 collections; a collection is one item entity taken in full or in part,
     * whatever its stack size.
     */
    private static final int COLLECTIONS_PER_FUEL = 64;
    /**
     * Full edge length of the pickup cube, so it reaches 3.5 blocks from the block's centre along
     * each axis.
     */
    private static final double COLLECTION_RANGE = 7.0D;

    /**
     * These slot rules also govern insertDrop's insertItem calls; the shovel and fuel slots refuse
     * other items, while storage slots accept anything.
     */
    private final ItemStackHandler items = new ItemStackHandler(2 + STORAGE_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SHOVEL_SLOT) return isShovel(stack);
            if (slot == FUEL_SLOT) return isFuelMaterial(stack);
            return true;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every slot change, including the fuel shrink in ensureFuel, marks the block dirty
            // and sends a client update.
            setChangedAndSync();
        }
    };

    private int ticksUntilCollect;
    /**
     * Collections left from the last fuel item burned; ensureFuel refills it only once it reaches
     * zero.
     */
    private int remainingCollections;

    public DropCollectorBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.DROP_COLLECTOR_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DropCollectorBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // A pass runs when the counter is 0 and resets it to 10, so the next ten ticks only count
        // down and passes happen every 11 ticks.
        if (blockEntity.ticksUntilCollect > 0) {
            blockEntity.ticksUntilCollect--;
            return;
        }

        blockEntity.ticksUntilCollect = 10;
        blockEntity.collectDrops(serverLevel);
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

    public boolean isAttachedToKiller() {
        if (level == null) return false;

        // Checks all six neighbours, and any adjacent MobKillingMachineBlockEntity is enough.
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
        // Both conditions are rechecked on every pass, so removing the shovel or the neighbouring
        // machine stops collection before any fuel is burned.
        if (!isAttachedToKiller() || !hasValidShovel()) return;

        AABB area = AABB.ofSize(Vec3.atCenterOf(worldPosition), COLLECTION_RANGE, COLLECTION_RANGE, COLLECTION_RANGE);
        List<ItemEntity> drops = serverLevel.getEntitiesOfClass(
                ItemEntity.class,
                area,
                itemEntity -> itemEntity.isAlive() && !itemEntity.getItem().isEmpty()
        );

        if (drops.isEmpty()) return;

        boolean collectedAny = false;
        for (ItemEntity itemEntity : drops) {
            // Fuel is checked before each entity, so a pass stops at the first drop that needs a
            // new fuel item when no matching fuel is present; drops already taken stay stored.
            if (!ensureFuel()) break;

            ItemStack before = itemEntity.getItem();
            // The handler gets a copy, not the entity's own stack. Equal counts mean nothing fit,
            // and the entity is skipped without using a collection. Example: 64 cobblestone with
            // room for 40 leaves a remainder of 24, uses one collection, and the entity keeps 24.
            ItemStack remainder = insertDrop(before.copy());
            if (remainder.getCount() == before.getCount()) continue;

            remainingCollections--;
            collectedAny = true;

            if (remainder.isEmpty()) {
                itemEntity.discard();
            } else {
                itemEntity.setItem(remainder);
            }
        }

        // Particles, sound and one sync fire once per pass, not once per drop.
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
            setChangedAndSync();
        }
    }

    private ItemStack insertDrop(ItemStack drop) {
        ItemStack remainder = drop;

        // Fills the storage slots in order from slot 2 and stops once nothing is left; the result
        // is whatever did not fit, empty when everything was stored.
        for (int slot = STORAGE_START; slot < items.getSlots() && !remainder.isEmpty(); slot++) {
            remainder = items.insertItem(slot, remainder, false);
        }

        return remainder;
    }

    private boolean ensureFuel() {
        // While collections remain, this succeeds without burning anything. Otherwise the fuel
        // slot must hold the material of the shovel's tier, such as planks for a wooden shovel;
        // one item is removed and 64 collections are added.
        if (remainingCollections > 0) return true;

        ItemStack shovel = items.getStackInSlot(SHOVEL_SLOT);
        ItemStack fuelStack = items.getStackInSlot(FUEL_SLOT);
        if (!isFuelForShovel(fuelStack, shovel)) return false;

        fuelStack.shrink(1);
        // Writing the shrunk stack back through setStackInSlot fires onContentsChanged, so the new
        // count is synced.
        items.setStackInSlot(FUEL_SLOT, fuelStack);
        remainingCollections += COLLECTIONS_PER_FUEL;
        return true;
    }

    public static boolean isShovel(ItemStack stack) {
        return stack.is(Items.WOODEN_SHOVEL)
                || stack.is(Items.STONE_SHOVEL)
                || stack.is(Items.IRON_SHOVEL)
                || stack.is(Items.GOLDEN_SHOVEL)
                || stack.is(Items.DIAMOND_SHOVEL)
                || stack.is(Items.NETHERITE_SHOVEL);
    }

    /**
     * Accepts fuel for every shovel tier, so the slot can hold a material that the current shovel
     * cannot burn; isFuelForShovel decides what is actually consumed.
     */
    public static boolean isFuelMaterial(ItemStack stack) {
        return stack.is(ItemTags.PLANKS)
                || stack.is(Items.COBBLESTONE)
                || stack.is(Items.IRON_INGOT)
                || stack.is(Items.GOLD_INGOT)
                || stack.is(Items.DIAMOND)
                || stack.is(Items.NETHERITE_INGOT);
    }

    public static boolean isFuelForShovel(ItemStack fuel, ItemStack shovel) {
        if (shovel.is(Items.WOODEN_SHOVEL)) return fuel.is(ItemTags.PLANKS);
        if (shovel.is(Items.STONE_SHOVEL)) return fuel.is(Items.COBBLESTONE);
        if (shovel.is(Items.IRON_SHOVEL)) return fuel.is(Items.IRON_INGOT);
        if (shovel.is(Items.GOLDEN_SHOVEL)) return fuel.is(Items.GOLD_INGOT);
        if (shovel.is(Items.DIAMOND_SHOVEL)) return fuel.is(Items.DIAMOND);
        if (shovel.is(Items.NETHERITE_SHOVEL)) return fuel.is(Items.NETHERITE_INGOT);
        // A non-shovel or empty shovel slot matches no fuel.
        return false;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    public void dropContents() {
        // Runs only on the server. Each slot is cleared right after it is spilled at the block's
        // corner coordinates, so no stack is dropped twice.
        if (level == null || level.isClientSide()) return;

        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (stack.isEmpty()) continue;

            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
            items.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // The same state is passed as old and new, so the call serves only to send the block
            // entity data packet from getUpdatePacket.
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
        // These keys must match the ones read in loadAdditional.
        items.serialize(output.child("Items"));
        output.putInt("RemainingCollections", remainingCollections);
        output.putInt("TicksUntilCollect", ticksUntilCollect);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        // Missing keys default to 0, so the block starts with no stored collections and makes its
        // first pass on the next tick.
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
        // Sends the same custom data as a save, so the client copy of the items and counters
        // matches the server.
        return saveCustomOnly(registries);
    }
}
