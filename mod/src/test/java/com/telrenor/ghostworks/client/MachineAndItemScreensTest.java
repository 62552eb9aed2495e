/*
 * Drives the screens of the mod's machines and held items through the integrated client. Each test
 * clicks or scrolls at coordinates inside the screen's centred panel and checks both the client
 * menu and the server's block entity, saved data or item. Blocks are placed at standing height by
 * place, opened by right-clicking their top with use, and clicked by click on whatever screen is
 * open. Slot contents are written to the server player's container menu, and a tick carries them
 * to the client before the screen is read. Two tests send packets with a wrong container id or a
 * changed hand and check that the stored data does not change.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.CursedDiamondPressBlockEntity;
import com.telrenor.ghostworks.blockentity.CursedForgeBlockEntity;
import com.telrenor.ghostworks.item.BoundFaeItem;
import com.telrenor.ghostworks.item.BoundFaeKind;
import com.telrenor.ghostworks.item.MoondewFlaskItem;
import com.telrenor.ghostworks.menu.CursedForgeMenu;
import com.telrenor.ghostworks.menu.FaeCoreMenu;
import com.telrenor.ghostworks.network.FaeCoreSearchPayload;
import com.telrenor.ghostworks.network.soullantern.ConfigureSoulLanternPacket;
import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.CursedHeartStaffItem;
import com.telrenor.ghostworks.staff.StaffProgress;
import com.telrenor.ghostworks.staff.StaffSpell;
import com.telrenor.ghostworks.world.SoulLanternData;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * The screens of the machines and held items, clicked as the player clicks them (forge, press, Fae Core,
 * Moondew Flask, soul lantern, Cursed Heart staff).
 */
class MachineAndItemScreensTest {
    private static BlockPos place(ClientWorld world, Block block, int x, int z) {
        // Standing height on the flat world: the player's feet are at getMinY() + 4.
        BlockPos pos = new BlockPos(x, world.level.getMinY() + 4, z);
        world.level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    /** The player right-clicks the block's top holding the stack. */
    private static void use(ClientWorld world, BlockPos pos, ItemStack held) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit is the block's centre with Direction.UP, so the use arrives as a right-click on
        // the top face; an empty stack opens the block's own screen.
        world.player.gameMode.useItemOn(world.player, world.level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static void click(ClientWorld world, double x, double y) {
        // The screen is looked up at each call, so after a click replaces the screen the next
        // click reaches the new one.
        world.client.gui.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    @Test
    void theForgesRunesAreChargedAndItsCraftStartedByClicks() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos pos = place(world, Ghostworks.CURSED_FORGE.get(), 2, 2);
            use(world, pos, ItemStack.EMPTY);
            var screen = assertInstanceOf(CursedForgeScreen.class, world.client.gui.screen());
            CursedForgeMenu menu = screen.getMenu();
            // Two cursed diamonds in slots 0 and 3 and a stick in slot 6 are set on the server's
            // menu; the tick brings them to the client before the frame shows the attune prompt.
            world.player.containerMenu.getSlot(0).set(new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
            world.player.containerMenu.getSlot(3).set(new ItemStack(Ghostworks.CURSED_DIAMOND.get()));
            world.player.containerMenu.getSlot(6).set(new ItemStack(Items.STICK));
            world.tick(1);
            assertTrue(world.frame().gui().texts().contains("gui.ghostworks.forge_attune"), "the runes are not charged yet");

            // The panel is 214 by 244; the rune buttons sit at x 121, 18 apart from y 72, and
            // after twelve presses each rune's charge must equal its positive target.
            int left = (screen.width - 214) / 2;
            int top = (screen.height - 244) / 2;
            for (int rune = 0; rune < 3; rune++) {
                for (int press = 0; press < 12; press++) {
                    click(world, left + 121, top + 72 + rune * 18);
                }
                assertTrue(menu.getRuneTarget(rune) > 0);
                assertEquals(menu.getRuneTarget(rune), menu.getRuneCharge(rune), "a rune charges up to its target");
            }
            assertTrue(world.frame().gui().texts().contains("gui.ghostworks.forge_begin"));
            // With all three runes charged the begin prompt shows, and the click at (156, 126)
            // starts the craft on the block entity.
            click(world, left + 156, top + 126);
            CursedForgeBlockEntity forge = (CursedForgeBlockEntity) world.level.getBlockEntity(pos);
            assertTrue(forge.isCrafting());
            assertTrue(menu.getOutputPreviewStack().is(Ghostworks.CURSED_SWORD.get()));
        }
    }

    @Test
    void thePressEngagesOnlyWhenItsOutputIsFree() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos pos = place(world, Ghostworks.CURSED_DIAMOND_PRESS.get(), 2, 2);
            use(world, pos, ItemStack.EMPTY);
            var screen = assertInstanceOf(CursedDiamondPressScreen.class, world.client.gui.screen());
            var menu = screen.getMenu();
            // Sixteen cursed carbon, TNT and flint fill the inputs, while dirt in slot 3 fills the
            // output, so the screen shows "16 / 16" and the output reads as blocked.
            world.player.containerMenu.getSlot(0).set(new ItemStack(Ghostworks.CURSED_CARBON.get(), 16));
            world.player.containerMenu.getSlot(1).set(new ItemStack(Items.TNT));
            world.player.containerMenu.getSlot(2).set(new ItemStack(Items.FLINT));
            world.player.containerMenu.getSlot(3).set(new ItemStack(Items.DIRT));
            world.tick(1);
            assertTrue(world.frame().gui().texts().contains("16 / 16"));
            assertTrue(menu.isOutputBlocked());
            int left = (screen.width - 232) / 2;
            int top = (screen.height - 228) / 2;
            CursedDiamondPressBlockEntity press = (CursedDiamondPressBlockEntity) world.level.getBlockEntity(pos);
            // The engage button lies at (130, 113) in the 232 by 228 panel; with the output
            // blocked the click must not start a cycle.
            click(world, left + 130, top + 113);
            assertFalse(press.isPressCycleActive(), "a blocked output keeps the press from engaging");

            // Once the output is emptied and a tick has carried the change to the client, the same
            // click does start the cycle.
            world.player.containerMenu.getSlot(3).set(ItemStack.EMPTY);
            world.tick(1);
            click(world, left + 130, top + 113);
            assertTrue(press.isPressCycleActive());
            // After forty ticks the press is mid-cycle: the menu's progress equals the block
            // entity's and lies strictly between zero and the maximum.
            world.tick(40);
            assertTrue(menu.isPressing());
            assertEquals(press.getPressCycleProgress(), menu.getProgress(), "the screen shows the press's progress");
            assertTrue(menu.getProgress() > 0 && menu.getProgress() < menu.getMaxProgress());
        }
    }

