/*
 * Checks that the Hunter's Chalk management screen opens with its Remove all confirmation unarmed,
 * so a press before any screen tick only arms it and a second press removes the waypoints.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;
import com.telrenor.ghostworks.waypoint.HunterWaypointSavedData;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Hunter's Chalk manager opens with nothing armed: Remove all asks first, even before the screen's first tick. */
class ChalkManagerConfirmTest {
    /**
     * The frame's text list is matched against this translation key, so the prompt is found by its
     * key.
     */
    private static final String CONFIRM = "screen.ghostworks.hunters_chalk.confirm_remove_all";

    @Test
    void removeAllBeforeTheFirstTickOnlyAsksToConfirm() {
        try (ClientWorld world = new ClientWorld()) {
            world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.PASTEL_BLUE_CHALK.get()));
            // Each name's length sets x, giving Den at 3 and Well at 4: two distinct spots just
            // above the level's floor.
            for (String name : List.of("Den", "Well")) {
                HunterWaypointSavedData.get(world.level).create(world.player, InteractionHand.MAIN_HAND,
                        new BlockPos(name.length(), world.level.getMinY() + 3, 1), Direction.UP, ChalkColor.BLUE, ChalkSymbol.CIRCLE, name);
            }
            HunterWaypointClient.openManagement();
            var screen = world.client.gui.screen();
            // The frame is taken before any tick, the case this test is about.
            assertFalse(world.frame().gui().texts().contains(CONFIRM), "the first frame shows no prompt");
            ClientWorld.press(screen, "screen.ghostworks.hunters_chalk.remove_all");
            // Both waypoints are still there after one press.
            assertEquals(2, HunterWaypointClient.waypoints().size(), "the first click only arms the confirmation");
            assertTrue(world.frame().gui().texts().contains(CONFIRM));
            ClientWorld.press(screen, "screen.ghostworks.hunters_chalk.remove_all");
            assertEquals(List.of(), HunterWaypointClient.waypoints());
        }
    }
}
