/*
 * Draws a machine container screen entirely from filled rectangles, with no background texture.
 * The screen has a framed surface, three panels, two input slots, a charge meter, a status light
 * and outlines for 18 storage and 36 player slots. Slot accents, the indicator, the meter and the
 * status text and color all come from menu queries: isBlockedByStorage, hasPixiePower, hasFuel and
 * getPixieCharges. The custom background is drawn before super.extractContents, so anything the
 * base class draws lands on top. The slot outlines use fixed offsets and do not read slot
 * positions from the menu.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.ElementExtractorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ElementExtractorScreen extends AbstractContainerScreen<ElementExtractorMenu> {
    /**
     * Every color is ARGB with alpha FF, so each fill is opaque and later fills fully cover
     * earlier ones.
     */
    private static final int FRAME = 0xFF070910;
    private static final int SURFACE = 0xFF15121E;
    private static final int SURFACE_LIGHT = 0xFF30263C;
    private static final int PANEL = 0xFF0E0C15;
    private static final int PANEL_INNER = 0xFF191522;
    private static final int SLOT_FACE = 0xFF211B2A;
    private static final int SLOT_EDGE = 0xFF050409;
    private static final int SLOT_SHADOW = 0xFF0B0810;
    private static final int PIXIE = 0xFF55E5E8;
    private static final int PIXIE_LIGHT = 0xFFB9FFFF;
    private static final int CURSE = 0xFFA65DE0;
    private static final int CURSE_LIGHT = 0xFFD9A2FF;
    private static final int TEXT = 0xFFF0E4F4;
    private static final int MUTED = 0xFFA99AAF;
    private static final int ERROR = 0xFFE35A66;

    /**
     * The image is 218x268. The inventory label at y 160 sits just above the player panel that
     * starts at y 170.
     */
    public ElementExtractorScreen(final ElementExtractorMenu menu, final Inventory playerInventory, final Component title) {
        super(menu, playerInventory, title, 218, 268);
        this.inventoryLabelX = 11;
        this.inventoryLabelY = 160;
    }

    @Override
    public void extractContents(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        drawFrame(graphics);
        drawMachinePanel(graphics);
        drawInputSlots(graphics);
        drawChargeModule(graphics);
        drawStorageSlots(graphics);
        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Coordinates here omit leftPos/topPos, unlike the fill helpers. The centers 33 and 77 are the
     * input slots at 23 and 67 plus half their 20-px width, and 156 is the middle of the charge
     * module spanning 108 to 204.
     */
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font, title, imageWidth / 2, 7, imageWidth - 22, TEXT);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font, Component.translatable("gui.ghostworks.extractor_pixie"), 33, 61, 40, PIXIE_LIGHT);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font, Component.translatable("gui.ghostworks.extractor_cursed"), 77, 61, 40, CURSE_LIGHT);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font, Component.translatable("gui.ghostworks.pixie_charges", menu.getPixieCharges()), 156, 37, 86, TEXT);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font, machineStatus(), 156, 68, 86, machineStatusColor());

        graphics.text(font, Component.translatable("gui.ghostworks.extractor_storage"), 11, 97, TEXT, false);
        if (menu.isBlockedByStorage()) {
            GhostworksScreenStyle.drawFittedText(graphics, font, Component.translatable("gui.ghostworks.storage_full"), 143, 97, 64, ERROR);
        }
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT, false);
    }

    /**
     * Draws a 2-px dark border, then the surface, a light top/left bevel and a shadowed
     * bottom/right bevel. A header bar is split at x 109 into pixie and curse halves.
     */
    private void drawFrame(final GuiGraphicsExtractor graphics) {
        final int left = leftPos;
        final int top = topPos;
        graphics.fill(left, top, left + imageWidth, top + imageHeight, FRAME);
        graphics.fill(left + 2, top + 2, left + imageWidth - 2, top + imageHeight - 2, SURFACE);
        graphics.fill(left + 4, top + 4, left + imageWidth - 4, top + 6, SURFACE_LIGHT);
        graphics.fill(left + 4, top + 4, left + 6, top + imageHeight - 4, SURFACE_LIGHT);
        graphics.fill(left + 4, top + imageHeight - 6, left + imageWidth - 4, top + imageHeight - 4, SLOT_SHADOW);
        graphics.fill(left + imageWidth - 6, top + 4, left + imageWidth - 4, top + imageHeight - 4, SLOT_SHADOW);
        graphics.fill(left + 8, top + 22, left + 109, top + 24, PIXIE);
        graphics.fill(left + 109, top + 22, left + 210, top + 24, CURSE);
        // The three panels are the machine (y 28–89), storage (94–154) and player inventory
        // (170–264).
        drawPanel(graphics, 8, 28, 202, 61, PIXIE);
        drawPanel(graphics, 8, 94, 202, 60, PIXIE);
        drawPanel(graphics, 8, 170, 202, 94, CURSE);
    }

    /**
     * Draws a 1-px edge, a panel fill and a 2-px inner strip at the top, with an 18-px accent mark
     * at the top-left.
     */
    private void drawPanel(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height, final int accent) {
        graphics.fill(leftPos + x, topPos + y, leftPos + x + width, topPos + y + height, SLOT_EDGE);
        graphics.fill(leftPos + x + 1, topPos + y + 1, leftPos + x + width - 1, topPos + y + height - 1, PANEL);
        graphics.fill(leftPos + x + 2, topPos + y + 2, leftPos + x + width - 2, topPos + y + 4, PANEL_INNER);
        graphics.fill(leftPos + x + 2, topPos + y + 2, leftPos + x + 20, topPos + y + 3, accent);
    }

    private void drawMachinePanel(final GuiGraphicsExtractor graphics) {
        final int left = leftPos;
        final int top = topPos;
        drawTrace(graphics, 43, 46, 57, 48, PIXIE);
        drawTrace(graphics, 87, 46, 109, 48, CURSE);
        graphics.fill(left + 53, top + 43, left + 58, top + 49, SLOT_EDGE);
        // The indicator lights only when power and fuel are both present.
        graphics.fill(left + 54, top + 44, left + 57, top + 48, menu.hasPixiePower() && menu.hasFuel() ? PIXIE_LIGHT : 0xFF493B50);
        graphics.fill(left + 9, top + 90, left + 209, top + 91, 0xFF392C42);
        graphics.fill(left + 9, top + 91, left + 109, top + 92, PIXIE);
        graphics.fill(left + 109, top + 91, left + 209, top + 92, CURSE);
    }

    /**
     * The dark fill covers the whole rectangle, then a 1-px colored line runs along its top row
     * and stops 1 px short. drawTrace(43,46,57,48) gives edge x 43–57 and color x 43–56 on row 46.
     */
    private void drawTrace(final GuiGraphicsExtractor graphics, final int x1, final int y1, final int x2, final int y2, final int color) {
        graphics.fill(leftPos + x1, topPos + y1, leftPos + x2, topPos + y2, SLOT_EDGE);
        graphics.fill(leftPos + x1, topPos + y1, leftPos + x2 - 1, topPos + y1 + 1, color);
    }

    private void drawInputSlots(final GuiGraphicsExtractor graphics) {
        // Each input accent dims when the menu reports that input missing.
        drawExtractorSlot(graphics, 23, 37, menu.hasPixiePower() ? PIXIE : 0xFF41696F);
        drawExtractorSlot(graphics, 67, 37, menu.hasFuel() ? CURSE : 0xFF674B76);
    }

    private void drawChargeModule(final GuiGraphicsExtractor graphics) {
        final int left = leftPos;
        final int top = topPos;
        // Sharing machineStatusColor keeps the status light matched to the status text color.
        final int accent = machineStatusColor();
        graphics.fill(left + 108, top + 33, left + 204, top + 84, SLOT_EDGE);
        graphics.fill(left + 109, top + 34, left + 203, top + 83, 0xFF17121D);
        graphics.fill(left + 110, top + 35, left + 202, top + 37, 0xFF2E2437);
        // The meter maximum is fixed at 64, so higher charge counts show a full bar.
        drawMeter(graphics, 116, 51, 70, menu.getPixieCharges(), 64, PIXIE);
        drawStatusLight(graphics, 192, 51, accent);
    }

    /**
     * The fill width is value*(width-4)/max, clamped to [0, width-4], with max below 1 treated as
     * 1. With width 70 and value 32 this gives 33 px; value 100 gives 103, capped at 66; negative
     * values give 0.
     */
    private void drawMeter(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int value, final int max, final int color) {
        final int filled = Math.min(width - 4, Math.max(0, value) * (width - 4) / Math.max(1, max));
        graphics.fill(leftPos + x, topPos + y, leftPos + x + width, topPos + y + 7, SLOT_EDGE);
        graphics.fill(leftPos + x + 1, topPos + y + 1, leftPos + x + width - 1, topPos + y + 6, 0xFF342A3B);
        graphics.fill(leftPos + x + 2, topPos + y + 2, leftPos + x + 2 + filled, topPos + y + 5, color);
        // The highlight line is drawn only when the bar is wider than 2 px.
        if (filled > 2) {
            graphics.fill(leftPos + x + 2, topPos + y + 2, leftPos + x + 2 + filled, topPos + y + 3, PIXIE_LIGHT);
        }
    }

    private void drawStatusLight(final GuiGraphicsExtractor graphics, final int x, final int y, final int color) {
        graphics.fill(leftPos + x, topPos + y, leftPos + x + 7, topPos + y + 7, SLOT_EDGE);
        graphics.fill(leftPos + x + 1, topPos + y + 1, leftPos + x + 6, topPos + y + 6, color);
        graphics.fill(leftPos + x + 2, topPos + y + 2, leftPos + x + 4, topPos + y + 3, 0xFFDFFAFF);
    }

    /**
     * The slots repeat every 22 px (a 20-px slot plus a 2-px gap). The last column starts at
     * 10+8*22=186 and ends at 206, inside the panel edge at 210.
     */
    private void drawStorageSlots(final GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                drawExtractorSlot(graphics, 10 + col * 22, 110 + row * 22, PIXIE);
            }
        }
    }

    private void drawPlayerInventorySlots(final GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawExtractorSlot(graphics, 10 + col * 22, 174 + row * 22, 0xFF796086);
            }
        }
        // The hotbar at y 242 sits 24 px below the last main row at 218, one gap wider than the
        // row spacing.
        for (int col = 0; col < 9; col++) {
            drawExtractorSlot(graphics, 10 + col * 22, 242, 0xFF9C744C);
        }
    }

    /**
     * Each 20x20 slot gets an edge, a face, a 2-px accent strip at the top, a left highlight and
     * bottom/right shadows.
     */
    private void drawExtractorSlot(final GuiGraphicsExtractor graphics, final int x, final int y, final int accent) {
        graphics.fill(leftPos + x, topPos + y, leftPos + x + 20, topPos + y + 20, SLOT_EDGE);
        graphics.fill(leftPos + x + 1, topPos + y + 1, leftPos + x + 19, topPos + y + 19, SLOT_FACE);
        graphics.fill(leftPos + x + 2, topPos + y + 2, leftPos + x + 18, topPos + y + 4, accent);
        graphics.fill(leftPos + x + 2, topPos + y + 4, leftPos + x + 4, topPos + y + 18, 0xFF554361);
        graphics.fill(leftPos + x + 17, topPos + y + 4, leftPos + x + 18, topPos + y + 18, SLOT_SHADOW);
        graphics.fill(leftPos + x + 4, topPos + y + 17, leftPos + x + 18, topPos + y + 18, SLOT_SHADOW);
    }

    /**
     * Checks run in priority order: full storage is reported even when power or fuel is also
     * missing.
     */
    private Component machineStatus() {
        if (menu.isBlockedByStorage()) {
            return Component.translatable("gui.ghostworks.extractor_full");
        }
        if (!menu.hasPixiePower()) {
            return Component.translatable("gui.ghostworks.extractor_no_pixie");
        }
        if (!menu.hasFuel()) {
            return Component.translatable("gui.ghostworks.extractor_no_fuel");
        }
        return Component.translatable("gui.ghostworks.extractor_active");
    }

    /**
     * The color mirrors machineStatus: blocked gives ERROR, power plus fuel gives PIXIE, and
     * either missing-input message gives MUTED.
     */
    private int machineStatusColor() {
        if (menu.isBlockedByStorage()) {
            return ERROR;
        }
        if (menu.hasPixiePower() && menu.hasFuel()) {
            return PIXIE;
        }
        return MUTED;
    }

}
