/*
 * Tests the mod's machine blocks through the same steps a player takes: placing them, using them
 * with or without an item, breaking them, and letting the world tick so their block entities work.
 * All tests share one MachineWorld built before the first test, so each one places its machines at
 * its own coordinates and closes any menu it opens, leaving the player free for the next test.
 * Block entities are fetched from the world and filled directly where a test needs items in their
 * slots. The incinerator tests build their casing shell with a shared helper and then set the
 * ports that complete it.
 */
package com.telrenor.ghostworks.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.CursedIncineratorDustExtractorBlock;
import com.telrenor.ghostworks.block.CursedIncineratorPortBlock;
import com.telrenor.ghostworks.block.CursedTrapExtenderBlock;
import com.telrenor.ghostworks.block.FaeInventoryRelayBlock;
import com.telrenor.ghostworks.block.HorizontalFacingEntityBlock;
import com.telrenor.ghostworks.block.OakLogCropBlock;
import com.telrenor.ghostworks.block.SoakBasinBlock;
import com.telrenor.ghostworks.menu.AreaCharmMenu;
import com.telrenor.ghostworks.menu.CursedForgeMenu;
import com.telrenor.ghostworks.menu.CursedIncineratorLavaPortMenu;
import com.telrenor.ghostworks.menu.CursedTrapMenu;
import com.telrenor.ghostworks.menu.MobKillingMachineMenu;
import com.telrenor.ghostworks.menu.PixieDustChestMenu;
import com.telrenor.ghostworks.menu.SoakBasinMenu;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The machines' blocks as the player meets them: placing, using, breaking, and what their block entities then do. */
class MachineBlocksTest {
    /**
     * One world shared by every test; machines are spread over separate coordinates so they do not
     * act on one another.
     */
    private static MachineWorld world;

    @BeforeAll
    static void start() {
        world = new MachineWorld();
    }

    /** The forge crafts a cursed sword from the grid after its three runes are charged and the craft button is pressed. */
    @Test
    void forgeCraftsACursedSwordFromItsGrid() {
        // Exactly 26 forge recipes are expected to be loaded in the level.
        assertEquals(26, CursedForgeRecipeData.recipes(world.level).size());
        BlockPos pos = world.place(Ghostworks.CURSED_FORGE.get(), 0, 4);
        world.use(pos, ItemStack.EMPTY);
        CursedForgeMenu menu = assertInstanceOf(CursedForgeMenu.class, world.player.containerMenu);
        CursedForgeBlockEntity forge = world.entity(pos, CursedForgeBlockEntity.class);
        // Two cursed diamonds and a stick go into grid slots 0, 3 and 6.
        forge.getItems().setStackInSlot(0, new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
        forge.getItems().setStackInSlot(3, new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
        forge.getItems().setStackInSlot(6, new ItemStack(Items.STICK));
        for (int rune = 1; rune <= 3; rune++) {
            // Each rune button is pressed until it refuses, leaving runes 1 to 3 fully charged
            // before crafting.
            while (menu.clickMenuButton(world.player, rune)) {
            }
        }
        // Button 0 is the craft button, and the forge must accept it once the runes are charged.
        assertTrue(menu.clickMenuButton(world.player, 0));
        world.tick(200);
        assertTrue(forge.isOutputReady());
        assertTrue(forge.getItems().getStackInSlot(CursedForgeBlockEntity.OUTPUT_SLOT).is(Ghostworks.CURSED_SWORD.get()));
        // The grid's first diamond is used up by the craft.
        assertTrue(forge.getItems().getStackInSlot(0).isEmpty());
        world.player.closeContainer();
    }

    /** Machines face the player who places them and turn with their structure; a broken machine drops what it holds. */
    @Test
    void machinesFaceTheirPlacerTurnAndDropTheirContents() {
        BlockState quarry = Ghostworks.CURSED_QUARRY.get().defaultBlockState().setValue(HorizontalFacingEntityBlock.FACING, Direction.NORTH);
        // Rotating a north-facing quarry a quarter turn clockwise must leave it facing east.
        assertEquals(Direction.EAST, quarry.rotate(Rotation.CLOCKWISE_90).getValue(HorizontalFacingEntityBlock.FACING));
        BlockPos pos = world.place(Ghostworks.CURSED_FURNACE.get(), 2, 4);
        world.entity(pos, CursedFurnaceBlockEntity.class).getItems().setStackInSlot(0, new ItemStack(Ghostworks.CURSED_CARBON.get(), 5));
        // The block is broken without its own drops, so a stack of 5 carbon found nearby can only
        // come from the furnace's contents.
        world.level.destroyBlock(pos, false, world.player);
        assertTrue(world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1), item -> true).stream()
                .anyMatch(item -> item.getItem().is(Ghostworks.CURSED_CARBON.get()) && item.getItem().getCount() == 5));
    }

