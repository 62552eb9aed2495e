/*
 * Drives a client world tick by tick to check three things: the Cursed Heart staff's HUD line,
 * casting with the attack key, and the free camera that the Soulless effect gives. Each test opens
 * its own ClientWorld in try-with-resources, so the world is closed even when an assertion fails.
 * HUD checks match raw translation keys with their arguments in brackets, because the frame
 * records lines in that form and does not translate them. The key tests release their keys in
 * finally so that no key is left held for the next test.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.SoulWeaving;
import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.CursedHeartStaffItem;
import com.telrenor.ghostworks.staff.StaffCasting;
import com.telrenor.ghostworks.staff.StaffProgress;
import com.telrenor.ghostworks.staff.StaffSpell;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Cursed Heart staff on the client (its status HUD, its cast key) and the Soulless free camera. */
class StaffAndSoullessClientTest {
    /** The player has beaten the Bone Carver and holds a staff on Blue Fire with the carbon given. */
    private static ItemStack holdStaff(ClientWorld world, int carbon) {
        // Without this unlock the HUD reads staff_power_locked instead of ready, and casting would
        // not spend fuel.
        StaffProgress.grant(world.player, "Bone Carver");
        ItemStack staff = CursedHeartContent.STAFF.get().getDefaultInstance();
        CursedHeartStaffItem.fuel(staff, new ItemStack(Ghostworks.CURSED_CARBON.get(), carbon));
        world.player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        return staff;
    }

    @Test
    void theStaffHudShowsTheStatusTheServerSends() {
        try (ClientWorld world = new ClientWorld()) {
            holdStaff(world, 64);
            // One tick is too soon for the server's status to arrive, so the line still shows the
            // syncing key.
            world.tick(1);
            String spell = StaffSpell.BLUE_FIRE.title().getString() + "  |  ";
            assertTrue(world.frame().gui().texts().contains(spell + "gui.ghostworks.staff_syncing"), "no status has come yet");

            // Ten more ticks let the status payload arrive. The fuel line then shows the 64 carbon
            // loaded, with 8 as the second argument, which matches what one cast uses below.
            world.tick(10);
            List<String> texts = world.frame().gui().texts();
            assertTrue(texts.containsAll(List.of(spell + "gui.ghostworks.staff_ready", "gui.ghostworks.staff_hud_fuel[64, 8]")),
                    texts.toString());

            assertTrue(StaffCasting.cast(world.player));
            world.tick(10);
            texts = world.frame().gui().texts();
            assertTrue(StaffCooldownHud.remaining(StaffSpell.BLUE_FIRE) > 0);
            // \Q…\E keeps the spell title literal in the pattern, and the remaining time must be
            // one digit, a point and one digit, such as 1.5.
            assertTrue(texts.stream().anyMatch(text -> text.matches(
                    "\\Q" + spell + "\\Egui\\.ghostworks\\.staff_remaining\\[\\d\\.\\d]")), texts.toString());
            // One cast costs 8 carbon, so 64 − 8 = 56 is left.
            assertTrue(texts.contains("gui.ghostworks.staff_hud_fuel[56, 8]"), texts.toString());
        }
    }

    @Test
    void theAttackKeyCastsOncePerPress() {
        // The left mouse button is the key the attack mapping is bound to, so pressing it goes
        // through the attack path.
        int attack = GLFW.GLFW_MOUSE_BUTTON_LEFT;
        try (ClientWorld world = new ClientWorld()) {
            ItemStack staff = holdStaff(world, 24);
            world.tick(1);
            // set marks the key as held and click counts one press. The cast needs both.
            KeyMapping.set(attack, true);
            KeyMapping.click(attack);
            world.tick(1);
            // 24 − 8 = 16 after the single cast.
            assertEquals(16, CursedHeartStaffItem.fuelCount(staff), "the press casts Blue Fire");

            // Waiting 5 ticks past the cooldown means that only the still-held key can stop a
            // second cast.
            world.tick(StaffSpell.BLUE_FIRE.cooldown + 5);
            KeyMapping.click(attack);
            world.tick(1);
            assertEquals(16, CursedHeartStaffItem.fuelCount(staff), "a held key casts no more, though the cooldown is over");

            // The key is released for a tick before it is pressed again, so the next click counts
            // as a fresh press. That cast leaves 16 − 8 = 8.
            KeyMapping.set(attack, false);
            world.tick(1);
            KeyMapping.set(attack, true);
            KeyMapping.click(attack);
            world.tick(1);
            assertEquals(8, CursedHeartStaffItem.fuelCount(staff), "released and pressed again, it casts");
        } finally {
            KeyMapping.set(attack, false);
        }
    }

    @Test
    void aSoullessPlayerLooksThroughAFreeCamera() {
        try (ClientWorld world = new ClientWorld()) {
            world.player.addEffect(new MobEffectInstance(SoulWeaving.SOULLESS, SoulWeaving.DURATION));
            world.tick(1);
            // While Soulless, the view belongs to an armour stand and not to the player.
            ArmorStand camera = assertInstanceOf(ArmorStand.class, world.client.getCameraEntity());
            Vec3 start = camera.position();
            Vec3 body = world.client.player.position();

            KeyMapping.set(GLFW.GLFW_KEY_W, true);
            world.tick(5);
            KeyMapping.set(GLFW.GLFW_KEY_W, false);
            // Five ticks at 0.4 per tick carry the camera 2.0 forward along z, because the camera
            // starts facing yaw 0.
            assertEquals(start.z + 5 * 0.4, camera.getZ(), 1.0E-6, "the camera flies ahead, 0.4 a tick");
            assertEquals(body, world.client.player.position(), "the body stays");
            List<String> texts = world.frame().gui().texts();
            assertTrue(texts.contains("hud.ghostworks.soulless[5]"), texts.toString());

            world.player.removeEffect(SoulWeaving.SOULLESS);
            world.tick(1);
            // Removing the effect must return the view to the player after one tick.
            assertSame(world.client.player, world.client.getCameraEntity(), "the view is the player's again");
        } finally {
            KeyMapping.set(GLFW.GLFW_KEY_W, false);
        }
    }
}
