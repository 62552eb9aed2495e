// Stand-in for the game's (or its loader's) type net.minecraft.world.inventory.AbstractContainerMenu: a plain replacement written from the mod's calls, not the real code. Part P5.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    protected AbstractContainerMenu() {}
    // Placeholder members inserted by P3 (entities) so the entities compile before P5 lands its own; replace freely.
    public int containerId;
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.containerId = containerId; }
    public void removed(net.minecraft.world.entity.player.Player player) { }
}
