// Stand-in for the game's type net.minecraft.world.inventory.ContainerData: numbered ints a menu syncs.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
