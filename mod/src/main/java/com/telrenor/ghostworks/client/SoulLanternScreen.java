/*
 * Draws and drives the soul lantern menu: a source card where the lantern can be named and set
 * public or private, and a destination list that scrolls four rows at a time and sends a teleport
 * request when a row is clicked. All shown data comes from menu.data(). The screen itself keeps
 * only the name field, the chosen visibility, the scroll index and whether the scrollbar thumb is
 * being dragged. A null nameField marks the read-only case and gates the source buttons in both
 * drawing and click handling. Shapes are filled in screen coordinates, while labels use
 * panel-relative coordinates, so hover tests there add leftPos and topPos back.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.SoulLanternMenu;
import com.telrenor.ghostworks.network.soullantern.ConfigureSoulLanternPacket;
import com.telrenor.ghostworks.network.soullantern.TeleportSoulLanternPacket;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class SoulLanternScreen extends AbstractContainerScreen<SoulLanternMenu>
{
    private static final int PANEL_WIDTH = 320, PANEL_HEIGHT = 228;
    /**
     * Four visible rows of 27 pixels make the list area 108 pixels tall, and both the click and
     * wheel regions use that height; each card is drawn 2 pixels shorter, which leaves a gap
     * between cards.
     */
    private static final int LIST_X = 12, LIST_Y = 96, LIST_WIDTH = 288, ROW_HEIGHT = 27, VISIBLE_ROWS = 4;
    /**
     * The scrollbar track starts at LIST_Y beside the list, from x 303 to 308, so it sits right of
     * the list's right edge at 300 and never overlaps a row.
     */
    private static final int SCROLL_X = 303, SCROLL_WIDTH = 5, SCROLL_HEIGHT = 106, MIN_THUMB_HEIGHT = 14;
    private static final int HEADER = 0xFF10131D, SURFACE = 0xFF263044, SURFACE_DEEP = 0xFF182131, CARD = 0xFF202B3D;
    private static final int CARD_ALT = 0xFF1C2637, CARD_HOVER = 0xFF30475B, CYAN = 0xFF70E8FF, VIOLET = 0xFF9A7CFF, TEXT = 0xFFE7FAFF, MUTED = 0xFFAFC2D6;
    private EditBox nameField;
    /**
     * The visibility the player has picked but not yet saved. It starts from the lantern's current
     * setting, is flipped by the toggle button and is sent only with the save packet.
     */
    private boolean selectedPublic;
    /**
     * Set by a left click on the scrollbar track and cleared on left release. While set, drag
     * events move the scroll and the thumb stays highlighted.
     */
    private boolean draggingScrollbar;
    /**
     * Index of the first visible destination, kept within 0..maxScroll(). For example, with 10
     * destinations it ranges over 0..6.
     */
    private int scroll;

    public SoulLanternScreen(SoulLanternMenu menu, Inventory inventory, Component title)
    {
        super(menu, inventory, title, PANEL_WIDTH, PANEL_HEIGHT);
        inventoryLabelY = 10000;
        selectedPublic = menu.data().sourcePublic();
    }

    @Override
    protected void init()
    {
        super.init();
        // The editable source card appears when the lantern is not yet active or when this player
        // owns it. Otherwise nameField stays null and the card is drawn read-only.
        if (!menu.data().active() || menu.data().sourceOwner())
        {
            nameField = addRenderableWidget(new EditBox(font, leftPos + 12, topPos + 47, 174, 18, Component.translatable("gui.ghostworks.soul_lantern_name")));
            nameField.setMaxLength(32);
            // The field is filled from menu data each time init runs, and setMaxLength caps typed
            // input at 32 characters.
            nameField.setValue(menu.data().sourceName());
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event)
    {
        if (nameField != null && nameField.isFocused())
        {
            // The focused field gets the key first, so typing, deleting and cursor keys edit the
            // name.
            if (nameField.keyPressed(event))
                return true;
            // While typing, swallow every key except Escape so shortcuts such as
            // the inventory key do not close the screen.
            if (event.key() != InputConstants.KEY_ESCAPE)
                return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick)
    {
        // Panel shapes are drawn before the base call, so whatever that call draws lands on top of
        // them.
        drawFrame(g);
        drawSourceCard(g, mouseX, mouseY);
        drawDestinationCards(g, mouseX, mouseY);
        drawScrollbar(g, mouseX, mouseY);
        super.extractContents(g, mouseX, mouseY, partialTick);
    }

    private void drawFrame(GuiGraphicsExtractor g)
    {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF10131D);
        g.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFF263044);
        g.fill(leftPos + 5, topPos + 5, leftPos + imageWidth - 5, topPos + 7, CYAN);
        g.fill(leftPos + 8, topPos + 27, leftPos + imageWidth - 8, topPos + 73, SURFACE_DEEP);
        g.fill(leftPos + 8, topPos + 72, leftPos + imageWidth - 8, topPos + 73, 0xFF35465F);
        g.fill(leftPos + 8, topPos + 91, leftPos + imageWidth - 8, topPos + 92, 0xFF35465F);
    }

    private void drawSourceCard(GuiGraphicsExtractor g, int mx, int my)
    {
        if (nameField == null)
            return;
        // The toggle's resting colour shows the pending visibility, teal for public and purple for
        // private. Its bounds match the hit test in mouseClicked.
        drawButton(g, mx, my, leftPos + 192, topPos + 47, 54, 18, selectedPublic ? 0xFF347F7B : 0xFF574B72);
        drawButton(g, mx, my, leftPos + 252, topPos + 47, 56, 18, 0xFF356474);
    }

    private void drawButton(GuiGraphicsExtractor g, int mx, int my, int x, int y, int width, int height, int color)
    {
        // The hover colour replaces the button face, and a lighter highlight line runs along the
        // top edge inside the border.
        boolean hovered = inside(mx, my, x, y, width, height);
        g.fill(x, y, x + width, y + height, 0xFF0A0D14);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFF4E7888 : color);
        g.fill(x + 2, y + 2, x + width - 2, y + 3, hovered ? 0xFFBDEDF5 : 0xFF7195AD);
    }

    private void drawDestinationCards(GuiGraphicsExtractor g, int mx, int my)
    {
        // The scroll is re-clamped every frame so the window never starts past the last full page.
        // With 6 entries, for example, the scroll stays within 0..2.
        scroll = Math.clamp(scroll, 0, maxScroll());
        // Only existing entries are drawn. With 6 entries and scroll 2, rows cover indices 2 to 5.
        // With 3 entries, only 3 cards appear.
        int end = Math.min(menu.data().destinations().size(), scroll + VISIBLE_ROWS);
        for (int index = scroll; index < end; index++)
        {
            SoulLanternMenu.Destination destination = menu.data().destinations().get(index);
            int row = index - scroll;
            int x = leftPos + LIST_X, y = topPos + LIST_Y + row * ROW_HEIGHT;
            boolean hovered = inside(mx, my, x, y, LIST_WIDTH, ROW_HEIGHT - 2);
            int border = hovered ? CYAN : 0xFF111722;
            // When no card is hovered, the faces alternate by on-screen row rather than by list
            // index, so the stripe pattern stays fixed while scrolling.
            int face = hovered ? CARD_HOVER : (row % 2 == 0 ? CARD : CARD_ALT);
            g.fill(x, y, x + LIST_WIDTH, y + ROW_HEIGHT - 2, border);
            g.fill(x + 1, y + 1, x + LIST_WIDTH - 1, y + ROW_HEIGHT - 3, face);
            // A 3-pixel strip at the left of each card marks visibility: cyan for public, violet
            // otherwise.
            g.fill(x + 1, y + 1, x + 4, y + ROW_HEIGHT - 3, destination.isPublic() ? CYAN : VIOLET);
            if (hovered)
                g.fill(x + LIST_WIDTH - 52, y + 1, x + LIST_WIDTH - 1, y + ROW_HEIGHT - 3, 0xFF356474);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor g, int mx, int my)
    {
        // Without overflow, meaning four or fewer destinations, no track is drawn, and
        // thumbHeight() is never reached with an empty list.
        if (maxScroll() == 0)
            return;
        int x = leftPos + SCROLL_X, y = topPos + LIST_Y;
        g.fill(x, y, x + SCROLL_WIDTH, y + SCROLL_HEIGHT, 0xFF111722);
        g.fill(x + 1, y + 1, x + SCROLL_WIDTH - 1, y + SCROLL_HEIGHT - 1, 0xFF3B4A5D);
        int thumbHeight = thumbHeight();
        int thumbY = y + thumbOffset(thumbHeight);
        boolean hovered = inside(mx, my, x, thumbY, SCROLL_WIDTH, thumbHeight);
        g.fill(x + 1, thumbY, x + SCROLL_WIDTH - 1, thumbY + thumbHeight, hovered || draggingScrollbar ? 0xFFFFFFFF : CYAN);
        // While rows remain below the window, a small downward arrow made of three narrowing lines
        // is drawn under the track.
        if (scroll < maxScroll())
        {
            g.fill(x - 1, y + SCROLL_HEIGHT + 2, x + SCROLL_WIDTH + 1, y + SCROLL_HEIGHT + 3, CYAN);
            g.fill(x, y + SCROLL_HEIGHT + 3, x + SCROLL_WIDTH, y + SCROLL_HEIGHT + 4, CYAN);
            g.fill(x + 1, y + SCROLL_HEIGHT + 4, x + SCROLL_WIDTH - 1, y + SCROLL_HEIGHT + 5, CYAN);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my)
    {
        // Label coordinates here are relative to the panel, unlike the leftPos and topPos based
        // fills in the contents pass.
        GhostworksScreenStyle.drawFittedText(g, font, title, 12, 12, 192, TEXT);
        drawNetworkState(g);
        drawSourceLabels(g);
        drawDestinationLabels(g, mx, my);
    }

    private void drawNetworkState(GuiGraphicsExtractor g)
    {
        Component state = menu.data().active()
            ? Component.translatable(menu.data().sourcePublic() ? "gui.ghostworks.soul_lantern_public"
            : "gui.ghostworks.soul_lantern_private")
            : Component.translatable("gui.ghostworks.soul_lantern_inactive");
        // Amber marks an inactive lantern. Otherwise the colour follows the lantern's saved
        // visibility, not the pending selectedPublic.
        int color = !menu.data().active() ? 0xFFE0B36A : (menu.data().sourcePublic() ? CYAN : 0xFFC6B5FF);
        GhostworksScreenStyle.drawFittedText(g, font, state, 216, 12, 92, color);
    }

    private void drawSourceLabels(GuiGraphicsExtractor g)
    {
        if (nameField != null)
        {
            g.text(font, Component.translatable("gui.ghostworks.soul_lantern_name"), 12, 34, MUTED, false);
            g.text(font, Component.translatable("gui.ghostworks.soul_lantern_visibility"), 192, 34, MUTED, false);
            Component visibility = Component.translatable(selectedPublic
                ? "gui.ghostworks.soul_lantern_public_short" : "gui.ghostworks.soul_lantern_private_short");
            GhostworksScreenStyle.drawCenteredFittedText(g, font, visibility, 219, 52, 48, 0xFFFFFFFF);
            // The same button reads as activate for a lantern that is not yet active, and as save
            // for an active one. Both send the configure packet.
            Component action = Component.translatable(menu.data().active()
                ? "gui.ghostworks.soul_lantern_save" : "gui.ghostworks.soul_lantern_activate");
            GhostworksScreenStyle.drawCenteredFittedText(g, font, action, 280, 52, 50, 0xFFFFFFFF);
        }
        else
        {
            GhostworksScreenStyle.drawFittedText(g, font, Component.literal(menu.data().sourceName()), 12, 38, 190, TEXT);
            g.text(font, Component.translatable("gui.ghostworks.soul_lantern_read_only"), 12, 54, MUTED, false);
        }
        Component heading = Component.translatable("gui.ghostworks.soul_lantern_destinations_count", menu.data().destinations().size());
        GhostworksScreenStyle.drawFittedText(g, font, heading, 12, 80, 236, TEXT);
        if (menu.data().destinations().size() > VISIBLE_ROWS)
        {
            // Shown only when the list overflows. With 10 entries and scroll 3, the values passed
            // are 4, 7 and 10.
            Component range = Component.translatable("gui.ghostworks.soul_lantern_range",
                scroll + 1, Math.min(menu.data().destinations().size(), scroll + VISIBLE_ROWS), menu.data().destinations().size());
            GhostworksScreenStyle.drawFittedText(g, font, range, 244, 80, 64, MUTED);
        }
    }

    private void drawDestinationLabels(GuiGraphicsExtractor g, int mx, int my)
    {
        if (menu.data().destinations().isEmpty())
        {
            // An empty list shows a hint instead of cards, and the hint differs depending on
            // whether the lantern is active.
            g.textWithWordWrap(font, Component.translatable(menu.data().active()
                ? "gui.ghostworks.soul_lantern_none" : "gui.ghostworks.soul_lantern_activate_first"),
                18, LIST_Y + 15, LIST_WIDTH - 4, MUTED);
            return;
        }
        int end = Math.min(menu.data().destinations().size(), scroll + VISIBLE_ROWS);
        for (int index = scroll; index < end; index++)
        {
            SoulLanternMenu.Destination destination = menu.data().destinations().get(index);
            int row = index - scroll, y = LIST_Y + row * ROW_HEIGHT;
            // Rows are laid out in panel coordinates, so leftPos and topPos are added to compare
            // them against the screen-space mouse position, using the same 25-pixel card height as
            // the fills.
            boolean hovered = inside(mx, my, leftPos + LIST_X, topPos + y, LIST_WIDTH, ROW_HEIGHT - 2);
            GhostworksScreenStyle.drawFittedText(g, font, Component.literal(destination.name()), 38, y + 4, 158, TEXT);
            drawDimensionIcon(g, destination, y, mx, my);
            String location = destination.position().getX() + ", " + destination.position().getY()
                + ", " + destination.position().getZ();
            GhostworksScreenStyle.drawFittedText(g, font, Component.literal(location), 38, y + 15, 190, MUTED);
            if (hovered)
            {
                GhostworksScreenStyle.drawCenteredFittedText(g, font,
                    Component.translatable("gui.ghostworks.soul_lantern_travel"), 273, y + 10, 46, 0xFFFFFFFF);
            }
            else
            {
                // A public entry shows the public tag. A private one shows the "yours" tag when
                // owned and the private tag otherwise.
                Component visibility = Component.translatable(destination.isPublic()
                    ? "gui.ghostworks.soul_lantern_public_short"
                    : destination.owned() ? "gui.ghostworks.soul_lantern_yours" : "gui.ghostworks.soul_lantern_private_short");
                GhostworksScreenStyle.drawCenteredFittedText(g, font, visibility, 225, y + 4, 44,
                    destination.isPublic() ? 0xFF9AF2FF : 0xFFC6B5FF);
                Component cost = Component.translatable("gui.ghostworks.soul_lantern_cost_short", destination.hungerCost());
                GhostworksScreenStyle.drawCenteredFittedText(g, font, cost, 279, y + 15, 48, 0xFFFFC777);
            }
        }
    }

    private void drawDimensionIcon(GuiGraphicsExtractor g, SoulLanternMenu.Destination destination, int rowY, int mx, int my)
    {
        ItemStack icon;
        String tooltipKey;
        // Dimensions are matched by identifier against the three vanilla levels.
        if (destination.dimension().equals(Level.NETHER.identifier()))
        {
            icon = Items.NETHERRACK.getDefaultInstance();
            tooltipKey = "gui.ghostworks.soul_lantern_dimension_nether";
        }
        else if (destination.dimension().equals(Level.END.identifier()))
        {
            icon = Items.END_STONE.getDefaultInstance();
            tooltipKey = "gui.ghostworks.soul_lantern_dimension_end";
        }
        else if (destination.dimension().equals(Level.OVERWORLD.identifier()))
        {
            icon = Items.GRASS_BLOCK.getDefaultInstance();
            tooltipKey = "gui.ghostworks.soul_lantern_dimension_overworld";
        }
        else
        {
            // Any other dimension gets a compass and a generic tooltip.
            icon = Items.COMPASS.getDefaultInstance();
            tooltipKey = "gui.ghostworks.soul_lantern_dimension_other";
        }

        int iconX = 19, iconY = rowY + 4;
        g.item(icon, iconX, iconY);
        // The tooltip hit box is the 16-by-16 item icon, shifted to screen space to match the
        // mouse.
        if (inside(mx, my, leftPos + iconX, topPos + iconY, 16, 16))
            g.setTooltipForNextFrame(font, Component.translatable(tooltipKey), mx, my);
    }

    private int maxScroll()
    {
        // Largest valid first-row index, for example 10 entries give 6. It is zero when everything
        // fits, and that zero is what hides the scrollbar and disables dragging.
        return Math.max(0, menu.data().destinations().size() - VISIBLE_ROWS);
    }

    private int thumbHeight()
    {
        // The thumb is scaled by the visible share of the list but never falls below 14 pixels.
        // For example, 10 entries give 106*4/10 = 42, and 40 entries give 10, which is raised to
        // 14. Callers reach this only with more than four entries, so the divisor is never zero.
        return Math.max(MIN_THUMB_HEIGHT, SCROLL_HEIGHT * VISIBLE_ROWS / menu.data().destinations().size());
    }

    private int thumbOffset(int thumbHeight)
    {
        int travel = SCROLL_HEIGHT - thumbHeight;
        // The thumb is placed in proportion to the scroll across its free travel. With 10 entries
        // the travel is 106-42 = 64, so scroll 3 of 6 gives round(192/6.0) = 32.
        return maxScroll() == 0 ? 0 : Math.round(travel * scroll / (float) maxScroll());
    }

    private void updateScrollFromMouse(double mouseY)
    {
        int thumbHeight = thumbHeight();
        int travel = SCROLL_HEIGHT - thumbHeight;
        // Subtracting half the thumb centres it on the cursor. With 10 entries, a mouse 53 pixels
        // below the list top gives (53-21)/64 = 0.5, and 0.5*6 rounds to scroll 3.
        double fraction = (mouseY - (topPos + LIST_Y) - thumbHeight / 2.0) / travel;
        scroll = (int) Math.round(Math.clamp(fraction, 0.0, 1.0) * maxScroll());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick)
    {
        if (event.button() == 0)
        {
            // The scrollbar is tested first. A press anywhere on the track both starts a drag and
            // jumps the scroll there.
            if (maxScroll() > 0
                && inside(event.x(), event.y(), leftPos + SCROLL_X, topPos + LIST_Y, SCROLL_WIDTH, SCROLL_HEIGHT))
            {
                draggingScrollbar = true;
                updateScrollFromMouse(event.y());
                return true;
            }

            if (nameField != null
                && inside(event.x(), event.y(), leftPos + 192, topPos + 47, 54, 18))
            {
                selectedPublic = !selectedPublic;
                return true;
            }
            if (nameField != null
                && inside(event.x(), event.y(), leftPos + 252, topPos + 47, 56, 18))
            {
                String name = nameField.getValue().strip();
                // A name that is blank after strip sends nothing, but the click is still consumed.
                if (!name.isBlank())
                    ClientPacketDistributor.sendToServer(new ConfigureSoulLanternPacket(
                        menu.containerId, name, selectedPublic));
                return true;
            }
            // Travel is offered only on an active lantern. The hit area spans the full 108-pixel
            // list, including the gaps between cards.
            if (menu.data().active()
                && inside(event.x(), event.y(), leftPos + LIST_X, topPos + LIST_Y, LIST_WIDTH, VISIBLE_ROWS * ROW_HEIGHT))
            {
                // The row comes from the offset divided by 27. A click 60 pixels down gives row 2,
                // so with scroll 3 it picks index 5. Clicks below the last entry of a short list
                // fail the bounds check and fall through.
                int row = (int) ((event.y() - (topPos + LIST_Y)) / (double) ROW_HEIGHT);
                int index = scroll + row;
                if (index >= 0 && index < menu.data().destinations().size())
                {
                    // The packet carries the destination's id together with the container id, not
                    // its position in the list.
                    ClientPacketDistributor.sendToServer(new TeleportSoulLanternPacket(
                        menu.containerId, menu.data().destinations().get(index).id()));
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY)
    {
        if (event.button() == 0 && draggingScrollbar)
        {
            updateScrollFromMouse(event.y());
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event)
    {
        if (event.button() == 0 && draggingScrollbar)
        {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY)
    {
        if (scrollY != 0
            && inside(mouseX, mouseY, leftPos + LIST_X, topPos + LIST_Y, LIST_WIDTH + 8, VISIBLE_ROWS * ROW_HEIGHT))
        {
            // Each wheel event moves exactly one row, whatever its magnitude. A positive scrollY
            // moves toward the top. The region is 8 pixels wider than the list so that it also
            // covers the scrollbar.
            scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private static boolean inside(double mx, double my, int x, int y, int width, int height)
    {
        // Bounds are half-open, so a point on the right or bottom edge belongs to the next area.
        // This way adjacent rows of 27 pixels never both claim the same pixel.
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }
}
