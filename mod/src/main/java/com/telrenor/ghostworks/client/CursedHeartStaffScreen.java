/*
 * Draws the staff's container screen: a background texture, a six-column grid of spell icons,
 * hover tooltips and a detail panel for the menu's selected spell. Each icon is styled by
 * selection, unlock state and the cooldown reported by StaffCooldownHud. The menu supplies the
 * selection, unlock flags and fuel count. Clicking an unlocked icon sends its ordinal as a
 * container button id, and the selection then comes back through the menu rather than being set
 * here.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.staff.CursedHeartStaffMenu;
import com.telrenor.ghostworks.staff.StaffSpell;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class CursedHeartStaffScreen extends AbstractContainerScreen<CursedHeartStaffMenu> {
    public CursedHeartStaffScreen(CursedHeartStaffMenu menu, Inventory inventory, Component title) {
        // The image is 194 by 260 pixels, and the player inventory label is placed to match the
        // slot area lower down.
        super(menu, inventory, title, 194, 260);
        inventoryLabelX = 17;
        inventoryLabelY = 169;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor g, int mx, int my, float partial) {
        g.blit(RenderPipelines.GUI_TEXTURED, CursedHeartContent.id("textures/gui/cursed_heart_staff.png"), leftPos, topPos, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);
        for (StaffSpell spell : StaffSpell.values()) {
            // The ordinal picks a cell in a six-wide grid: ordinal 7 gives column 1 and row 1, so
            // the icon is at leftPos+44, topPos+42.
            int x = leftPos + 17 + (spell.ordinal() % 6) * 27;
            int y = topPos + 19 + (spell.ordinal() / 6) * 23;
            // Border colour priority: selected beats unlocked, which beats locked.
            int edge = spell == menu.selected() ? 0xFFFFB6BD : menu.unlocked(spell) ? 0xFF688DA0 : 0xFF39313E;
            g.fill(x - 2, y - 2, x + 22, y + 22, edge);
            g.fill(x - 1, y - 1, x + 21, y + 21, 0xFF151321);
            g.blit(RenderPipelines.GUI_TEXTURED, CursedHeartContent.id("textures/gui/staff/" + spell.id + ".png"), x + 2, y + 2, 0, 0, 16, 16, 16, 16);
            if (!menu.unlocked(spell)) {
                g.fill(x, y, x + 20, y + 20, 0xAA121018);
                g.text(font, "x", x + 14, y + 12, 0xFFC4919B, false);
            }
            if (menu.unlocked(spell) && StaffCooldownHud.remaining(spell) > 0) {
                int remaining = StaffCooldownHud.remaining(spell);
                // The shade grows upward in proportion to the cooldown left. For example, 30 of 60
                // ticks gives a height of 10 of 20 pixels. The clamp keeps the shade inside the
                // cell if remaining exceeds the spell's cooldown.
                int height = (int) (20 * Math.clamp((double) remaining / spell.cooldown, 0, 1));
                g.fill(x, y + 20 - height, x + 20, y + 20, 0xBB100B15);
                // Adding 19 before dividing rounds ticks up to whole seconds: 21 ticks shows 2 and
                // 20 shows 1.
                g.text(font, Integer.toString((remaining + 19) / 20), x + 2, y + 10, 0xFFFFD4D9, true);
            }
            // The hover area is the full 24-pixel bordered square, not just the icon.
            if (mx >= x - 2 && mx < x + 22 && my >= y - 2 && my < y + 22) {
                ArrayList<FormattedCharSequence> lines = new ArrayList<>();
                // Wrap width follows the screen width but stays between 60 and 240 pixels.
                int wrapWidth = Math.max(60, Math.min(240, width - 24));
                lines.addAll(font.split(spell.title(), wrapWidth));
                if (menu.unlocked(spell)) {
                    lines.addAll(font.split(StaffCooldownHud.status(spell, menu.fuelCount()), wrapWidth));
                    lines.addAll(font.split(spell.matchup().copy().withStyle(ChatFormatting.GRAY), wrapWidth));
                } else {
                    lines.addAll(font.split(Component.translatable("gui.ghostworks.staff_defeat", spell.boss).withStyle(ChatFormatting.GRAY), wrapWidth));
                }
                g.setTooltipForNextFrame(font, lines, mx, my);
            }
        }
        // Slot frames are drawn before super, so items render over them.
        for (Slot slot : menu.slots) {
            GhostworksScreenStyle.drawSlot(g, leftPos, topPos, slot.x - 1, slot.y - 1, 0xFF897886);
        }
        super.extractContents(g, mx, my, partial);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        GhostworksScreenStyle.drawFittedText(g, font, title, 10, 7, 174, 0xFFF1D8DF);
        StaffSpell spell = menu.selected();
        g.text(font, spell.title(), 12, 67, 0xFFFFAFBA, false);
        g.text(font, Component.literal(spell.boss), 12, 78, 0xFFAAA9C2, false);
        Component description = menu.unlocked(spell)
            ? spell.description()
            : Component.translatable("gui.ghostworks.staff_defeat", spell.boss);
        int y = 89;
        // Each wrapped line moves down 10 pixels from y 89.
        for (FormattedCharSequence line : font.split(description, 170)) {
            g.text(font, line, 12, y, 0xFFD2CBD5, false);
            y += 10;
        }
        // Cooldown is shown in whole seconds by integer division, so 50 ticks shows 2.
        g.text(font, Component.translatable("gui.ghostworks.staff_cost", spell.carbon, spell.cooldown / 20), 12, 116, 0xFFE3BD93, false);
        int count = menu.fuelCount();
        g.text(font, StaffCooldownHud.status(spell, count), 12, 127, 0xFFFFB3BC, false);
        // The second figure is how many casts the fuel covers: 25 fuel at a carbon cost of 10
        // gives 2.
        g.text(font, Component.translatable("gui.ghostworks.staff_reservoir", count, count / spell.carbon), 12, 138, 0xFFAAA9C2, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFD2CBD5, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled, and only when a game mode exists to send the click.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            for (StaffSpell spell : StaffSpell.values()) {
                // The hit box starts 2 pixels above and left of the icon cell, matching the drawn
                // border.
                int x = leftPos + 15 + (spell.ordinal() % 6) * 27;
                int y = topPos + 17 + (spell.ordinal() / 6) * 23;
                if (event.x() >= x && event.x() < x + 24 && event.y() >= y && event.y() < y + 24) {
                    // A click on a locked spell sends nothing but still returns true, so super
                    // never sees it.
                    if (menu.unlocked(spell)) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, spell.ordinal());
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }
}
