/*
 * Follows the client's share of ordinary play in the integrated game that ClientWorld builds. Uses
 * sent through the server player's gameMode end in screens opened on the client. The bag and wand
 * screens hold the client's own copies of their menus, filled from the server. A chest opened by
 * the reliquary key is emptied by mouse clicks. A killed player is respawned with his curse
 * pressure, and two blocks are ticked until their particles appear; every test, like animates,
 * opens and closes its own ClientWorld.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.CursePressure;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.item.PixieBagItem;
import com.telrenor.ghostworks.item.SoulWandItem;
import com.telrenor.ghostworks.menu.PixieBagMenu;
import com.telrenor.ghostworks.menu.SoulWandFuelMenu;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;
import com.telrenor.ghostworks.world.BellBoundProcessionData;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** What the integrated client does on its side as the player plays: its half of a use, its copies of menus, its animated blocks. */
class IntegratedClientJobsTest {
    /** Using the guide opens its screen, from the client's own run of the item's use. */
    @Test
    void usingTheGuideOpensIt() {
        try (ClientWorld world = new ClientWorld()) {
            ItemStack guide = new ItemStack(Ghostworks.GHOSTWORKS_GUIDE.get());
            world.player.setItemInHand(InteractionHand.MAIN_HAND, guide);
            // No tick follows the use, so the screen must already be open when useItem returns.
            world.player.gameMode.useItem(world.player, world.level, guide, InteractionHand.MAIN_HAND);
            assertInstanceOf(GhostworksGuideScreen.class, world.client.gui.screen());
        }
    }

