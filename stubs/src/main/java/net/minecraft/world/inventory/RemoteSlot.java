// Stand-in for the game's type net.minecraft.world.inventory.RemoteSlot: what the other side is known to hold in a
// slot, so only changes are sent.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface RemoteSlot {
    /** Knows nothing and asks for nothing: every stack matches. */
    RemoteSlot PLACEHOLDER = new RemoteSlot() {
        @Override
        public void force(ItemStack stack) {
        }

        @Override
        public boolean matches(ItemStack stack) {
            return true;
        }
    };

    void force(ItemStack stack);

    boolean matches(ItemStack stack);

    /** A remote slot remembering a copy of the last stack sent. */
    class Synchronized implements RemoteSlot {
        private ItemStack remote = ItemStack.EMPTY;

        @Override
        public void force(ItemStack stack) {
            remote = stack.copy();
        }

        @Override
        public boolean matches(ItemStack stack) {
            return ItemStack.matches(remote, stack);
        }
    }
}
