/*
 * Holds the curse pressure and trend last sent for the local player and turns them into client
 * effects. receive stores the values and binds them to whichever player is current; tick runs each
 * client tick, drops the values once that player changes, and plays a two-beat heartbeat above
 * 9000. render draws a purple screen tint above 8000, a pixel heart and a trend arrow. The
 * heartbeat sound and the render pulse share one 32-tick cycle, so flashes line up with beats.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.GhostworksClientConfig;
import com.telrenor.ghostworks.network.CursePressurePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class CursePressureHud {
    /**
     * The player the stored values belong to; when the client's player becomes a different object,
     * tick clears everything and render draws nothing.
     */
    private static LocalPlayer owner;
    private static int pressure;
    private static int trend;
    /**
     * Tick count of the last beat played, so a second call within the same tickCount cannot replay
     * it; -1 matches no tick.
     */
    private static int lastBeatTick = -1;

    private CursePressureHud() {
    }

    public static boolean canSeeLostSouls() {
        return owner != null
                && Minecraft.getInstance().player == owner
                && pressure > 8_500;
    }

    public static void receive(CursePressurePayload payload) {
        owner = Minecraft.getInstance().player;
        pressure = payload.pressure();
        trend = payload.trend();
    }

    public static void tick() {
        // When both are null this check passes and the null check below stops the method instead.
        if (Minecraft.getInstance().player != owner) {
            owner = null;
            pressure = 0;
            trend = 0;
            lastBeatTick = -1;
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || player.isSpectator() || player.getAbilities().instabuild
                || pressure <= 9_000 || !GhostworksClientConfig.CURSE_HEARTBEAT_SOUND.get()
                || minecraft.gui.screen() != null) {
            return;
        }
        int beat = player.tickCount % 32;
        // Beats fall at ticks 0 and 7 of each 32-tick cycle, giving a double thump about every 1.6
        // seconds at 20 ticks per second.
        if ((beat == 0 || beat == 7) && player.tickCount != lastBeatTick) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.WARDEN_HEARTBEAT,
                    beat == 0 ? 0.8F : 0.95F,
                    beat == 0 ? 0.32F : 0.22F));
            lastBeatTick = player.tickCount;
        }
    }

    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || player != owner
                || player.isSpectator() || player.getAbilities().instabuild) {
            return;
        }

        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        int beat = player.tickCount % 32;
        // True for ticks 0 to 2 and 7 to 9 of the cycle, the three ticks that start at each sound
        // beat in tick.
        boolean heartbeat = pressure > 9_000 && (beat < 3 || beat >= 7 && beat < 10);

        if (pressure > 8_000 && GhostworksClientConfig.CURSE_SCREEN_TINT.get()
                && minecraft.gui.screen() == null) {
            // Alpha grows by 24 over 2000 pressure: at 9000 it is 12 + 12 = 24, at 10000 it is 36,
            // plus 10 on a beat; the tint is drawn before the hidden-HUD check, so it stays when
            // the HUD is hidden.
            int alpha = 12 + ((pressure - 8_000) * 24) / 2_000 + (heartbeat ? 10 : 0);
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha << 24 | 0x4B196A);
        }

        if (minecraft.gui.hud.isHidden() || !GhostworksClientConfig.SHOW_CURSE_HEART.get()) return;

        int x = graphics.guiWidth() / 2 - 112 + GhostworksClientConfig.CURSE_HEART_X.get();
        int y = graphics.guiHeight() - 44 + GhostworksClientConfig.CURSE_HEART_Y.get();
        // Above 9000 the heart flashes with the heartbeat; from 7500 to 9000 it lights for 7 of
        // every 30 ticks.
        boolean pulse = pressure >= 7_500
                && GhostworksClientConfig.CURSE_HEART_PULSE.get()
                && (pressure > 9_000 ? heartbeat : player.tickCount % 30 < 7);
        for (int row = 0; row < 14; row++) {
            // Each run of equal colours in a row becomes one fill, and colour 0 is left undrawn.
            for (int col = 0; col < 15; ) {
                int color = CurseHeartPixels.color(col, row, pressure, pulse);
                int end = col + 1;
                while (end < 15 && CurseHeartPixels.color(end, row, pressure, pulse) == color) end++;
                if (color != 0) {
                    graphics.fill(x + col, y + row, x + end, y + row + 1, color);
                }
                col = end;
            }
        }

        if (trend == 0) return;
        // Rising draws the one-pixel tip above a three-pixel base so the arrow points up, falling
        // puts the tip below; both sit one pixel right of the 15-pixel-wide heart.
        int tip = trend > 0 ? y + 3 : y + 9;
        int base = trend > 0 ? tip + 1 : tip - 1;
        int arrowColor = trend > 0 ? 0xFFC08BD9 : 0xFFA4DEC6;
        graphics.fill(x + 17, tip, x + 18, tip + 1, arrowColor);
        graphics.fill(x + 16, base, x + 19, base + 1, arrowColor);
    }
}
