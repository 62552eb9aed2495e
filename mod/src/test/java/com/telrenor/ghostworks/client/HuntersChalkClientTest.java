/*
 * Exercises Hunter's Chalk through the integrated client. Marks are created on the server through
 * HunterWaypointSavedData and read back from HunterWaypointClient's cache. Frames are extracted to
 * see the marks drawn as face quads or as GUI labels. The naming, manager and rename screens are
 * driven by typed values and clicks. The manager's rows are reached by clicking inside a 360 by
 * 262 panel centred on the screen, with the first row at offset 46 and the second at 64.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.network.hunter.RenameWaypointPacket;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import com.telrenor.ghostworks.waypoint.SupernaturalWaypointManager;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Hunter's Chalk on the client: the waypoint cache the server keeps in step, its marks and labels, and the screens. */
class HuntersChalkClientTest {
    private static BlockPos ground(ClientWorld world, int x, int z) {
        // The player stands at getMinY() + 4, so the block at getMinY() + 3 is the flat world's
        // ground under him, whose top face carries the mark.
        return new BlockPos(x, world.level.getMinY() + 3, z);
    }

    /** The server writes a mark on the top face of the ground block, as the naming screen's packet asks. */
    private static void mark(ClientWorld world, ServerPlayer player, BlockPos pos, String name) {
        // create takes the hand as an argument, so the chalk must be in that hand before it is
        // called.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.PASTEL_BLUE_CHALK.get()));
        // Any result but CREATED fails at once, so no test goes on with a mark that was never
        // made.
        assertEquals(HunterWaypointSavedData.CreationResult.CREATED, HunterWaypointSavedData.get(world.level)
                .create(player, InteractionHand.MAIN_HAND, pos, Direction.UP, ChalkColor.BLUE, ChalkSymbol.CIRCLE, name));
    }

    private static List<String> names() {
        // Reads the client's cache rather than the server's data, in the cache's own order.
        return HunterWaypointClient.waypoints().stream().map(HunterWaypoint::name).toList();
    }

    @Test
    void theClientCacheFollowsTheServersWaypoints() {
        try (ClientWorld world = new ClientWorld()) {
            assertEquals(List.of(), names(), "the login sync starts the cache empty");
            mark(world, world.player, ground(world, 1, 1), "Den");
            mark(world, world.player, ground(world, 2, 1), "Well");
            assertEquals(List.of("Den", "Well"), names());
            UUID den = HunterWaypointClient.waypoints().getFirst().id();

            // The assertion follows the removal with no tick between, so the server's change must
            // already be in the client's cache when removeOwned returns.
            HunterWaypointSavedData.get(world.level).removeOwned(world.player, den);
            assertEquals(List.of("Well"), names());
            HunterWaypointSavedData.get(world.level).sync(world.player);
            assertEquals(List.of("Well"), names(), "a sync replaces the cache with the server's list");
        }
    }

    @Test
    void nearMarksAreDrawnOnTheirFaceAndFarOnesAsLabels() {
        try (ClientWorld world = new ClientWorld()) {
            mark(world, world.player, ground(world, 1, 3), "Den");
            SubmitNodeStorage submits = world.frame().world();
            // A mark near the player is drawn as a four-vertex quad whose first vertex carries the
            // chalk's blue at full alpha, 0xFF.
            assertTrue(submits.submits().stream().anyMatch(submit -> submit instanceof SubmitNodeStorage.GeometrySubmit quad
                    && quad.vertices().size() == 4 && quad.vertices().getFirst().color() == ChalkColor.BLUE.argb(0xFF)));

            // Moving to z -40.5 puts 44 blocks along z between the player and the mark at z 3 (3.5
            // + 40.5 = 44), and one tick lets the client see the move; at that range no quad is
            // drawn and the label shows the symbol glyph with the name, plus the distance "44m".
            world.player.snapTo(1.5, world.level.getMinY() + 4, -40.5, 0.0F, 0.0F);
            world.tick(1);
            var frame = world.frame();
            assertTrue(frame.world().submits().stream().noneMatch(submit -> submit instanceof SubmitNodeStorage.GeometrySubmit));
            assertTrue(frame.gui().texts().contains(ChalkSymbol.CIRCLE.glyph() + " Den"), frame.gui().texts().toString());
            assertTrue(frame.gui().texts().contains("44m"), frame.gui().texts().toString());
        }
    }

