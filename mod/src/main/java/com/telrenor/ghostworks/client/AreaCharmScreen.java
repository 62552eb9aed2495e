/*
 * Draws the charm's container screen: a row of nine light-tinted dust slots, then the player's
 * three inventory rows and hotbar, each in a section painted through GhostworksScreenStyle,
 * followed by the superclass's drawing.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.AreaCharmMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class AreaCharmScreen extends AbstractContainerScreen<AreaCharmMenu> {
    public AreaCharmScreen(AreaCharmMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 130);
        // Puts the inventory label between the dust row, which ends near y 35, and the inventory
        // section starting at y 49.
        this.inventoryLabelY = 38;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 17, 162, 22);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 49, 162, 77);
        drawDustSlots(graphics);
        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is fitted to the image width minus an 8-pixel margin on each side.
        GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, this.titleLabelX, 6, this.imageWidth - 16, 0xFF404040);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    private void drawDustSlots(GuiGraphicsExtractor graphics) {
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 17, 0xFFEAFBFF);
        }
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 49 + row * 18, 0xFF8C9AA7);
            }
        }

        for (int column = 0; column < 9; column++) {
            // The hotbar sits at y 107, four pixels below the three inventory rows that end at 49
            // + 3 × 18 = 103.
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 107, 0xFF8C9AA7);
        }
    }
}
