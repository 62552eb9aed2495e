/*
 * Client screen for the fae core menu: a scrollable grid of network slots, a search box, a side
 * section with a 3×3 grid and a single slot, and the player inventory. The responder and
 * containerTick debounce typing; the query is then set on the local menu and sent to the server.
 * Scrolling, by wheel or by dragging the bar with button 1, is clamped to the menu's range,
 * applied locally and reported as a button click whose id is 100 plus the row. The scrollbar
 * thumb's size and position come from the menu's total, current and maximum rows.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.menu.FaeCoreMenu;
import com.telrenor.ghostworks.network.FaeCoreSearchPayload;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class FaeCoreScreen extends AbstractContainerScreen<FaeCoreMenu> {
    private static final int STORAGE_X = 7;
    private static final int STORAGE_Y = 29;
    private static final int STORAGE_WIDTH = 170;
    private static final int STORAGE_HEIGHT = 112;
    private static final int SCROLL_X = 170;
    private static final int SCROLL_Y = STORAGE_Y + 2;
    private static final int SCROLL_WIDTH = 6;
    private static final int SCROLL_HEIGHT = 108;
    private static final int MIN_THUMB_HEIGHT = 12;
    private static final int VISIBLE_ROWS = 6;
    private static final int SEARCH_DELAY_TICKS = 4; // 200 ms

    private boolean draggingScrollbar;
    private EditBox searchField;
    /**
     * Latest text typed, held until the delay runs out.
     */
    private String pendingSearch = "";
    /**
     * Ticks left before pendingSearch is applied; 0 means no search is waiting.
     */
    private int searchDelay;

    public FaeCoreScreen(FaeCoreMenu menu, Inventory inventory, Component title) {
        // Image width and height; every offset below is relative to leftPos and topPos.
        super(menu, inventory, title, 248, 250);
        this.inventoryLabelX = 44;
        this.inventoryLabelY = 154 + 3;
    }

    @Override
    protected void init() {
        super.init();
        // Search field above the storage grid; the query is applied after a short typing pause.
        this.searchField = addRenderableWidget(new EditBox(this.font,
                this.leftPos + 7, this.topPos + 15, 162, 13,
                Component.translatable("gui.ghostworks.fae_core_search")));
        this.searchField.setMaxLength(64);
        this.searchField.setHint(Component.translatable("gui.ghostworks.fae_core_search_hint"));
        // Each edit restarts the countdown, so the search runs SEARCH_DELAY_TICKS ticks after the
        // last keystroke rather than once per key.
        this.searchField.setResponder(query -> {
            this.pendingSearch = query;
            this.searchDelay = SEARCH_DELAY_TICKS;
        });
    }

    @Override
    protected void containerTick() {
        // The prefix decrement runs only while the counter is positive, so the search fires
        // exactly once when the counter reaches 0 and then stays idle.
        if (this.searchDelay > 0 && --this.searchDelay == 0) {
            applyPendingSearch();
        }
    }

    private void applyPendingSearch() {
        // The local menu is filtered at once, and the server receives the same query tagged with
        // the container id.
        this.menu.setSearchQuery(this.pendingSearch);
        ClientPacketDistributor.sendToServer(
                new FaeCoreSearchPayload(this.menu.containerId, this.pendingSearch));
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // While the field is focused it owns the keyboard — otherwise an inventory-bound
        // key (E) would close the screen instead of typing the letter.
        if (this.searchField != null && this.searchField.isFocused()) {
            if (this.searchField.keyPressed(keyEvent)) {
                return true;
            }
            // Keys the field ignores are consumed too, except Escape (key 256), which falls through
            // to the default handling.
            if (keyEvent.key() != 256) {
                return true; // swallow keys the field did not use
            }
        }
        return super.keyPressed(keyEvent);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // OR-ing in 0xFF000000 forces full alpha onto the theme's RGB colour.
        int accent = 0xFF000000 | this.menu.getTheme().color();
        int x = this.leftPos;
        int y = this.topPos;

        GhostworksScreenStyle.drawScreen(graphics, x, y, this.imageWidth, this.imageHeight);
        GhostworksScreenStyle.drawSection(graphics, x, y, STORAGE_X, STORAGE_Y, STORAGE_WIDTH, STORAGE_HEIGHT);
        GhostworksScreenStyle.drawSection(graphics, x, y, 178, 29, 63, 112);
        GhostworksScreenStyle.drawSection(graphics, x, y, 43, 168, 164, 76);
        graphics.fill(x + 1, y + 1, x + this.imageWidth - 1, y + 4, accent);
        drawSlots(graphics, accent);
        drawScrollbar(graphics, mouseX, mouseY, accent);
        // Called last so that slots and items drawn by the parent appear above the backgrounds.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int accent = 0xFF000000 | this.menu.getTheme().color();
        GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, 8, 5, 155, 0xFF404040);

        // The relay and inventory counts are paired with the literals 4 and 8 as the translation's
        // format arguments.
        Component status = Component.translatable("gui.ghostworks.fae_core_status",
                this.menu.getRelayCount(), 4,
                this.menu.getInventoryCount(), 8);
        GhostworksScreenStyle.drawFittedText(graphics, this.font, status, 178, 6, 63, 0xFF555555);

        graphics.text(this.font, Component.translatable("gui.ghostworks.fae_core_crafting"),
                182, 34, 0xFF404040, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX,
                this.inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Pressing button 1 on the track starts a drag and jumps the thumb straight to the cursor.
        if (mouseButtonEvent.button() == 1
                && inside(mouseButtonEvent.x(), mouseButtonEvent.y(),
                this.leftPos + SCROLL_X, this.topPos + SCROLL_Y, SCROLL_WIDTH, SCROLL_HEIGHT)) {
            this.draggingScrollbar = true;
            updateScrollFromMouse(mouseButtonEvent.y());
            return true;
        }
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        // Dragging moves the bar only if the press began on the track.
        if (mouseButtonEvent.button() == 1 && this.draggingScrollbar) {
            updateScrollFromMouse(mouseButtonEvent.y());
            return true;
        }
        return super.mouseDragged(mouseButtonEvent, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        if (mouseButtonEvent.button() == 1 && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseButtonEvent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0.0 && inside(mouseX, mouseY, this.leftPos + STORAGE_X, this.topPos + STORAGE_Y, STORAGE_WIDTH, STORAGE_HEIGHT)) {
            // A positive scrollY moves one row toward the top, e.g. row 2 becomes 1; signum limits
            // any large scroll delta to a single row.
            setScrollRow(this.menu.getScrollRow() - (int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void drawSlots(GuiGraphicsExtractor graphics, int accent) {
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // Index within the visible page, e.g. row 2, column 3 gives 21; an inactive index
                // draws no slot.
                int visibleSlot = column + row * 9;
                if (this.menu.isNetworkSlotActive(visibleSlot)) {
                    GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 7 + column * 18, 30 + row * 18, accent);
                }
            }
        }
        // A 3×3 grid in the side section below the crafting label, followed by the single slot at
        // 201,118.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 183 + column * 18, 46 + row * 18, accent);
            }
        }
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 201, 118, accent);
        // The player inventory rows and the hotbar use a fixed grey instead of the accent colour.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 43 + column * 18, 168 + row * 18, 0xFF8C9AA7);
            }
        }
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 43 + column * 18, 226, 0xFF8C9AA7);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int accent) {
        int x = this.leftPos + SCROLL_X;
        int y = this.topPos + SCROLL_Y;
        graphics.fill(x, y, x + SCROLL_WIDTH, y + SCROLL_HEIGHT, 0xFF252A31);
        graphics.fill(x + 1, y + 1, x + SCROLL_WIDTH - 1, y + SCROLL_HEIGHT - 1, 0xFF4A515B);
        int thumbHeight = thumbHeight();
        int thumbY = y + thumbOffset(thumbHeight);
        boolean hovered = inside(mouseX, mouseY, x, thumbY, SCROLL_WIDTH, thumbHeight);
        // Grey when there is nothing to scroll, white while hovered or dragged, otherwise the
        // accent colour.
        int color = this.menu.getMaxScrollRow() == 0 ? 0xFF777E88 : (hovered || this.draggingScrollbar) ? 0xFFFFFFFF : accent;
        graphics.fill(x + 1, thumbY, x + SCROLL_WIDTH - 1, thumbY + thumbHeight, color);
    }

    private int thumbHeight() {
        // With nothing to scroll, the thumb fills the track's inner height.
        if (this.menu.getMaxScrollRow() == 0) {
            return SCROLL_HEIGHT - 2;
        }
        // Thumb height is the visible share of rows, never below 12 pixels; for example, 12 total
        // rows give 108 × 6 / 12 = 54.
        return Math.max(MIN_THUMB_HEIGHT, SCROLL_HEIGHT * VISIBLE_ROWS / this.menu.getTotalRows());
    }

    private int thumbOffset(int thumbHeight) {
        int travel = SCROLL_HEIGHT - thumbHeight;
        if (travel <= 0 || this.menu.getMaxScrollRow() == 0) {
            return 0;
        }
        // Maps the current row to pixels; for example, travel 54 at row 3 of a maximum of 6 gives
        // 27.
        return (int) Math.round((double) (travel * this.menu.getScrollRow()) / this.menu.getMaxScrollRow());
    }

    private void updateScrollFromMouse(double mouseY) {
        int maxRow = this.menu.getMaxScrollRow();
        if (maxRow == 0) {
            return;
        }
        int thumbHeight = thumbHeight();
        int travel = SCROLL_HEIGHT - thumbHeight;
        // Centres the thumb on the cursor. For example, a cursor 60 pixels below the track top
        // with a 54-pixel thumb gives start 33; 33/54 ≈ 0.61, times 6 rows ≈ 3.67, which rounds to
        // row 4.
        double start = mouseY - (this.topPos + SCROLL_Y) - thumbHeight / 2.0;
        setScrollRow((int) Math.round(Math.clamp(start / travel, 0.0, 1.0) * maxRow));
    }

    private void setScrollRow(int requestedRow) {
        // Out-of-range requests from the wheel or the drag land on 0 or on the maximum row.
        int row = Math.clamp(requestedRow, 0, this.menu.getMaxScrollRow());
        // Nothing is sent when the row is unchanged or when the client has no game mode.
        if (row == this.menu.getScrollRow() || this.minecraft == null || this.minecraft.gameMode == null) {
            return;
        }
        this.menu.setClientScrollRow(row);
        // The row is encoded as button id 100 + row, e.g. row 4 sends 104.
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 100 + row);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges count as inside; right and bottom edges do not.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