    @Test
    void theNamingScreenAsksTheServerForTheMark() {
        try (ClientWorld world = new ClientWorld()) {
            world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.PASTEL_BLUE_CHALK.get()));
            HunterWaypointClient.openNaming(ground(world, 1, 1), Direction.UP, InteractionHand.MAIN_HAND, ChalkColor.BLUE);
            var screen = assertInstanceOf(HunterWaypointNamingScreen.class, world.client.gui.screen());
            // The leading and trailing spaces show that the screen trims the name, since the cache
            // ends up holding "Den".
            screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow()
                    .setValue("  Den ");
            ClientWorld.press(screen, "Confirm");
            // Confirm closes the screen, and with no tick between, the mark is already in both the
            // cache and the server's data.
            assertNull(world.client.gui.screen());
            assertEquals(List.of("Den"), names());
            assertEquals(1, HunterWaypointSavedData.get(world.level).ownedBy(world.player.getUUID()).size());
        }
    }

    @Test
    void theKeyOpensTheManagerWhoseRemovalReachesTheServer() {
        try (ClientWorld world = new ClientWorld()) {
            mark(world, world.player, ground(world, 1, 1), "Den");
            // KeyMapping.click records a press of H, and the next client tick handles it and opens
            // the manager.
            KeyMapping.click(InputConstants.KEY_H);
            world.tick(1);
            var screen = assertInstanceOf(HunterWaypointScreen.class, world.client.gui.screen());
            assertTrue(world.frame().gui().texts().contains("Den"));

            // The panel is 360 by 262 and centred; (40, 46) inside it falls on the first row,
            // which selects Den before Remove is pressed.
            int left = (screen.width - 360) / 2;
            int top = (screen.height - 262) / 2;
            screen.mouseClicked(new MouseButtonEvent(left + 40, top + 46, 0), false);
            ClientWorld.press(screen, "screen.ghostworks.hunters_chalk.remove");
            assertEquals(List.of(), names());
            assertEquals(List.of(), HunterWaypointSavedData.get(world.level).ownedBy(world.player.getUUID()));
        }
    }

    @Test
    void aPlayerRenamesOnlyTheirOwnMark() {
        try (ClientWorld world = new ClientWorld()) {
            GameProfile profile = new GameProfile(UUID.randomUUID(), "other");
            CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
            ServerPlayer other = new ServerPlayer(world.server, world.level, profile, cookie.clientInformation());
            // The second player logs in through the same server, so his mark is stored under his
            // own UUID.
            world.server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), other, cookie);
            other.snapTo(0.5, world.level.getMinY() + 4, 0.5, 0.0F, 0.0F);
            mark(world, other, ground(world, 1, 1), "Theirs");
            mark(world, world.player, ground(world, 2, 1), "Mine");
            HunterWaypoint theirs = HunterWaypointSavedData.get(world.level).ownedBy(other.getUUID()).getFirst();
            // The local player's client asks to rename the other player's mark, and the server
            // keeps the old name.
            ClientPacketDistributor.sendToServer(new RenameWaypointPacket(theirs.id(), "Stolen"));
            assertEquals("Theirs", HunterWaypointSavedData.get(world.level).find(theirs.id()).orElseThrow().name());

            // The player's own mark is renamed from the manager: select its row, Rename, a new name, Confirm.
            HunterWaypointClient.openManagement();
            var manager = world.client.gui.screen();
            // The cache holds only this player's marks, so the first row is Mine, as the edit
            // box's starting value confirms.
            manager.mouseClicked(new MouseButtonEvent((manager.width - 360) / 2 + 40,
                    (manager.height - 262) / 2 + 46, 0), false);
            ClientWorld.press(manager, "screen.ghostworks.hunters_chalk.rename");
            var rename = assertInstanceOf(HunterWaypointRenameScreen.class, world.client.gui.screen());
            EditBox name = rename.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                    .findFirst().orElseThrow();
            assertEquals("Mine", name.getValue());
            // A name of spaces alone trims to nothing, so Confirm leaves the rename screen open
            // and sends nothing.
            name.setValue("   ");
            ClientWorld.press(rename, "Confirm");
            assertSame(rename, world.client.gui.screen(), "a blank name is not sent");
            name.setValue("Home");
            // A valid name returns to the manager, and the renamed mark is already in the cache.
            ClientWorld.press(rename, "Confirm");
            assertInstanceOf(HunterWaypointScreen.class, world.client.gui.screen());
            assertEquals(List.of("Home"), names());
        }
    }

    @Test
    void abandoningAClueAsksAgainOnThatSameClue() {
        try (ClientWorld world = new ClientWorld()) {
            SupernaturalWaypointManager trails = SupernaturalWaypointManager.get(world.level);
            // The two clues lie at x 100 and x 120 with a time of 0; twenty ticks let the server
            // send them to the client before the manager opens.
            UUID near = trails.registerEncounter(world.level, UUID.randomUUID(), UUID.randomUUID(), ground(world, 100, 0), "Near", 0L);
            UUID far = trails.registerEncounter(world.level, UUID.randomUUID(), UUID.randomUUID(), ground(world, 120, 0), "Far", 0L);
            world.tick(20);
            HunterWaypointClient.openManagement();
            var screen = world.client.gui.screen();
            int left = (screen.width - 360) / 2;
            int top = (screen.height - 262) / 2;
            // A shift-click on the near row asks about it; the shift-click on the far row then
            // asks about the far clue instead of confirming the near one, so neither clue is done
            // yet.
            screen.mouseClicked(new MouseButtonEvent(left + 40, top + 46, 0, GLFW.GLFW_MOD_SHIFT), false);
            screen.mouseClicked(new MouseButtonEvent(left + 40, top + 64, 0, GLFW.GLFW_MOD_SHIFT), false);
            assertFalse(SupernaturalWaypointManager.isCompleted(world.player, far), "the far clue's first shift-click only asks");
            // The second shift-click on the same far row confirms it, and the near clue stays
            // open.
            screen.mouseClicked(new MouseButtonEvent(left + 40, top + 64, 0, GLFW.GLFW_MOD_SHIFT), false);
            assertTrue(SupernaturalWaypointManager.isCompleted(world.player, far));
            assertFalse(SupernaturalWaypointManager.isCompleted(world.player, near));
        }
    }
}
