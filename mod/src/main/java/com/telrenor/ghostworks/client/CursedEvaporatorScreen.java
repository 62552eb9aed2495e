/*
 * Draws the evaporator menu's screen: a background panel, two section panels, three tinted machine
 * slots, a progress meter read from the menu, and frames for the 27 inventory slots and 9 hotbar
 * slots. All custom drawing happens before the superclass call, so whatever the superclass draws
 * lands on top of these frames. Text is drawn in a separate pass: the title, three short captions
 * centred over the machine slots, and the inventory title.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedEvaporatorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedEvaporatorScreen extends AbstractContainerScreen<CursedEvaporatorMenu> {
    public CursedEvaporatorScreen(CursedEvaporatorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 178);
        // The inventory caption sits at y 88, just above the lower section panel, which starts at
        // y 96.
        this.inventoryLabelY = 88;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor g, int mx, int my, float pt) {
        GhostworksScreenStyle.drawScreen(g, leftPos, topPos, imageWidth, imageHeight);
        GhostworksScreenStyle.drawSection(g, leftPos, topPos, 7, 22, 162, 53);
        GhostworksScreenStyle.drawSection(g, leftPos, topPos, 7, 96, 162, 77);
        GhostworksScreenStyle.drawSlot(g, leftPos, topPos, 25, 34, 0xFF67A9D8);
        GhostworksScreenStyle.drawSlot(g, leftPos, topPos, 79, 34, 0xFF3B263F);
        GhostworksScreenStyle.drawSlot(g, leftPos, topPos, 133, 34, 0xFF65D7EA);
        GhostworksScreenStyle.drawMeter(g, leftPos, topPos, 55, 62, 66, menu.getProgress(), menu.getMaxProgress(), 0xFF56D6EC);
        drawPlayerInventorySlots(g);
        // Calling the superclass last keeps its output above the custom slot frames rather than
        // under them.
        super.extractContents(g, mx, my, pt);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        GhostworksScreenStyle.drawFittedText(g, font, title, titleLabelX, 8, imageWidth - 16, 0xFF404040);
        // Captions are centred at x 35, 89 and 143, which is 10 right of the slot origins 25, 79
        // and 133. They sit at y 24, above the slots at y 34.
        drawCentered(g, Component.translatable("gui.ghostworks.water_bucket_short"), 35, 24);
        drawCentered(g, Component.translatable("gui.ghostworks.cursed_diamond_short"), 89, 24);
        drawCentered(g, Component.translatable("gui.ghostworks.diamond"), 143, 24);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor g) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Rows go down in steps of 18 (y 95, 113, 131). The last row ends at 149, so the
                // hotbar at 153 leaves a 4-pixel gap.
                GhostworksScreenStyle.drawSlot(g, leftPos, topPos, 7 + column * 18, 95 + row * 18, 0xFF8C9AA7);
            }
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(g, leftPos, topPos, 7 + column * 18, 153, 0xFF8C9AA7);
        }
    }

    private void drawCentered(GuiGraphicsExtractor g, Component component, int centerX, int y) {
        // Integer halving rounds odd widths down, so a 41-pixel caption centred on x 35 starts at
        // x 15.
        g.text(font, component, centerX - font.width(component) / 2, y, 0xFF404040, false);
    }
}
