/*
 * Adapts a NeoForge ItemStackHandler to the transfer API's ResourceHandler<ItemResource>, with
 * insert and extract permission supplied as predicates. Both insert and extract simulate on the
 * wrapped handler first. Only when something would move do they call updateSnapshots, which lets
 * the journal copy every slot before the real change. On rollback, revertToSnapshot writes those
 * copies back. The wrapped handler is the only state and is read live by every method.
 */
package com.telrenor.ghostworks.inventory;

import java.util.function.BiPredicate;
import java.util.function.IntPredicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Exposes a machine's internal inventory through the transfer API with
 * per-slot insert and extract rules. Changes still go through
 * {@code insertItem/extractItem} and are rolled back with the transaction.
 */
public final class SidedMachineItemHandler extends SnapshotJournal<ItemStack[]> implements ResourceHandler<ItemResource> {
    private final ItemStackHandler items;
    /**
     * canInsert sees only the slot index, while canExtract also receives the stack currently in
     * the slot.
     */
    private final IntPredicate canInsert;
    private final BiPredicate<Integer, ItemStack> canExtract;

    private SidedMachineItemHandler(ItemStackHandler items, IntPredicate canInsert, BiPredicate<Integer, ItemStack> canExtract) {
        this.items = items;
        this.canInsert = canInsert;
        this.canExtract = canExtract;
    }

    public static SidedMachineItemHandler of(ItemStackHandler items, IntPredicate canInsert, BiPredicate<Integer, ItemStack> canExtract) {
        return new SidedMachineItemHandler(items, canInsert, canExtract);
    }

    /**
     * Applies no restrictions beyond the wrapped handler's own validity and limits.
     */
    public static SidedMachineItemHandler all(ItemStackHandler items) {
        return of(items, slot -> true, (slot, stack) -> true);
    }

    public int size() {
        return items.getSlots();
    }

    @Override
    public ItemResource getResource(int slot) {
        validateSlot(slot);
        ItemStack stack = items.getStackInSlot(slot);
        return stack.isEmpty() ? ItemResource.EMPTY : ItemResource.of(stack);
    }

    /**
     * Reports the raw count even for slots that the predicates would block.
     */
    public long getAmountAsLong(int slot) {
        validateSlot(slot);
        return items.getStackInSlot(slot).getCount();
    }

    @Override
    public long getCapacityAsLong(int slot, ItemResource resource) {
        validateSlot(slot);
        // Takes the smaller of the two limits. For example, a slot limit of 64 with a resource
        // whose max stack is 16 gives 16.
        return Math.min(items.getSlotLimit(slot), resource.getMaxStackSize());
    }

    @Override
    public boolean isValid(int slot, ItemResource resource) {
        validateSlot(slot);
        // Combines three checks: the resource is not empty, canInsert allows the slot, and the
        // handler's own isItemValid accepts it.
        return !resource.isEmpty() && canInsert.test(slot) && items.isItemValid(slot, resource.toStack());
    }

    @Override
    public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        validateSlot(slot);
        if (amount <= 0 || resource.isEmpty() || !isValid(slot, resource)) {
            return 0;
        }

        // Caps the offer at one stack. For example, asking to insert 100 of an item that stacks to
        // 64 offers 64.
        ItemStack offered = resource.toStack(Math.min(amount, resource.getMaxStackSize()));
        // The dry run lets a call that would move nothing return before any snapshot is taken.
        ItemStack simulatedRemainder = items.insertItem(slot, offered, true);
        int inserted = offered.getCount() - simulatedRemainder.getCount();
        if (inserted <= 0) {
            return 0;
        }
        // The snapshot must be recorded before the real insert so that a rollback restores the
        // contents from before it.
        updateSnapshots(transaction);
        ItemStack actualRemainder = items.insertItem(slot, offered, false);
        return offered.getCount() - actualRemainder.getCount();
    }

    @Override
    public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        validateSlot(slot);
        ItemStack current = items.getStackInSlot(slot);
        // The requested resource must match what is in the slot, and canExtract is tested against
        // that live stack.
        if (amount <= 0 || current.isEmpty() || resource.isEmpty() || !resource.matches(current) || !canExtract.test(slot, current)) {
            return 0;
        }

        // Caps the request at the current stack's max size.
        ItemStack simulated = items.extractItem(slot, Math.min(amount, current.getMaxStackSize()), true);
        if (simulated.isEmpty()) {
            return 0;
        }
        updateSnapshots(transaction);
        // Extracts exactly the simulated count.
        return items.extractItem(slot, simulated.getCount(), false).getCount();
    }

    @Override
    protected ItemStack[] createSnapshot() {
        // Copies each stack so that later changes to the handler's stacks cannot alter the saved
        // state.
        ItemStack[] snapshot = new ItemStack[items.getSlots()];
        for (int slot = 0; slot < snapshot.length; slot++) {
            snapshot[slot] = items.getStackInSlot(slot).copy();
        }
        return snapshot;
    }

    @Override
    protected void revertToSnapshot(ItemStack[] snapshot) {
        // Restores slot by slot using the slot count recorded when the snapshot was taken.
        for (int slot = 0; slot < snapshot.length; slot++) {
            items.setStackInSlot(slot, snapshot[slot]);
        }
    }

    /**
     * Rejects negative indexes and indexes at or past the handler's slot count with an
     * IndexOutOfBoundsException.
     */
    private void validateSlot(int slot) {
        if (slot < 0 || slot >= items.getSlots()) {
            throw new IndexOutOfBoundsException("Machine inventory slot " + slot + " out of range");
        }
    }
}
