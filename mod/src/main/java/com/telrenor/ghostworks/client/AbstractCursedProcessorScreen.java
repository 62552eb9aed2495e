/*
 * Base screen for processor machines that share a 176×178 layout. Drawing goes in a fixed order: a
 * framed panel, machine art supplied by the subclass, three machine slots, a progress bar, the
 * player's inventory slots, and finally the superclass's drawing on top. Subclasses provide two
 * accent colours and drawMachine, and get a clock-driven animation value. The header shows a
 * status line chosen from the menu's active, input and carbon flags.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedProcessorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

abstract class AbstractCursedProcessorScreen extends AbstractContainerScreen<CursedProcessorMenu> {
    protected AbstractCursedProcessorScreen(CursedProcessorMenu menu, Inventory inventory, Component title) {
        // Image size 176×178; the inventory label sits just below the machine panel that ends at y
        // 87.
        super(menu, inventory, title, 176, 178);
        this.inventoryLabelY = 84;
    }

    protected abstract int accent();

    protected abstract int accentBright();

    protected abstract void drawMachine(GuiGraphicsExtractor graphics, float animation);

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Milliseconds modulo 100000, divided by 50: the value rises by 20 per second, stays below
        // 2000, and wraps every 100 seconds.
        float animation = (System.currentTimeMillis() % 100_000L) / 50.0F;

        drawFrame(graphics);
        drawMachine(graphics, animation);
        drawMachineSlots(graphics);
        drawProgress(graphics, animation);
        drawPlayerInventory(graphics);

        // Called last so the superclass's drawing lands on top of the custom background painted
        // above.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawFrame(GuiGraphicsExtractor g) {
        // Colours are ARGB with full alpha; the fills layer outward to inward: border, body,
        // header bar, status box, machine panel and inventory panel.
        g.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFF08070D);
        g.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + this.imageHeight - 2, 0xFF17131F);
        g.fill(this.leftPos + 4, this.topPos + 4, this.leftPos + this.imageWidth - 4, this.topPos + 19, 0xFF241C2D);
        g.fill(this.leftPos + 112, this.topPos + 5, this.leftPos + 170, this.topPos + 17, 0xFF0C0910);
        // A status lamp at the left edge of the status box, lit with accentBright only while the
        // menu reports active.
        g.fill(this.leftPos + 112, this.topPos + 5, this.leftPos + 114, this.topPos + 17, menu.isActive() ? accentBright() : 0xFF554B60);
        g.fill(this.leftPos + 4, this.topPos + 19, this.leftPos + this.imageWidth - 4, this.topPos + 87, 0xFF0E0C13);
        g.fill(this.leftPos + 7, this.topPos + 22, this.leftPos + this.imageWidth - 7, this.topPos + 84, 0xFF15111A);
        g.fill(this.leftPos + 4, this.topPos + 93, this.leftPos + this.imageWidth - 4, this.topPos + this.imageHeight - 4, 0xFF211B28);
        g.fill(this.leftPos + 7, this.topPos + 96, this.leftPos + this.imageWidth - 7, this.topPos + this.imageHeight - 7, 0xFF120F18);
        g.fill(this.leftPos + 6, this.topPos + 18, this.leftPos + this.imageWidth - 6, this.topPos + 20, accent());
        g.fill(this.leftPos + 8, this.topPos + 23, this.leftPos + 10, this.topPos + 82, 0xFF3B3046);
        g.fill(this.leftPos + this.imageWidth - 10, this.topPos + 23, this.leftPos + this.imageWidth - 8, this.topPos + 82, 0xFF08070B);
    }

    /**
     * Slot x values plus 10 give the label centres (44, 80, 134) used for fuel, input and output
     * in extractLabels.
     */
    protected void drawMachineSlots(GuiGraphicsExtractor g) {
        drawSlot(g, 34, 38, 0xFF9D55C7);
        drawSlot(g, 70, 38, accent());
        drawSlot(g, 124, 38, accentBright());
    }

    /**
     * Paints a 24-pixel dark border, a 22-pixel coloured ring, a 20-pixel well, and a one-pixel
     * highlight along the top and left inner edges.
     */
    protected void drawSlot(GuiGraphicsExtractor g, int x, int y, int color) {
        g.fill(this.leftPos + x - 2, this.topPos + y - 2, this.leftPos + x + 22, this.topPos + y + 22, 0xFF050407);
        g.fill(this.leftPos + x - 1, this.topPos + y - 1, this.leftPos + x + 21, this.topPos + y + 21, color);
        g.fill(this.leftPos + x, this.topPos + y, this.leftPos + x + 20, this.topPos + y + 20, 0xFF211C28);
        g.fill(this.leftPos + x + 2, this.topPos + y + 2, this.leftPos + x + 18, this.topPos + y + 3, 0xFF544A60);
        g.fill(this.leftPos + x + 2, this.topPos + y + 3, this.leftPos + x + 3, this.topPos + y + 18, 0xFF544A60);
    }

    protected void drawProgress(GuiGraphicsExtractor g, float animation) {
        // Multiplies before dividing to keep integer precision, for example progress 50 of 100
        // gives 43 × 50 / 100 = 21 pixels. A maximum of 0 draws an empty bar instead of dividing
        // by zero.
        int width = menu.getMaxProgress() == 0 ? 0 : 43 * menu.getProgress() / menu.getMaxProgress();
        g.fill(this.leftPos + 84, this.topPos + 73, this.leftPos + 130, this.topPos + 81, 0xFF050407);
        g.fill(this.leftPos + 85, this.topPos + 74, this.leftPos + 129, this.topPos + 80, 0xFF2E2735);
        if (width > 0) {
            g.fill(this.leftPos + 85, this.topPos + 74, this.leftPos + 85 + width, this.topPos + 80, accent());
            // The offset cycles 0..9 with the animation, so 3-pixel highlight dashes every 10
            // pixels appear to slide right, and Math.min clips them at the filled edge.
            int sweep = Math.floorMod((int) animation, 10);
            for (int x = this.leftPos + 85 + sweep; x < this.leftPos + 85 + width; x += 10) {
                g.fill(x, this.topPos + 74, Math.min(x + 3, this.leftPos + 85 + width), this.topPos + 76, accentBright());
            }
        }
    }

    private void drawPlayerInventory(GuiGraphicsExtractor g) {
        // Three rows of nine start at y 95; the hotbar sits at 153, four pixels below the last row
        // at 149.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawInventorySlot(g, 7 + column * 18, 95 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawInventorySlot(g, 7 + column * 18, 153);
        }
    }

    private void drawInventorySlot(GuiGraphicsExtractor g, int x, int y) {
        g.fill(this.leftPos + x, this.topPos + y, this.leftPos + x + 20, this.topPos + y + 20, 0xFF08070B);
        g.fill(this.leftPos + x + 1, this.topPos + y + 1, this.leftPos + x + 19, this.topPos + y + 19, 0xFF2B2532);
        g.fill(this.leftPos + x + 2, this.topPos + y + 2, this.leftPos + x + 18, this.topPos + y + 3, 0xFF484051);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, 8, 7, 100, 0xFFF1E8FF);
        // Running takes priority; the needs-carbon text shows only when there is input but no
        // carbon, and every other case reads idle.
        Component status = Component.translatable(menu.isActive()
                ? "gui.ghostworks.machine_running"
                : menu.hasInput() && !menu.hasCarbon()
                ? "gui.ghostworks.machine_needs_carbon"
                : "gui.ghostworks.machine_idle");
        GhostworksScreenStyle.drawFittedText(graphics, this.font, status, 116, 7, 52, menu.isActive() ? accentBright() : 0xFFA89CB2);
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.machine_fuel"),
                44,
                62,
                42,
                0xFFBBAEC7
        );
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.machine_input"),
                80,
                62,
                42,
                0xFFBBAEC7
        );
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.machine_output"),
                134,
                62,
                42,
                0xFFBBAEC7
        );
        // Drawn at inventoryLabelY, which the constructor set to 84.
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFFD8CEE2, false);
    }
}
