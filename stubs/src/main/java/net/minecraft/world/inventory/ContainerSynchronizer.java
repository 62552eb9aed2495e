// Stand-in for the game's type net.minecraft.world.inventory.ContainerSynchronizer: sends a menu's changes to its
// client.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendInitialData(AbstractContainerMenu menu, List<ItemStack> slots, ItemStack carried, int[] data);

    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);

    RemoteSlot createSlot();

    /**
     * The integrated game's link from a server menu to the client's copy of it: slots, carried stack and data slots
     * are written straight into the client menu.
     */
    static ContainerSynchronizer toClientMenu(AbstractContainerMenu clientMenu) {
        return new ContainerSynchronizer() {
            @Override
            public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> slots, ItemStack carried, int[] data) {
                clientMenu.initializeContents(0, slots, carried);
                for (int i = 0; i < data.length; i++) {
                    clientMenu.setData(i, data[i]);
                }
            }

            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                clientMenu.setItem(slot, 0, stack.copy());
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                clientMenu.setCarried(stack.copy());
            }

            @Override
            public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
                clientMenu.setData(id, value);
            }

            @Override
            public RemoteSlot createSlot() {
                return new RemoteSlot.Synchronized();
            }
        };
    }
}
