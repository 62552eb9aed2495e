/*
 * Draws the container screen for CursedTrapMenu on a 176×207 panel. It shows two framed sections,
 * two rows of nine slots under the bait and output labels, a status line, a progress readout and
 * bar, and the player's inventory. The bait state, the active, processed and target mob counts and
 * the percentage all come from the menu, which the screen only reads.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedTrapMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CursedTrapScreen extends AbstractContainerScreen<CursedTrapMenu> {
    public CursedTrapScreen(CursedTrapMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 207);
        // Moves the inventory label down to the player section, which starts at y 112.
        this.inventoryLabelY = 114;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawIncineratorScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 19, 162, 86);
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 112, 162, 90);

        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawIncineratorSlot(graphics, leftPos, topPos, 7 + column * 18, 27, 0xFFD66A20);
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawIncineratorSlot(graphics, leftPos, topPos, 7 + column * 18, 58, 0xFF9E250C);
        }

        drawProgress(graphics);
        drawPlayerSlots(graphics);
        // The background, slots and bar are drawn before the call to super, so they sit behind
        // what the superclass adds.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, this.titleLabelX, 7, this.imageWidth - 16,
                0xFFFFE5C2);
        graphics.text(this.font, Component.translatable("gui.ghostworks.cursed_trap.bait"), 8,
                18, 0xFFC9A98E, false);
        graphics.text(this.font, Component.translatable("gui.ghostworks.cursed_trap.output"), 8,
                49, 0xFFC9A98E, false);
        // Shows no_bait when the menu reports no bait. Otherwise it shows burning, with the active
        // count and 3, when any mobs are active, and luring when none are.
        Component status = !this.menu.hasBait()
                ? Component.translatable("gui.ghostworks.cursed_trap.no_bait")
                : this.menu.getActiveMobs() > 0
                        ? Component.translatable("gui.ghostworks.cursed_trap.burning",
                                this.menu.getActiveMobs(),
                                3)
                        : Component.translatable("gui.ghostworks.cursed_trap.luring");
        GhostworksScreenStyle.drawFittedText(graphics, this.font, status, 8, 82, 96, 0xFFC9A98E);
        Component progress = Component.translatable("gui.ghostworks.cursed_trap.progress",
                this.menu.getProgressPercent(),
                this.menu.getProcessedMobs(),
                this.menu.getTargetMobs());
        String progressText = progress.getString();
        // Right-aligns the progress text by subtracting its measured width and an 8-pixel margin
        // from imageWidth.
        graphics.text(this.font, progress, this.imageWidth - 8 - this.font.width(progressText),
                82, 0xFFFFE5C2, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0xFFFFE5C2, false);
    }

    private void drawProgress(GuiGraphicsExtractor graphics) {
        int x = leftPos + 8;
        int y = topPos + 95;
        int width = 160;
        int inner = width - 4;
        // The fill is 0 when the target is 0 or less, which also avoids dividing by zero.
        // Otherwise integer math scales the processed count to the 156-pixel inner width, capped
        // there; for example, 3 of 8 gives 3 × 156 / 8 = 58.
        int filled = this.menu.getTargetMobs() <= 0 ? 0 : Math.min(inner,
                this.menu.getProcessedMobs() * inner / this.menu.getTargetMobs());
        graphics.fill(x, y, x + width, y + 9, 0xFF0D0706);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 8, 0xFF4B1609);
        // Three fills of shrinking height layer a base band with two highlight strips along its
        // top.
        if (filled > 0) {
            graphics.fill(x + 2, y + 2, x + 2 + filled, y + 7, 0xFF9E250C);
            graphics.fill(x + 2, y + 2, x + 2 + filled, y + 4, 0xFFFF7A15);
            graphics.fill(x + 2, y + 2, x + 2 + filled, y + 3, 0xFFFFCF4A);
        }
    }

    private void drawPlayerSlots(GuiGraphicsExtractor graphics) {
        // The main inventory rows sit at y 125, 143 and 161, and the hotbar follows at 183,
        // leaving a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawIncineratorSlot(graphics, leftPos, topPos, 7 + column * 18,
                        125 + row * 18, 0xFF6B3B2B);
            }
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawIncineratorSlot(graphics, leftPos, topPos, 7 + column * 18, 183, 0xFF6B3B2B);
        }
    }
}
