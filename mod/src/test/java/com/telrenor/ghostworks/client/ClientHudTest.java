/*
 * Exercises the client side of curse pressure and camera shake inside a ClientWorld. A command
 * sets the pressure on the server, a tick carries it to the client, and each rendered frame's draw
 * list or submitted models are inspected for the heart, the full-screen tint and lost souls. The
 * camera tests send the shake payloads straight to the player and compare the camera's rotation
 * with the identity before and after the shake runs out. The config test resets its two options in
 * finally, since they outlive the world.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telrenor.ghostworks.GhostworksClientConfig;
import com.telrenor.ghostworks.LostSouls;
import com.telrenor.ghostworks.entity.LostSoulEntity;
import com.telrenor.ghostworks.network.BoneFeverShakePayload;
import com.telrenor.ghostworks.network.DragonImpactPayload;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/** The HUDs and camera effects the server drives through its payloads and the client config. */
class ClientHudTest {
    /**
     * The tint's RGB, compared with the alpha masked off.
     */
    private static final int TINT = 0x4B196A;

    /** The curse heart's 15 by 14 box, at its configured offset beside the health bar. */
    private static List<Drawn> heart(List<Drawn> drawn, int offsetX) {
        // With a 427-wide, 240-high frame the unshifted box starts at x 213 - 112 = 101 and y 196,
        // so it spans x 101 to 115 and y 196 to 209.
        int x = 427 / 2 - 112 + offsetX;
        int y = 240 - 44;
        return drawn.stream().filter(d -> d.kind().equals("fill") && d.x() >= x && d.x() < x + 15
                && d.y() >= y && d.y() < y + 14).toList();
    }

    private static boolean tinted(List<Drawn> drawn) {
        // Only a fill spanning the whole 427 width counts, so the heart's small fills never match.
        return drawn.stream().anyMatch(d -> d.kind().equals("fill") && d.width() == 427 && (d.color() & 0xFFFFFF) == TINT);
    }

    private static boolean soulDrawn(Minecraft.Frame frame) {
        // A lost soul counts as drawn if any model submitted for the world frame carries a
        // LostSoulRenderState.
        return frame.world().submits().stream().anyMatch(submit -> submit instanceof SubmitNodeStorage.ModelSubmit model
                && model.state() instanceof LostSoulRenderState);
    }

    @Test
    void cursePressureReachesTheHeartHudAndLostSoulSight() {
        try (ClientWorld world = new ClientWorld()) {
            LostSoulEntity soul = LostSouls.TYPES.getFirst().get().create(world.level, EntitySpawnReason.COMMAND);
            soul.snapTo(0.5, world.level.getMinY() + 4, 4.5, 0.0F, 0.0F);
            world.level.addFreshEntity(soul);
            world.command("/cursepressure set 90");
            // One tick lets the new pressure reach the client before the frame is drawn.
            world.tick(1);
            Minecraft.Frame frame = world.frame();
            assertTrue(soulDrawn(frame), "above 8500 the lost souls show");
            assertTrue(tinted(frame.gui().drawn()), "above 8000 the screen is tinted");
            assertFalse(heart(frame.gui().drawn(), 0).isEmpty(), "the heart is drawn beside health");

            world.command("/cursepressure set 50");
            world.tick(1);
            frame = world.frame();
            assertFalse(soulDrawn(frame));
            assertFalse(tinted(frame.gui().drawn()));
            assertFalse(heart(frame.gui().drawn(), 0).isEmpty());

            world.command("/cursepressure set 90");
            // Rejoining makes a new player instance, which starts with no pressure even though the
            // server was just set to 90.
            world.client.joinWorld(world.player);
            world.tick(1);
            assertFalse(CursePressureHud.canSeeLostSouls(), "a new player instance starts from no pressure");
            assertTrue(heart(world.frame().gui().drawn(), 0).isEmpty());
        }
    }

    @Test
    void clientConfigHidesOrMovesTheHeartButKeepsTheTint() {
        try (ClientWorld world = new ClientWorld()) {
            world.command("/cursepressure set 90");
            world.tick(1);
            // The offset is set after the tick and read by the next frame, which moves the heart
            // 60 pixels right.
            GhostworksClientConfig.CURSE_HEART_X.set(60);
            List<Drawn> drawn = world.frame().gui().drawn();
            assertTrue(heart(drawn, 0).isEmpty());
            assertFalse(heart(drawn, 60).isEmpty(), "the heart moves by its offset");

            GhostworksClientConfig.SHOW_CURSE_HEART.set(false);
            drawn = world.frame().gui().drawn();
            assertTrue(heart(drawn, 60).isEmpty(), "a hidden heart is not drawn");
            assertTrue(tinted(drawn), "the tint has its own option");
        } finally {
            // Resetting in finally keeps these options from carrying into other tests.
            GhostworksClientConfig.CURSE_HEART_X.set(0);
            GhostworksClientConfig.SHOW_CURSE_HEART.set(true);
        }
    }

    /** The player looks straight ahead along +z: the camera's rotation when nothing shakes it. */
    private final Quaternionf still = new Quaternionf();

    private static Quaternionf camera(ClientWorld world) {
        // Rendering a frame updates the main camera; its rotation is copied so later frames can't
        // change the value being compared.
        world.frame();
        return new Quaternionf(world.client.gameRenderer.mainCamera().rotation());
    }

    @Test
    void dragonImpactShakesTheCameraUntilItFades() {
        try (ClientWorld world = new ClientWorld()) {
            PacketDistributor.sendToPlayer(world.player, new DragonImpactPayload(20, 1.5F));
            world.tick(3);
            // Equality within 1e-6 per component tells a turned camera from a still one.
            assertFalse(still.equals(camera(world), 1.0E-6F), "the impact turns the camera");
            world.tick(20);
            // After 3 ticks and then 20 more, the camera is back at the identity rotation.
            assertTrue(still.equals(camera(world), 1.0E-6F), "the pulse is over after its duration");
        }
    }

    @Test
    void boneFeverShakesTheCameraForItsDuration() {
        try (ClientWorld world = new ClientWorld()) {
            PacketDistributor.sendToPlayer(world.player, new BoneFeverShakePayload(10, 3.0F));
            world.tick(2);
            assertFalse(still.equals(camera(world), 1.0E-6F));
            world.tick(10);
            assertTrue(still.equals(camera(world), 1.0E-6F));
        }
    }
}
