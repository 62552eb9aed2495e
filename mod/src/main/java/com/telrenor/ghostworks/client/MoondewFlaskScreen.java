/*
 * Draws a 220 by 126 panel with the flask's charge pips and two healing-mode cards, swift as mode
 * 1 and lasting as mode 2, and lets the player pick an unlocked card. Every shown value is read
 * from the menu on each frame. extractContents paints shapes in absolute screen coordinates from
 * leftPos and topPos, while extractLabels places text relative to the panel origin. A left click
 * on an unlocked card sends that mode number to the server as an inventory button id, and the
 * highlight then follows whatever getHealingMode reports.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.MoondewFlaskMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MoondewFlaskScreen extends AbstractContainerScreen<MoondewFlaskMenu> {
    /**
     * Both cards share one row. Swift spans x 12 to 105 and lasting spans 114 to 207, which leaves
     * an 8 pixel gap and 12 pixel margins on the 220 wide panel.
     */
    private static final int CARD_Y = 61;
    private static final int CARD_WIDTH = 94;
    private static final int CARD_HEIGHT = 55;
    private static final int SWIFT_X = 12;
    private static final int LASTING_X = 114;

    public MoondewFlaskScreen(MoondewFlaskMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 220, 126);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF10131D);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFF263044);
        graphics.fill(leftPos + 5, topPos + 5, leftPos + imageWidth - 5, topPos + 7, 0xFF6FC7D8);
        graphics.fill(leftPos + 10, topPos + 24, leftPos + imageWidth - 10, topPos + 45, 0xFF182131);
        graphics.fill(leftPos + 10, topPos + 45, leftPos + imageWidth - 10, topPos + 46, 0xFF35465F);
        // Shapes are painted before super, so anything super draws lands on top of them.
        drawCharges(graphics, partialTick);
        // Hover uses the same inside test as mouseClicked, so the card shown as hovered is the one
        // a click would hit.
        drawChoice(graphics, SWIFT_X, menu.isSwiftUnlocked(), menu.getHealingMode() == 1,
                0xFF6FE6FF, inside(mouseX, mouseY, leftPos + SWIFT_X, topPos + CARD_Y, CARD_WIDTH, CARD_HEIGHT));
        drawChoice(graphics, LASTING_X, menu.isLastingUnlocked(), menu.getHealingMode() == 2,
                0xFF9A7CFF, inside(mouseX, mouseY, leftPos + LASTING_X, topPos + CARD_Y, CARD_WIDTH, CARD_HEIGHT));
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Each width subtracts twice its x, so text stops at the same inset on the right as on the
        // left.
        GhostworksScreenStyle.drawFittedText(graphics, font, title, 10, 10, imageWidth - 20, 0xFFE7FAFF);
        GhostworksScreenStyle.drawFittedText(graphics, font,
                Component.translatable("gui.ghostworks.moondew_charges_short", menu.getCharges(), menu.getMaxCharges()),
                14, 30, imageWidth - 28, 0xFFBDEDF5);
        GhostworksScreenStyle.drawFittedText(graphics, font,
                Component.translatable("gui.ghostworks.moondew_choose"), 12, 49, imageWidth - 24, 0xFFAFC2D6);

        drawChoiceLabels(graphics, SWIFT_X, Component.translatable("gui.ghostworks.moondew_swift"),
                Component.translatable("gui.ghostworks.moondew_swift_desc"),
                Component.translatable("gui.ghostworks.moondew_swift_requirement"), menu.isSwiftUnlocked(),
                menu.getHealingMode() == 1, 0xFFE9FCFF, 0xFF9DD5DF);
        drawChoiceLabels(graphics, LASTING_X, Component.translatable("gui.ghostworks.moondew_lasting"),
                Component.translatable("gui.ghostworks.moondew_lasting_desc"),
                Component.translatable("gui.ghostworks.moondew_lasting_requirement"), menu.isLastingUnlocked(),
                menu.getHealingMode() == 2, 0xFFF0EBFF, 0xFFB9ACE8);
    }

    private void drawCharges(GuiGraphicsExtractor graphics, float partialTick) {
        int pipSize = 6;
        int pipSpacing = pipSize + 2;
        // Pips are right-aligned. With 3 max charges, totalWidth is 24 and startX is leftPos plus
        // 182, so the pips start at 182, 190 and 198, and the last one ends 16 pixels from the
        // right edge.
        int totalWidth = menu.getMaxCharges() * pipSpacing;
        int startX = leftPos + imageWidth - 14 - totalWidth;
        // Wall-clock milliseconds divided by 50 count at roughly 20 per second, and partialTick is
        // added in. The sine is shifted and halved into the range 0 to 1.
        float glow = (float)((Math.sin((System.currentTimeMillis() / 50.0 + partialTick) * 0.22) + 1.0) * 0.5);

        for (int i = 0; i < menu.getMaxCharges(); i++) {
            int x = startX + i * pipSpacing;
            int fill = i < menu.getCharges() ? 0xFF7EEBFF : 0xFF38465A;
            // A dark 6 by 12 frame, then a 4 by 10 fill one pixel inside it.
            graphics.fill(x, topPos + 28, x + pipSize, topPos + 28 + pipSize + 6, 0xFF0A0D14);
            graphics.fill(x + 1, topPos + 29, x + pipSize - 1, topPos + 29 + pipSize + 4, fill);
            if (i < menu.getCharges()) {
                // The shine jumps between two colours at the 0.45 threshold instead of fading, so
                // filled pips blink.
                int shine = glow > 0.45f ? 0xFFFFFFFF : 0xFFD7FBFF;
                graphics.fill(x + 2, topPos + 29, x + 4, topPos + 32, shine);
            }
        }
    }

    private void drawChoice(GuiGraphicsExtractor graphics, int relativeX, boolean unlocked, boolean selected,
            int color, boolean hovered) {
        int x = leftPos + relativeX;
        int y = topPos + CARD_Y;
        // Selection outranks hover, and a locked card never gets the hover border, which matches
        // clicks on it being ignored.
        int border = selected ? color : (hovered && unlocked ? 0xFF7195AD : 0xFF0B0E16);
        // A locked card keeps its darkest fill whether or not it is hovered.
        int fill = !unlocked ? 0xFF171A22 : (hovered ? 0xFF28364A : 0xFF202B3D);
        graphics.fill(x, y, x + CARD_WIDTH, y + CARD_HEIGHT, border);
        graphics.fill(x + 2, y + 2, x + CARD_WIDTH - 2, y + CARD_HEIGHT - 2, fill);
        graphics.fill(x + 2, y + 2, x + CARD_WIDTH - 2, y + 4, selected ? color : 0xFF35465F);
        // A small 3 by 3 marker near the top-right corner flags a locked card.
        if (!unlocked) {
            graphics.fill(x + CARD_WIDTH - 8, y + 8, x + CARD_WIDTH - 5, y + 11, 0xFF8A718D);
        }
    }

    private void drawChoiceLabels(GuiGraphicsExtractor graphics, int relativeX, Component name, Component description,
            Component unlockHint, boolean unlocked, boolean selected, int titleColor, int bodyColor) {
        int x = relativeX + 8;
        int y = CARD_Y + 8;
        graphics.text(font, name, x, y, unlocked ? titleColor : 0xFF777F8D, false);
        // The description wraps at 78 pixels, which leaves an 8 pixel inset on each side of the
        // card.
        graphics.textWithWordWrap(font, description, x, y + 14, CARD_WIDTH - 16, unlocked ? bodyColor : 0xFF555B68);
        // Status priority is selected, then available, then the unlock hint; the selected test
        // does not check unlocked.
        Component status = selected
                ? Component.translatable("gui.ghostworks.moondew_selected")
                : (unlocked ? Component.translatable("gui.ghostworks.moondew_available") : unlockHint);
        graphics.text(font, status, x, CARD_Y + 43, selected ? 0xFFFFFFFF : (unlocked ? 0xFF8BA4B8 : 0xFF8A718D), false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled, and both null checks guard the sends below. Clicks
        // outside unlocked cards, including clicks on locked ones, fall through to super.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            if (inside(event.x(), event.y(), leftPos + SWIFT_X, topPos + CARD_Y, CARD_WIDTH, CARD_HEIGHT)
                    && menu.isSwiftUnlocked()) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
                return true;
            }
            if (inside(event.x(), event.y(), leftPos + LASTING_X, topPos + CARD_Y, CARD_WIDTH, CARD_HEIGHT)
                    && menu.isLastingUnlocked()) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 2);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Bounds are half-open: the left and top edges count and the right and bottom edges do
        // not, so adjacent areas never both claim a pixel.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
