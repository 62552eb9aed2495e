package com.telrenor.ghostworks.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.AbstractCursedProcessorBlock;
import com.telrenor.ghostworks.menu.CursedDiamondPressMenu;
import com.telrenor.ghostworks.menu.CursedEvaporatorMenu;
import com.telrenor.ghostworks.menu.CursedProcessorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The processing machines, placed in the world, opened by the player and run by the level's ticks. */
class ProcessingMachinesTest {
    private static MachineWorld world;

    @BeforeAll
    static void start() {
        world = new MachineWorld();
    }

    /** The furnace opens its menu on use, lights while working and smelts one raw iron dust with one carbon in 100 ticks. */
    @Test
    void furnaceSmeltsRawDustWithCarbon() {
        BlockPos pos = world.place(Ghostworks.CURSED_FURNACE.get(), 2, 0);
        world.use(pos, ItemStack.EMPTY);
        CursedProcessorMenu menu = assertInstanceOf(CursedProcessorMenu.class, world.player.containerMenu);
        ItemStackHandler items = world.entity(pos, CursedFurnaceBlockEntity.class).getItems();
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get()));
        items.setStackInSlot(1, new ItemStack(Ghostworks.RAW_IRON_DUST.get()));
        world.tick(50);
        assertTrue(world.level.getBlockState(pos).getValue(AbstractCursedProcessorBlock.ACTIVE));
        world.tick(50);
        assertTrue(menu.getSlot(2).getItem().is(Items.IRON_INGOT));
        assertTrue(items.getStackInSlot(0).isEmpty() && items.getStackInSlot(1).isEmpty());
        assertFalse(world.level.getBlockState(pos).getValue(AbstractCursedProcessorBlock.ACTIVE));
        world.player.closeContainer();
    }

    /** The grinder doubles raw copper into two raw copper dust. */
    @Test
    void grinderDoublesRawOre() {
        BlockPos pos = world.place(Ghostworks.CURSED_GRINDER.get(), 4, 0);
        ItemStackHandler items = world.entity(pos, CursedGrinderBlockEntity.class).getItems();
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get()));
        items.setStackInSlot(1, new ItemStack(Items.RAW_COPPER));
        world.tick(100);
        assertTrue(items.getStackInSlot(2).is(Ghostworks.RAW_COPPER_DUST.get()));
        assertEquals(2, items.getStackInSlot(2).getCount());
    }

    /** The sawmill cuts an oak log into six oak planks. */
    @Test
    void sawmillCutsLogsIntoPlanks() {
        BlockPos pos = world.place(Ghostworks.CURSED_SAWMILL.get(), 6, 0);
        ItemStackHandler items = world.entity(pos, CursedSawmillBlockEntity.class).getItems();
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get()));
        items.setStackInSlot(1, new ItemStack(Items.OAK_LOG));
        world.tick(100);
        assertTrue(items.getStackInSlot(2).is(Items.OAK_PLANKS));
        assertEquals(6, items.getStackInSlot(2).getCount());
    }

    /** The press's menu button starts a cycle that turns 16 carbon, TNT and flint into a cursed diamond after 80 ticks. */
    @Test
    void pressStartedFromItsMenuMakesACursedDiamond() {
        BlockPos pos = world.place(Ghostworks.CURSED_DIAMOND_PRESS.get(), 8, 0);
        world.use(pos, ItemStack.EMPTY);
        CursedDiamondPressMenu menu = assertInstanceOf(CursedDiamondPressMenu.class, world.player.containerMenu);
        ItemStackHandler items = world.entity(pos, CursedDiamondPressBlockEntity.class).getItems();
        items.setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get(), 16));
        items.setStackInSlot(1, new ItemStack(Items.TNT));
        items.setStackInSlot(2, new ItemStack(Items.FLINT));
        assertTrue(menu.clickMenuButton(world.player, 0));
        world.tick(81);
        assertTrue(items.getStackInSlot(3).is(Ghostworks.CURSED_DIAMOND.get()));
        assertTrue(items.getStackInSlot(0).isEmpty());
        world.player.closeContainer();
    }

    /** The evaporator purifies a cursed diamond with a water bucket in 80 ticks, leaving the empty bucket. */
    @Test
    void evaporatorPurifiesACursedDiamond() {
        BlockPos pos = world.place(Ghostworks.CURSED_EVAPORATOR.get(), 10, 0);
        world.use(pos, ItemStack.EMPTY);
        CursedEvaporatorMenu menu = assertInstanceOf(CursedEvaporatorMenu.class, world.player.containerMenu);
        menu.getSlot(0).set(new ItemStack(Items.WATER_BUCKET));
        menu.getSlot(1).set(new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
        world.tick(80);
        assertTrue(menu.getSlot(2).getItem().is(Items.DIAMOND));
        assertTrue(menu.getSlot(0).getItem().is(Items.BUCKET));
        world.player.closeContainer();
    }
}
