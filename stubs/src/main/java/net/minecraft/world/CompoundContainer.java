// Stand-in for the game's type net.minecraft.world.CompoundContainer: two containers seen as one (a double chest).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Slot 30 with a 27-slot first part reaches the second part's slot 3; unlike the game's class,
 * startOpen and stopOpen are not passed on to either part.
 */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    private Container part(int slot) {
        return slot >= first.getContainerSize() ? second : first;
    }

    private int index(int slot) {
        return slot >= first.getContainerSize() ? slot - first.getContainerSize() : slot;
    }

    @Override
    public int getContainerSize() {
        return first.getContainerSize() + second.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return first.isEmpty() && second.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return part(slot).getItem(index(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return part(slot).removeItem(index(slot), count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return part(slot).removeItemNoUpdate(index(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        part(slot).setItem(index(slot), stack);
    }

    @Override
    public int getMaxStackSize() {
        return first.getMaxStackSize();
    }

    @Override
    public void setChanged() {
        first.setChanged();
        second.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return first.stillValid(player) && second.stillValid(player);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return part(slot).canPlaceItem(index(slot), stack);
    }

    @Override
    public void clearContent() {
        first.clearContent();
        second.clearContent();
    }
}
