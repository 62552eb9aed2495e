/*
 * Draws the grinder variant of the cursed processor screen: two accent colors and a pair of wheels
 * whose spoke bars flip between vertical and horizontal. While the menu reports it is active, the
 * wheels turn and two sparks move between them. When idle, the phase is fixed at 0, so the wheels
 * hold still and no sparks are drawn.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedProcessorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedGrinderScreen extends AbstractCursedProcessorScreen {
    public CursedGrinderScreen(CursedProcessorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected int accent() {
        return 0xFF397F87;
    }

    @Override
    protected int accentBright() {
        return 0xFF70E0D7;
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor g, float animation) {
        // The phase is 0..7. The second wheel gets 7 - phase, which always has the opposite value
        // of bit 1. For example, phase 1 gives a vertical bar on the left wheel, while 6 gives a
        // horizontal one on the right.
        int phase = menu.isActive() ? Math.floorMod((int) animation, 8) : 0;
        drawWheel(g, 98, 45, phase);
        drawWheel(g, 113, 45, 7 - phase);

        if (menu.isActive()) {
            // Doubling the animation makes the sparks cycle twice as fast, with spark in 0..11.
            // The first spark drifts up to 3 px right and 11 px down. The second drifts up to 2 px
            // left and 5 px down.
            int spark = Math.floorMod((int) (animation * 2.0f), 12);
            g.fill(leftPos + 104 + spark / 3, topPos + 31 + spark, leftPos + 106 + spark / 3, topPos + 34 + spark, 0xFFFFD771);
            g.fill(leftPos + 112 - spark / 4, topPos + 34 + spark / 2, leftPos + 114 - spark / 4, topPos + 36 + spark / 2, 0xFFB7FFF2);
        }
    }

    /**
     * Draws a 19-pixel square wheel centred on (cx, cy). Bit 1 of the phase picks a vertical or
     * horizontal bar, so the bar flips every two phases. The hub is drawn last so it covers the
     * middle of the bar.
     */
    private void drawWheel(GuiGraphicsExtractor g, int cx, int cy, int phase) {
        g.fill(leftPos + cx - 9, topPos + cy - 9, leftPos + cx + 10, topPos + cy + 10, 0xFF11161A);
        g.fill(leftPos + cx - 7, topPos + cy - 7, leftPos + cx + 8, topPos + cy + 8, 0xFF4E5B5C);
        g.fill(leftPos + cx - 3, topPos + cy - 3, leftPos + cx + 4, topPos + cy + 4, 0xFF121B1D);
        if ((phase & 2) == 0) {
            g.fill(leftPos + cx - 2, topPos + cy - 7, leftPos + cx + 3, topPos + cy + 8, accentBright());
        } else {
            g.fill(leftPos + cx - 7, topPos + cy - 2, leftPos + cx + 8, topPos + cy + 3, accentBright());
        }
        g.fill(leftPos + cx - 2, topPos + cy - 2, leftPos + cx + 3, topPos + cy + 3, 0xFF182326);
    }
}
