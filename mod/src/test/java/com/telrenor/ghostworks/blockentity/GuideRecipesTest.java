/*
 * Checks the recipes described by the Ghostworks Guide in a fresh MachineWorld of its own. It
 * first compares every recipe file in the mod's namespace with the recipes the server actually
 * loaded, then crafts a leaf sword by clicking slots in the Fae Core's menu the way a player
 * would, and finally shift-clicks the result out. The clicks must run in this order, because each
 * one moves the stack the previous click left on the cursor.
 */
package com.telrenor.ghostworks.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.BoundFaeKind;
import com.telrenor.ghostworks.menu.FaeCoreMenu;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.DataPackFiles;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The crafting recipes the Ghostworks Guide describes. */
class GuideRecipesTest {

    /** Every recipe file loads, and the leaf sword crafts in the Fae Core's grid as the guide shapes it. */
    @Test
    void guideRecipeCraftsInTheFaeCoreGrid() {
        MachineWorld world = new MachineWorld();
        // Ids of every recipe the server's recipe manager holds after loading.
        Set<Identifier> loaded = world.server.getRecipeManager().getRecipes().stream()
                .map(holder -> holder.id().identifier()).collect(Collectors.toSet());
        // Comparing against an empty list makes a failure print the ids of the files that did not
        // load.
        assertEquals(List.of(), DataPackFiles.read("recipe").keySet().stream()
                .filter(id -> id.getNamespace().equals(Ghostworks.MODID) && !loaded.contains(id)).toList());

        BlockPos core = world.place(Ghostworks.FAE_CORE.get(), 0, 90);
        // A bound fae named Briar is used on the core before the core is opened with an empty
        // hand.
        world.use(core, BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar"));
        // Inventory slots 9 and 10 appear in the menu as slots 64 and 65.
        world.player.getInventory().setItem(9, new ItemStack(Ghostworks.LIVING_LEAF.get(), 2));
        world.player.getInventory().setItem(10, new ItemStack(Items.STICK));
        world.use(core, ItemStack.EMPTY);
        FaeCoreMenu menu = assertInstanceOf(FaeCoreMenu.class, world.player.containerMenu);
        // Menu slots: result 54, grid 55 to 63, inventory from 64. The leaves go one at a time down the middle column.
        menu.clicked(64, 0, ContainerInput.PICKUP, world.player);
        // Button 1 puts down a single leaf from the two on the cursor; the second goes into slot
        // 59 below it.
        menu.clicked(56, 1, ContainerInput.PICKUP, world.player);
        menu.clicked(59, 1, ContainerInput.PICKUP, world.player);
        // Picks up the stick and places it at the bottom of the middle column, giving leaf, leaf,
        // stick from top to bottom.
        menu.clicked(65, 0, ContainerInput.PICKUP, world.player);
        menu.clicked(62, 0, ContainerInput.PICKUP, world.player);
        assertTrue(menu.getSlot(54).getItem().is(Ghostworks.LEAF_SWORD.get()));

        menu.clicked(54, 0, ContainerInput.QUICK_MOVE, world.player);
        assertTrue(world.player.getInventory().contains(new ItemStack(Ghostworks.LEAF_SWORD.get())));
        // Result slot 54 and grid slots 55 to 63 must all be empty once the sword is taken, so
        // both leaves and the stick were used up.
        for (int slot = 54; slot < 64; slot++) {
            assertTrue(menu.getSlot(slot).getItem().isEmpty());
        }
    }
}
