package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.StaffProgress;
import com.telrenor.ghostworks.staff.StaffSpell;
import java.util.List;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;

/** The staff HUD as the server's status payloads reach the client. */
class StaffHudStatusTest {
    /** The unlocks the payload carries decide the HUD's line: a spell not yet won is locked; won, it asks for the carbon it lacks. */
    @Test
    void theHudShowsALockedSpellThenTheCarbonItLacks() {
        try (ClientWorld world = new ClientWorld()) {
            world.player.setItemInHand(InteractionHand.MAIN_HAND, CursedHeartContent.STAFF.get().getDefaultInstance());
            world.tick(10);
            String spell = StaffSpell.BLUE_FIRE.title().getString() + "  |  ";
            List<String> texts = world.frame().gui().texts();
            assertTrue(texts.contains(spell + "gui.ghostworks.staff_power_locked"), texts.toString());

            StaffProgress.grant(world.player, "Bone Carver");
            world.tick(10);
            texts = world.frame().gui().texts();
            assertTrue(texts.contains(spell + "gui.ghostworks.staff_need_carbon[8]"), texts.toString());
        }
    }
}
