/*
 * Draws the soak basin container screen, 176 by 192 pixels. extractContents paints the panel and
 * three sections. It then draws 27 basin slots, a progress bar and the player inventory slots, and
 * finally calls super, which draws the items and the labels from extractLabels on top. Progress
 * and water counts are read from the menu on every frame, so the bar and text follow the menu's
 * synced values.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.SoakBasinMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class SoakBasinScreen extends AbstractContainerScreen<SoakBasinMenu> {
    /**
     * The lowest section ends at y 187 (110 + 77), so 192 leaves a 5 px bottom margin.
     */
    private static final int IMAGE_HEIGHT = 192;
    /**
     * The bar sits inside the middle section, which spans y 78 to 98. Its right end at x 167 stays
     * within that section's edge at 169.
     */
    private static final int BAR_X = 9;
    private static final int BAR_Y = 89;
    private static final int BAR_WIDTH = 158;

    public SoakBasinScreen(SoakBasinMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, IMAGE_HEIGHT);
        // A y of 100 puts the inventory label in the gap between the middle section (ending at 98)
        // and the inventory section (starting at 110).
        this.inventoryLabelY = 100;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 17, 162, 58);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 78, 162, 20);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 110, 162, 77);
        drawBasinSlots(graphics);
        drawSoakProgress(graphics);
        drawPlayerInventorySlots(graphics);
        // Super is called last so slot items and labels draw over the panels and slot backgrounds.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(
                graphics,
                this.font,
                this.title,
                this.titleLabelX,
                6,
                this.imageWidth - 16,
                0xFF404040
        );

        // Any progress above zero shows the soaking message with the menu's percent; zero shows
        // the waiting message.
        Component status = this.menu.getProgressTicks() > 0
                ? Component.translatable("gui.ghostworks.soak_basin.soaking", this.menu.getProgressPercent())
                : Component.translatable("gui.ghostworks.soak_basin.waiting");
        // A maximum width of 103 keeps the status text within x 9 to 112, clear of the
        // right-aligned water text.
        GhostworksScreenStyle.drawFittedText(graphics, this.font, status, BAR_X, 79, 103, 0xFF404040);

        // The current water units are passed with the literal 24 as the second format argument.
        Component water = Component.translatable("gui.ghostworks.soak_basin.water", this.menu.getWaterUnits(), 24);
        String waterText = water.getString();
        // The text is right-aligned to end 9 px from the right edge. For example, a 40 px string
        // starts at 176 − 9 − 40 = 127.
        graphics.text(this.font, water, this.imageWidth - 9 - this.font.width(waterText), 79, 0xFF245C72, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    private void drawSoakProgress(GuiGraphicsExtractor graphics) {
        // A 2 px border on each side leaves 154 px for the fill.
        int innerWidth = BAR_WIDTH - 4;
        int max = this.menu.getMaxProgressTicks();
        // The fill is progress × 154 / max, with integer division and capped at 154. A max of zero
        // or less gives an empty bar instead of dividing by zero. For example, 30 of 120 ticks
        // gives 4620 / 120 = 38 px.
        int filled = max <= 0 ? 0 : Math.min(innerWidth, this.menu.getProgressTicks() * innerWidth / max);

        int x = this.leftPos + BAR_X;
        int y = this.topPos + BAR_Y;
        // The dark frame is 8 px tall and the grey inset 6 px. The fill is 4 px tall, from y+2 to
        // y+6, with a light top row and a dark bottom row.
        graphics.fill(x, y, x + BAR_WIDTH, y + 8, 0xFF273A42);
        graphics.fill(x + 1, y + 1, x + BAR_WIDTH - 1, y + 7, 0xFF65777C);
        if (filled > 0) {
            graphics.fill(x + 2, y + 2, x + 2 + filled, y + 6, 0xFF2F91B8);
            graphics.fill(x + 2, y + 2, x + 2 + filled, y + 3, 0xFF75D9E8);
            graphics.fill(x + 2, y + 5, x + 2 + filled, y + 6, 0xFF1A617F);
        }
    }

    private void drawBasinSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // A 3×9 grid at an 18 px pitch covers 162×54 px from (7, 17), fitting the 162×58
                // top section.
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 17 + row * 18, 0xFF65C6D5);
            }
        }
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 110 + row * 18, 0xFF8C9AA7);
            }
        }

        // The hotbar row sits at y 168, 4 px below the three main rows, which end at 110 + 54 =
        // 164.
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 168, 0xFF8C9AA7);
        }
    }
}