    /** The first player who opens an ownerless quarry becomes its owner. */
    @Test
    void openingAQuarryClaimsIt() {
        BlockPos pos = world.place(Ghostworks.CURSED_QUARRY.get(), 4, 4);
        assertNull(world.entity(pos, CursedQuarryBlockEntity.class).getOwnerId());
        world.use(pos, ItemStack.EMPTY);
        assertEquals(world.player.getUUID(), world.entity(pos, CursedQuarryBlockEntity.class).getOwnerId());
        world.player.closeContainer();
    }

    /** A quarry without speed cards mines one block every 20 ticks, 8 flesh a block. */
    @Test
    void quarryMinesOneBlockEverySecond() {
        BlockPos pos = world.place(Ghostworks.CURSED_QUARRY.get(), 12, 20);
        // Fills a 3x3 area two blocks deep under the quarry with stone for it to mine.
        for (BlockPos stone : BlockPos.betweenClosed(pos.offset(-1, -2, -1), pos.offset(1, -1, 1))) {
            world.level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Opening the quarry makes the player its owner, as the claiming test shows, before it is
        // given its tools.
        world.use(pos, ItemStack.EMPTY);
        world.player.closeContainer();
        ItemStackHandler items = world.entity(pos, CursedQuarryBlockEntity.class).getItems();
        items.setStackInSlot(CursedQuarryBlockEntity.PICKAXE_SLOT, new ItemStack(Ghostworks.CURSED_PICKAXE.get()));
        items.setStackInSlot(CursedQuarryBlockEntity.FLESH_SLOT, new ItemStack(Items.ROTTEN_FLESH, 64));
        items.setStackInSlot(CursedQuarryBlockEntity.CARBON_SLOT, new ItemStack(Ghostworks.CURSED_CARBON.get(), 8));
        world.tick(40);
        // Forty ticks at one block per 20 ticks mine two blocks, and at 8 flesh each that costs
        // 16, so 64 flesh falls to 48.
        assertEquals(48, items.getStackInSlot(CursedQuarryBlockEntity.FLESH_SLOT).getCount());
    }

    /** An extender beside a trap opens the trap; a loose one has no controller and opens nothing. */
    @Test
    void connectedTrapExtenderOpensItsTrap() {
        BlockPos trap = world.place(Ghostworks.CURSED_TRAP.get(), 0, 8);
        BlockPos extender = world.place(Ghostworks.CURSED_TRAP_EXTENDER.get(), 1, 9);
        BlockPos loose = world.place(Ghostworks.CURSED_TRAP_EXTENDER.get(), 4, 8);
        // findController returns the trap's position for the connected extender and null for the
        // loose one.
        assertEquals(trap, CursedTrapExtenderBlock.findController(world.level, extender));
        assertNull(CursedTrapExtenderBlock.findController(world.level, loose));
        // Using the loose extender must not consume the action, since it has no trap to open.
        assertFalse(world.use(loose, ItemStack.EMPTY).consumesAction());
        world.use(extender, ItemStack.EMPTY);
        assertInstanceOf(CursedTrapMenu.class, world.player.containerMenu);
        world.player.closeContainer();
    }

    /** A cursed zombie on a baited trap is seared to death, as the trap's kill, and leaves no loot or experience. */
    @Test
    void trapSearsACursedZombieToDeathWithoutRewards() {
        BlockPos pos = world.place(Ghostworks.CURSED_TRAP.get(), 8, 8);
        world.entity(pos, CursedTrapBlockEntity.class).getItems().setStackInSlot(0, new ItemStack(Ghostworks.MONSTER_BAIT.get()));
        Zombie zombie = EntityTypes.ZOMBIE.create(world.level, EntitySpawnReason.EVENT);
        zombie.setNoAi(true);
        zombie.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 0, 0);
        // This persistent flag marks the zombie as a cursed zombie.
        zombie.getPersistentData().putBoolean("GhostworksCursedZombie", true);
        // A recent hit by the player would normally let a mob's death drop player-kill loot and
        // experience, so finding none shows the trap suppressed them.
        zombie.setLastHurtByPlayer(world.player, 400);
        world.level.addFreshEntity(zombie);
        world.tick(200);
        assertFalse(zombie.isAlive());
        assertTrue(CursedTrapBlockEntity.wasKilledByTrap(zombie));
        AABB around = new AABB(pos).inflate(2);
        // Only living item entities and orbs within 2 blocks count.
        assertTrue(world.level.getEntitiesOfClass(ItemEntity.class, around, item -> item.isAlive()).isEmpty());
        assertTrue(world.level.getEntitiesOfClass(ExperienceOrb.class, around, orb -> orb.isAlive()).isEmpty());
    }

