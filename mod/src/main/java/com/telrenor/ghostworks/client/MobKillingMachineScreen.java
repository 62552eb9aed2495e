/*
 * Draws the mob killing machine's container screen from MobKillingMachineMenu values.
 * extractContents paints the panel, three machine slots, three status lights and two meters, then
 * hands off to the base screen. extractLabels writes the slot captions and numeric readouts in the
 * same image coordinates. Every position is an offset from leftPos and topPos, passed into
 * GhostworksScreenStyle.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.MobKillingMachineMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MobKillingMachineScreen extends AbstractContainerScreen<MobKillingMachineMenu> {
    public MobKillingMachineScreen(MobKillingMachineMenu menu, Inventory playerInventory, Component title) {
        // The 176 by 178 image leaves room for the machine area above the player inventory. The
        // inventory label sits at y 88, just above the inventory section that starts at y 96.
        super(menu, playerInventory, title, 176, 178);
        inventoryLabelY = 88;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The custom drawing comes before the super call at the end, so the base screen's slot
        // contents are drawn after it.
        GhostworksScreenStyle.drawScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 22, 162, 53);
        GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 96, 162, 77);

        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 29, 34, -8431658);
        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 77, 34, -13320240);
        GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 125, 34, -22467);

        // The lights sit nine apart, at x 149, 158 and 167, and show power, sword and fuel in that
        // order.
        GhostworksScreenStyle.drawStatusLight(graphics, leftPos, topPos, 149, 28, menu.isPowered());
        GhostworksScreenStyle.drawStatusLight(graphics, leftPos, topPos, 158, 28, menu.hasSword());
        GhostworksScreenStyle.drawStatusLight(graphics, leftPos, topPos, 167, 28, menu.hasFuel());

        // Remaining hits is passed with 600 as the meter's maximum, and the speed percent with
        // 300. The same two numbers are printed as text just above each meter, at y 58.
        GhostworksScreenStyle.drawMeter(graphics, leftPos, topPos, 8, 68, 74, menu.getRemainingHits(), 600,
                -13320240);
        GhostworksScreenStyle.drawMeter(graphics, leftPos, topPos, 94, 68, 74, menu.getSpeedMultiplierPercent(), 300,
                -22467);
        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(graphics, font, title, titleLabelX, 8, imageWidth - 16,
                -12566464);
        // Each caption centre is 10 to the right of its slot's x (29, 77, 125), with 42 of width
        // to fit into.
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font, Component.translatable("gui.ghostworks.sword"),
                39, 24, 42, -12566464);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font,
                Component.translatable("gui.ghostworks.diamond_fuel_short"), 87, 24, 42,
                -12566464);
        GhostworksScreenStyle.drawCenteredFittedText(graphics, font,
                Component.translatable("gui.ghostworks.speed_card_short"), 135, 24, 42,
                -12566464);
        GhostworksScreenStyle.drawFittedText(graphics, font,
                Component.translatable("gui.ghostworks.remaining_hits", menu.getRemainingHits()), 8, 58, 78,
                -11184811);
        GhostworksScreenStyle.drawFittedText(graphics, font,
                Component.translatable("gui.ghostworks.speed", menu.getSpeedMultiplierPercent()), 94, 58, 74,
                -11184811);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                -12566464, false);
    }

    private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
        // The main grid is three rows of nine on an 18 step, starting at (7, 95).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 7 + column * 18, 95 + row * 18,
                        -7562585);
            }
        }
        // The hotbar row sits at y 153, four below where a fourth grid row would start (95 + 3 *
        // 18 = 149).
        for (int column = 0; column < 9; column++)
            GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 7 + column * 18, 153,
                    -7562585);
    }
}