    /** A Fae Core woken by a bound fae and linked to two relays beside three chests (81 slots, nine rows). */
    private static FaeCoreScreen openFaeCore(ClientWorld world) {
        // The core sits at (2, 2) and the relays at (5, 2) and (2, 6); the chests east and south
        // of the first relay and east of the second add three chests of 27 slots, 81 in all.
        BlockPos core = place(world, Ghostworks.FAE_CORE.get(), 2, 2);
        BlockPos relay = place(world, Ghostworks.FAE_INVENTORY_RELAY.get(), 5, 2);
        BlockPos second = place(world, Ghostworks.FAE_INVENTORY_RELAY.get(), 2, 6);
        for (BlockPos chest : List.of(relay.east(), relay.south(), second.east())) {
            world.level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        }
        ((ChestBlockEntity) world.level.getBlockEntity(relay.east())).setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        ((ChestBlockEntity) world.level.getBlockEntity(second.east())).setItem(26, new ItemStack(Items.DIRT));
        // The bound fae is used first, then the card on the core and on each relay; only the
        // empty-handed use at the end opens the terminal screen.
        use(world, core, BoundFaeItem.create(BoundFaeKind.MOSSBUN, "Briar"));
        ItemStack card = new ItemStack(Ghostworks.RESONANCE_CARD.get());
        use(world, core, card);
        use(world, relay, card);
        use(world, second, card);
        use(world, core, ItemStack.EMPTY);
        return assertInstanceOf(FaeCoreScreen.class, world.client.gui.screen());
    }

    /**
     * Counts how many of the 54 visible network slots, six rows of nine, the current search leaves
     * active.
     */
    private static int activeSlots(FaeCoreMenu menu) {
        int active = 0;
        for (int slot = 0; slot < 54; slot++) {
            active += menu.isNetworkSlotActive(slot) ? 1 : 0;
        }
        return active;
    }

