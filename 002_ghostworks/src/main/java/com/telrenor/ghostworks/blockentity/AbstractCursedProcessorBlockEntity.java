/*
 * A base block entity for a three-slot machine: cursed carbon in slot 0, a processed item in slot
 * 1 and the product in slot 2. `serverTick` runs every tick. While a result exists, carbon is
 * present and the output has room, it advances `progress` up to `PROCESS_TICKS`. It then assembles
 * the result once, caches it in `pendingResult`, consumes one carbon and one input, and merges the
 * result into the output. Subclasses decide which inputs are accepted, what they produce, the
 * menu, the working sound and the block. The items and progress are saved and also sent to clients
 * through the update tag, while the cached result is dropped on load and whenever the input slot
 * changes.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.AbstractCursedProcessorBlock;
import com.telrenor.ghostworks.menu.CursedProcessorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractCursedProcessorBlockEntity extends BlockEntity implements MenuProvider {
    // Ticks required to finish one job. 100 = 5 seconds at vanilla 20 TPS.
    public static final int PROCESS_TICKS = 100;

    /**
     * These slot indices are shared by the handler's validity switch and the tick logic.
     */
    public static final int CARBON_SLOT = 0;
    public static final int INPUT_SLOT = 1;
    public static final int OUTPUT_SLOT = 2;
    public static final int SLOT_COUNT = 3;

    private final String titleKey;
    /**
     * Insertion checks go through `isItemValid`. Carbon only takes `CURSED_CARBON`, the input slot
     * defers to the subclass, and the output slot rejects every insert, so products only arrive
     * from `finishProcess`.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case CARBON_SLOT -> stack.is((Item) Ghostworks.CURSED_CARBON.get());
                case INPUT_SLOT -> acceptsInput(stack);
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            // A new or changed input makes any result assembled for the old input stale, so it is
            // discarded and rebuilt at completion.
            if (slot == INPUT_SLOT) {
                pendingResult = ItemStack.EMPTY;
            }
            setChangedAndSync();
        }
    };

    /**
     * Ticks worked on the current job, from 0 to `PROCESS_TICKS`. It is held at `PROCESS_TICKS`
     * while a finished job waits for output room.
     */
    private int progress;
    /**
     * The result is built once when the job completes and kept until it is delivered or
     * invalidated.
     */
    private ItemStack pendingResult = ItemStack.EMPTY;

    protected AbstractCursedProcessorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, String titleKey) {
        super(type, pos, state);
        this.titleKey = titleKey;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractCursedProcessorBlockEntity machine) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ItemStack input = machine.items.getStackInSlot(INPUT_SLOT);
        ItemStack preview = machine.getPreviewResult(serverLevel, input);
        // Carbon is only checked for presence here and is consumed on completion. Without a recipe
        // for the input or without carbon, the machine goes idle and loses its progress.
        if (preview.isEmpty() || machine.items.getStackInSlot(CARBON_SLOT).isEmpty()) {
            machine.setActive(serverLevel, false);
            machine.resetProgress();
            return;
        }

        // Progress only advances while below the limit. Once it reaches 100, this block is skipped
        // and the job waits in the completion branch.
        if (machine.progress < PROCESS_TICKS) {
            // If the preview would not fit the output now, the job restarts from zero instead of
            // pausing.
            if (!machine.canFit(preview)) {
                machine.setActive(serverLevel, false);
                machine.resetProgress();
                return;
            }
            machine.setActive(serverLevel, true);
            machine.progress++;
            // Every 20th tick (20, 40 … 100) the machine plays effects, with the pitch randomised
            // between 0.8 and 1.05.
            if (machine.progress % 20 == 0) {
                machine.emitWorkingParticles(serverLevel);
                serverLevel.playSound(null, pos, machine.getWorkingSound(), SoundSource.BLOCKS, 0.25F, 0.8F + serverLevel.getRandom().nextFloat() * 0.25F);
            }
        }

        // This branch is reached on the tick progress hits 100 and on every later tick until
        // delivery. A full output slot leaves progress at 100 and the cached result in place, and
        // delivery is retried each tick.
        if (machine.progress >= PROCESS_TICKS) {
            machine.setActive(serverLevel, false);
            if (machine.pendingResult.isEmpty()) {
                machine.pendingResult = machine.assembleResult(serverLevel, machine.items.getStackInSlot(INPUT_SLOT));
            }
            if (!machine.pendingResult.isEmpty() && machine.canFit(machine.pendingResult)) {
                machine.finishProcess(serverLevel);
            }
        }

        // The save is marked and a block update is sent on every server tick that gets this far.
        machine.setChangedAndSync();
    }

    private void emitWorkingParticles(ServerLevel level) {
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 1.02D;
        double z = worldPosition.getZ() + 0.5D;
        // Particles are chosen by the concrete subclass. Any type other than the furnace and
        // grinder gets crit and smoke.
        if (this instanceof CursedFurnaceBlockEntity) {
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 3, 0.22D, 0.12D, 0.22D, 0.01D);
            level.sendParticles(ParticleTypes.LAVA, x, y - 0.2D, z, 1, 0.18D, 0.04D, 0.18D, 0.0D);
        } else if (this instanceof CursedGrinderBlockEntity) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 4, 0.30D, 0.15D, 0.30D, 0.045D);
            level.sendParticles(ParticleTypes.CRIT, x, y, z, 3, 0.25D, 0.10D, 0.25D, 0.02D);
        } else {
            level.sendParticles(ParticleTypes.CRIT, x, y, z, 4, 0.30D, 0.08D, 0.22D, 0.035D);
            level.sendParticles(ParticleTypes.SMOKE, x, y, z, 2, 0.18D, 0.05D, 0.18D, 0.01D);
        }
    }

    private void setActive(ServerLevel level, boolean active) {
        BlockState state = getBlockState();
        // The block is only rewritten when it has the `ACTIVE` property and the value actually
        // changes, which avoids a `setBlock` update on every tick.
        if (state.hasProperty(AbstractCursedProcessorBlock.ACTIVE) && state.getValue(AbstractCursedProcessorBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AbstractCursedProcessorBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    private void finishProcess(ServerLevel level) {
        items.getStackInSlot(CARBON_SLOT).shrink(1);
        items.getStackInSlot(INPUT_SLOT).shrink(1);
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        if (output.isEmpty()) {
            // An empty output receives a copy, so the cleared `pendingResult` cannot alias the
            // stored stack.
            items.setStackInSlot(OUTPUT_SLOT, pendingResult.copy());
        } else {
            // `canFit` has already ensured same item and components and a total within the max
            // stack size.
            output.grow(pendingResult.getCount());
            items.setStackInSlot(OUTPUT_SLOT, output);
        }
        progress = 0;
        pendingResult = ItemStack.EMPTY;
        level.sendParticles(ParticleTypes.SOUL, worldPosition.getX() + 0.5D, worldPosition.getY() + 1.0D, worldPosition.getZ() + 0.5D, 10, 0.30D, 0.18D, 0.30D, 0.025D);
        level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.45F, 1.25F);
    }

    private void resetProgress() {
        // The entity is only marked and synced when there was something to reset.
        if (progress != 0 || !pendingResult.isEmpty()) {
            progress = 0;
            pendingResult = ItemStack.EMPTY;
            setChangedAndSync();
        }
    }

    private boolean canFit(ItemStack result) {
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        // `&&` binds tighter than `||`, so an empty output always fits. Otherwise the item and
        // components must match and the counts must fit, e.g. 60 + 4 ≤ 64 fits but 60 + 5 does
        // not.
        return output.isEmpty() || ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize();
    }

    protected abstract boolean acceptsInput(ItemStack input);

    protected abstract ItemStack getPreviewResult(ServerLevel level, ItemStack input);

    /**
     * By default the final result equals the preview. A subclass can override this to build the
     * delivered stack differently at completion time.
     */
    protected ItemStack assembleResult(ServerLevel level, ItemStack input) {
        return getPreviewResult(level, input);
    }

    public abstract MenuType<?> getMenuType();

    protected abstract SoundEvent getWorkingSound();

    public abstract Block getMachineBlock();

    public ItemStackHandler getItems() {
        return items;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return PROCESS_TICKS;
    }

    public ItemStack getInputStack() {
        return items.getStackInSlot(INPUT_SLOT);
    }

    public ItemStack getOutputStack() {
        return items.getStackInSlot(OUTPUT_SLOT);
    }

    public boolean hasCarbon() {
        return !items.getStackInSlot(CARBON_SLOT).isEmpty();
    }

    public boolean isActive() {
        // This is true only mid-job: both 0 and a completed 100 report inactive.
        return progress > 0 && progress < PROCESS_TICKS;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Every non-empty slot is dropped at the block's corner coordinates and then emptied, so a
     * second call drops nothing. On the client side nothing happens.
     */
    public void dropContents() {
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
     * `setChanged` flags the entity for saving, and on the server `sendBlockUpdated` pushes
     * `getUpdatePacket` data to clients.
     */
    protected void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(titleKey);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CursedProcessorMenu(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Only items and progress persist. `pendingResult` is rebuilt from the input when needed.
        items.serialize(output.child("Items"));
        output.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        // A missing `Progress` value loads as 0, and the cache is cleared so completion
        // reassembles the result from the loaded input.
        progress = input.getIntOr("Progress", 0);
        pendingResult = ItemStack.EMPTY;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same custom data that is saved, meaning the item slots and progress,
        // for the menu screen to display.
        return saveCustomOnly(registries);
    }
}
