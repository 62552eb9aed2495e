// Stand-in for the game's (or its loader's) type net.minecraft.world.Container: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world;

public interface Container extends net.minecraft.world.Clearable {
    // Placeholder members inserted by P2 (level) so the level compiles before P5 lands its own; replace freely.
    default int getContainerSize() { return 0; }
    default boolean isEmpty() { return true; }
    default net.minecraft.world.item.ItemStack getItem(int slot) { return net.minecraft.world.item.ItemStack.EMPTY; }
    default net.minecraft.world.item.ItemStack removeItem(int slot, int count) { return net.minecraft.world.item.ItemStack.EMPTY; }
    default net.minecraft.world.item.ItemStack removeItemNoUpdate(int slot) { return net.minecraft.world.item.ItemStack.EMPTY; }
    default void setItem(int slot, net.minecraft.world.item.ItemStack stack) { }
    default void setChanged() { }
    default void clearContent() { }
    default boolean stillValid(net.minecraft.world.entity.player.Player player) { return true; }
    // Placeholder members inserted by P3 (entities) so the entities compile before P5 lands its own; replace freely.
    default int getMaxStackSize(net.minecraft.world.item.ItemStack stack) { return 99; }
    default boolean hasAnyMatching(java.util.function.Predicate<net.minecraft.world.item.ItemStack> test) { return false; }
}
