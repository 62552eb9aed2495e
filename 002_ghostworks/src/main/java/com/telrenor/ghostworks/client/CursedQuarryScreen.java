/*
 * Draws the cursed quarry's container screen: a framed panel with a machine section on top and a
 * player-inventory section below, each slot frame drawn by hand under the slots the base screen
 * renders. extractContents paints the background, the status lights and the rate meter from the
 * menu's synced values, then hands off to the base screen. extractLabels adds the captions and
 * live readouts: rate, rotten-flesh cost per block, current depth, and one status line. Both
 * methods read the menu on every frame, so each value shown is whatever the menu holds at that
 * moment.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedQuarryMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedQuarryScreen extends AbstractContainerScreen<CursedQuarryMenu> {
    public CursedQuarryScreen(CursedQuarryMenu menu, Inventory playerInventory, Component title) {
        // Passes 214 by 300 as the panel size, which the drawing below reads back as imageWidth
        // and imageHeight.
        super(menu, playerInventory, title, 214, 300);
        // Puts the player inventory caption at y 201, between the bottom of the machine section
        // (22 + 172 = 194) and the top of the inventory section at 209.
        this.inventoryLabelY = 201;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The background must be drawn first, because every later fill is painted over it.
        GhostworksScreenStyle.drawScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 22, 200, 172);
        GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 209, 200, 84);

        // Four slot frames sit 50 px apart (x 26, 76, 126, 176) at y 32; extractLabels centres a
        // caption 10 px to the right of each x (36, 86, 136, 186).
        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 26, 32, 0xFF8C61D8);
        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 76, 32, 0xFF8A4A36);
        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 126, 32, 0xFF202020);
        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 176, 32, 0xFF34BFD0);

        // Two status lights side by side, one for the pickaxe check and one for fuel.
        GhostworksScreenStyle.drawStatusLight(
                graphics,
                leftPos,
                topPos,
                187,
                76,
                menu.hasValidPickaxe()
        );

        GhostworksScreenStyle.drawStatusLight(
                graphics,
                leftPos,
                topPos,
                196,
                76,
                menu.hasFuel()
        );

        // The meter takes the menu's blocks-per-second with 10 as the last number before the
        // colour.
        GhostworksScreenStyle.drawMeter(
                graphics,
                leftPos,
                topPos,
                126,
                79,
                56,
                menu.getBlocksPerSecond(),
                10,
                0xFF34BFD0
        );

        // The slot frames have to be painted before super.extractContents, or they would cover the
        // slots and items it draws.
        drawStorageSlots(graphics);
        drawPlayerInventorySlots(graphics);
        // Called last so the base screen's slots, items and hover highlight land on top of the
        // custom background.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * No leftPos or topPos is added to these coordinates, so they are relative to the panel's
     * top-left corner, as with the base screen's own labels.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is fitted to imageWidth - 16 = 198 px, keeping an 8 px margin on each side.
        GhostworksScreenStyle.drawFittedText(
                graphics,
                font,
                title,
                titleLabelX,
                8,
                imageWidth - 16,
                0xFF404040
        );

        this.drawCentered(
                graphics,
                Component.translatable("gui.ghostworks.cursed_pickaxe_short"),
                36,
                56
        );

        this.drawCentered(
                graphics,
                Component.translatable("gui.ghostworks.rotten_flesh_short"),
                86,
                56
        );

        this.drawCentered(
                graphics,
                Component.translatable("gui.ghostworks.cursed_carbon_short"),
                136,
                56
        );

        this.drawCentered(
                graphics,
                Component.translatable("gui.ghostworks.speed_card_short"),
                186,
                56
        );

        // The rate and flesh-cost readouts are fitted to 88 px starting at x 26, so they stay left
        // of the depth readout at x 126.
        GhostworksScreenStyle.drawFittedText(
                graphics,
                font,
                Component.literal("Rate: " + menu.getBlocksPerSecond() + "/s"),
                26,
                76,
                88,
                0xFF555555
        );

        GhostworksScreenStyle.drawFittedText(
                graphics,
                font,
                Component.literal("Rotten: " + menu.getFleshCostPerBlock() + "/block"),
                26,
                88,
                88,
                0xFF555555
        );

        GhostworksScreenStyle.drawFittedText(
                graphics,
                font,
                Component.literal("Depth: Y " + menu.getCurrentY()),
                126,
                88,
                78,
                0xFF555555
        );

        // Both messages share the spot at (126, 100); because of the else-if, storage-full wins
        // whenever both conditions hold.
        if (menu.isBlockedByStorage()) {
            graphics.text(
                    font,
                    Component.translatable("gui.ghostworks.storage_full"),
                    126,
                    100,
                    0xFF8A2222,
                    false
            );
        } else if (menu.isMiningComplete()) {
            graphics.text(
                    font,
                    Component.translatable("gui.ghostworks.bedrock_reached"),
                    126,
                    100,
                    0xFF555555,
                    false
            );
        }

        graphics.text(
                font,
                Component.translatable("gui.ghostworks.storage"),
                26,
                105,
                0xFF404040,
                false
        );

        graphics.text(
                font,
                playerInventoryTitle,
                inventoryLabelX,
                inventoryLabelY,
                0xFF404040,
                false
        );
    }

    /**
     * The storage grid is 4 rows by 9 columns on an 18 px pitch, so the frames span x 26 to 170
     * and y 118 to 172, inside the machine section.
     */
    private void drawStorageSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(
                        graphics,
                        leftPos,
                        topPos,
                        26 + column * 18,
                        118 + row * 18,
                        0xFF34BFD0
                );
            }
        }
    }

    /**
     * Three inventory rows at y 216, 234 and 252 are followed by the hotbar at 274, which leaves a
     * 4 px gap after the last row ends at 270.
     */
    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(
                        graphics,
                        leftPos,
                        topPos,
                        26 + column * 18,
                        216 + row * 18,
                        0xFF8C9AA7
                );
            }
        }

        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(
                    graphics,
                    leftPos,
                    topPos,
                    26 + column * 18,
                    274,
                    0xFF8C9AA7
            );
        }
    }

    /**
     * Centres by subtracting half the text width with integer division; a 31 px label at centerX
     * 36 starts at 36 - 15 = 21.
     */
    private void drawCentered(
            GuiGraphicsExtractor graphics,
            Component text,
            int centerX,
            int y
    ) {
        graphics.text(
                font,
                text,
                centerX - font.width(text) / 2,
                y,
                0xFF404040,
                false
        );
    }
}
