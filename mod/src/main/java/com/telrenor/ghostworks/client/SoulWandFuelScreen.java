/*
 * Draws a 176-by-166 container screen for wand fuel. The contents pass paints the themed panel and
 * chamber, a section holding 27 main inventory slots in three rows plus a separate hotbar row, and
 * then hands over to the base screen. The label pass draws the title fitted to 160 pixels and the
 * player inventory title at its configured position.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.menu.SoulWandFuelMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class SoulWandFuelScreen extends AbstractContainerScreen<SoulWandFuelMenu>
{
    public SoulWandFuelScreen(SoulWandFuelMenu menu, Inventory inventory, Component title)
    {
        super(menu, inventory, title, 176, 166);
        // Places the inventory title just above the slot section that starts at y 82.
        this.inventoryLabelY = 72;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
    {
        GhostworksScreenStyle.drawScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        drawSoulChamber(graphics, mouseX, mouseY);
        GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 82, 162, 77);
        // Slots are laid out on an 18-pixel pitch, so column 8 of row 2 sits at x 151, y 119.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 7 + column * 18, 83 + row * 18,
                    0xFF8C9AA7);
        // The hotbar at y 141 leaves a 4-pixel gap below the last main row, which ends at 137.
        for (int column = 0; column < 9; column++)
            GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 7 + column * 18, 141,
                0xFF8C9AA7);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY)
    {
        GhostworksScreenStyle.drawFittedText(graphics, font, title, 8, 6, 160, 0xFF404040);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    private void drawSoulChamber(GuiGraphicsExtractor graphics, int mouseX, int mouseY)
    {
        int x = leftPos + 7, y = topPos + 17;
    }
}
