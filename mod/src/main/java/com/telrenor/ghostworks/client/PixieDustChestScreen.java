/*
 * Draws the pixie dust chest container, a taller sibling of the bag screen. It is a 176 by 166
 * panel with a 3 by 9 dust grid above the player inventory and hotbar, framed and slotted through
 * GhostworksScreenStyle.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.PixieDustChestMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PixieDustChestScreen extends AbstractContainerScreen<PixieDustChestMenu> {
    public PixieDustChestScreen(PixieDustChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 166);
        this.inventoryLabelY = 74;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // The dust section is 58 tall to hold three 18-pixel rows starting at y 17, so the player
        // section moves 18 pixels lower than on the bag screen.
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 17, 162, 58);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 85, 162, 77);
        this.drawDustSlots(graphics);
        this.drawPlayerInventorySlots(graphics);
        // Order matters here: frames are drawn first, then the superclass draws the menu contents
        // over them.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Title width is capped at imageWidth − 16, which is 160 pixels.
        GhostworksScreenStyle.drawFittedText(graphics, font, this.title, this.titleLabelX, 6, this.imageWidth - 16, -12566464);
        graphics.text(font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, -12566464, false);
    }

    private void drawDustSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 17 + row * 18, -1575169);
            }
        }
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory rows sit at 85, 103 and 121. The hotbar at 143 leaves a 4-pixel gap
                // below the last row's end at 139.
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 85 + row * 18, -7562585);
            }
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 143, -7562585);
        }
    }
}
