/*
 * Subclasses the vanilla crafting menu only to reach its protected static grid-update method, so
 * FaeCoreMenu can reuse vanilla result computation for its own grid and result containers. The
 * private constructor keeps instances from being created elsewhere.
 */
package com.telrenor.ghostworks.menu;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;

final class FaeCraftingMenuAccess extends CraftingMenu {
    private FaeCraftingMenuAccess(int containerId, Inventory inventory) {
        super(containerId, inventory);
    }

    static void update(AbstractContainerMenu menu, ServerLevel level, Player player, CraftingContainer crafting,
            ResultContainer result) {
        slotChangedCraftingGrid(menu, level, player, crafting, result, null);
    }
}
