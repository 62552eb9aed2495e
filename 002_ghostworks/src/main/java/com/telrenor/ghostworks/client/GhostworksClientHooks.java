/*
 * Opens the guide screen and runs a short camera shake. startBoneFeverShake stores a start tick,
 * an end tick and a clamped strength in static fields. onComputeCameraAngles reads those fields on
 * each camera-angle event and adds a fading sine wave to pitch and roll until the end tick is
 * reached. Because the fields are shared and static, a new shake replaces any shake already
 * running.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class GhostworksClientHooks {
    private static long shakeStartTick;
    private static long shakeEndTick;
    private static float shakeIntensity;

    private GhostworksClientHooks() {
    }

    public static void openGuide(int restoredPages, boolean endChapterUnlocked, int discoveries) {
        Minecraft.getInstance().gui.setScreen(new GhostworksGuideScreen(restoredPages, endChapterUnlocked, discoveries));
    }

    public static void startBoneFeverShake(int durationTicks, float intensity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        shakeStartTick = minecraft.level.getGameTime();
        shakeEndTick = shakeStartTick + Math.max(1, durationTicks);
        shakeIntensity = Mth.clamp(intensity, 0.0F, 1.25F);
    }

    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        // Adding the partial tick gives a time value between whole ticks, so the shake moves
        // smoothly from frame to frame.
        double now = minecraft.level.getGameTime() + event.getPartialTick();
        if (now >= shakeEndTick || now < shakeStartTick) {
            return;
        }
        float duration = Math.max(1.0F, shakeEndTick - shakeStartTick);
        // Fade falls linearly from 1 to 0. With a duration of 20 and now at start + 5, fade is 15
        // / 20 = 0.75.
        float fade = Mth.clamp((float) ((shakeEndTick - now) / duration), 0.0F, 1.0F);
        float wave = Mth.sin((float) (now - shakeStartTick) * 4.6F) * shakeIntensity * fade;
        event.setPitch(event.getPitch() + wave * 0.75F);
        event.setRoll(event.getRoll() + wave * 0.45F);
    }
}