    /** The drop collector's tier tags pair each shovel with its fuel. */
    @Test
    void collectorFuelMatchesTheShovelTier() {
        // Iron is fuel for an iron shovel but diamond is not, while diamond is fuel for the cursed
        // shovel.
        assertTrue(DropCollectorBlockEntity.isFuelForShovel(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.IRON_SHOVEL)));
        assertFalse(DropCollectorBlockEntity.isFuelForShovel(new ItemStack(Items.DIAMOND), new ItemStack(Items.IRON_SHOVEL)));
        assertTrue(DropCollectorBlockEntity.isFuelForShovel(new ItemStack(Items.DIAMOND), new ItemStack(Ghostworks.CURSED_SHOVEL.get())));
        assertTrue(DropCollectorBlockEntity.isShovel(new ItemStack(Ghostworks.CURSED_SHOVEL.get())));
    }

    /** The element extractor harvests a mature oak bonsai into its storage and replants it. */
    @Test
    void extractorHarvestsAMatureOakBonsai() {
        BlockPos pos = world.place(Ghostworks.ELEMENT_EXTRACTOR.get(), 0, 12);
        // The bonsai crop stands two blocks east of the extractor, on enchanted farmland, already
        // at its maximum age.
        BlockPos crop = pos.offset(2, 0, 0);
        world.level.setBlock(crop.below(), Ghostworks.ENCHANTED_FARMLAND_ITEM.get().getBlock().defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(crop, Ghostworks.OAK_LOG_CROP.get().defaultBlockState().setValue(CropBlock.AGE, CropBlock.MAX_AGE), Block.UPDATE_ALL);
        ElementExtractorBlockEntity extractor = world.entity(pos, ElementExtractorBlockEntity.class);
        extractor.getItems().setStackInSlot(ElementExtractorBlockEntity.PIXIE_SLOT, new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get()));
        extractor.getItems().setStackInSlot(ElementExtractorBlockEntity.FUEL_SLOT, new ItemStack(Ghostworks.CURSED_DUST.get()));
        // Eighty-one ticks give the extractor time to harvest once.
        world.tick(81);
        assertTrue(extractor.getItems().getStackInSlot(ElementExtractorBlockEntity.STORAGE_START).is(Items.OAK_LOG));
        // One pixie dust gives the extractor its charges, and 63 must remain after the harvest.
        assertEquals(63, extractor.getPixieCharges());
        // The crop is no longer mature, showing it was replanted after the harvest.
        assertFalse(((OakLogCropBlock) Ghostworks.OAK_LOG_CROP.get()).isMature(world.level.getBlockState(crop)));
    }

    /** Speed cards used on the mob killer go into it; sneaking with an empty hand toggles its shown area; other items open its menu. */
    @Test
    void mobKillerTakesSpeedCardsAndTogglesItsArea() {
        BlockPos pos = world.place(Ghostworks.MOB_KILLING_MACHINE.get(), 4, 12);
        MobKillingMachineBlockEntity machine = world.entity(pos, MobKillingMachineBlockEntity.class);
        // All 32 speed cards are taken from the hand and raise the machine's speed to 200 percent.
        world.use(pos, new ItemStack(Ghostworks.SPEED_CARD.get(), 32));
        assertTrue(world.player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertEquals(200, machine.getSpeedMultiplierPercent());
        // Sneaking is turned on only for this use and off again so later uses open the menu rather
        // than toggling the area.
        world.player.setShiftKeyDown(true);
        world.use(pos, ItemStack.EMPTY);
        world.player.setShiftKeyDown(false);
        assertTrue(machine.isShowArea());
        world.use(pos, new ItemStack(Items.STICK));
        assertInstanceOf(MobKillingMachineMenu.class, world.player.containerMenu);
        world.player.closeContainer();
    }

    /** A water bucket emptied into the soak basin shows one bucket of water and leaves an empty bucket; one of a stack of empty buckets takes it back; other items open its menu. */
    @Test
    void waterBucketFillsTheSoakBasin() {
        BlockPos pos = world.place(Ghostworks.SOAK_BASIN.get(), 8, 12);
        // One water bucket adds 8 water units and raises the block's water level to 1.
        world.use(pos, new ItemStack(Items.WATER_BUCKET));
        assertEquals(8, world.entity(pos, SoakBasinBlockEntity.class).getWaterUnits());
        assertEquals(1, world.level.getBlockState(pos).getValue(SoakBasinBlock.WATER_LEVEL));
        assertTrue(world.player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET));
        // Using a stack of three empty buckets takes back the water into one of them, leaving 2
        // empty buckets in the hand and a water bucket in the inventory.
        world.use(pos, new ItemStack(Items.BUCKET, 3));
        assertEquals(2, world.player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertTrue(world.player.getInventory().contains(stack -> stack.is(Items.WATER_BUCKET)));
        world.use(pos, new ItemStack(Items.LEATHER));
        assertInstanceOf(SoakBasinMenu.class, world.player.containerMenu);
        world.player.closeContainer();
    }

    /** The built incinerator forms; its lava port takes a bucket only while the heat fits; lava and a coal block used on its ports become ten cursed carbon in its output. */
    @Test
    void incineratorBurnsFuelIntoCursedCarbon() {
        BlockPos origin = new BlockPos(20, 100, 0);
        // Builds the casing shell; the three ports below then replace casing in its walls on the
        // second layer, and the output then reports the incinerator as formed.
        buildIncineratorShell(origin);
        BlockPos itemPort = origin.offset(0, 1, 1);
        BlockPos lavaPort = origin.offset(2, 1, 1);
        BlockPos output = origin.offset(1, 1, 0);
        world.level.setBlock(itemPort, Ghostworks.CURSED_INCINERATOR_ITEM_PORT.get().defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(lavaPort, Ghostworks.CURSED_INCINERATOR_LAVA_PORT.get().defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(output, Ghostworks.CURSED_INCINERATOR_OUTPUT.get().defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(world.level.getBlockState(output).getValue(CursedIncineratorPortBlock.FORMED));
        assertTrue(CursedIncineratorMultiblock.find(world.level, itemPort) != null);

        world.use(lavaPort, new ItemStack(Items.LAVA_BUCKET));
        CursedIncineratorLavaPortBlockEntity lava = world.entity(lavaPort, CursedIncineratorLavaPortBlockEntity.class);
        assertEquals(CursedIncineratorLavaPortBlockEntity.HEAT_PER_LAVA_BUCKET, lava.getLavaHeat());
        assertTrue(world.player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET));
        // A port whose heat would overflow refuses the bucket, which stays in the hand.
        lava.setLavaHeat(CursedIncineratorLavaPortBlockEntity.MAX_LAVA_HEAT - CursedIncineratorLavaPortBlockEntity.HEAT_PER_LAVA_BUCKET + 1);
        world.use(lavaPort, new ItemStack(Items.LAVA_BUCKET));
        assertTrue(world.player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.LAVA_BUCKET));
        // Heat is set back to one bucket's worth before the coal block burns.
        lava.setLavaHeat(CursedIncineratorLavaPortBlockEntity.HEAT_PER_LAVA_BUCKET);
        world.use(itemPort, new ItemStack(Items.COAL_BLOCK));
        // Twenty-one ticks turn the coal block and lava into the 10 cursed carbon expected in the
        // output.
        world.tick(21);
        assertEquals(10, world.entity(output, CursedIncineratorOutputBlockEntity.class).getStoredCarbon());
        // An empty hand on the lava port opens its menu instead of inserting anything.
        world.use(lavaPort, ItemStack.EMPTY);
        assertInstanceOf(CursedIncineratorLavaPortMenu.class, world.player.containerMenu);
        world.player.closeContainer();
    }

    /** The 3x3x4 casing shell of an incinerator around its empty middle shaft, from its lower corner. */
    private static void buildIncineratorShell(BlockPos origin) {
        // Covers a 3x3 base four layers high; the middle column is skipped only on layers 1 and 2,
        // so the shaft is closed at top and bottom and 34 casing blocks are placed.
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    if (x != 1 || z != 1 || y == 0 || y == 3) {
                        world.level.setBlock(origin.offset(x, y, z), Ghostworks.CURSED_INCINERATOR_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /** A dust extractor with its fairy captured in a formed incinerator makes pixie dust and hands it to a chest beside it. */
    @Test
    void capturedFairyDustGoesToANearbyChest() {
        BlockPos origin = new BlockPos(30, 100, 0);
        buildIncineratorShell(origin);
        world.level.setBlock(origin.offset(0, 1, 1), Ghostworks.CURSED_INCINERATOR_ITEM_PORT.get().defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(origin.offset(2, 1, 1), Ghostworks.CURSED_INCINERATOR_LAVA_PORT.get().defaultBlockState(), Block.UPDATE_ALL);
        world.level.setBlock(origin.offset(1, 1, 0), Ghostworks.CURSED_INCINERATOR_OUTPUT.get().defaultBlockState(), Block.UPDATE_ALL);
        // The dust extractor replaces the casing at the top centre of the shell, right above the
        // shaft, with the pixie dust chest on top of it.
        BlockPos extractor = origin.offset(1, 3, 1);
        world.level.setBlock(extractor, Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockPos chest = extractor.above();
        world.level.setBlock(chest, Ghostworks.PIXIE_DUST_CHEST.get().defaultBlockState(), Block.UPDATE_ALL);
        world.entity(extractor, CursedIncineratorDustExtractorBlockEntity.class).captureFairy();
        assertTrue(world.level.getBlockState(extractor).getValue(CursedIncineratorDustExtractorBlock.CAPTURED));
        // The test ticks 2420 times, long enough for the extractor to make dust and pass it to the
        // chest.
        world.tick(2420);
        assertTrue(world.entity(chest, PixieDustChestBlockEntity.class).getItems().getStackInSlot(0).is(Ghostworks.PIXIE_DUST_ITEM.get()));
    }

    /** The area charm and the pixie dust chest open menus that take pixie dust only; the chest takes generated dust. */
    @Test
    void dustStoresTakeOnlyPixieDust() {
        BlockPos charm = world.place(Ghostworks.AREA_CHARM.get(), 0, 16);
        world.use(charm, ItemStack.EMPTY);
        AreaCharmMenu charmMenu = assertInstanceOf(AreaCharmMenu.class, world.player.containerMenu);
        assertTrue(charmMenu.getSlot(0).mayPlace(new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get())));
        assertFalse(charmMenu.getSlot(0).mayPlace(new ItemStack(Items.DIRT)));
        world.player.closeContainer();

        BlockPos chestPos = world.place(Ghostworks.PIXIE_DUST_CHEST.get(), 2, 16);
        PixieDustChestBlockEntity chest = world.entity(chestPos, PixieDustChestBlockEntity.class);
        // The chest must report room for dust and then accept one generated dust, which later
        // shows in its menu's slot 0.
        assertTrue(chest.canAcceptDust() && chest.insertGeneratedDust());
        world.use(chestPos, ItemStack.EMPTY);
        PixieDustChestMenu chestMenu = assertInstanceOf(PixieDustChestMenu.class, world.player.containerMenu);
        assertTrue(chestMenu.getSlot(0).getItem().is(Ghostworks.PIXIE_DUST_ITEM.get()));
        assertFalse(chestMenu.getSlot(1).mayPlace(new ItemStack(Items.DIRT)));
        world.player.closeContainer();
    }

    /** The bottler takes up experience orbs around it and bottles 7 of it with a glass block. */
    @Test
    void bottlerBottlesCollectedExperience() {
        BlockPos pos = world.place(Ghostworks.BOTTLER_FACTORY.get(), 6, 16);
        BottlerFactoryBlockEntity bottler = world.entity(pos, BottlerFactoryBlockEntity.class);
        bottler.getItems().setStackInSlot(0, new ItemStack(Items.GLASS, 2));
        // An orb worth 10 experience placed two blocks away from the bottler.
        ExperienceOrb orb = new ExperienceOrb(world.level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5, 10);
        world.level.addFreshEntity(orb);
        world.tick(10);
        assertTrue(orb.isRemoved());
        // Ten collected experience minus the 7 bottled with one glass block leaves 3 stored, and
        // one of the two glass blocks remains.
        assertEquals(3, bottler.getStoredExperience());
        assertTrue(bottler.getItems().getStackInSlot(1).is(Items.EXPERIENCE_BOTTLE));
        assertEquals(1, bottler.getItems().getStackInSlot(0).getCount());
    }

    /** A relay's conduit flags follow the storage blocks placed and removed beside it. */
    @Test
    void relayConnectsToAdjacentStorage() {
        BlockPos relay = world.place(Ghostworks.FAE_INVENTORY_RELAY.get(), 10, 16);
        world.level.setBlock(relay.offset(1, 0, 0), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // A chest placed on the east side sets only the EAST flag here; DOWN stays false, and
        // removing the chest clears EAST again.
        assertTrue(world.level.getBlockState(relay).getValue(FaeInventoryRelayBlock.EAST));
        assertFalse(world.level.getBlockState(relay).getValue(FaeInventoryRelayBlock.DOWN));
        world.level.setBlock(relay.offset(1, 0, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(world.level.getBlockState(relay).getValue(FaeInventoryRelayBlock.EAST));
    }
}
