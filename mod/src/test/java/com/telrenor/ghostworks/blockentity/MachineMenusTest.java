/*
 * Drives the Ghostworks machines through the ways other code reaches them: the NeoForge item
 * capability and vanilla hoppers on the furnace, the soul wand's two menus including the lantern
 * menu's buffer encoding, the JEI plugin's registrations, the creative tab's contents, and a Fae
 * Core terminal reading chests through a bound relay. Every test shares one MachineWorld built
 * once before all of them. The tests that place blocks therefore use distinct x/z spots, and the
 * ones that open a menu close it again, so the shared player is free whatever order JUnit picks.
 */
package com.telrenor.ghostworks.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.compat.jei.GhostworksJeiPlugin;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.BoundFaeKind;
import com.telrenor.ghostworks.item.SoulWandItem;
import com.telrenor.ghostworks.menu.FaeCoreMenu;
import com.telrenor.ghostworks.menu.SoulLanternMenu;
import com.telrenor.ghostworks.menu.SoulWandFuelMenu;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.JeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The machines seen from outside the block: hoppers and the item capability, the soul wand's menus, and JEI. */
class MachineMenusTest {
    private static MachineWorld world;

    @BeforeAll
    static void start() {
        // Construction bootstraps the game and loads the mods before starting the server, so it is
        // done once for the class rather than once per test.
        world = new MachineWorld();
    }