    @Test
    void theFaeCoreTerminalScrollsAndSearchesTheNetwork() {
        try (ClientWorld world = new ClientWorld()) {
            FaeCoreScreen screen = openFaeCore(world);
            FaeCoreMenu menu = screen.getMenu();
            // Nine rows with six visible leave three rows of scroll (9 - 6 = 3).
            assertEquals(3, menu.getMaxScrollRow());
            int left = (screen.width - 248) / 2;
            int top = (screen.height - 250) / 2;
            // Five notches down against only three rows of room, so the last two must change
            // nothing.
            for (int notch = 0; notch < 5; notch++) {
                screen.mouseScrolled(left + 60, top + 60, 0.0, -1.0);
            }
            assertEquals(3, menu.getScrollRow(), "the wheel stops at the last row");
            // At row 3 the visible slots begin at network slot 27, so slot 53 shows 27 + 53 = 80,
            // the last of the 81 slots, where the dirt sits.
            assertTrue(menu.getSlot(53).getItem().is(Items.DIRT), "the last visible slot shows the network's last slot");

            // The click focuses the search box so that the typed characters reach it.
            click(world, left + 40, top + 21);
            "cobble".chars().forEach(c -> screen.charTyped(new CharacterEvent(c)));
            world.tick(3);
            // Three ticks after typing, the filter is not yet applied and all 54 slots are still
            // active; the fourth tick applies it, leaving only the cobblestone in slot 0 with the
            // scroll back at the top.
            assertEquals(54, activeSlots(menu), "the search waits until typing stops");
            world.tick(1);
            assertEquals(1, activeSlots(menu));
            assertTrue(menu.getSlot(0).getItem().is(Items.COBBLESTONE));
            assertEquals(0, menu.getScrollRow());
        }
    }

    @Test
    void aSearchReachesOnlyTheFaeCoreMenuItWasTypedFor() {
        try (ClientWorld world = new ClientWorld()) {
            openFaeCore(world);
            FaeCoreMenu menu = (FaeCoreMenu) world.player.containerMenu;
            // The id one past the open menu's names no menu the player has open, so the server
            // drops this search.
            ClientPacketDistributor.sendToServer(new FaeCoreSearchPayload(menu.containerId + 1, "dirt"));
            assertEquals(54, activeSlots(menu), "a search for another menu is dropped");
            ClientPacketDistributor.sendToServer(new FaeCoreSearchPayload(menu.containerId, "dirt"));
            assertEquals(1, activeSlots(menu));
            assertTrue(menu.getSlot(0).getItem().is(Items.DIRT));
        }
    }

    @Test
    void theMoondewFlaskScreenSelectsOnlyAnUnlockedMode() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos lantern = place(world, Ghostworks.FAE_LANTERN.get(), 2, 2);
            MoondewFlaskItem.syncQuestProgress(world.player, 0, 13, 0);
            use(world, lantern, new ItemStack(Ghostworks.MOONDEW_FLASK.get()));
            var screen = assertInstanceOf(MoondewFlaskScreen.class, world.client.gui.screen());
            int left = (screen.width - 220) / 2;
            int top = (screen.height - 126) / 2;
            // Before any click the selected label is absent.
            assertFalse(world.frame().gui().texts().contains("gui.ghostworks.moondew_selected"));

