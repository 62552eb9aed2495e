/*
 * Renders the incinerator lava port screen on a 176 by 178 panel, split into a machine section and
 * a player inventory section. The machine part has one slot frame under a lava bucket label and a
 * lava meter of the menu's heat against its maximum. A text label shows the heat value. The meter
 * is animated with a time value from animationTicks, which prefers world time and falls back to
 * wall-clock time. Frames and the meter are drawn before super.extractContents is called, so
 * whatever the superclass draws lands above them.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.CursedIncineratorLavaPortMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CursedIncineratorLavaPortScreen extends AbstractContainerScreen<CursedIncineratorLavaPortMenu> {
    public CursedIncineratorLavaPortScreen(
            CursedIncineratorLavaPortMenu menu,
            Inventory playerInventory,
            Component title
    ) {
        // The panel is 176 by 178, and inventoryLabelY 88 places the inventory title just above
        // the lower section at y 96.
        super(menu, playerInventory, title, 176, 178);
        inventoryLabelY = 88;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GhostworksScreenStyle.drawIncineratorScreen(graphics, leftPos, topPos, imageWidth, imageHeight);
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 22, 162, 53);
        GhostworksScreenStyle.drawIncineratorSection(graphics, leftPos, topPos, 7, 96, 162, 77);

        // The slot frame at x 43 lines up under the bucket label, which is centred at x 42.
        GhostworksScreenStyle.drawIncineratorSlot(graphics, leftPos, topPos, 43, 34, 0xFFFF8A20);
        // The meter starts at x 78, y 42 with a length of 76. It gets getLavaHeat against
        // getMaxLavaHeat, plus the current animation time so its motion is smooth between ticks.
        GhostworksScreenStyle.drawLavaMeter(
                graphics,
                leftPos,
                topPos,
                78,
                42,
                76,
                menu.getLavaHeat(),
                menu.getMaxLavaHeat(),
                animationTicks(partialTick)
        );

        drawPlayerInventorySlots(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        GhostworksScreenStyle.drawFittedText(graphics, font, title, titleLabelX, 8, imageWidth - 16, 0xFFFFE5C2);
        GhostworksScreenStyle.drawCenteredFittedText(
                graphics,
                font,
                Component.translatable("gui.ghostworks.lava_bucket"),
                42,
                24,
                62,
                0xFFFFE5C2
        );
        // The heat value is passed as a translation argument, so the number in the text changes on
        // every frame as the menu value changes.
        GhostworksScreenStyle.drawFittedText(
                graphics,
                font,
                Component.translatable("gui.ghostworks.lava_heat", menu.getLavaHeat()),
                78,
                32,
                90,
                0xFFC9A98E
        );
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFFFE5C2, false);
    }

    /**
     * When a client and level exist, the result is game time plus the partial tick: time 1200 with
     * partialTick 0.25 gives 1200.25. Otherwise wall-clock milliseconds divided by 50 count ticks
     * at 20 per second, so 1,000,000 ms gives 20000. The null checks keep the screen drawable when
     * there is no client or no level.
     */
    private float animationTicks(float partialTick) {
        return minecraft != null && minecraft.level != null
                ? minecraft.level.getGameTime() + partialTick
                : System.currentTimeMillis() / 50.0F;
    }

    /**
     * Draws frames for the 3 by 9 main inventory at an 18-pixel pitch from (7, 95), then the
     * hotbar row at y 153, four pixels below where the main grid ends at y 149.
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
