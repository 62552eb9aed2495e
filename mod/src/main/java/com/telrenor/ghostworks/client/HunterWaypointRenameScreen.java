/*
 * Edits the name of an existing waypoint. The field starts with the current name. Confirm sends a
 * RenameWaypointPacket with the stripped text and reopens the management screen; Cancel just
 * closes. The panel is a fixed 220x90 box centred on the screen and outlined in the waypoint's
 * chalk color.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.network.hunter.RenameWaypointPacket;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

final class HunterWaypointRenameScreen extends Screen {
    private final HunterWaypoint waypoint; private EditBox nameField;
    HunterWaypointRenameScreen(HunterWaypoint waypoint) { super(Component.translatable("screen.ghostworks.hunters_chalk.rename")); this.waypoint = waypoint; }
    @Override protected void init() {
        // The panel spans width / 2 ± 110. The field and buttons sit 10 pixels inside its left
        // edge, matching the 220x90 box drawn in extractRenderState.
        int left = width / 2 - 110; int top = height / 2 - 45; nameField = addRenderableWidget(new EditBox(font, left + 10, top + 27, 200, 20, title)); nameField.setMaxLength(32); nameField.setValue(waypoint.name()); setFocused(nameField);
        addRenderableWidget(Button.builder(Component.literal("Confirm"), b -> confirm()).bounds(left + 10, top + 57, 95, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose()).bounds(left + 115, top + 57, 95, 20).build());
    }
    /**
     * A blank or whitespace-only name does nothing and keeps this screen open. The local copy is
     * not edited here; the stored waypoint changes only through HunterWaypointClient's packet
     * handlers.
     */
    private void confirm() { if (!nameField.getValue().strip().isBlank()) { ClientPacketDistributor.sendToServer(new RenameWaypointPacket(waypoint.id(), nameField.getValue().strip())); minecraft.gui.setScreen(new HunterWaypointScreen()); } }
    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = width / 2 - 110; int top = height / 2 - 45; graphics.fill(left, top, left + 220, top + 90, 0xEE18171A); graphics.outline(left, top, 220, 90, waypoint.color().argb(0xFF)); graphics.text(font, title, left + 10, top + 9, waypoint.color().argb(0xFF), false); super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
    @Override public boolean isPauseScreen() { return false; }
}