            // The button at x 114 in the mode row is locked at this progress, so the flask stays
            // on its balanced default.
            click(world, left + 114 + 47, top + 61 + 27);
            assertEquals(MoondewFlaskItem.MODE_BALANCED, MoondewFlaskItem.getHealingMode(world.player.getMainHandItem()),
                    "lasting is not unlocked at hearth stage 13");
            // The button at x 12 is unlocked and selects swift, and only then does the selected
            // label appear.
            click(world, left + 12 + 47, top + 61 + 27);
            assertEquals(MoondewFlaskItem.MODE_SWIFT, MoondewFlaskItem.getHealingMode(world.player.getMainHandItem()));
            assertTrue(world.frame().gui().texts().contains("gui.ghostworks.moondew_selected"));
        }
    }

    private static EditBox nameField(SoulLanternScreen screen) {
        // Takes the first EditBox among the screen's children as the name field.
        return screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
    }

    @Test
    void theSoulLanternPanelActivatesLanternsAndSendsThePlayerAlong() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos home = place(world, Ghostworks.FAE_LANTERN.get(), 2, 2);
            // The two lanterns stand 38 blocks apart on z, and the player goes to the far one
            // first to name it.
            BlockPos far = place(world, Ghostworks.FAE_LANTERN.get(), 2, 40);
            ItemStack wand = new ItemStack(Ghostworks.SOUL_WAND.get());
            world.player.snapTo(0.5, far.getY(), 40.5, 0.0F, 0.0F);
            use(world, far, wand);
            var screen = assertInstanceOf(SoulLanternScreen.class, world.client.gui.screen());
            int left = (screen.width - 320) / 2;
            int top = (screen.height - 228) / 2;
            nameField(screen).setValue("  Far Shore ");
            // (280, 56) in the 320 by 228 panel sends the panel's settings, and the stored name is
            // trimmed to "Far Shore".
            click(world, left + 280, top + 56);
            SoulLanternData lanterns = SoulLanternData.get(world.level);
            var dimension = world.level.dimension().identifier();
            assertEquals("Far Shore", lanterns.findAt(dimension, far).orElseThrow().name());

            world.player.snapTo(0.5, home.getY(), 0.5, 0.0F, 0.0F);
            use(world, home, wand);
            screen = assertInstanceOf(SoulLanternScreen.class, world.client.gui.screen());
            assertTrue(world.frame().gui().texts().contains("Far Shore"), "the player's own lantern is a destination");
            // (219, 56) flips the public toggle on the screen, and (280, 56) sends it, so the home
            // lantern's record becomes public.
            click(world, left + 219, top + 56);
            click(world, left + 280, top + 56);
            assertTrue(lanterns.findAt(dimension, home).orElseThrow().isPublic(), "the toggle made it public");

            // The first destination row, 10 below offset 96, starts the journey, and the screen
            // closes at once.
            click(world, left + 100, top + 96 + 10);
            assertNull(world.client.gui.screen(), "the panel closes while the player channels");
            // Ticking one past the delay that SoulLanternData computes for this pair of lanterns
            // lets the journey finish, leaving the player within three blocks of the far lantern.
            world.tick(SoulLanternData.travelDelayTicks(dimension, home, dimension, far) + 1);
            assertTrue(world.player.blockPosition().closerThan(far, 3), world.player.blockPosition().toString());
        }
    }

    @Test
    void aLanternPacketCountsOnlyForItsOwnStillValidPanel() {
        try (ClientWorld world = new ClientWorld()) {
            BlockPos lantern = place(world, Ghostworks.FAE_LANTERN.get(), 2, 2);
            ItemStack wand = new ItemStack(Ghostworks.SOUL_WAND.get());
            use(world, lantern, wand);
            int containerId = world.player.containerMenu.containerId;
            SoulLanternData lanterns = SoulLanternData.get(world.level);
            var dimension = world.level.dimension().identifier();

            // A wrong container id leaves the lantern with no record; so does the right id once
            // the wand has left the hand, and only the right id with the wand back in hand stores
            // the name.
            ClientPacketDistributor.sendToServer(new ConfigureSoulLanternPacket(containerId + 1, "Stale", false));
            assertTrue(lanterns.findAt(dimension, lantern).isEmpty(), "another panel's packet");
            world.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            ClientPacketDistributor.sendToServer(new ConfigureSoulLanternPacket(containerId, "Dropped", false));
            assertTrue(lanterns.findAt(dimension, lantern).isEmpty(), "the wand has left the hand");
            world.player.setItemInHand(InteractionHand.MAIN_HAND, wand);
            ClientPacketDistributor.sendToServer(new ConfigureSoulLanternPacket(containerId, "Kept", false));
            assertEquals("Kept", lanterns.findAt(dimension, lantern).orElseThrow().name());
        }
    }

    @Test
    void theStaffScreenPicksOnlyUnlockedSpells() {
        try (ClientWorld world = new ClientWorld()) {
            // Only these two grants are made, so the other spells stay locked.
            StaffProgress.grant(world.player, "Bone Carver");
            StaffProgress.grant(world.player, "Gravebound");
            ItemStack staff = CursedHeartContent.STAFF.get().getDefaultInstance();
            world.player.setItemInHand(InteractionHand.MAIN_HAND, staff);
            world.player.gameMode.useItem(world.player, world.level, staff, InteractionHand.MAIN_HAND);
            var screen = assertInstanceOf(CursedHeartStaffScreen.class, world.client.gui.screen());
            // The spell buttons form rows of six, 27 apart across and 23 down from (15, 17) in the
            // 194 by 260 panel, and +12 aims inside a button; ordinal 7, for example, is column 1,
            // row 1, at (15 + 27 + 12, 17 + 23 + 12) = (54, 52).
            int left = (screen.width - 194) / 2;
            int top = (screen.height - 260) / 2;

            for (StaffSpell spell : List.of(StaffSpell.CRIMSON_ORB, StaffSpell.GRAVE_MARK)) {
                click(world, left + 15 + spell.ordinal() % 6 * 27 + 12, top + 17 + spell.ordinal() / 6 * 23 + 12);
                if (spell == StaffSpell.CRIMSON_ORB) {
                    // The click on a locked spell leaves the staff on its default, BLUE_FIRE.
                    assertEquals(StaffSpell.BLUE_FIRE, CursedHeartStaffItem.selected(staff), "a locked spell is not picked");
                }
            }
            assertEquals(StaffSpell.GRAVE_MARK, CursedHeartStaffItem.selected(staff));
            // After a tick the frame must show the chosen spell's title together with the name of
            // the grant that unlocked it.
            world.tick(1);
            List<String> texts = world.frame().gui().texts();
            assertTrue(texts.containsAll(List.of(StaffSpell.GRAVE_MARK.title().getString(), "Gravebound")), texts.toString());
        }
    }
}
