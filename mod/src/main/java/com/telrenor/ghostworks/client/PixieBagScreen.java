/*
 * Draws the pixie bag container: a 176 by 148 panel with two framed sections, a 2 by 9 grid of
 * dust slots, and the standard 3 by 9 inventory plus hotbar. Frames and slots are all drawn
 * through GhostworksScreenStyle helpers.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.PixieBagMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PixieBagScreen extends AbstractContainerScreen<PixieBagMenu> {
    public PixieBagScreen(PixieBagMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 148);
        this.inventoryLabelY = 58;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Background and slot frames go down before super.extractContents, so whatever the
        // superclass draws for the menu lands on top of them.
        GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 17, 162, 40);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 67, 162, 77);
        this.drawDustSlots(graphics);
        this.drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is fitted to the panel width less 16 pixels so a long name stays inside the
        // frame.
        GhostworksScreenStyle.drawFittedText(graphics, font, this.title, this.titleLabelX, 6, this.imageWidth - 16, -12566464);
        graphics.text(font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, -12566464, false);
    }

    private void drawDustSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 9; column++) {
                // Slots step 18 pixels, so two rows from y 17 end at 53, inside the section that
                // runs to 57.
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 17 + row * 18, -1575169);
            }
        }
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Rows sit at 67, 85 and 103. The hotbar at 125 leaves a 4-pixel gap after the
                // last row ends at 121.
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 67 + row * 18, -7562585);
            }
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 125, -7562585);
        }
    }
}
