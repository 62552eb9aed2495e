/*
 * Draws the forge's container screen: the 3x3 grid with its output slot, the player inventory, and
 * a middle panel that changes with the menu state. That panel shows rune attunement with a start
 * button, an animated crafting meter with an anvil and hammer, or a ready seal. Every frame reads
 * its state from the menu, and the screen stores nothing but constants. Clicks on a rune or on the
 * start button are sent to the menu as inventory button clicks. Ids 1-3 charge a rune and id 0
 * starts the craft. Animation comes from wall-clock time, and each effect takes a floorMod of a
 * shared tick count.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedForgeMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class CursedForgeScreen extends AbstractContainerScreen<CursedForgeMenu> {
    /**
     * The button rectangle is an offset from leftPos/topPos. Drawing and click hit-testing both
     * use it, so the two always agree.
     */
    private static final int BUTTON_X = 116;
    private static final int BUTTON_Y = 119;
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 14;
    /**
     * Rune i has its top edge at RUNE_Y + i * RUNE_SPACING, which gives 65, 83 and 101. Its square
     * hit box is RUNE_SIZE on each side.
     */
    private static final int RUNE_X = 114;
    private static final int RUNE_Y = 65;
    private static final int RUNE_SPACING = 18;
    private static final int RUNE_SIZE = 14;
    /**
     * Rune bars start right of the rune buttons. Their fillable interior is BAR_WIDTH - 2 = 62 px.
     */
    private static final int BAR_X = 132;
    private static final int BAR_WIDTH = 64;
    /**
     * Opaque ARGB colours indexed by rune 0..2, shared by the buttons, the bars and one corner
     * mark.
     */
    private static final int[] RUNE_COLORS = {0xFF35CAD8, 0xFF79339D, 0xFFB94B91};

    public CursedForgeScreen(CursedForgeMenu menu, Inventory playerInventory, Component title) {
        // Image size is 214 x 244. All offsets below are relative to leftPos/topPos.
        super(menu, playerInventory, title, 214, 244);
        this.inventoryLabelX = 26;
        this.inventoryLabelY = 148;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // One tick per 50 ms, wrapping every 100 s. For example, at 123456 ms: 123456 % 100000 =
        // 23456, and 23456 / 50 = 469.12.
        float animationTicks = System.currentTimeMillis() % 100000L / 50.0F;
        // Backgrounds, slot frames and the state panel are drawn before the superclass contents,
        // so those contents sit on top of them.
        GhostworksScreenStyle.drawScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 22, 200, 120);
        GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 19, 158, 176, 80);
        drawDecorativeRunes(graphics, animationTicks);
        drawForgeSlots(graphics);
        drawFlowArrow(graphics, animationTicks);
        drawPlayerInventorySlots(graphics);
        // The checks run in order, so attunement takes priority over crafting and crafting over
        // ready. If no state holds, the panel stays empty.
        if (menu.shouldShowAttunement()) {
            drawAttunement(graphics, mouseX, mouseY, animationTicks);
            drawStartButton(graphics, mouseX, mouseY);
        } else if (menu.isCrafting()) {
            drawCraftingMeter(graphics, animationTicks);
        } else if (menu.isOutputReady()) {
            drawReadySeal(graphics, animationTicks);
        }
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        // This is drawn after the superclass contents so the translucent veil and the preview
        // tooltip overlay the output slot.
        drawOutputVeil(graphics, mouseX, mouseY, animationTicks);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is fitted to imageWidth - 16 = 198 px.
        GhostworksScreenStyle.drawFittedText(
                graphics,
                this.font,
                this.title,
                this.titleLabelX,
                8,
                this.imageWidth - 16,
                0xFF404040
        );
        // Centred at x = 55 over the grid. Its columns span 27..81.
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.forge_grid"),
                55,
                27,
                82,
                0xFF404040
        );
        // Centred at x = 184, the middle of the 18 px output slot at x = 175.
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.forge_output"),
                184,
                27,
                48,
                0xFF404040
        );
        // During attunement the start button fills y 119..133, which would overlap this status
        // line at y 126.
        if (!menu.shouldShowAttunement()) {
            GhostworksScreenStyle.drawCenteredFittedText(
                    graphics,
                    this.font,
                    forgeStatus(),
                    139,
                    126,
                    112,
                    0xFF555555
            );
        }
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks are handled. gameMode is needed to send the button packet. Any other
        // click goes to the superclass.
        if (event.button() == 0 && this.minecraft != null && this.minecraft.gameMode != null) {
            if (menu.shouldShowAttunement()) {
                // A rune is clickable only while its charge is below its target. A click on a full
                // rune falls through to the start-button check and then to the superclass.
                for (int rune = 0; rune < 3; rune++) {
                    int runeY = this.topPos + RUNE_Y + rune * RUNE_SPACING;
                    if (inside(event.x(), event.y(), this.leftPos + RUNE_X, runeY, RUNE_SIZE, RUNE_SIZE)
                            && menu.getRuneCharge(rune) < menu.getRuneTarget(rune)) {
                        // Button ids 1-3 charge the matching rune
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, rune + 1);
                        return true;
                    }
                }
            }
            // An inactive button does not consume the click, so slot handling in the superclass
            // still runs.
            if (inside(event.x(), event.y(), this.leftPos + BUTTON_X, this.topPos + BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT)
                    && startButtonActive()) {
                // Button id 0 starts the craft
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void drawForgeSlots(GuiGraphicsExtractor graphics) {
        // Grid and output slots take the craft-type accent colour.
        int accent = progressColor();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 27 + column * 18, 43 + row * 18, accent);
            }
        }
        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 175, 43, accent);
    }

    private void drawFlowArrow(GuiGraphicsExtractor graphics, float animationTicks) {
        int x = leftPos + 86;
        int y = topPos + 58;
        boolean active = menu.shouldShowAttunement() || menu.isCrafting() || menu.isOutputReady();
        int color = active ? progressColor() : 0xFF777777;
        graphics.fill(x, y + 6, x + 22, y + 10, 0xFF555555);
        graphics.fill(x + 18, y + 2, x + 22, y + 14, 0xFF555555);
        graphics.fill(x + 22, y + 4, x + 26, y + 12, 0xFF555555);
        // While crafting, pulse runs 0..15 and the shaft width min(19, pulse + 3) grows from 3 to
        // 18 px. At tick 469, for example, 469 mod 16 = 5, giving 8 px. In other states pulse is
        // 16, which draws the full 19 px shaft.
        int pulse = menu.isCrafting() ? Math.floorMod((int) animationTicks, 16) : 16;
        graphics.fill(x + 2, y + 7, x + 2 + Math.min(19, pulse + 3), y + 9, color);
        graphics.fill(x + 19, y + 5, x + 23, y + 11, color);
    }

    private void drawAttunement(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float animationTicks) {
        for (int rune = 0; rune < 3; rune++) {
            int rowY = RUNE_Y + rune * RUNE_SPACING;
            int charge = menu.getRuneCharge(rune);
            int target = menu.getRuneTarget(rune);
            // A rune with target 0 never counts as complete. mouseClicked also refuses it, because
            // 0 < 0 is false.
            boolean complete = target > 0 && charge >= target;
            boolean hovered = !complete && inside(mouseX, mouseY, leftPos + RUNE_X, topPos + rowY, RUNE_SIZE, RUNE_SIZE);
            drawRuneButton(graphics, rune, rowY, hovered, complete, animationTicks);
            drawRuneBar(graphics, rune, rowY + 3, charge, target, complete, animationTicks);
            // The tooltip appears even for complete runes, although the hover highlight is
            // suppressed for them.
            if (inside(mouseX, mouseY, leftPos + RUNE_X, topPos + rowY, RUNE_SIZE, RUNE_SIZE)) {
                graphics.setTooltipForNextFrame(this.font, Component.translatable(runeTooltip(rune)), mouseX, mouseY);
            }
        }
    }

    private void drawRuneButton(GuiGraphicsExtractor graphics, int rune, int rowY, boolean hovered, boolean complete, float animationTicks) {
        int x = leftPos + RUNE_X;
        int y = topPos + rowY;
        int color = RUNE_COLORS[rune];
        int face = hovered ? 0xFFBEB6C4 : 0xFF827989;
        // The outer border takes the rune colour only once the rune is complete.
        graphics.fill(x, y, x + RUNE_SIZE, y + RUNE_SIZE, complete ? color : 0xFF332A37);
        graphics.fill(x + 1, y + 1, x + RUNE_SIZE - 1, y + RUNE_SIZE - 1, face);
        graphics.fill(x + 2, y + 2, x + RUNE_SIZE - 2, y + RUNE_SIZE - 2, 0xFF17101C);
        // A complete rune's glyph blinks white for 6 ticks out of every 12 (300 ms on, 300 ms
        // off).
        int glow = complete && Math.floorMod((int) animationTicks, 12) < 6 ? 0xFFFFFFFF : color;
        // Each rune has its own glyph. Runes 1 and 2 are drawn as filled shapes with a contrasting
        // inner block painted over them.
        if (rune == 0) {
            graphics.fill(x + 6, y + 2, x + 8, y + 12, glow);
            graphics.fill(x + 2, y + 6, x + 12, y + 8, glow);
            graphics.fill(x + 4, y + 4, x + 10, y + 10, glow);
        } else if (rune == 1) {
            graphics.fill(x + 6, y + 2, x + 9, y + 5, glow);
            graphics.fill(x + 4, y + 4, x + 11, y + 10, glow);
            graphics.fill(x + 6, y + 9, x + 9, y + 12, glow);
            graphics.fill(x + 7, y + 5, x + 11, y + 9, 0xFF17101C);
        } else {
            graphics.fill(x + 6, y + 2, x + 9, y + 5, glow);
            graphics.fill(x + 4, y + 4, x + 10, y + 9, glow);
            graphics.fill(x + 5, y + 8, x + 9, y + 12, glow);
            graphics.fill(x + 6, y + 5, x + 8, y + 8, 0xFFE7D9EA);
        }
    }

    private void drawRuneBar(GuiGraphicsExtractor graphics, int rune, int rowY, int charge, int target, boolean complete, float animationTicks) {
        int x = leftPos + BAR_X;
        int y = topPos + rowY;
        int innerWidth = BAR_WIDTH - 2;
        // Fill is charge * 62 / target, capped at 62 px. For example, charge 3 of 8 gives 3 * 62 /
        // 8 = 23 px. The target <= 0 guard avoids dividing by zero.
        int fill = target <= 0 ? 0 : Math.min(innerWidth, charge * innerWidth / target);
        graphics.fill(x, y, x + BAR_WIDTH, y + 8, 0xFF332A37);
        graphics.fill(x + 1, y + 1, x + BAR_WIDTH - 1, y + 7, 0xFF77717B);
        if (fill > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + fill, y + 7, RUNE_COLORS[rune]);
            // The top 2 px of the fill take a lighter shade as a highlight.
            graphics.fill(x + 1, y + 1, x + 1 + fill, y + 3, lighten(RUNE_COLORS[rune]));
        }
        // The phase is shifted by rune * 3, so the end markers of complete bars blink out of step
        // with each other.
        if (complete && Math.floorMod((int) animationTicks + rune * 3, 14) < 7) {
            graphics.fill(x + BAR_WIDTH - 3, y + 2, x + BAR_WIDTH - 1, y + 6, 0xFFFFFFFF);
        }
    }

    private void drawCraftingMeter(GuiGraphicsExtractor graphics, float animationTicks) {
        GhostworksScreenStyle.drawMeter(graphics, leftPos, topPos, 116, 112, 80, menu.getProgress(), menu.getMaxProgress(), progressColor());
        // One hammer strike takes 18 ticks (900 ms). Ticks 0-5 and 14-17 show the raised hammer.
        // Ticks 6-7 and 12-13 show the swing. Ticks 8-11 are the impact, with the head on the
        // anvil, sparks and a lit anvil top.
        int strike = Math.floorMod((int) animationTicks, 18);
        boolean impact = strike >= 8 && strike <= 11;
        drawForgeAnvil(graphics, impact);
        if (strike > 5 && strike < 14) {
            if (impact) {
                drawImpactHammer(graphics);
                drawImpactSparks(graphics, strike);
            } else {
                drawSwingingHammer(graphics);
            }
        } else {
            drawRaisedHammer(graphics);
        }
        drawPurpleFlame(graphics, leftPos + 178, topPos + 67, animationTicks);
    }

    private void drawForgeAnvil(GuiGraphicsExtractor graphics, boolean impact) {
        int x = leftPos + 128;
        int y = topPos + 99;
        int edge = 0xFF241C29;
        // On impact the anvil face brightens.
        int metal = impact ? 0xFF9B66A8 : 0xFF62566A;
        graphics.fill(x, y, x + 43, y + 4, edge);
        graphics.fill(x + 2, y + 1, x + 40, y + 3, metal);
        graphics.fill(x + 9, y + 4, x + 34, y + 8, edge);
        graphics.fill(x + 13, y + 4, x + 30, y + 7, 0xFF514657);
        graphics.fill(x + 5, y + 8, x + 38, y + 11, edge);
        graphics.fill(x + 8, y + 8, x + 35, y + 9, 0xFF75627D);
    }

    private void drawRaisedHammer(GuiGraphicsExtractor graphics) {
        int handleColor = 0xFF78503A;
        drawPixelLine(graphics, leftPos + 151, topPos + 77, leftPos + 167, topPos + 94, 2, 0xFF211922);
        drawPixelLine(graphics, leftPos + 151, topPos + 77, leftPos + 167, topPos + 94, 1, handleColor);
        drawPixelLine(graphics, leftPos + 142, topPos + 81, leftPos + 156, topPos + 67, 4, 0xFF211922);
        drawPixelLine(graphics, leftPos + 142, topPos + 81, leftPos + 156, topPos + 67, 2, 0xFF75687B);
        drawPixelLine(graphics, leftPos + 144, topPos + 79, leftPos + 155, topPos + 68, 1, 0xFFA896AF);
    }

    private void drawSwingingHammer(GuiGraphicsExtractor graphics) {
        drawPixelLine(graphics, leftPos + 146, topPos + 84, leftPos + 167, topPos + 94, 2, 0xFF211922);
        drawPixelLine(graphics, leftPos + 146, topPos + 84, leftPos + 167, topPos + 94, 1, 0xFF78503A);
        drawPixelLine(graphics, leftPos + 141, topPos + 76, leftPos + 136, topPos + 90, 4, 0xFF211922);
        drawPixelLine(graphics, leftPos + 141, topPos + 76, leftPos + 136, topPos + 90, 2, 0xFF75687B);
        drawPixelLine(graphics, leftPos + 140, topPos + 77, leftPos + 137, topPos + 87, 1, 0xFFA896AF);
    }

    private void drawImpactHammer(GuiGraphicsExtractor graphics) {
        int x = leftPos + 136;
        int y = topPos + 80;
        // The handle runs from the head's side to a fixed grip point. The head is then drawn as a
        // dark outline with a lighter body, a highlight strip and an accent band.
        drawPixelLine(graphics, x + 8, y + 11, leftPos + 168, topPos + 91, 2, 0xFF211922);
        drawPixelLine(graphics, x + 8, y + 11, leftPos + 168, topPos + 91, 1, 0xFF78503A);
        graphics.fill(x, y, x + 10, y + 20, 0xFF211922);
        graphics.fill(x + 2, y + 2, x + 8, y + 18, 0xFF75687B);
        graphics.fill(x + 3, y + 3, x + 5, y + 17, 0xFFA896AF);
        graphics.fill(x - 1, y + 15, x + 11, y + 20, 0xFF211922);
        graphics.fill(x + 1, y + 16, x + 9, y + 18, progressColor());
    }

    private void drawImpactSparks(GuiGraphicsExtractor graphics, int strike) {
        int x = leftPos + 141;
        int y = topPos + 99;
        // Bright sparks alternate colour on each tick of the impact window.
        int bright = strike % 2 == 0 ? 0xFFFFFFFF : 0xFFE9B7F4;
        graphics.fill(x - 11, y - 5, x - 7, y - 3, bright);
        graphics.fill(x - 8, y - 9, x - 6, y - 6, 0xFFB84BCE);
        graphics.fill(x + 10, y - 7, x + 14, y - 5, bright);
        graphics.fill(x + 15, y - 10, x + 17, y - 7, 0xFF7D2FA1);
        graphics.fill(x + 5, y - 13, x + 7, y - 9, bright);
    }

    /**
     * Stamps a (2 * radius + 1)-pixel square at max(|dx|, |dy|) + 1 evenly spaced points, using
     * integer division. Math.max(1, steps) avoids a zero divisor when both ends match, leaving one
     * square. The callers draw a wide dark line and then a thinner coloured one along the same
     * path, which makes an outline.
     */
    private void drawPixelLine(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int radius, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int step = 0; step <= steps; step++) {
            int x = x1 + (x2 - x1) * step / Math.max(1, steps);
            int y = y1 + (y2 - y1) * step / Math.max(1, steps);
            graphics.fill(x - radius, y - radius, x + radius + 1, y + radius + 1, color);
        }
    }

    private void drawReadySeal(GuiGraphicsExtractor graphics, float animationTicks) {
        int x = leftPos + 137;
        int y = topPos + 96;
        // The seal alternates between its own violet and the craft accent every 6 ticks.
        int color = Math.floorMod((int) animationTicks, 12) < 6 ? 0xFFB957DB : progressColor();
        graphics.fill(x + 6, y, x + 10, y + 16, color);
        graphics.fill(x, y + 6, x + 16, y + 10, color);
        graphics.fill(x + 3, y + 3, x + 13, y + 13, color);
        graphics.fill(x + 6, y + 6, x + 10, y + 10, 0xFFE8DDEC);
        drawPurpleFlame(graphics, leftPos + 178, topPos + 67, animationTicks);
    }

    private void drawPurpleFlame(GuiGraphicsExtractor graphics, int x, int y, float animationTicks) {
        // bob switches between 0 and 1 every 3 ticks. It lowers the core's top edge and raises the
        // left tongue's top edge by one pixel.
        int bob = Math.floorMod((int) animationTicks, 6) < 3 ? 0 : 1;
        graphics.fill(x + 3, y + 4, x + 11, y + 11, 0xFF43164E);
        graphics.fill(x + 5, y + 1 + bob, x + 9, y + 9, 0xFF7D2FA1);
        graphics.fill(x + 1, y + 6 - bob, x + 6, y + 11, 0xFF5A2070);
        graphics.fill(x + 7, y + 6, x + 13, y + 11, 0xFF9A45BC);
        graphics.fill(x + 6, y + 6, x + 9, y + 10, 0xFFE8B8F1);
    }

    private void drawDecorativeRunes(GuiGraphicsExtractor graphics, float animationTicks) {
        // The top-left mark pulses between two shades every 10 ticks. The bottom-right mark stays
        // fixed.
        int dim = Math.floorMod((int) animationTicks, 20) < 10 ? 0xFF4B164F : 0xFF683075;
        graphics.fill(leftPos + 11, topPos + 26, leftPos + 13, topPos + 30, dim);
        graphics.fill(leftPos + 10, topPos + 27, leftPos + 14, topPos + 29, dim);
        graphics.fill(leftPos + 201, topPos + 132, leftPos + 203, topPos + 136, RUNE_COLORS[0]);
        graphics.fill(leftPos + 200, topPos + 133, leftPos + 204, topPos + 135, RUNE_COLORS[0]);
        if (menu.shouldShowAttunement() || menu.isCrafting() || menu.isOutputReady()) {
            drawPurpleFlame(graphics, leftPos + 91, topPos + 94, animationTicks);
        }
    }

    /**
     * The hotbar row sits at y 220. That is 2 px below where a fourth main-inventory row would
     * start (164 + 3 * 18 = 218).
     */
    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 26 + column * 18, 164 + row * 18, 0xFF8C9AA7);
            }
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 26 + column * 18, 220, 0xFF8C9AA7);
        }
    }

    private void drawOutputVeil(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float animationTicks) {
        ItemStack preview = menu.getOutputPreviewStack();
        // With no preview stack, neither the veil nor the tooltip is drawn.
        if (preview.isEmpty()) {
            return;
        }
        int x = leftPos + 176;
        int y = topPos + 44;
        // The veil hides the preview until the output is ready. While crafting, it flickers
        // between alphas 0x3A and 0x58 every 5 ticks. For example, 0x58 gives the colour
        // 0x5816051B.
        if (!menu.isOutputReady()) {
            int alpha = menu.isCrafting() && Math.floorMod((int) animationTicks, 10) < 5 ? 0x3A : 0x58;
            graphics.fill(x, y, x + 16, y + 16, (alpha << 24) | 0x16051B);
        }
        // The preview tooltip shows even while the slot is veiled.
        if (inside(mouseX, mouseY, x, y, 16, 16)) {
            graphics.setTooltipForNextFrame(this.font, preview, mouseX, mouseY);
        }
    }

    private void drawStartButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        boolean enabled = startButtonActive();
        boolean hovered = enabled && inside(mouseX, mouseY, leftPos + BUTTON_X, topPos + BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
        int x = leftPos + BUTTON_X;
        int y = topPos + BUTTON_Y;
        int face = !enabled ? 0xFF89838D : hovered ? 0xFFD5C5DB : 0xFFB8AFBC;
        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, enabled ? progressColor() : 0xFF4A414D);
        graphics.fill(x + 1, y + 1, x + BUTTON_WIDTH - 1, y + BUTTON_HEIGHT - 1, face);
        // When the craft cannot start, the button shows the attune prompt instead of begin, and it
        // is drawn greyed out.
        Component label = Component.translatable(enabled ? "gui.ghostworks.forge_begin" : "gui.ghostworks.forge_attune");
        // The text is centred at x + 40 - width / 2.
        graphics.text(this.font, label, x + BUTTON_WIDTH / 2 - this.font.width(label) / 2, y + 3, enabled ? 0xFF404040 : 0xFF5E5861, false);
    }

    private boolean startButtonActive() {
        // Drawing and click handling both use this same check, so the button looks enabled exactly
        // when a click on it is sent.
        return menu.shouldShowAttunement() && menu.canStartCraft();
    }

    private int progressColor() {
        // Craft type 2 uses gold and every other type uses purple. The accent colours slots, the
        // arrow, the button border, the meter, the hammer band and the ready seal.
        return menu.getCraftType() == 2 ? 0xFFE6B83F : 0xFF5E1E68;
    }

    private Component forgeStatus() {
        if (menu.isCrafting()) {
            return Component.translatable("gui.ghostworks.forge_crafting");
        }
        if (menu.isOutputReady()) {
            return Component.translatable("gui.ghostworks.forge_ready");
        }
        return Component.translatable("gui.ghostworks.forge_waiting");
    }

    private static String runeTooltip(int rune) {
        return switch (rune) {
            // Index 2, and any index other than 0 or 1, maps to the soul tooltip.
            case 0 -> "gui.ghostworks.forge_rune_fae";
            case 1 -> "gui.ghostworks.forge_rune_curse";
            default -> "gui.ghostworks.forge_rune_soul";
        };
    }

    private static int lighten(int color) {
        // Adds 55 to each channel, clamped at 255, and forces full alpha. For example, 0xFF35CAD8
        // becomes 0xFF6CFFFF: 53 + 55 = 108, and 202 + 55 and 216 + 55 both clamp to 255.
        int red = Math.min(255, ((color >> 16) & 0xFF) + 55);
        int green = Math.min(255, ((color >> 8) & 0xFF) + 55);
        int blue = Math.min(255, (color & 0xFF) + 55);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The rectangle is half-open. The right and bottom edges are excluded, so a 14 px box
        // covers x through x + 13.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
