// Stand-in for the game's (or its loader's) type net.minecraft.world.MenuProvider: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world;

public interface MenuProvider {
    // Placeholder members inserted by P2 (level) so the level compiles before P5 lands its own; replace freely.
    default net.minecraft.network.chat.Component getDisplayName() { return null; }
    default net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player) { return null; }
}
