// Stand-in for the loader's class net.neoforged.neoforge.transfer.item.ResourceHandlerSlot: a menu slot over one index of an item handler, written through a setter.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Reads and writes the handler's stack at its index, writing through the setter, never the
 * zero-size backing container; the slot limit comes from the handler.
 */
public class ResourceHandlerSlot extends Slot {
    /** Writes a stack into a slot of the handler. */
    @FunctionalInterface
    public interface StackSetter {
        void set(int index, ItemStack stack);
    }

    private final ItemStackHandler handler;
    private final StackSetter setter;
    private final int index;

    public ResourceHandlerSlot(ItemStackHandler handler, StackSetter setter, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.setter = setter;
        this.index = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isItemValid(index, stack);
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(index);
    }

    @Override
    public void set(ItemStack stack) {
        setter.set(index, stack);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return handler.getSlotLimit(index);
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStack current = getItem();
        ItemStack taken = current.split(amount);
        setter.set(index, current.isEmpty() ? ItemStack.EMPTY : current);
        return taken;
    }
}
