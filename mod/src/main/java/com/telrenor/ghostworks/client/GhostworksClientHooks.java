/*
 * Client hooks that open the guide screen and run a camera shake. startBoneFeverShake stores a
 * tick window and an intensity in static fields, and each camera-angle event adds a fading sine
 * wobble to pitch and roll only while the current partial-tick time is inside that window. A new
 * shake overwrites any running one.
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

    public static void openGuide(int restoredPages, boolean endChapterUnlocked, int discoveries, boolean dragonDefeated) {
        Minecraft.getInstance().gui.setScreen(
                new GhostworksGuideScreen(restoredPages, endChapterUnlocked, discoveries, dragonDefeated)
        );
    }

    public static void startBoneFeverShake(int durationTicks, float intensity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return;
        shakeStartTick = minecraft.level.getGameTime();
        // The window lasts at least one tick even for zero or negative durations, and intensity is
        // clamped to 0..1.25.
        shakeEndTick = shakeStartTick + Math.max(1, durationTicks);
        shakeIntensity = Mth.clamp(intensity, 0.0F, 1.25F);
    }

    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return;
        double now = minecraft.level.getGameTime() + event.getPartialTick();
        if (now >= shakeEndTick || now < shakeStartTick) return;

        // Fade falls linearly to zero at the window end: a 20-tick shake with 10 ticks left gives
        // fade 0.5. Pitch gets 0.75 of the wave and roll 0.45, so the pitch offset peaks at 1.25 ×
        // 0.75 ≈ 0.94.
        float duration = Math.max(1.0F, shakeEndTick - shakeStartTick);
        float fade = Mth.clamp((float) ((shakeEndTick - now) / duration), 0.0F, 1.0F);
        float wave = Mth.sin((float) (now - shakeStartTick) * 4.6F) * shakeIntensity * fade;
        event.setPitch(event.getPitch() + wave * 0.75F);
        event.setRoll(event.getRoll() + wave * 0.45F);
    }
}
