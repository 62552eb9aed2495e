/*
 * Draws the furnace variant of the cursed processor screen by overriding the hooks of
 * AbstractCursedProcessorScreen: two accent colors, a fire chamber, three slot frames, a progress
 * bar and the text labels. Every draw reads the menu's active flag, input and carbon flags and
 * progress values afresh, so nothing is kept between frames. The chamber and its pipe are always
 * drawn. Flame layers are added only while the menu reports it is active, and their positions
 * shift with a small phase taken from the animation value.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedProcessorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedFurnaceScreen extends AbstractCursedProcessorScreen {
    public CursedFurnaceScreen(CursedProcessorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected int accent() {
        return 0xFFC83F19;
    }

    @Override
    protected int accentBright() {
        return 0xFFFFB12E;
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor g, float animation) {
        // The first three fills nest a frame, a border and a dark interior. The fourth lays a band
        // across the middle. The last two form a pipe running right from the chamber and a taller
        // stub at its end; all coordinates are offsets from leftPos/topPos.
        g.fill(leftPos + 73, topPos + 24, leftPos + 105, topPos + 82, 0xFF050407);
        g.fill(leftPos + 75, topPos + 26, leftPos + 103, topPos + 80, 0xFF6B3525);
        g.fill(leftPos + 77, topPos + 28, leftPos + 101, topPos + 78, 0xFF10090A);
        g.fill(leftPos + 76, topPos + 48, leftPos + 102, topPos + 59, 0xFF35130E);
        g.fill(leftPos + 104, topPos + 47, leftPos + 126, topPos + 51, 0xFF2B1B1B);
        g.fill(leftPos + 120, topPos + 44, leftPos + 126, topPos + 54, 0xFF2B1B1B);

        // An idle machine shows only a dim ember strip, and the early return skips every flame
        // layer.
        if (!menu.isActive()) {
            g.fill(leftPos + 80, topPos + 53, leftPos + 98, topPos + 58, 0xFF52170E);
            return;
        }

        // floorMod keeps wave in 0..5 even if the truncated animation value is negative, so wave /
        // 2 is 0..2 and wave / 3 is 0..1. For example, animation 10.7 truncates to 10, giving wave
        // 4. The second layer then starts at y 51, the left tongue at 48 and the right tongue at
        // 47.
        int wave = Math.floorMod((int) animation, 6);
        g.fill(leftPos + 79, topPos + 51, leftPos + 99, topPos + 59, 0xFFB9250A);
        g.fill(leftPos + 79, topPos + 49 + wave / 2, leftPos + 99, topPos + 55, 0xFFFF5B0B);
        g.fill(leftPos + 82, topPos + 47 + wave / 3, leftPos + 87, topPos + 52, 0xFFFFD047);
        g.fill(leftPos + 92, topPos + 48 - wave / 3, leftPos + 97, topPos + 53, 0xFFFFB126);
    }

    @Override
    protected void drawMachineSlots(GuiGraphicsExtractor g) {
        // The input and fuel labels at y 34 and y 64 sit beside the two left frames. The third
        // frame at x 125 lines up with the end of the pipe.
        drawSlot(g, 79, 58, 0xFF9D55C7);
        drawSlot(g, 79, 28, accent());
        drawSlot(g, 125, 38, accentBright());
    }

    @Override
    protected void drawProgress(GuiGraphicsExtractor g, float animation) {
        // The fill is scaled to 39 pixels, and a zero maximum gives an empty bar instead of a
        // division by zero. Multiplying before dividing keeps precision: progress 50 of 200 gives
        // 1950 / 200 = 9 pixels after integer truncation.
        int width = menu.getMaxProgress() == 0 ? 0 : 39 * menu.getProgress() / menu.getMaxProgress();
        // The frame is 42 wide and the track inside spans x 112 to 152. A full bar of 39 pixels
        // therefore leaves one pixel of track showing on the right.
        g.fill(leftPos + 111, topPos + 73, leftPos + 153, topPos + 81, 0xFF050407);
        g.fill(leftPos + 112, topPos + 74, leftPos + 152, topPos + 80, 0xFF2E2735);
        if (width > 0) {
            g.fill(leftPos + 112, topPos + 74, leftPos + 112 + width, topPos + 80, accent());
            // A two-pixel strip in the bright accent is drawn over the top of the filled part.
            g.fill(leftPos + 112, topPos + 74, leftPos + 112 + width, topPos + 76, accentBright());
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(graphics, font, title, 8, 7, 100, 0xFFF1E8FF);
        // Running takes precedence. The needs-carbon text appears only when the machine is idle,
        // has input and has no carbon, and every other idle case shows the idle text.
        Component status = Component.translatable(menu.isActive()
                ? "gui.ghostworks.machine_running"
                : menu.hasInput() && !menu.hasCarbon()
                ? "gui.ghostworks.machine_needs_carbon"
                : "gui.ghostworks.machine_idle");
        // The status is tinted with the bright accent only while the machine runs, and uses a
        // muted fixed color otherwise.
        GhostworksScreenStyle.drawFittedText(graphics, font, status, 116, 7, 52,
                menu.isActive() ? accentBright() : 0xFFA89CB2);
        GhostworksScreenStyle.drawFittedText(graphics, font, Component.translatable("gui.ghostworks.machine_input"), 24, 34, 43, 0xFFBBAEC7);
        GhostworksScreenStyle.drawFittedText(graphics, font, Component.translatable("gui.ghostworks.machine_fuel"), 24, 64, 43, 0xFFBBAEC7);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font, Component.translatable("gui.ghostworks.machine_output"), 136, 62, 44, 0xFFBBAEC7);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFD8CEE2, false);
    }
}
