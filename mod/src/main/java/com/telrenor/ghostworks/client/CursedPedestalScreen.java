/*
 * Draws the 176×178 container screen for the pedestal menu: a framed background, an upper section
 * with one slot and a progress meter, and the player inventory below. The meter and the progress
 * label both read getProgress and getProgressMax from the menu on every frame.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedPedestalMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedPedestalScreen extends AbstractContainerScreen<CursedPedestalMenu> {
	public CursedPedestalScreen(CursedPedestalMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title, 176, 178);
		// This puts the inventory title above the player grid, which starts at y 95.
		this.inventoryLabelY = 88;
	}

	@Override
	public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Frames are drawn before super.extractContents, so the items that super draws sit on top
		// of them.
		GhostworksScreenStyle.drawScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
		GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 22, 162, 53);
		GhostworksScreenStyle.drawSection(graphics, leftPos, topPos, 7, 96, 162, 77);
		GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 77, 34, 0xFF7B1534);
		// The meter sits at (52, 66) and is 72 pixels wide. Its fill comes from current progress
		// over the maximum.
		GhostworksScreenStyle.drawMeter(graphics, leftPos, topPos, 52, 66, 72, menu.getProgress(), menu.getProgressMax(), 0xFFB91C35);
		drawPlayerInventorySlots(graphics);
		super.extractContents(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Label positions are relative to the screen's top-left corner. The progress line passes both
	 * numbers to the translation key.
	 */
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		GhostworksScreenStyle.drawFittedText(graphics, font, title, titleLabelX, 8, imageWidth - 16, 0xFF404040);
		GhostworksScreenStyle.drawCenteredFittedText(graphics, font, Component.translatable("gui.ghostworks.pedestal_sword"), 88, 24, 156, 0xFF404040);
		GhostworksScreenStyle.drawCenteredFittedText(graphics, font, Component.translatable("gui.ghostworks.pedestal_progress", menu.getProgress(), menu.getProgressMax()), 88, 56, 156, 0xFF555555);
		graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
	}

	/**
	 * Slot frames step 18 pixels: three rows at y 95, 113 and 131, then the hotbar at 153. Columns
	 * run from x 7 to 151.
	 */
	private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 7 + column * 18, 95 + row * 18, 0xFF8C9AA7);
			}
		}

		for (int column = 0; column < 9; column++) {
			GhostworksScreenStyle.drawSlot(graphics, leftPos, topPos, 7 + column * 18, 153, 0xFF8C9AA7);
		}
	}
}
