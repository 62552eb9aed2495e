/*
 * Lets the player name a new chalk mark at a clicked block face and choose its symbol, then asks
 * the server to create it. The constructor captures the position, face, hand and color. init lays
 * out the text field and buttons inside a centred panel. The render pass draws the panel and a row
 * of symbol tiles, and mouseClicked hit-tests that same row to change the selection. Confirm sends
 * a CreateChalkWaypointPacket and closes the screen; Cancel closes it without sending anything.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.network.hunter.CreateChalkWaypointPacket;
import com.telrenor.ghostworks.waypoint.ChalkColor;
import com.telrenor.ghostworks.waypoint.ChalkSymbol;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class HunterWaypointNamingScreen extends Screen {
    private static final int PANEL_WIDTH = 250; private static final int PANEL_HEIGHT = 154;
    private final BlockPos position; private final Direction face; private final InteractionHand hand; private final ChalkColor color;
    private ChalkSymbol selected = ChalkSymbol.CIRCLE; private EditBox nameField;

    public HunterWaypointNamingScreen(BlockPos position, Direction face, InteractionHand hand, ChalkColor color) {
        super(Component.translatable("screen.ghostworks.hunters_chalk.name_title"));
        // immutable() ensures the stored position cannot change if the caller passed a mutable
        // position and reuses it.
        this.position = position.immutable(); this.face = face; this.hand = hand; this.color = color;
    }

    @Override protected void init() {
        // Centres the 250x154 panel. On a 400-pixel-wide screen, left is (400 - 250) / 2 = 75, so
        // the name field starts at x 93.
        int left = (width - PANEL_WIDTH) / 2; int top = (height - PANEL_HEIGHT) / 2;
        nameField = addRenderableWidget(new EditBox(font, left + 18, top + 36, 214, 20, Component.translatable("screen.ghostworks.hunters_chalk.name")));
        nameField.setMaxLength(32); nameField.setValue(Component.translatable("screen.ghostworks.hunters_chalk.default_name").getString());
        setFocused(nameField);
        addRenderableWidget(Button.builder(Component.literal("Confirm"), button -> confirm()).bounds(left + 28, top + 119, 90, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose()).bounds(left + 132, top + 119, 90, 20).build());
    }

    private void confirm() {
        // Surrounding whitespace is stripped before the check, so an all-space name sends nothing
        // and leaves the screen open. The field itself caps the length at 32 characters.
        String name = nameField.getValue().strip(); if (name.isBlank()) return;
        ClientPacketDistributor.sendToServer(new CreateChalkWaypointPacket(position, face, hand, selected, name));
        onClose();
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (width - PANEL_WIDTH) / 2; int top = (height - PANEL_HEIGHT) / 2;
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xE818171A);
        graphics.outline(left, top, PANEL_WIDTH, PANEL_HEIGHT, color.argb(0xFF));
        graphics.text(font, title, left + 18, top + 14, color.argb(0xFF), false);
        graphics.text(font, Component.translatable("screen.ghostworks.hunters_chalk.choose_symbol"), left + 18, top + 64, 0xFFC7C0B7, false);
        ChalkSymbol[] symbols = ChalkSymbol.values();
        for (int i = 0; i < symbols.length; i++) {
            // Tiles are 22 pixels wide on a 27-pixel pitch, so the third symbol (i = 2) starts at
            // left + 72. The selected tile is filled with the chalk color at alpha 0xD2, and its
            // glyph is drawn dark.
            int x = left + 18 + i * 27; int y = top + 82; int bg = symbols[i] == selected ? color.argb(0xD2) : 0xFF39363D;
            graphics.fill(x, y, x + 22, y + 22, bg); graphics.outline(x, y, 22, 22, 0xFF77717C);
            graphics.text(font, symbols[i].glyph(), x + 7, y + 6, symbols[i] == selected ? 0xFF17151A : color.argb(0xFF), false);
        }
        // Called after the panel fill so the text field and buttons are drawn on top of the
        // background.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Repeats the tile geometry from extractRenderState, so changing one without the other
        // makes clicks miss the tiles. Only button 0 selects a symbol. A hit returns true so the
        // click goes no further; any other click falls through to the default handling.
        if (event.button() == 0) { int left = (width - PANEL_WIDTH) / 2; int top = (height - PANEL_HEIGHT) / 2; for (int i = 0; i < ChalkSymbol.values().length; i++) { int x = left + 18 + i * 27; int y = top + 82; if (event.x() >= x && event.x() < x + 22 && event.y() >= y && event.y() < y + 22) { selected = ChalkSymbol.values()[i]; return true; } } }
        return super.mouseClicked(event, doubleClick);
    }
    /**
     * Returning false keeps the game running behind this screen.
     */
    @Override public boolean isPauseScreen() { return false; }
}