    /** Chalk used on the ground opens the naming screen, whose mark the server saves and sends back. */
    @Test
    void chalkOnTheGroundNamesAMark() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos ground = new BlockPos(1, world.level.getMinY() + 3, 1);
            ItemStack chalk = new ItemStack(Ghostworks.PASTEL_BLUE_CHALK.get());
            world.player.setItemInHand(InteractionHand.MAIN_HAND, chalk);
            // The hit lies on the ground block's top face: its centre raised half a block, with
            // Direction.UP.
            world.player.gameMode.useItemOn(world.player, world.level, chalk, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false));
            var screen = assertInstanceOf(HunterWaypointNamingScreen.class, world.client.gui.screen());
            screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow()
                    .setValue("Den");
            ClientWorld.press(screen, "Confirm");
            assertEquals(List.of("Den"), HunterWaypointClient.waypoints().stream().map(HunterWaypoint::name).toList());
        }
    }

    /** The bag's screen shows the client's own menu, built by the menu type, holding what the server sends. */
    @Test
    void thePixieBagScreenShowsTheClientsCopyOfItsMenu() {
        try (ClientWorld world = new ClientWorld()) {
            ItemStack bag = new ItemStack(Ghostworks.PIXIE_BAG.get());
            // 150 dust fills the three slots as 64, 64 and 22 (64 + 64 + 22 = 150).
            PixieBagItem.setDustCount(bag, 150);
            world.player.setItemInHand(InteractionHand.MAIN_HAND, bag);
            world.player.gameMode.useItem(world.player, world.level, bag, InteractionHand.MAIN_HAND);
            PixieBagMenu menu = assertInstanceOf(PixieBagScreen.class, world.client.gui.screen()).getMenu();
            // The screen's menu must be a different object from the server player's container
            // menu, so the client really holds a copy of its own.
            assertNotSame(world.player.containerMenu, menu);
            assertEquals(List.of(64, 64, 22), List.of(menu.getSlot(0).getItem().getCount(), menu.getSlot(1).getItem().getCount(),
                    menu.getSlot(2).getItem().getCount()));
            // Emptying the slot on the server's menu must reach the client's copy within one tick.
            world.player.containerMenu.getSlot(2).set(ItemStack.EMPTY);
            world.tick(1);
            assertTrue(menu.getSlot(2).getItem().isEmpty(), "the server's change reaches the client's menu");
        }
    }

    /** The wand's fuel menu is built from the hand the server wrote, here the off hand. */
    @Test
    void theSoulWandMenuFollowsTheHandTheServerWrote() {
        try (ClientWorld world = new ClientWorld()) {
            ItemStack wand = new ItemStack(Ghostworks.SOUL_WAND.get());
            SoulWandItem.setFuel(wand, new ItemStack(Ghostworks.PIXIE_DUST_ITEM.get(), 10));
            world.player.setItemInHand(InteractionHand.OFF_HAND, wand);
            world.player.gameMode.useItem(world.player, world.level, wand, InteractionHand.OFF_HAND);
            // The wand sits in the off hand, so a menu built from the main hand would hold no fuel
            // and fail the count of 10.
            SoulWandFuelMenu menu = assertInstanceOf(SoulWandFuelScreen.class, world.client.gui.screen()).getMenu();
            assertNotSame(world.player.containerMenu, menu);
            assertEquals(10, menu.getSlot(0).getItem().getCount());
        }
    }

    /** The reliquary the key unlocks opens the chest's screen over its loot, which the player takes by clicks. */
    @Test
    void theUnlockedReliquaryOpensOverItsLootForThePlayerToTake() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos chestPos = new BlockPos(0, world.level.getMinY() + 4, 2);
            world.level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            // The chest's position goes in as the last argument of a registered pair whose other
            // two positions are offsets from it; using the key on the chest then leaves loot in
            // slot 0.
            BellBoundProcessionData.get(world.level).registerPair(chestPos.offset(-400, 0, 0), chestPos.offset(0, 0, 3), chestPos);
            ItemStack key = new ItemStack(Ghostworks.BELL_RELIQUARY_KEY.get());
            world.player.setItemInHand(InteractionHand.MAIN_HAND, key);
            world.player.gameMode.useItemOn(world.player, world.level, key, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(chestPos), Direction.UP, chestPos, false));
            ContainerScreen screen = assertInstanceOf(ContainerScreen.class, world.client.gui.screen());
            ChestBlockEntity chest = (ChestBlockEntity) world.level.getBlockEntity(chestPos);
            ItemStack loot = chest.getItem(0).copy();
            assertFalse(loot.isEmpty());
            assertTrue(ItemStack.matches(loot, screen.getMenu().getSlot(0).getItem()), "the client's menu shows the loot");
            // The chest screen is 176 by 168 and centred; slot 0 starts at (8, 18) and the
            // player's first main-inventory slot at (8, 85), so adding 8 aims at the middle of
            // each 16-pixel slot.
            int left = (screen.width - 176) / 2;
            int top = (screen.height - 168) / 2;
            // The first click lifts the loot onto the cursor and the second drops it into
            // inventory index 9.
            screen.mouseClicked(new MouseButtonEvent(left + 8 + 8, top + 18 + 8, 0), false);
            screen.mouseClicked(new MouseButtonEvent(left + 8 + 8, top + 85 + 8, 0), false);
            assertTrue(chest.getItem(0).isEmpty());
            assertTrue(ItemStack.matches(loot, world.player.getInventory().getItem(9)), "the loot is in the player's inventory");
        }
    }

    /** A killed player is respawned at the world spawn once the client has seen him die, and keeps his curse pressure. */
    @Test
    void aKilledPlayerRespawnsKeepingHisCursePressure() {
        try (ClientWorld world = new ClientWorld()) {
            // The command runs as the operator player; pressure set to 35 must read back as 3500
            // after the respawn.
            world.command("cursepressure set 35");
            // Standing at x 40.5 makes a respawn at the world spawn, x 0.5, distinct from staying
            // put.
            world.player.snapTo(40.5, world.level.getMinY() + 4, 0.5, 0.0F, 0.0F);
            world.player.kill(world.level);
            // One tick lets the client see the death, and the respawn makes a new ServerPlayer, so
            // the respawned player is read through the client and world.player no longer names a
            // live player.
            world.tick(1);
            ServerPlayer respawned = world.client.serverPlayer();
            assertNotSame(world.player, respawned);
            assertEquals(List.of(respawned), world.server.getPlayerList().getPlayers());
            assertTrue(respawned.isAlive() && world.client.player.isAlive() && respawned.getX() == 0.5);
            assertEquals(3500, CursePressure.pressure(respawned));
        }
    }

    /** Whether the block beside the player gives off the particle within a hundred client ticks. */
    private static boolean animates(Block block, ParticleType<?> particle) {
        try (ClientWorld world = new ClientWorld()) {
            // The block goes one block along x from the player at standing height, close to the
            // client's view.
            world.level.setBlock(new BlockPos(1, world.level.getMinY() + 4, 0), block.defaultBlockState(), Block.UPDATE_ALL);
            for (int tick = 0; tick < 100; tick++) {
                world.tick(1);
                // The client level is checked after every tick, so the helper returns on the first
                // tick the particle shows and gives up after 100.
                if (world.client.level.particles().stream().anyMatch(options -> options.getType() == particle)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Pixie dust sparkles on the client. */
    @Test
    void pixieDustSparkles() {
        // The pixie dust item places a block, and that block is the one checked.
        assertTrue(animates(Ghostworks.PIXIE_DUST_ITEM.get().getBlock(), ParticleTypes.END_ROD));
    }

    /** A dormant Fae Lantern gives off its blue motes. */
    @Test
    void aFaeLanternGivesOffMotes() {
        assertTrue(animates(Ghostworks.FAE_LANTERN.get(), ParticleTypes.ENTITY_EFFECT));
    }
}
