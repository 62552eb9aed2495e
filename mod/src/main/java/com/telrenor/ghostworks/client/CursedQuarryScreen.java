/*
 * Draws the quarry's container screen on a 214 by 300 panel. It lays down a frame, two inset
 * sections, four tinted input slots, two status lights, a rate meter, a 4 by 9 storage grid and
 * the player inventory grid, then the text labels. Every live value (pickaxe and fuel presence,
 * rate, flesh cost, current Y, blocked and complete flags) is read from the menu on each draw, so
 * the screen holds no state of its own. All positions are offsets from leftPos/topPos, so the
 * whole layout moves with the panel.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedQuarryMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedQuarryScreen extends AbstractContainerScreen<CursedQuarryMenu> {
  public CursedQuarryScreen(CursedQuarryMenu menu, Inventory playerInventory, Component title) {
    super(menu, playerInventory, title, 214, 300);
    // Puts the player inventory caption in the gap between the upper section, which ends at y 194
    // (22 + 172), and the lower section, which starts at 209.
    this.inventoryLabelY = 201;
  }

  @Override
  public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
    // The upper section holds the inputs, readouts and storage grid. Its last storage row ends at
    // 172 + 18 = 190, inside its bottom edge at 194.
    GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 22, 200, 172);
    GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 7, 209, 200, 84);
    // The four input slots sit 50 px apart at x 26, 76, 126 and 176. The labels drawn in
    // extractLabels are centred 10 px to the right of each of these.
    GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 26, 32, 0xFF8C61D8);
    GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 76, 32, 0xFF8A4A36);
    GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 126, 32, 0xFF202020);
    GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 176, 32, 0xFF34BFD0);
    // Two lights sit side by side, 9 px apart, each lit from a boolean on the menu.
    GhostworksScreenStyle.drawStatusLight(graphics, this.leftPos, this.topPos, 187, 76, this.menu.hasValidPickaxe());
    GhostworksScreenStyle.drawStatusLight(graphics, this.leftPos, this.topPos, 196, 76, this.menu.hasFuel());
    // The 56-wide meter at (126, 79) is fed the current rate and the constant 10.
    GhostworksScreenStyle.drawMeter(graphics, this.leftPos, this.topPos, 126, 79, 56, this.menu.getBlocksPerSecond(), 10, 0xFF34BFD0);
    drawStorageSlots(graphics);
    drawPlayerInventorySlots(graphics);
    // The base class runs after the custom background, so whatever it draws lands on top of these
    // slot frames.
    super.extractContents(graphics, mouseX, mouseY, partialTick);
  }

  protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    // The title is fitted with imageWidth - 16 = 198 passed as its width.
    GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, this.titleLabelX, 8, this.imageWidth - 16, 0xFF404040);
    drawCentered(graphics, Component.translatable("gui.ghostworks.cursed_pickaxe_short"), 36, 56);
    drawCentered(graphics, Component.translatable("gui.ghostworks.rotten_flesh_short"), 86, 56);
    drawCentered(graphics, Component.translatable("gui.ghostworks.cursed_carbon_short"), 136, 56);
    drawCentered(graphics, Component.translatable("gui.ghostworks.speed_card_short"), 186, 56);
    GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.literal("Rate: " + this.menu.getBlocksPerSecond() + "/s"),
        26, 76, 88, 0xFF555555);
    GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.literal("Rotten: " + this.menu.getFleshCostPerBlock() + "/block"),
        26, 88, 88, 0xFF555555);
    GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.literal("Depth: Y " + this.menu.getCurrentY()),
        126, 88, 78, 0xFF555555);
    // Only one status line is shown, chosen in this order: protection first, then the unloaded
    // area, then full storage, then bedrock reached. A quarry that is both blocked by protection
    // and out of storage shows only the permission message.
    if (this.menu.isBlockedByProtection()) {
      GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.literal("Permission needed"),
          112, 100, 94, 0xFF8A2222);
    } else if (this.menu.isWaitingForChunk()) {
      GhostworksScreenStyle.drawFittedText(graphics, this.font, Component.literal("Area unloaded"),
          112, 100, 94, 0xFF555555);
    } else if (this.menu.isBlockedByStorage()) {
      graphics.text(this.font, Component.translatable("gui.ghostworks.storage_full"), 126, 100, 0xFF8A2222, false);
    } else if (this.menu.isMiningComplete()) {
      graphics.text(this.font, Component.translatable("gui.ghostworks.bedrock_reached"), 126, 100, 0xFF555555, false);
    }
    graphics.text(this.font, Component.translatable("gui.ghostworks.storage"), 26, 105, 0xFF404040, false);
    graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
  }

  /**
   * Draws a 4 by 9 grid on an 18 px pitch. The last slot lands at x 26 + 8 × 18 = 170 and y 118 +
   * 3 × 18 = 172.
   */
  private void drawStorageSlots(GuiGraphicsExtractor graphics) {
    for (int row = 0; row < 4; row++) {
      for (int column = 0; column < 9; column++) {
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 26 + column * 18, 118 + row * 18, 0xFF34BFD0);
      }
    }
  }

  /**
   * The three main rows land at y 216, 234 and 252, inside the lower section that starts at 209.
   */
  private void drawPlayerInventorySlots(GuiGraphicsExtractor graphics) {
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 9; column++) {
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 26 + column * 18, 216 + row * 18, 0xFF8C9AA7);
      }
    }
    // The hotbar sits at 274 rather than the next 18 px step of 270, which leaves a 4 px gap. Its
    // bottom at 292 stays inside the section's edge at 293.
    for (int column = 0; column < 9; column++) {
      GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 26 + column * 18, 274, 0xFF8C9AA7);
    }
  }

  /**
   * Shifts left by half the text width using integer division. For example, 30 px of text centred
   * on x 36 starts at 36 - 15 = 21.
   */
  private void drawCentered(GuiGraphicsExtractor graphics, Component text, int centerX, int y) {
    graphics.text(this.font, text, centerX - this.font.width(text) / 2, y, 0xFF404040, false);
  }
}