    /** The furnace takes inputs from above and gives only its output below, by transaction and by vanilla hoppers. */
    @Test
    void furnaceCapabilityTakesInputsAboveAndGivesOutputBelow() {
        // At x 0, z 24 the furnace sits apart from the lantern at x 4 and the core and relay at z
        // 60.
        BlockPos pos = world.place(Ghostworks.CURSED_FURNACE.get(), 0, 24);
        CursedFurnaceBlockEntity furnace = world.entity(pos, CursedFurnaceBlockEntity.class);
        // The capability is asked for by face: the UP handler is what a hopper above uses, and the
        // DOWN handler is what a hopper below uses.
        ResourceHandler<ItemResource> top = world.level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        try (Transaction transaction = Transaction.openRoot()) {
            // Slot 0 takes all three carbon from above, while slot 2, the slot the lower hopper
            // later drains, accepts nothing from that face.
            assertEquals(3, top.insert(0, ItemResource.of(Ghostworks.CURSED_CARBON.get()), 3, transaction));
            assertEquals(0, top.insert(2, ItemResource.of(Items.DIAMOND), 1, transaction));
            // Without the commit, closing the transaction would roll the insert back and slot 0
            // would stay empty.
            transaction.commit();
        }
        assertEquals(3, furnace.getItems().getStackInSlot(0).getCount());
        furnace.getItems().setStackInSlot(1, new ItemStack(Items.IRON_ORE));
        ResourceHandler<ItemResource> bottom = world.level.getCapability(Capabilities.Item.BLOCK, pos, Direction.DOWN);
        try (Transaction transaction = Transaction.openRoot()) {
            // Slot 1 holds the iron ore input, and the bottom face refuses to give it out; the
            // transaction is left uncommitted since nothing moved.
            assertEquals(0, bottom.extract(1, ItemResource.of(Items.IRON_ORE), 1, transaction));
        }

        // A downward hopper pushes into the block below and pulls from the block above, so the
        // upper hopper feeds the furnace's top and the lower one drains its bottom.
        world.level.setBlock(pos.above(), Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN), Block.UPDATE_ALL);
        world.level.setBlock(pos.below(), Blocks.HOPPER.defaultBlockState().setValue(HopperBlock.FACING, Direction.DOWN), Block.UPDATE_ALL);
        world.entity(pos.above(), HopperBlockEntity.class).setItem(0, new ItemStack(Ghostworks.CURSED_CARBON.get()));
        // With slot 1 cleared, the gold ingot in slot 2 is the only stack the lower hopper should
        // be able to pull.
        furnace.getItems().setStackInSlot(1, ItemStack.EMPTY);
        furnace.getItems().setStackInSlot(2, new ItemStack(Items.GOLD_INGOT));
        // Twenty ticks leave room for a vanilla hopper's cooldown between transfers.
        world.tick(20);
        // Three committed carbon plus the one the upper hopper pushed gives 4.
        assertEquals(4, furnace.getItems().getStackInSlot(0).getCount());
        assertTrue(world.entity(pos.below(), HopperBlockEntity.class).getItem(0).is(Items.GOLD_INGOT));
    }

    /** The soul wand used on a fae lantern opens the lantern network panel, which reaches the client whole. */
    @Test
    void soulWandOnAFaeLanternOpensTheLanternPanel() {
        BlockPos pos = world.place(Ghostworks.FAE_LANTERN.get(), 4, 24);
        world.use(pos, new ItemStack(Ghostworks.SOUL_WAND.get()));
        SoulLanternMenu menu = assertInstanceOf(SoulLanternMenu.class, world.player.containerMenu);
        assertEquals(pos, menu.sourcePosition());
        // stillValid holds while the player still stands on the lantern where use left them.
        assertTrue(menu.stillValid(world.player));

        // The buffer carries the level's registry access, as RegistryFriendlyByteBuf codecs
        // expect.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), world.level.registryAccess());
        // This is the server side of opening: the data and hand go into the buffer, and the menu
        // type's factory below reads them back as the client would.
        menu.data().write(buffer, menu.hand());
        SoulLanternMenu client = Ghostworks.SOUL_LANTERN_MENU.get().create(menu.containerId, world.player.getInventory(), buffer);
        // Equal data on both sides shows the round trip loses nothing.
        assertEquals(menu.data(), client.data());
        assertEquals(InteractionHand.MAIN_HAND, client.hand());
        // Closing here keeps the lantern menu from being the open container in the next test.
        world.player.closeContainer();
    }

    /** The soul wand opens its fuel chamber; carbon put in it is kept in the wand, other items are refused, and a number-key swap leaves the wand in the hand. */
    @Test
    void soulWandKeepsTheFuelPutInItsChamber() {
        ItemStack wand = new ItemStack(Ghostworks.SOUL_WAND.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Using the wand in the air, not on a block, opens the fuel chamber rather than the
        // lantern panel.
        world.player.gameMode.useItem(world.player, world.level, wand, InteractionHand.MAIN_HAND);
        SoulWandFuelMenu menu = assertInstanceOf(SoulWandFuelMenu.class, world.player.containerMenu);
        // Slot 0 is the chamber; its mayPlace check turns dirt away.
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(Items.DIRT)));
        // set writes without consulting mayPlace, so five carbon go straight in.
        menu.getSlot(0).set(new ItemStack(Ghostworks.CURSED_CARBON.get(), 5));
        // A number-key swap passes the hotbar index as the button; the selected index aims the
        // swap at the hotbar slot that holds the wand.
        menu.clicked(1, world.player.getInventory().getSelectedSlot(), ContainerInput.SWAP, world.player);
        world.player.closeContainer();
        // The fuel is read from whatever is in the main hand after closing, so this passes only if
        // the swap left the wand there and the carbon was kept in it.
        ItemStack fuel = SoulWandItem.getFuel(world.player.getItemInHand(InteractionHand.MAIN_HAND));
        assertTrue(fuel.is(Ghostworks.CURSED_CARBON.get()));
        assertEquals(5, fuel.getCount());
    }

    /** The JEI plugin registers the forge and processing categories with their stations, the Fae Core transfer and the info pages. */
    @Test
    void jeiPluginRegistersCategoriesStationsTransferAndInformation() {
        // Joining the client to the player's world gives Minecraft a JEI runtime to inspect.
        Minecraft.getInstance().joinWorld(world.player);
        JeiRuntime jei = Minecraft.getInstance().jei();
        // The cursed sword's forge recipe is picked from the server's recipes; orElseThrow fails
        // the test if no recipe yields the sword.
        CursedForgeRecipeData.ForgeRecipe sword = CursedForgeRecipeData.recipes(world.level).stream()
                .map(holder -> holder.value()).filter(recipe -> recipe.result().is(Ghostworks.CURSED_SWORD.get())).findFirst().orElseThrow();
        // Laying the recipe out through the plugin's forge category gives the slots JEI would
        // draw.
        JeiRuntime.Layout layout = jei.layOut(GhostworksJeiPlugin.CURSED_FORGE_TYPE, sword);
        assertEquals(3, layout.slots().stream().filter(slot -> slot.role == RecipeIngredientRole.INPUT).count());
        assertTrue(layout.slots().stream().anyMatch(slot -> slot.role == RecipeIngredientRole.OUTPUT
                && slot.items.getFirst().is(Ghostworks.CURSED_SWORD.get())));

        assertFalse(jei.recipes.get(GhostworksJeiPlugin.GHOSTWORKS_PROCESS_TYPE).isEmpty());
        // The furnace item must be registered as a station for the processing category.
        assertTrue(jei.craftingStations.get(GhostworksJeiPlugin.GHOSTWORKS_PROCESS_TYPE).contains(Ghostworks.CURSED_FURNACE_ITEM.get()));
        assertTrue(jei.transferInfos.stream().anyMatch(info -> info.getContainerClass() == FaeCoreMenu.class));
        // An information page whose first stack is carbon must exist.
        assertTrue(jei.infos.stream().anyMatch(info -> info.stacks().getFirst().is(Ghostworks.CURSED_CARBON.get())));
    }

    /** The Ghostworks creative tab shows every item of the mod, bar the occupied nests. */
    @Test
    void creativeTabShowsEveryItem() {
        // Display items exist only once the tabs are built, so they are rebuilt here with the
        // level's enabled features, operator permission and registries.
        CreativeModeTabs.tryRebuildTabContents(world.level.enabledFeatures(), true, world.level.registryAccess());
        CreativeModeTab tab = world.level.registryAccess().lookupOrThrow(Registries.CREATIVE_MODE_TAB)
                .getOrThrow(Ghostworks.GHOSTWORKS_TAB.getKey()).value();
        Set<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).collect(Collectors.toSet());
        // Every registered item in the mod's namespace is checked except the two occupied nests,
        // which are left out of the tab.
        List<Item> missing = BuiltInRegistries.ITEM.stream()
                .filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(Ghostworks.MODID))
                .filter(item -> item != Ghostworks.LUMA_NEST_OCCUPIED.get() && item != Ghostworks.VOIDLING_NEST_OCCUPIED.get())
                .filter(item -> !shown.contains(item)).toList();
        // Comparing against an empty list makes a failure print the missing items.
        assertEquals(List.of(), missing);
    }

    /** A card attuned at a Fae Core binds a relay; the core's terminal then finds the relay's chests by search. */
    @Test
    void faeCoreTerminalSearchesTheChestsOfItsRelay() {
        BlockPos core = world.place(Ghostworks.FAE_CORE.get(), 0, 60);
        // The relay is three blocks east of the core, at the same height.
        BlockPos relay = world.place(Ghostworks.FAE_INVENTORY_RELAY.get(), 3, 60);
        world.level.setBlock(relay.offset(1, 0, 0), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(relay.offset(0, 0, 1), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // Ten cobblestone go in the east chest, and five cobblestone plus one dirt in the south
        // chest.
        world.entity(relay.offset(1, 0, 0), ChestBlockEntity.class).setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        world.entity(relay.offset(0, 0, 1), ChestBlockEntity.class).setItem(3, new ItemStack(Items.COBBLESTONE, 5));
        world.entity(relay.offset(0, 0, 1), ChestBlockEntity.class).setItem(4, new ItemStack(Items.DIRT));
        // A bound Mossbun is used on the core before the card is attuned.
        world.use(core, BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar"));
        ItemStack card = new ItemStack(Ghostworks.RESONANCE_CARD.get());
        // The same card stack is used on the core and then on the relay, so whatever the core
        // writes into it reaches the relay.
        world.use(core, card);
        world.use(relay, card);
        assertEquals(core, world.entity(relay, FaeInventoryRelayBlockEntity.class).getCorePos());

        // An empty hand opens the core's terminal.
        world.use(core, ItemStack.EMPTY);
        FaeCoreMenu menu = assertInstanceOf(FaeCoreMenu.class, world.player.containerMenu);
        menu.setSearchQuery("cobble");
        int cobblestone = 0;
        // 54 network slots are scanned, and only those the search left active are counted.
        for (int slot = 0; slot < 54; slot++) {
            if (menu.isNetworkSlotActive(slot)) {
                assertTrue(menu.getSlot(slot).getItem().is(Items.COBBLESTONE));
                cobblestone += menu.getSlot(slot).getItem().getCount();
            }
        }
        // Ten plus five across the two chests gives 15; the dirt never counts, since every active
        // slot was asserted to hold cobblestone.
        assertEquals(15, cobblestone);
        world.player.closeContainer();
    }
}
