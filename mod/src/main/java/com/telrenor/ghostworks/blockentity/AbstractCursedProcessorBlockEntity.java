/*
 * Runs a three-slot machine: a carbon slot, an input slot and an output slot. Each server tick it
 * counts progress up to PROCESS_TICKS while carbon and input are present, the input has a
 * non-empty preview result, and that result fits the output. At the end of a cycle it takes one
 * carbon and one input and adds the assembled result to the output. Subclasses decide which inputs
 * are accepted, how the preview and the result are computed, the working sound, the menu type and
 * the block. The preview is cached against the input item and the level's recipe map, and the
 * assembled result is held until the output has room. Slot changes and resets save the entity and
 * push a block update to clients.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeMap;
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
    public static final int CARBON_SLOT = 0;
    public static final int INPUT_SLOT = 1;
    public static final int OUTPUT_SLOT = 2;
    public static final int SLOT_COUNT = 3;
    /**
     * Sound and particles fire when progress is a multiple of 20 after the increment, so a full
     * cycle gives five bursts, at 20, 40, 60, 80 and 100.
     */
    public static final int PROCESS_TICKS = 100;

    private final String titleKey;
    /**
     * isItemValid returns false for the output slot, so the handler refuses items offered there.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case CARBON_SLOT -> stack.is(Ghostworks.CURSED_CARBON.get());
                case INPUT_SLOT -> acceptsInput(stack);
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every slot change marks the entity dirty and, on the server, sends a block update so
            // open screens and clients see the new contents.
            setChangedAndSync();
        }
    };

    /**
     * Ticks counted in the current cycle, from 0 to PROCESS_TICKS; it stays at PROCESS_TICKS while
     * the finished result waits for output room.
     */
    private int progress;
    /**
     * The result assembled for the current cycle, and a one-count copy of the input it was built
     * from.
     */
    private ItemStack pendingResult = ItemStack.EMPTY;
    private ItemStack pendingInput = ItemStack.EMPTY;
    /**
     * Cache keys and value for cachedPreview; a null recipe map forces the next lookup to
     * recompute.
     */
    private ItemStack previewInput = ItemStack.EMPTY;
    private ItemStack previewResult = ItemStack.EMPTY;
    private RecipeMap previewRecipes;

    protected AbstractCursedProcessorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, String titleKey) {
        super(type, pos, state);
        this.titleKey = titleKey;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractCursedProcessorBlockEntity machine) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // With no input or no carbon, the machine goes idle and the cycle is lost.
        if (machine.items.getStackInSlot(INPUT_SLOT).isEmpty() || machine.items.getStackInSlot(CARBON_SLOT).isEmpty()) {
            machine.setActive(serverLevel, false);
            machine.resetProgress();
            return;
        }

        ItemStack preview = machine.cachedPreview(serverLevel);
        if (preview.isEmpty()) {
            machine.setActive(serverLevel, false);
            machine.resetProgress();
            return;
        }

        // While counting, a full or mismatched output resets progress to zero instead of pausing
        // it.
        if (machine.progress < PROCESS_TICKS) {
            if (!machine.canFit(preview)) {
                machine.setActive(serverLevel, false);
                machine.resetProgress();
                return;
            }
            machine.setActive(serverLevel, true);
            machine.progress++;
            if (machine.progress % 20 == 0) {
                machine.emitWorkingParticles(serverLevel);
                // The pitch is randomised between 0.8 and 1.05.
                serverLevel.playSound(null, pos, machine.getWorkingSound(), SoundSource.BLOCKS, 0.25F, 0.8F + serverLevel.getRandom().nextFloat() * 0.25F);
            }
        }

        // This is also reached on the tick that brings progress to 100. After that the counting
        // branch is skipped and only the check on the pending result runs each tick.
        if (machine.progress >= PROCESS_TICKS) {
            machine.setActive(serverLevel, false);
            // The result is assembled once per cycle and held, so repeated ticks spent waiting for
            // output room do not assemble it again unless the input item has changed.
            ItemStack currentInput = machine.items.getStackInSlot(INPUT_SLOT);
            if (machine.pendingResult.isEmpty() || !ItemStack.isSameItemSameComponents(currentInput, machine.pendingInput)) {
                machine.pendingResult = machine.assembleResult(serverLevel, currentInput);
                machine.pendingInput = currentInput.copyWithCount(1);
            }
            // If assembly gives an empty stack, or the output has no room, progress stays at 100
            // and the check repeats next tick.
            if (!machine.pendingResult.isEmpty() && machine.canFit(machine.pendingResult)) {
                machine.finishProcess(serverLevel);
            }
        }

        // Marks the entity dirty on every tick that passes the first guards, even when nothing
        // changed.
        machine.setChanged();
    }

    protected abstract boolean acceptsInput(ItemStack input);

    protected abstract ItemStack getPreviewResult(ServerLevel level, ItemStack input);

    /**
     * The default returns a copy of the cached preview, so pendingResult never shares a stack
     * object with the cache.
     */
    protected ItemStack assembleResult(ServerLevel level, ItemStack input) {
        return cachedPreview(level).copy();
    }

    protected abstract SoundEvent getWorkingSound();

    public abstract MenuType<?> getMenuType();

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

    /**
     * Active means partway through a cycle, so a machine waiting at 100 for output room counts as
     * inactive.
     */
    public boolean isActive() {
        return progress > 0 && progress < PROCESS_TICKS;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        dropContents();
    }

    /**
     * Does nothing on the client. Each non-empty slot is dropped and then emptied, so a second
     * call drops nothing more.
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

    protected void setChangedAndSync() {
        setChanged();
        // The block update sent here leads to the packet from getUpdatePacket, which carries the
        // tag from getUpdateTag.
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
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new CursedProcessorMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("Items"));
        output.putInt("Progress", progress);
    }

    /**
     * The pending result and the preview key are cleared, so the first tick after loading rebuilds
     * both from the loaded items.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("Items").ifPresent(items::deserialize);
        progress = input.getIntOr("Progress", 0);
        pendingResult = ItemStack.EMPTY;
        previewRecipes = null;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client gets the same custom data as the save: the items and the progress.
        return saveCustomOnly(registries);
    }

    // Recomputes the preview only when the input item or the recipe set has changed.
    private ItemStack cachedPreview(ServerLevel level) {
        ItemStack input = items.getStackInSlot(INPUT_SLOT);
        RecipeMap recipes = level.recipeAccess().recipeMap();
        // The recipe map is compared by reference, so a new map object invalidates the cache.
        // Inputs are compared ignoring count, so a stack going from 5 to 4 of the same item reuses
        // the cached preview.
        if (previewRecipes != recipes || !ItemStack.isSameItemSameComponents(input, previewInput)) {
            previewInput = input.copyWithCount(1);
            previewResult = getPreviewResult(level, input);
            previewRecipes = recipes;
        }
        return previewResult;
    }

    private void emitWorkingParticles(ServerLevel level) {
        double x = worldPosition.getX() + 0.5D;
        double y = worldPosition.getY() + 1.02D;
        double z = worldPosition.getZ() + 0.5D;
        // The particle style is chosen by the concrete subclass type; any other subclass gets crit
        // and smoke.
        if (this instanceof CursedFurnaceBlockEntity) {
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 3, 0.22D, 0.12D, 0.22D, 0.01D);
            level.sendParticles(ParticleTypes.LAVA, x, y - 0.2D, z, 1, 0.18D, 0.04D, 0.18D, 0.0D);
        } else if (this instanceof CursedGrinderBlockEntity) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 4, 0.3D, 0.15D, 0.3D, 0.045D);
            level.sendParticles(ParticleTypes.CRIT, x, y, z, 3, 0.25D, 0.1D, 0.25D, 0.02D);
        } else {
            level.sendParticles(ParticleTypes.CRIT, x, y, z, 4, 0.3D, 0.08D, 0.22D, 0.035D);
            level.sendParticles(ParticleTypes.SMOKE, x, y, z, 2, 0.18D, 0.05D, 0.18D, 0.01D);
        }
    }

    private void setActive(ServerLevel level, boolean active) {
        BlockState state = getBlockState();
        // The block is written only when it has the ACTIVE property and the value really changes,
        // which avoids a block update on every tick.
        if (state.hasProperty(AbstractCursedProcessorBlock.ACTIVE)
                && state.getValue(AbstractCursedProcessorBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AbstractCursedProcessorBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    private void finishProcess(ServerLevel level) {
        // The carbon and input stacks are shrunk in place on the stacks the handler returns.
        items.getStackInSlot(CARBON_SLOT).shrink(1);
        items.getStackInSlot(INPUT_SLOT).shrink(1);
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        if (output.isEmpty()) {
            items.setStackInSlot(OUTPUT_SLOT, pendingResult.copy());
        } else {
            output.grow(pendingResult.getCount());
            // The grown stack is written back through setStackInSlot so the handler's change hook
            // runs and the slot is synced.
            items.setStackInSlot(OUTPUT_SLOT, output);
        }
        progress = 0;
        pendingResult = ItemStack.EMPTY;
        // Clearing the recipe key forces the next tick to recompute the preview for whatever input
        // remains.
        previewRecipes = null;
        level.sendParticles(ParticleTypes.SOUL, worldPosition.getX() + 0.5D, worldPosition.getY() + 1.0D, worldPosition.getZ() + 0.5D, 10, 0.3D, 0.18D, 0.3D, 0.025D);
        level.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.45F, 1.25F);
    }

    private void resetProgress() {
        // Syncs only when there was progress or a pending result to clear, so an idle machine
        // sends no update every tick.
        if (progress != 0 || !pendingResult.isEmpty()) {
            progress = 0;
            pendingResult = ItemStack.EMPTY;
            setChangedAndSync();
        }
    }

    private boolean canFit(ItemStack result) {
        ItemStack output = items.getStackInSlot(OUTPUT_SLOT);
        // && binds tighter than ||, so an empty output accepts any result. Otherwise item and
        // components must match and the total must fit: 60 plus 4 fits a 64-item stack, 61 plus 4
        // does not.
        return output.isEmpty() || ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize();
    }
}
