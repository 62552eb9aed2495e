/*
 * Draws the bottler's container screen. A glass-block input slot and an experience-bottle output
 * slot sit on either side of a tank gauge that fills by the menu's stored experience against its
 * maximum. The player's inventory is drawn below, and the superclass draws last over the painted
 * background.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.BottlerFactoryMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class BottlerFactoryScreen extends AbstractContainerScreen<BottlerFactoryMenu> {
    public BottlerFactoryScreen(BottlerFactoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 178);
        // Places the inventory label between the machine section, which ends at y 75, and the
        // inventory section at y 96.
        this.inventoryLabelY = 88;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 22, 162, 53);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 96, 162, 77);
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 43, 34, 0xFFBFCDE0);
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 115, 34, 0xFF45C977);
        // The tank's fill comes from the menu's stored and maximum experience, read again on every
        // frame.
        GhostworksScreenStyle.drawTank(graphics, this.leftPos, this.topPos, 74, 36, 28, 35, this.menu.getStoredExperience(), this.menu.getMaxStoredExperience());
        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, this.titleLabelX, 8, this.imageWidth - 16, 0xFF404040);
        // Label centres 53 and 125 are the slot x positions 43 and 115 plus 10, so each label sits
        // above its slot.
        GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, Component.translatable("gui.ghostworks.glass_block"), 53, 24, 62, 0xFF404040);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, this.font, Component.translatable("gui.ghostworks.xp_bottle_short"), 125, 24, 62, 0xFF404040);
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.stored_xp", this.menu.getStoredExperience()),
                88,
                76,
                156,
                0xFF555555
        );
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The slot grid matches AbstractCursedProcessorScreen: rows at 95, 113 and 131,
                // with the hotbar at 153.
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 95 + row * 18, 0xFF8C9AA7);
            }
        }

        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 153, 0xFF8C9AA7);
        }
    }
}
