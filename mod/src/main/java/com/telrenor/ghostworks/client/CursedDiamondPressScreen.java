/*
 * Draws the press GUI from filled rectangles and text, with no texture. Slot accents, conduits,
 * the chamber, the meter and the status text are all recoloured each frame from menu queries:
 * carbon count, TNT, flint, pressing state, progress, blocked output and whether a press can
 * start. extractContents paints the background pieces in layers and calls super last. A left click
 * on the engage button sends button id 0 for this container when canEngage holds. Drawing and
 * hit-testing share the BUTTON constants and canEngage, so the button's enabled look always
 * matches the area that reacts to clicks.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedDiamondPressMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedDiamondPressScreen extends AbstractContainerScreen<CursedDiamondPressMenu> {
    /**
     * The button rectangle is relative to leftPos/topPos. It is used both to draw the button and
     * to hit-test clicks.
     */
    private static final int BUTTON_X = 97;
    private static final int BUTTON_Y = 106;
    private static final int BUTTON_WIDTH = 66;
    private static final int BUTTON_HEIGHT = 14;

    /**
     * Colours are ARGB with full alpha, as fill expects. A value without the leading FF would draw
     * transparent.
     */
    private static final int FRAME = 0xFF08070D;
    private static final int PANEL = 0xFF17131E;
    private static final int PANEL_LIGHT = 0xFF292033;
    private static final int PANEL_SHADOW = 0xFF050409;
    private static final int BRONZE = 0xFF9B6738;
    private static final int BRONZE_LIGHT = 0xFFD49A57;
    private static final int SOUL = 0xFF55DDE0;
    private static final int CURSE = 0xFF8D4BD1;
    private static final int TEXT = 0xFFEBDCC8;
    private static final int MUTED = 0xFFA99AAB;

    public CursedDiamondPressScreen(CursedDiamondPressMenu menu, Inventory playerInventory, Component title) {
        // The GUI is 232 × 228 pixels. The player-inventory label is moved to sit just above the
        // slot grid drawn at y 147.
        super(menu, playerInventory, title, 232, 228);
        this.inventoryLabelX = 35;
        this.inventoryLabelY = 136;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Later fills paint over earlier ones, so the frame goes first. super runs last so
        // whatever it draws lands above these custom fills.
        drawFrame(graphics);
        drawConduits(graphics);
        drawMachineSlots(graphics);
        drawCompressionChamber(graphics, partialTick);
        drawEngageButton(graphics, mouseX, mouseY);
        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is centred on the GUI and fitted to its width minus 22. The status line is
        // centred at x 130, over the chamber.
        GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, this.title, this.imageWidth / 2, 7, this.imageWidth - 22, TEXT);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, pressStatus(), 130, 23, 94, statusColor());

        GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.translatable("gui.ghostworks.press_carbon"), 43, 41, 44, TEXT);
        // The count shown is capped at 16, so 20 carbon reads "16 / 16" in SOUL. Below 16 it is
        // drawn in MUTED.
        graphics.text(this.font, Component.literal(Math.min(16, this.menu.getCarbonCount()) + " / 16"), 43, 51,
                this.menu.getCarbonCount() >= 16 ? SOUL : MUTED, false);
        GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.translatable("gui.ghostworks.press_tnt"), 43, 70, 44,
                this.menu.hasTnt() ? TEXT : MUTED);
        GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.translatable("gui.ghostworks.press_flint"), 43, 98, 44,
                this.menu.hasFlint() ? TEXT : MUTED);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, Component.translatable("gui.ghostworks.press_output"), 197, 54, 36,
                TEXT);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // All four conditions must hold: left button, inside the button, engaging allowed, and a
        // client game mode present. Otherwise the click falls through to super, so ordinary slot
        // clicks still work.
        if (event.button() == 0 && inside(event.x(), event.y(), this.leftPos + BUTTON_X, this.topPos + BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT)
                && canEngage() && this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void drawFrame(GuiGraphicsExtractor graphics) {
        int left = this.leftPos;
        int top = this.topPos;
        // The outer 2-pixel frame comes first, then the panel. A light bevel runs along the top
        // and left edges, a shadow along the bottom and right.
        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, FRAME);
        graphics.fill(left + 2, top + 2, left + this.imageWidth - 2, top + this.imageHeight - 2, PANEL);
        graphics.fill(left + 4, top + 4, left + this.imageWidth - 4, top + 6, PANEL_LIGHT);
        graphics.fill(left + 4, top + 4, left + 6, top + this.imageHeight - 4, PANEL_LIGHT);
        graphics.fill(left + 4, top + this.imageHeight - 6, left + this.imageWidth - 4, top + this.imageHeight - 4, PANEL_SHADOW);
        graphics.fill(left + this.imageWidth - 6, top + 4, left + this.imageWidth - 4, top + this.imageHeight - 4, PANEL_SHADOW);
        // Two inset panels: the upper one holds the machine, the lower one holds the player
        // inventory.
        drawPanel(graphics, 8, 20, 216, 114);
        drawPanel(graphics, 27, 145, 178, 78);
        graphics.fill(left + 14, top + 29, left + 16, top + 125, BRONZE);
        graphics.fill(left + 216, top + 29, left + 218, top + 125, BRONZE);
        graphics.fill(left + 16, top + 28, left + 25, top + 30, BRONZE_LIGHT);
        graphics.fill(left + 207, top + 28, left + 216, top + 30, BRONZE_LIGHT);
    }

    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // Coordinates are relative to the GUI origin. The layers are a shadow outline, a darker
        // inner fill and a 2-pixel highlight strip along the top.
        graphics.fill(this.leftPos + x, this.topPos + y, this.leftPos + x + width, this.topPos + y + height, PANEL_SHADOW);
        graphics.fill(this.leftPos + x + 1, this.topPos + y + 1, this.leftPos + x + width - 1, this.topPos + y + height - 1, 0xFF100D16);
        graphics.fill(this.leftPos + x + 2, this.topPos + y + 2, this.leftPos + x + width - 2, this.topPos + y + 4, 0xFF241B2C);
    }

    private void drawMachineSlots(GuiGraphicsExtractor graphics) {
        // Carbon lights up only at 16 or more. The output slot at x 195 keeps its accent
        // regardless of menu state.
        drawPressSlot(graphics, 19, 38, this.menu.getCarbonCount() >= 16 ? SOUL : 0xFF55415E);
        drawPressSlot(graphics, 19, 66, this.menu.hasTnt() ? 0xFFD56554 : 0xFF55415E);
        drawPressSlot(graphics, 19, 94, this.menu.hasFlint() ? 0xFFBDC6CD : 0xFF55415E);
        drawPressSlot(graphics, 195, 66, 0xFF62E7EC);
    }

    private void drawPressSlot(GuiGraphicsExtractor graphics, int x, int y, int accent) {
        // Draws a 20 × 20 box with an accent strip along the top, a lit left edge and dark right
        // and bottom edges. The grids step by 18, so neighbouring boxes overlap by 2 pixels.
        graphics.fill(this.leftPos + x, this.topPos + y, this.leftPos + x + 20, this.topPos + y + 20, 0xFF030207);
        graphics.fill(this.leftPos + x + 1, this.topPos + y + 1, this.leftPos + x + 19, this.topPos + y + 19, 0xFF292231);
        graphics.fill(this.leftPos + x + 2, this.topPos + y + 2, this.leftPos + x + 18, this.topPos + y + 4, accent);
        graphics.fill(this.leftPos + x + 2, this.topPos + y + 4, this.leftPos + x + 4, this.topPos + y + 18, 0xFF51405B);
        graphics.fill(this.leftPos + x + 17, this.topPos + y + 4, this.leftPos + x + 18, this.topPos + y + 18, 0xFF09070D);
        graphics.fill(this.leftPos + x + 4, this.topPos + y + 17, this.leftPos + x + 18, this.topPos + y + 18, 0xFF09070D);
    }

    private void drawConduits(GuiGraphicsExtractor graphics) {
        int inactive = 0xFF33283A;
        // Each conduit runs from an input slot to the chamber at x 95. Flint's route is an elbow
        // of three segments: across at y 103, up x 91–94, then a stub at y 81–84 into the chamber.
        // The output conduit lights while pressing or while slot 3 holds an item.
        drawConduit(graphics, 88, 47, 96, 50, this.menu.getCarbonCount() >= 16 ? CURSE : inactive);
        drawConduit(graphics, 88, 75, 96, 78, this.menu.hasTnt() ? 0xFFD65C4F : inactive);
        drawConduit(graphics, 88, 103, 92, 106, this.menu.hasFlint() ? 0xFFBCC8CD : inactive);
        drawConduit(graphics, 91, 82, 94, 106, this.menu.hasFlint() ? 0xFFBCC8CD : inactive);
        drawConduit(graphics, 93, 81, 96, 84, this.menu.hasFlint() ? 0xFFBCC8CD : inactive);
        drawConduit(graphics, 164, 75, 196, 78, this.menu.isPressing() || this.menu.getSlot(3).hasItem() ? SOUL : inactive);
    }

    private void drawConduit(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int color) {
        // Corners are left/top inclusive and right/bottom exclusive. The shadow is grown by one
        // pixel on every side, which outlines the coloured bar.
        graphics.fill(this.leftPos + x1 - 1, this.topPos + y1 - 1, this.leftPos + x2 + 1, this.topPos + y2 + 1, PANEL_SHADOW);
        graphics.fill(this.leftPos + x1, this.topPos + y1, this.leftPos + x2, this.topPos + y2, color);
    }

    private void drawCompressionChamber(GuiGraphicsExtractor graphics, float partialTick) {
        int x = this.leftPos + 95;
        int y = this.topPos + 33;
        int progress = this.menu.getProgress();
        // Clamping max to at least 1 avoids dividing by zero here, in the meter and in the status
        // percent when the maximum is 0.
        int max = Math.max(1, this.menu.getMaxProgress());
        // The jaw travels 0 to 20 pixels: progress 50 of 100 moves it down 10. It stays at the top
        // when not pressing.
        int jawTravel = this.menu.isPressing() ? (progress * 20 / max) : 0;
        // Glow is SOUL while pressing, CURSE when a press can start and grey otherwise. The same
        // colour is used for the core and the meter fill.
        int glow = this.menu.isPressing() ? SOUL : this.menu.canStartPress() ? CURSE : 0xFF4A3D51;

        graphics.fill(x, y, x + 70, y + 67, 0xFF030207);
        graphics.fill(x + 2, y + 2, x + 68, y + 65, BRONZE);
        graphics.fill(x + 4, y + 4, x + 66, y + 63, 0xFF0B0910);
        graphics.fill(x + 6, y + 6, x + 12, y + 58, 0xFF33213A);
        graphics.fill(x + 58, y + 6, x + 64, y + 58, 0xFF33213A);
        graphics.fill(x + 7, y + 7, x + 10, y + 55, BRONZE_LIGHT);
        graphics.fill(x + 59, y + 7, x + 62, y + 55, BRONZE_LIGHT);

        int jawY = y + 7 + jawTravel;
        graphics.fill(x + 19, jawY, x + 51, jawY + 7, 0xFF1D1722);
        graphics.fill(x + 21, jawY + 1, x + 49, jawY + 3, BRONZE_LIGHT);
        graphics.fill(x + 24, jawY + 7, x + 30, jawY + 10, BRONZE);
        graphics.fill(x + 40, jawY + 7, x + 46, jawY + 10, BRONZE);

        graphics.fill(x + 17, y + 50, x + 53, y + 59, 0xFF1D1722);
        graphics.fill(x + 20, y + 48, x + 50, y + 52, BRONZE);
        graphics.fill(x + 25, y + 46, x + 45, y + 49, BRONZE_LIGHT);
        drawSoulCore(graphics, x + 35, y + 39, glow);

        if (this.menu.isPressing()) {
            // partialTick is below 1 here, so the cast adds nothing and the sparks step once per
            // game tick. Without a level, animation is 0 and both marks stay at their start.
            long animation = this.minecraft != null && this.minecraft.level != null ? this.minecraft.level.getGameTime() + (long) partialTick : 0L;
            // floorMod keeps the spark inside the chamber even if the int cast wraps negative. At
            // animation 10, x is offset 16 + 70 mod 39 = 47 and y is offset 17 + 50 mod 24 = 19.
            int sparkX = x + 16 + Math.floorMod((int) animation * 7, 39);
            int sparkY = y + 17 + Math.floorMod((int) animation * 5, 24);
            graphics.fill(sparkX, sparkY, sparkX + 2, sparkY + 2, SOUL);
            // A second mark slides left 3 pixels per tick through 31 positions, starting near the
            // right wall.
            graphics.fill(x + 52 - Math.floorMod((int) animation * 3, 31), y + 25,
                    x + 54 - Math.floorMod((int) animation * 3, 31), y + 27, CURSE);
        }

        drawPressureMeter(graphics, x + 10, y + 61, 50, progress, max, glow);
    }

    private void drawSoulCore(GuiGraphicsExtractor graphics, int centerX, int centerY, int color) {
        graphics.fill(centerX - 3, centerY - 8, centerX + 3, centerY - 5, color);
        graphics.fill(centerX - 7, centerY - 5, centerX + 7, centerY + 4, color);
        graphics.fill(centerX - 4, centerY + 4, centerX + 4, centerY + 8, color);
        graphics.fill(centerX - 2, centerY - 5, centerX + 3, centerY + 3, 0xFFC8FFFF);
        graphics.fill(centerX - 7, centerY + 2, centerX + 7, centerY + 4, 0xFF26162E);
    }

    private void drawPressureMeter(GuiGraphicsExtractor graphics, int x, int y, int width, int value, int max, int color) {
        // The fill spans at most width − 4 pixels, here 46. Negative values count as 0, and the
        // caller ensures max is at least 1. Value 30 of 60 fills 23 pixels.
        int filled = Math.min(width - 4, Math.max(0, value) * (width - 4) / max);
        graphics.fill(x, y, x + width, y + 5, 0xFF020104);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 4, 0xFF32263A);
        graphics.fill(x + 2, y + 2, x + 2 + filled, y + 3, color);
    }

    private void drawEngageButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        boolean enabled = canEngage();
        // Hover counts only when the button is enabled, so a disabled button never shows the hover
        // face.
        boolean hovered = enabled && inside(mouseX, mouseY, this.leftPos + BUTTON_X, this.topPos + BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
        int x = this.leftPos + BUTTON_X;
        int y = this.topPos + BUTTON_Y;
        int face = !enabled ? 0xFF241D29 : hovered ? 0xFF4C3657 : 0xFF34263D;
        int accent = enabled ? SOUL : 0xFF584A5D;

        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, 0xFF020104);
        graphics.fill(x + 1, y + 1, x + BUTTON_WIDTH - 1, y + BUTTON_HEIGHT - 1, face);
        graphics.fill(x + 2, y + 2, x + BUTTON_WIDTH - 2, y + 4, accent);
        // While pressing, canEngage is false, so the engaged label is drawn in MUTED on the
        // disabled face.
        Component label = Component.translatable(this.menu.isPressing() ? "gui.ghostworks.press_engaged" : "gui.ghostworks.press_engage");
        GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, label, x + BUTTON_WIDTH / 2, y + 4, BUTTON_WIDTH - 6,
                enabled ? TEXT : MUTED);
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        // The three-row grid starts at y 147 and the hotbar row at y 205, each 18 pixels apart.
        // The hotbar gets a bronze accent to set it apart.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawPressSlot(graphics, 34 + column * 18, 147 + row * 18, 0xFF66546F);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawPressSlot(graphics, 34 + column * 18, 205, 0xFF8D6E48);
        }
    }

    private Component pressStatus() {
        // Priority is pressing, then blocked output, then armed, then a prompt to load reagents.
        // Progress 45 of 60 shows 75 percent, since integer division truncates.
        if (this.menu.isPressing()) {
            int percent = this.menu.getProgress() * 100 / Math.max(1, this.menu.getMaxProgress());
            return Component.translatable("gui.ghostworks.press_compressing", percent);
        }
        if (this.menu.isOutputBlocked()) {
            return Component.translatable("gui.ghostworks.press_output_blocked");
        }
        if (this.menu.canStartPress()) {
            return Component.translatable("gui.ghostworks.press_armed");
        }
        return Component.translatable("gui.ghostworks.press_load_reagents");
    }

    private int statusColor() {
        // Follows the same priority order as pressStatus, so the colour always matches the message
        // shown.
        if (this.menu.isPressing()) {
            return SOUL;
        }
        if (this.menu.isOutputBlocked()) {
            return 0xFFE05858;
        }
        return this.menu.canStartPress() ? 0xFFB378E8 : MUTED;
    }

    private boolean canEngage() {
        // Shared by button drawing and click handling. It blocks a second start while a press is
        // already running.
        return this.menu.canStartPress() && !this.menu.isPressing();
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The rectangle is half-open: a point at x + width or y + height is outside.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
