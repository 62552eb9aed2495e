/*
 * Draws the container screen for the drop collector menu on a 176×220 panel. extractContents first
 * paints the panel, two sections, two tinted slot backgrounds, two status lights and a charge
 * meter from menu values, along with the 18 storage and 36 player-inventory slot backgrounds. It
 * then calls super, so slot contents draw over them. extractLabels writes the title, captions, the
 * charge count and the section labels at positions relative to the panel.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.DropCollectorMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class DropCollectorScreen extends AbstractContainerScreen<DropCollectorMenu> {
    public DropCollectorScreen(DropCollectorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 176, 220);
        // A label at 130 sits just above the player grid, which starts at y 137.
        this.inventoryLabelY = 130;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // All background drawing comes before the super call, so items render on top of it.
        GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 22, 162, 104);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 138, 162, 77);
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 25, 31, 0xFFC29852);
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 61, 31, 0xFF34BFD0);
        // The light at x 151 reflects isAttachedToKiller, and the one at x 160 reflects
        // hasValidShovel.
        GhostworksScreenStyle.drawStatusLight(graphics, this.leftPos, this.topPos, 151, 36, this.menu.isAttachedToKiller());
        GhostworksScreenStyle.drawStatusLight(graphics, this.leftPos, this.topPos, 160, 36, this.menu.hasValidShovel());
        // The meter receives the remaining-collection count together with 64 and the same color
        // value used for the storage slots.
        GhostworksScreenStyle.drawMeter(
                graphics,
                this.leftPos,
                this.topPos,
                100,
                40,
                54,
                this.menu.getRemainingCollections(),
                64,
                0xFF34BFD0
        );
        drawStorageSlots(graphics);
        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is fitted to imageWidth - 16, which is 160 pixels.
        GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, this.titleLabelX, 8, this.imageWidth - 16, 0xFF404040);
        // The two captions are centered at x 35 and 71, under the slots drawn at x 25 and 61, each
        // within 34 pixels at y 55.
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.shovel"),
                35,
                55,
                34,
                0xFF404040
        );
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                this.font,
                Component.translatable("gui.ghostworks.tool_material_short"),
                71,
                55,
                34,
                0xFF404040
        );
        // The same remaining-collection count is shown as text here, fitted to 70 pixels starting
        // at x 98.
        GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.translatable(
                "gui.ghostworks.collector_charges",
                this.menu.getRemainingCollections()
        ), 98, 28, 70, 0xFF555555);
        // This label at y 72 sits above the storage grid, which starts at y 83.
        graphics.text(this.font, Component.translatable("gui.ghostworks.storage"), 8, 72, 0xFF404040, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    /**
     * The grid is two rows of nine, stepping 18 pixels, which covers x from 7 to 151 at y 83 and
     * 101.
     */
    private void drawStorageSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(
                        graphics,
                        this.leftPos,
                        this.topPos,
                        7 + column * 18,
                        83 + row * 18,
                        0xFF34BFD0
                );
            }
        }
    }

    /**
     * The three main rows sit at y 137, 155 and 173. The hotbar row at 195 leaves a 4-pixel gap
     * below the last row, which ends at 191.
     */
    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(
                        graphics,
                        this.leftPos,
                        this.topPos,
                        7 + column * 18,
                        137 + row * 18,
                        0xFF8C9AA7
                );
            }
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 195, 0xFF8C9AA7);
        }
    }
}
