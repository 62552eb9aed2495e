/*
 * Renders the incinerator output screen on a 176 by 178 panel with a machine section and a player
 * inventory section. It draws one output slot frame and a meter of the menu's stored carbon. A
 * centred label shows the same stored-carbon count as text. Frames and the meter are drawn before
 * super.extractContents is called, so anything the superclass draws lands above them.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedIncineratorOutputMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedIncineratorOutputScreen extends AbstractContainerScreen<CursedIncineratorOutputMenu> {
    public CursedIncineratorOutputScreen(
            CursedIncineratorOutputMenu menu,
            Inventory playerInventory,
            Component title
    ) {
        // The panel is 176 by 178, and inventoryLabelY 88 puts the inventory title just above the
        // lower section at y 96.
        super(menu, playerInventory, title, 176, 178);
        inventoryLabelY = 88;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawIncineratorScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 22, 162, 53);
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 96, 162, 77);

        // The single slot frame is placed at x 77, y 34 in the upper section.
        GhostworksScreenStyle.drawIncineratorSlot(graphics, leftPos, topPos, 77, 34, 0xFFB9491C);
        // The maximum is the literal 64 rather than a value read from the menu, so 32 stored
        // carbon passes half of the meter's range. The meter starts at x 52, y 66 with a length of
        // 72.
        GhostworksScreenStyle.drawMeter(
                graphics,
                leftPos,
                topPos,
                52,
                66,
                72,
                menu.getStoredCarbon(),
                64,
                0xFFB84A32
        );

        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(graphics, font, title, titleLabelX, 8, imageWidth - 16, 0xFFFFE5C2);
        // Centring at x 88, half of the 176-pixel panel, with a 156-pixel limit keeps the text
        // inside the 162-pixel section.
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                font,
                Component.translatable("gui.ghostworks.cursed_carbon_output"),
                88,
                24,
                156,
                0xFFFFE5C2
        );
        // The stored-carbon count is passed as a translation argument, so the text and the meter
        // show the same value in each frame.
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                font,
                Component.translatable("gui.ghostworks.stored_carbon", menu.getStoredCarbon()),
                88,
                56,
                156,
                0xFFC9A98E
        );
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFFFE5C2, false);
    }

    /**
     * Draws frames for the 3 by 9 main inventory at an 18-pixel pitch from (7, 95), then the
     * hotbar row at y 153. The main grid ends at y 149, leaving a 4-pixel gap before the hotbar.
     */
    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawIncineratorSlot(
                        graphics,
                        leftPos,
                        topPos,
                        7 + column * 18,
                        95 + row * 18,
                        0xFF6B3B2B
                );
            }
        }

        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawIncineratorSlot(
                    graphics,
                    leftPos,
                    topPos,
                    7 + column * 18,
                    153,
                    0xFF6B3B2B
            );
        }
    }
}
