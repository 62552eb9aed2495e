/*
 * Runs a client-side detached camera while SoulWeaving reports the local player as active. On the
 * first active tick, start() records the player's camera, view, input, angles and position, then
 * switches the view to an invisible, gravity-free armor stand behind the player. Each later tick
 * keeps the player frozen and moves the stand with the movement keys. Meanwhile captureLook()
 * turns the mouse's effect on the player into rotation of the stand. The static fields hold that
 * single session, shared by the tick, angle, input and HUD handlers, and finish() restores the
 * saved state and clears it.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.SoulWeaving;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class SoullessCamera {
    private static LocalPlayer body;
    private static ArmorStand camera;
    private static Entity previousCamera;
    private static ClientInput previousInput;
    private static final ClientInput EMPTY_INPUT = new ClientInput();

    private static CameraType previousView;
    private static Vec3 origin;
    private static float bodyYaw;
    private static float bodyPitch;

    private SoullessCamera() {}

    public static void tick(ClientTickEvent.Pre event) {
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;

        // Ends the session when the local player is a different object, the level no longer
        // matches the stand's, or the effect is over; camera is non-null here because start() and
        // finish() set and clear it together with body.
        if (body != null && (player != body || minecraft.level != camera.level() || !SoulWeaving.active(body))) {
            finish();
        }
        if (player == null || minecraft.level == null || !SoulWeaving.active(player)) return;

        if (body == null) start(player);
        if (camera == null) return;

        captureLook();
        minecraft.setCameraEntity(camera);
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // The empty input and zero motion are reapplied every tick, so the player's body stays
        // still while the keys steer the stand.
        body.input = EMPTY_INPUT;
        body.setDeltaMovement(Vec3.ZERO);
        body.setSprinting(false);
        camera.setOldPosAndRot();

        // Look capture and freezing above still run while a screen is open or the window is
        // unfocused; only movement stops.
        if (minecraft.gui.screen() != null || !minecraft.isWindowActive()) return;
        var options = minecraft.options;
        int forward = (options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0);
        int strafe = (options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0);
        int lift = (options.keyJump.isDown() ? 1 : 0) - (options.keyShift.isDown() ? 1 : 0);
        var flatLook = Vec3.directionFromRotation(camera.getXRot(), camera.getYRot());
        var left = Vec3.directionFromRotation(0.0F, camera.getYRot() - 90.0F);
        var motion = flatLook.scale(forward).add(left.scale(strafe)).add(0.0, lift, 0.0);
        if (motion.lengthSqr() <= 0.0) return;
        // Normalizing keeps diagonal input as fast as straight input: forward plus strafe has
        // length √2 and is scaled back to 0.4 blocks per tick, or 0.65 with sprint held.
        var target = camera.position().add(motion.normalize().scale(options.keySprint.isDown() ? 0.65 : 0.4));
        var offset = target.subtract(origin);
        // A target more than 24 blocks from the start point is pulled back onto that radius along
        // the same direction; a target in an unloaded chunk is dropped rather than shortened.
        if (offset.lengthSqr() > 24.0 * 24.0) {
            target = origin.add(offset.normalize().scale(24.0));
        }
        if (minecraft.level.hasChunkAt(BlockPos.containing(target))) {
            camera.setPos(target);
        }
    }

    private static void start(LocalPlayer player) {
        var minecraft = Minecraft.getInstance();
        body = player;
        origin = player.position();
        bodyYaw = player.getYRot();
        bodyPitch = player.getXRot();
        previousCamera = minecraft.getCameraEntity();
        previousView = minecraft.options.getCameraType();
        previousInput = player.input;

        camera = new ArmorStand(minecraft.level, player.getX(), player.getY(), player.getZ());
        camera.setNoGravity(true);
        camera.setInvisible(true);
        // Places the stand 1.5 blocks behind the eye along the horizontal look direction and
        // subtracts the stand's own eye height, so the stand's eye, not its feet, ends up 0.6
        // above the player's eye.
        var start = player.getEyePosition()
                .subtract(Vec3.directionFromRotation(0.0F, bodyYaw).scale(1.5))
                .add(0.0, 0.6 - camera.getEyeHeight(), 0.0);
        camera.snapTo(start.x, start.y, start.z, bodyYaw, bodyPitch);
        camera.setOldPosAndRot();

        minecraft.setCameraEntity(camera);
        player.input = EMPTY_INPUT;
    }

    /**
     * Mouse turning changes the player's rotation; the change since the saved angles is added to
     * the stand, and the player is reset. For example, with saved yaw 90 and the player now at
     * 100, the stand turns 10 degrees and the player goes back to 90. wrapDegrees maps a full-turn
     * difference such as 450 minus 90 to 0, and stand pitch stays within -90 to 90.
     */
    private static void captureLook() {
        camera.setYRot(camera.getYRot() + Mth.wrapDegrees(body.getYRot() - bodyYaw));
        camera.setXRot(Mth.clamp(camera.getXRot() + body.getXRot() - bodyPitch, -90.0F, 90.0F));
        body.setYRot(bodyYaw);
        body.setXRot(bodyPitch);
        body.yRotO = bodyYaw;
        body.xRotO = bodyPitch;
        body.setYHeadRot(bodyYaw);
        body.setYBodyRot(bodyYaw);
    }

    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        if (camera == null || Minecraft.getInstance().player != body) return;
        // Capturing again per frame applies mouse motion between ticks at once; the roll swings by
        // up to 0.35 with a period of about 90 ticks.
        captureLook();
        event.setYaw(camera.getYRot());
        event.setPitch(camera.getXRot());
        event.setRoll(Mth.sin(body.tickCount * 0.07F) * 0.35F);
    }

    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        var player = Minecraft.getInstance().player;
        if (player == null || !SoulWeaving.active(player)) return;
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    public static void hud(RenderGuiEvent.Post event) {
        if (camera == null || Minecraft.getInstance().gui.hud.isHidden()) return;
        var minecraft = Minecraft.getInstance();
        var effect = body.getEffect(SoulWeaving.SOULLESS);
        if (effect == null) return;
        var graphics = event.getGuiGraphics();
        // Rounds ticks up to whole seconds with a floor of 1: 21 ticks give 2, and 0 gives 1.
        int seconds = Math.max(1, (effect.getDuration() + 19) / 20);
        Component text = Component.translatable("hud.ghostworks.soulless", seconds);
        int width = minecraft.font.width(text);
        int x = (graphics.guiWidth() - width) / 2;
        graphics.fill(x - 5, 12, x + width + 5, 27, 0xA020152D);
        graphics.text(minecraft.font, text, x, 16, 0xFFE0C7FF, true);
    }

    private static void finish() {
        var minecraft = Minecraft.getInstance();
        if (body != null) {
            body.input = previousInput;
            body.setYRot(bodyYaw);
            body.setXRot(bodyPitch);
        }
        // The camera is only changed back while it is still the stand; the saved camera is used
        // only for the same player and only if it is not removed, otherwise the current player.
        if (minecraft.getCameraEntity() == camera) {
            minecraft.setCameraEntity(minecraft.player == body
                    && previousCamera != null
                    && !previousCamera.isRemoved()
                    ? previousCamera
                    : minecraft.player);
        }
        if (previousView != null) {
            minecraft.options.setCameraType(previousView);
        }
        body = null;
        camera = null;
        previousCamera = null;
        previousInput = null;
        previousView = null;
    }
}
