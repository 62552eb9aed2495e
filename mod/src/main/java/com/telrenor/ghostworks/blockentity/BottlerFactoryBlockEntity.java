/*
 * Server-ticked block entity that takes in nearby experience orbs as a stored experience count and
 * spends it on bottles o' enchanting. Every tenth game tick, serverTick absorbs live orbs within
 * four blocks until the next orb would go past 1000. It then makes at most one bottle, spending 7
 * experience and one glass from slot 0 and adding the bottle to slot 1. Slot changes and absorbed
 * orbs mark the entity dirty and sync it. The count is saved with the items, and
 * setStoredExperience clamps it to 0–1000.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.BottlerFactoryMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ExperienceOrb;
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
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Bottler o' Factory: takes up the experience orbs around it (the mob killing machine's kills) into
 * its tank and turns glass blocks into bottles o' enchanting, 7 stored XP each.
 */
public class BottlerFactoryBlockEntity extends BlockEntity implements MenuProvider {
    private static final int GLASS_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;
    private static final int EXPERIENCE_PER_BOTTLE = 7;
    private static final int MAX_STORED_EXPERIENCE = 1000;
    /**
     * The radius is added on every side of the block's one-block box, giving a 9x9x9 area centred
     * on the block.
     */
    private static final double COLLECT_RADIUS = 4.0D;

    private final ItemStackHandler items = new ItemStackHandler(2) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Slot 1 refuses every insertion, so bottles only come out. serverTick fills it with
            // setStackInSlot, which this check does not gate.
            return slot == GLASS_SLOT && stack.is(Items.GLASS);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };

    private int storedExperience;

    public BottlerFactoryBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.BOTTLER_FACTORY_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BottlerFactoryBlockEntity bottler) {
        // Works once every 10 game ticks. For example, game time 20 and 30 run, and 25 returns at
        // once.
        if (level.getGameTime() % 10L != 0L) {
            return;
        }
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(COLLECT_RADIUS), orb -> orb.isAlive())) {
            // The loop stops at the first orb that does not fit, even if a later, smaller orb
            // would. For example, with 995 stored, a 7-point orb ends absorption for this run.
            if (bottler.storedExperience + orb.getValue() > MAX_STORED_EXPERIENCE) {
                break;
            }
            bottler.storedExperience += orb.getValue();
            // The orb is removed only after its value has been counted.
            orb.discard();
            bottler.setChangedAndSync();
        }
        ItemStack output = bottler.items.getStackInSlot(OUTPUT_SLOT);
        // Needs at least 7 stored, glass in slot 0, and an output slot that is empty or holds a
        // bottle stack below its maximum size.
        if (bottler.storedExperience >= EXPERIENCE_PER_BOTTLE && bottler.items.getStackInSlot(GLASS_SLOT).is(Items.GLASS)
                && (output.isEmpty() || output.is(Items.EXPERIENCE_BOTTLE) && output.getCount() < output.getMaxStackSize())) {
            bottler.storedExperience -= EXPERIENCE_PER_BOTTLE;
            // extractItem and setStackInSlot both fire onContentsChanged, which also saves and
            // syncs the lowered experience count.
            bottler.items.extractItem(GLASS_SLOT, 1, false);
            // An empty output has count 0, so the first bottle gives a stack of 1; a stack of 12
            // becomes a new stack of 13.
            bottler.items.setStackInSlot(OUTPUT_SLOT, new ItemStack(Items.EXPERIENCE_BOTTLE, output.getCount() + 1));
        }
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int getStoredExperience() {
        return storedExperience;
    }

    public void setStoredExperience(int storedExperience) {
        // Out-of-range values are clamped, not rejected: 1200 becomes 1000, and -5 becomes 0.
        this.storedExperience = Math.max(0, Math.min(MAX_STORED_EXPERIENCE, storedExperience));
    }

    public int getMaxStoredExperience() {
        return MAX_STORED_EXPERIENCE;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Runs before removal, so the glass and bottles still in the slots drop.
        dropContents();
    }

    public void dropContents() {
        // Only the server, with a level present, spawns the dropped items.
        if (level == null || level.isClientSide()) {
            return;
        }
        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                // Clearing through the handler fires onContentsChanged, so the empty slots are
                // saved and synced.
                items.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Same state passed twice, because only block entity data changed; the update sends it
            // to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        // The experience count is saved next to the items, so a reload keeps the tank level.
        output.putInt("StoredExperience", storedExperience);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        // A save without StoredExperience loads as 0; this path does not clamp the value.
        storedExperience = input.getIntOr("StoredExperience", 0);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ghostworks.bottler_factory");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new BottlerFactoryMenu(containerId, playerInventory, this);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the items and StoredExperience, the same fields saveAdditional writes.
        return saveCustomOnly(registries);
    }
}
