/*
 * Renders the incinerator item port screen on a 176 by 178 panel, with an upper machine section
 * and a lower player inventory section. The machine part has one item slot frame and a meter of
 * the menu's burn progress against its carbon burn cost. A light and a label show whether the
 * structure is formed. The background, the frames and the meter are drawn before
 * super.extractContents is called, so anything the superclass draws lands above them. The labels
 * read the same menu values again in extractLabels.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedIncineratorItemPortMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedIncineratorItemPortScreen extends AbstractContainerScreen<CursedIncineratorItemPortMenu> {
    public CursedIncineratorItemPortScreen(
            CursedIncineratorItemPortMenu menu,
            Inventory playerInventory,
            Component title
    ) {
        // The last two arguments are the panel width and height. With inventoryLabelY at 88, the
        // inventory title sits above the lower section, which starts at y 96.
        super(menu, playerInventory, title, 176, 178);
        inventoryLabelY = 88;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawIncineratorScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        // The upper section covers y 22 to 75 and the lower one y 96 to 173, both 162 wide from x
        // 7.
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 22, 162, 53);
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 96, 162, 77);

        GhostworksScreenStyle.drawIncineratorSlot(graphics, leftPos, topPos, 72, 34, 0xFFFF8033);
        // The meter at x 36, y 66 is given a length of 104, and its label is drawn just above it
        // at y 56. The current value comes from getBurnProgress and the maximum from
        // getCarbonBurnCost.
        GhostworksScreenStyle.drawMeter(
                graphics,
                leftPos,
                topPos,
                36,
                66,
                104,
                menu.getBurnProgress(),
                menu.getCarbonBurnCost(),
                0xFFFF6A18
        );
        // The light at x 158 and the structure text at x 116 both read isStructureFormed, so they
        // always agree within a frame.
        GhostworksScreenStyle.drawStatusLight(graphics, leftPos, topPos, 158, 37, menu.isStructureFormed());

        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is shrunk to fit imageWidth - 16, which is 160 pixels.
        GhostworksScreenStyle.drawFittedText(graphics, font, title, titleLabelX, 8, imageWidth - 16, 0xFFFFE5C2);
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                font,
                Component.translatable("gui.ghostworks.furnace_fuel"),
                62,
                24,
                90,
                0xFFFFE5C2
        );
        // This label names the meter drawn at the same x 36, ten pixels lower.
        GhostworksScreenStyle.drawFittedText(
                graphics,
                font,
                Component.translatable("gui.ghostworks.carbon_progress"),
                36,
                56,
                132,
                0xFFC9A98E
        );
        // The translation key is chosen on every frame, so the text follows the structure state
        // without any caching.
        GhostworksScreenStyle.drawFittedText(
                graphics,
                font,
                Component.translatable(
                        menu.isStructureFormed()
                                ? "gui.ghostworks.structure_formed"
                                : "gui.ghostworks.structure_missing"
                ),
                116,
                37,
                52,
                0xFFC9A98E
        );
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFFFE5C2, false);
    }

    /**
     * Draws 27 frames in a 3 by 9 grid with an 18-pixel pitch starting at (7, 95), giving rows at
     * y 95, 113 and 131. The main grid ends at y 149, so the hotbar row at y 153 is separated by a
     * 4-pixel gap. The nine columns run from x 7 to 151.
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
