/*
 * Implements a 27-slot soaking basin that turns soakable leather items into soggy leather, using
 * stored water as the limit. Each server tick, serverTick picks the first slot whose item has a
 * positive yield, enough water for that yield and room for the output. It counts PROCESS_TICKS on
 * that slot, then removes one item and the same number of water units as the yield, and adds that
 * many soggy leather to the contents. Water comes and goes in whole-bucket steps through addBucket
 * and removeBucket, and every change is mirrored into the block's WATER_LEVEL property. Through
 * any face, hoppers may insert only soakable items and extract only soggy leather.
 */
package com.telrenor.ghostworks.blockentity;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.SoakBasinBlock;
import com.telrenor.ghostworks.menu.SoakBasinMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class SoakBasinBlockEntity extends RandomizableContainerBlockEntity implements WorldlyContainer {
    public static final int SLOT_COUNT = 27;
    public static final int PROCESS_TICKS = 100;
    public static final int UNITS_PER_BUCKET = 8;
    /**
     * Three buckets of UNITS_PER_BUCKET; addBucket refuses any fill that would pass this cap.
     */
    public static final int MAX_WATER_UNITS = 24;

    /**
     * One shared 0..26 array, returned for every face so automation sees every slot.
     */
    private static final int[] ALL_SLOTS = createSlots();

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Stays within 0..MAX_WATER_UNITS; one unit is spent per soggy leather produced.
     */
    private int waterUnits;
    private int processTicks;
    /**
     * -1 means no slot is being processed; processTicks only counts progress for this slot.
     */
    private int processingSlot = -1;

    public SoakBasinBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ghostworks.SOAK_BASIN_BE.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SoakBasinBlockEntity basin) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The scan runs every tick, so if the item is taken out or the water drops mid-cycle,
        // another slot is chosen or progress resets.
        int candidate = basin.findProcessableSlot();
        if (candidate < 0) {
            basin.resetProgress();
            return;
        }

        // Moving to a different slot throws away the ticks built up on the previous one.
        if (candidate != basin.processingSlot) {
            basin.processingSlot = candidate;
            basin.processTicks = 0;
        }

        basin.processTicks++;
        if (basin.processTicks < PROCESS_TICKS) {
            // While in progress, the entity is marked changed only once every 20 ticks rather than
            // on every tick.
            if (basin.processTicks % 20 == 0) {
                basin.setChanged();
            }
            return;
        }

        ItemStack input = basin.items.get(candidate);
        int recovered = recoveryYield(input);
        // Checks the conditions again on the finishing tick so nothing is consumed when they no
        // longer hold.
        if (recovered <= 0 || basin.waterUnits < recovered || !basin.canStoreOutput(candidate, recovered)) {
            basin.resetProgress();
            return;
        }

        // The input is shrunk before storeOutput on purpose: a stack of one becomes empty, so
        // storeOutput writes the output into that freed slot, just as canStoreOutput assumed.
        input.shrink(1);
        basin.waterUnits -= recovered;
        basin.storeOutput(candidate, recovered);
        // Clearing the slot makes the next tick rescan from slot 0 instead of carrying on with the
        // same stack.
        basin.processingSlot = -1;
        basin.processTicks = 0;
        basin.updateWaterState();
        basin.setChanged();
        serverLevel.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5D, pos.getY() + 0.75D, pos.getZ() + 0.5D,
                8, 0.3D, 0.08D, 0.3D, 0.02D);
        level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.55F, 0.8F);
    }

    /**
     * Soggy leather is excluded first, so the output can never be soaked again even if it matches
     * the tag or can be repaired with leather.
     */
    public static boolean isSoakable(ItemStack stack) {
        return !stack.isEmpty()
                && !stack.is(Ghostworks.SOGGY_LEATHER.get())
                && (stack.is(Items.LEATHER)
                || stack.is(Ghostworks.SOAKABLE_LEATHER_ITEMS)
                || stack.isValidRepairItem(new ItemStack(Items.LEATHER)));
    }

    /**
     * Plain leather yields 1, and worn gear yields in proportion to its durability. Example: base
     * 8, max damage 80, damage 60 gives remaining 0.25, and ceil(8 × 0.25) = 2. Any soakable
     * damageable item yields at least 1.
     */
    public static int recoveryYield(ItemStack stack) {
        if (!isSoakable(stack)) {
            return 0;
        }

        int base = stack.is(Items.LEATHER) ? 1 : baseLeatherValue(stack);
        if (stack.isDamageableItem() && stack.getMaxDamage() > 0) {
            double remaining = (double) (stack.getMaxDamage() - stack.getDamageValue()) / stack.getMaxDamage();
            return Math.max(1, (int) Math.ceil(base * Math.clamp(remaining, 0.0D, 1.0D)));
        }

        return base;
    }

    /**
     * Chooses the base yield from the equippable slot; an item with no equippable component, or an
     * unlisted slot, counts as 1.
     */
    private static int baseLeatherValue(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable == null) {
            return 1;
        }

        return switch (equippable.slot()) {
            case HEAD -> 5;
            case BODY -> 6;
            case CHEST -> 8;
            case LEGS -> 7;
            case FEET -> 4;
            default -> 1;
        };
    }

    /**
     * The first match in slot order wins, so lower-index slots are always processed before higher
     * ones.
     */
    private int findProcessableSlot() {
        for (int slot = 0; slot < this.items.size(); slot++) {
            ItemStack stack = this.items.get(slot);
            int recovered = recoveryYield(stack);
            if (recovered > 0 && this.waterUnits >= recovered && this.canStoreOutput(slot, recovered)) {
                return slot;
            }
        }
        return -1;
    }

    private boolean canStoreOutput(int sourceSlot, int count) {
        // A single remaining input frees its own slot for the output.
        if (this.items.get(sourceSlot).getCount() == 1) {
            return true;
        }

        // Otherwise any other empty slot, or a soggy leather stack with room for the full count,
        // will do; partial merges are not allowed.
        for (int slot = 0; slot < this.items.size(); slot++) {
            if (slot == sourceSlot) {
                continue;
            }

            ItemStack stack = this.items.get(slot);
            if (stack.isEmpty() || (stack.is(Ghostworks.SOGGY_LEATHER.get())
                    && stack.getCount() + count <= stack.getMaxStackSize())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects the input to have been shrunk already, and uses the same search order as
     * canStoreOutput so that the slot that check found is filled here.
     */
    private void storeOutput(int sourceSlot, int count) {
        ItemStack source = this.items.get(sourceSlot);
        if (source.isEmpty()) {
            this.items.set(sourceSlot, new ItemStack(Ghostworks.SOGGY_LEATHER.get(), count));
            return;
        }

        // The first empty slot or the first soggy stack with room wins, whichever comes first in
        // index order.
        for (int slot = 0; slot < this.items.size(); slot++) {
            if (slot == sourceSlot) {
                continue;
            }
            ItemStack stack = this.items.get(slot);
            if (stack.isEmpty()) {
                this.items.set(slot, new ItemStack(Ghostworks.SOGGY_LEATHER.get(), count));
                return;
            }
            if (stack.is(Ghostworks.SOGGY_LEATHER.get()) && stack.getCount() + count <= stack.getMaxStackSize()) {
                stack.grow(count);
                return;
            }
        }
    }

    /**
     * The guard lets a fill through only at 16 units or less. Processing can leave odd amounts
     * such as 21, and these block a refill because 21 + 8 > 24.
     */
    public boolean addBucket() {
        if (this.waterUnits > MAX_WATER_UNITS - UNITS_PER_BUCKET) {
            return false;
        }
        this.waterUnits += UNITS_PER_BUCKET;
        this.updateWaterState();
        this.setChanged();
        return true;
    }

    public boolean canRemoveBucket() {
        return this.waterUnits >= UNITS_PER_BUCKET;
    }

    /**
     * Only a full bucket's worth can be taken out, so leftovers of 1..7 units stay in the basin.
     */
    public boolean removeBucket() {
        if (!this.canRemoveBucket()) {
            return false;
        }
        this.waterUnits -= UNITS_PER_BUCKET;
        this.updateWaterState();
        this.setChanged();
        return true;
    }

    public int getWaterUnits() {
        return this.waterUnits;
    }

    public int getProcessTicks() {
        return this.processTicks;
    }

    private void updateWaterState() {
        // Returns early when the entity is not yet attached to a level, so the block state is not
        // touched.
        if (this.level == null) {
            return;
        }

        // Ceiling division into buckets: 0 gives 0, 1..8 gives 1, 9..16 gives 2 and 17..24 gives
        // 3.
        int displayLevel = this.waterUnits == 0 ? 0 : (this.waterUnits + UNITS_PER_BUCKET - 1) / UNITS_PER_BUCKET;
        BlockState current = this.getBlockState();
        if (current.hasProperty(SoakBasinBlock.WATER_LEVEL)
                && current.getValue(SoakBasinBlock.WATER_LEVEL) != displayLevel) {
            // Flag 3 sends the state change to neighbours and clients; the write happens only when
            // the level actually differs.
            this.level.setBlock(this.worldPosition, current.setValue(SoakBasinBlock.WATER_LEVEL, displayLevel), 3);
        }
    }

    /**
     * Marks the entity changed only when there was progress to clear, so idle ticks leave it
     * untouched.
     */
    private void resetProgress() {
        if (this.processingSlot != -1 || this.processTicks != 0) {
            this.processingSlot = -1;
            this.processTicks = 0;
            this.setChanged();
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.ghostworks.soak_basin");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        return new SoakBasinMenu(containerId, playerInventory, this);
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return this.items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    /**
     * Menus and other direct inserts may also place soggy leather here, unlike the face-based
     * insert below.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return isSoakable(stack) || stack.is(Ghostworks.SOGGY_LEATHER.get());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return ALL_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Automation can insert only soakable items, never soggy leather.
        return isSoakable(stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Automation can take only finished soggy leather, so unfinished inputs stay in the basin.
        return stack.is(Ghostworks.SOGGY_LEATHER.get());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("WaterUnits", this.waterUnits);
        output.putInt("ProcessTicks", this.processTicks);
        output.putInt("ProcessingSlot", this.processingSlot);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Stored values are clamped to their valid ranges on load. A restored processingSlot is
        // not checked against the contents, but the next tick rescans anyway.
        this.waterUnits = Math.clamp(input.getIntOr("WaterUnits", 0), 0, MAX_WATER_UNITS);
        this.processTicks = Math.clamp(input.getIntOr("ProcessTicks", 0), 0, PROCESS_TICKS);
        this.processingSlot = Math.clamp(input.getIntOr("ProcessingSlot", -1), -1, SLOT_COUNT - 1);
    }

    private static int[] createSlots() {
        int[] slots = new int[SLOT_COUNT];
        for (int index = 0; index < SLOT_COUNT; index++) {
            slots[index] = index;
        }
        return slots;
    }
}
