/*
 * Sawmill screen that inherits its layout from the shared processor screen and supplies two accent
 * colours plus the machine picture. drawMachine draws the feed belt, then a cross-shaped blade
 * whose diagonal teeth depend on an animation phase, then the hub. The phase and the hub colour
 * come from menu.isActive(), so an idle sawmill always shows the same frame.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedProcessorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Sawmill screen drawing a feed belt and a blade whose teeth alternate while active. */
public class CursedSawmillScreen extends AbstractCursedProcessorScreen {
    public CursedSawmillScreen(CursedProcessorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override protected int accent() { return 0xFFB66C32; }
    @Override protected int accentBright() { return 0xFFFFB45D; }

    @Override
    protected void drawMachine(GuiGraphicsExtractor g, float animation) {
        // The belt is 33 px wide; tread marks 3 px wide start every 7 px, at x 89, 96, 103, 110
        // and 117.
        g.fill(leftPos + 88, topPos + 27, leftPos + 121, topPos + 32, 0xFF4B2A19);
        for (int x = 89; x < 121; x += 7) g.fill(leftPos + x, topPos + 28, leftPos + x + 3, topPos + 31, 0xFF8B512C);

        // floorMod keeps the phase in 0 to 3 even if animation is negative; an idle machine stays
        // at phase 0.
        int phase = menu.isActive() ? Math.floorMod((int) animation, 4) : 0;
        int cx = leftPos + 105;
        int cy = topPos + 45;
        g.fill(cx - 2, cy - 13, cx + 3, cy + 14, 0xFFC7CAD0);
        g.fill(cx - 13, cy - 2, cx + 14, cy + 3, 0xFFC7CAD0);
        // Phases 2 and 3 draw one diagonal pair of teeth and phases 0 and 1 draw the other, so the
        // teeth swap every two animation steps.
        if (phase >= 2) {
            g.fill(cx - 9, cy - 9, cx - 5, cy - 5, 0xFFE7E9ED);
            g.fill(cx + 6, cy + 6, cx + 10, cy + 10, 0xFFE7E9ED);
        } else {
            g.fill(cx + 6, cy - 9, cx + 10, cy - 5, 0xFFE7E9ED);
            g.fill(cx - 9, cy + 6, cx - 5, cy + 10, 0xFFE7E9ED);
        }
        // The hub is drawn last so it covers where the cross bars meet; its centre turns the
        // lighter colour only while active.
        g.fill(cx - 5, cy - 5, cx + 6, cy + 6, 0xFF2B202D);
        g.fill(cx - 2, cy - 2, cx + 3, cy + 3, menu.isActive() ? 0xFFFFD16B : 0xFF7C6552);
    }
}
