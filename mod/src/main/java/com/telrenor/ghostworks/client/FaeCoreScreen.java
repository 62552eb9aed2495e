/*
 * Client screen for the fae core menu: a scrollable network storage grid, a 3x3 crafting area, the
 * player inventory and a debounced search box. Typing resets a four-tick countdown; when
 * containerTick runs it down, the query is applied to the local menu and sent to the server.
 * Scrolling by wheel or scrollbar goes through setScrollRow, which clamps the row, updates the
 * menu at once and reports the row to the server as a button click. Drawing reads the scroll state
 * back from the menu, so the menu holds the scroll and filter state that the screen and server
 * share.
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
import org.lwjgl.glfw.GLFW;

public final class FaeCoreScreen extends AbstractContainerScreen<FaeCoreMenu> {
    private static final int STORAGE_X = 7;
    private static final int STORAGE_Y = 29;
    private static final int STORAGE_WIDTH = 170;
    private static final int STORAGE_HEIGHT = 112;
    /**
     * The track sits just inside the right edge of the storage section (x 7 to 177) and is inset 2
     * px from its top and bottom.
     */
    private static final int SCROLL_X = 170;
    private static final int SCROLL_Y = 31;
    private static final int SCROLL_WIDTH = 6;
    private static final int SCROLL_HEIGHT = 108;
    private static final int MIN_THUMB_HEIGHT = 12;
    /**
     * The storage grid shows 6 rows of 9 slots; this also sets the thumb's share of the track.
     */
    private static final int VISIBLE_ROWS = 6;
    /**
     * Number of client ticks without an edit before a search is applied.
     */
    private static final int SEARCH_DELAY_TICKS = 4;

    private boolean draggingScrollbar;
    private EditBox searchField;
    private String pendingSearch = "";
    private int searchDelay;

    public FaeCoreScreen(FaeCoreMenu menu, Inventory playerInventory, Component title) {
        // Panel is 248 by 250 pixels, tall enough for the storage grid, the crafting panel beside
        // it and the inventory below.
        super(menu, playerInventory, title, 248, 250);
        this.inventoryLabelX = 44;
        this.inventoryLabelY = 157;
    }

    @Override
    protected void init() {
        super.init();
        this.searchField = this.addRenderableWidget(new EditBox(
                this.font,
                this.leftPos + 7,
                this.topPos + 15,
                162,
                13,
                Component.translatable("gui.ghostworks.fae_core_search")));
        this.searchField.setMaxLength(64);
        this.searchField.setHint(Component.translatable("gui.ghostworks.fae_core_search_hint"));
        // Each keystroke stores the text and restarts the countdown, so a query goes out only once
        // typing has paused for four ticks.
        this.searchField.setResponder(query -> {
            this.pendingSearch = query;
            this.searchDelay = SEARCH_DELAY_TICKS;
        });
    }

    @Override
    protected void containerTick() {
        // The pre-decrement runs only while a countdown is active, so the search fires exactly
        // once, on the tick the delay reaches zero.
        if (this.searchDelay > 0 && --this.searchDelay == 0) {
            applyPendingSearch();
        }
    }

    private void applyPendingSearch() {
        // The menu is filtered locally and the same query is sent with the container id, so client
        // and server filter alike.
        this.menu.setSearchQuery(this.pendingSearch);
        ClientPacketDistributor.sendToServer(new FaeCoreSearchPayload(this.menu.containerId, this.pendingSearch));
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        if (this.searchField != null && this.searchField.isFocused()) {
            if (this.searchField.keyPressed(keyEvent)) {
                return true;
            }

            // While the field has focus, every key except Escape is consumed, so typed letters
            // never reach the container's own key handling; Escape falls through to close the
            // screen.
            if (keyEvent.key() != GLFW.GLFW_KEY_ESCAPE) {
                return true;
            }
        }

        return super.keyPressed(keyEvent);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // OR-ing in full alpha makes the theme colour opaque whatever the stored colour's alpha
        // bits are.
        int accent = 0xFF000000 | this.menu.getTheme().color();
        GhostworksScreenStyle.drawScreen(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        GhostworksScreenStyle.drawSection(
                graphics,
                this.leftPos,
                this.topPos,
                STORAGE_X,
                STORAGE_Y,
                STORAGE_WIDTH,
                STORAGE_HEIGHT);
        // Right-hand panel holding the crafting grid, then the player inventory panel below.
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 178, STORAGE_Y, 63, 112);
        GhostworksScreenStyle.drawSection(graphics, this.leftPos, this.topPos, 43, 168, 164, 76);
        // A thin accent strip, 3 px tall, along the top edge inside the border.
        graphics.fill(
                this.leftPos + 1,
                this.topPos + 1,
                this.leftPos + this.imageWidth - 1,
                this.topPos + 4,
                accent);
        drawSlots(graphics, accent);
        drawScrollbar(graphics, mouseX, mouseY, accent);
        // The superclass draws after the backgrounds, so items and slot highlights land on top of
        // them.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int accent = 0xFF000000 | this.menu.getTheme().color();
        GhostworksScreenStyle.drawFittedText(graphics, this.font, this.title, 8, 5, 155, 0xFF404040);
        Component status = Component.translatable(
                "gui.ghostworks.fae_core_status",
                this.menu.getRelayCount(),
                4,
                this.menu.getInventoryCount(),
                8);
        GhostworksScreenStyle.drawFittedText(graphics, this.font, status, 178, 6, 63, 0xFF555555);
        graphics.text(this.font, Component.translatable("gui.ghostworks.fae_core_crafting"), 182, 34, 0xFF404040, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubledClick) {
        // A left click anywhere on the track starts a drag and jumps the thumb to the cursor at
        // once.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && inside(event.x(), event.y(), this.leftPos + SCROLL_X, this.topPos + SCROLL_Y, SCROLL_WIDTH, SCROLL_HEIGHT)) {
            this.draggingScrollbar = true;
            updateScrollFromMouse(event.y());
            return true;
        }

        return super.mouseClicked(event, doubledClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.draggingScrollbar) {
            updateScrollFromMouse(event.y());
            return true;
        }

        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }

        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel event moves exactly one row whatever its size; wheeling up (positive) lowers
        // the row toward the top.
        if (scrollY != 0.0D
                && inside(mouseX, mouseY, this.leftPos + STORAGE_X, this.topPos + STORAGE_Y, STORAGE_WIDTH, STORAGE_HEIGHT)) {
            setScrollRow(this.menu.getScrollRow() - (int) Math.signum(scrollY));
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void drawSlots(GuiGraphicsExtractor graphics, int accent) {
        // Only slots the menu reports as active get a slot frame, so a filtered or short list
        // leaves empty background.
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // Index within the visible page, e.g. row 2, column 3 gives 3 + 18 = 21.
                int visibleSlot = column + row * 9;
                if (this.menu.isNetworkSlotActive(visibleSlot)) {
                    GhostworksScreenStyle.drawSlot(
                            graphics,
                            this.leftPos,
                            this.topPos,
                            7 + column * 18,
                            30 + row * 18,
                            accent);
                }
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 183 + column * 18, 46 + row * 18, accent);
            }
        }

        // Single slot below the crafting grid.
        GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 201, 118, accent);

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 43 + column * 18, 168 + row * 18, 0xFF8C9AA7);
            }
        }

        // Hotbar row at y 226, leaving a 4 px gap after the three inventory rows that end at 222.
        for (int column = 0; column < 9; column++) {
            GhostworksScreenStyle.drawSlot(graphics, this.leftPos, this.topPos, 43 + column * 18, 226, 0xFF8C9AA7);
        }
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int accent) {
        int left = this.leftPos + SCROLL_X;
        int top = this.topPos + SCROLL_Y;
        graphics.fill(left, top, left + SCROLL_WIDTH, top + SCROLL_HEIGHT, 0xFF252A31);
        graphics.fill(left + 1, top + 1, left + SCROLL_WIDTH - 1, top + SCROLL_HEIGHT - 1, 0xFF4A515B);

        int thumbHeight = thumbHeight();
        int thumbY = top + thumbOffset(thumbHeight);
        boolean hovered = inside(mouseX, mouseY, left, thumbY, SCROLL_WIDTH, thumbHeight);
        // Grey when there is nothing to scroll, white while hovered or dragged, otherwise the
        // theme accent.
        int thumbColor = this.menu.getMaxScrollRow() == 0 ? 0xFF777E88 : hovered || this.draggingScrollbar ? 0xFFFFFFFF : accent;
        graphics.fill(left + 1, thumbY, left + SCROLL_WIDTH - 1, thumbY + thumbHeight, thumbColor);
    }

    private int thumbHeight() {
        // With no scrolling the thumb fills the track inside its 1 px border.
        if (this.menu.getMaxScrollRow() == 0) {
            return SCROLL_HEIGHT - 2;
        }

        // The thumb is sized by the visible share of rows, e.g. 18 total rows gives 108 * 6 / 18 =
        // 36 px; 100 rows would give 6, raised to the 12 px minimum.
        return Math.max(MIN_THUMB_HEIGHT, SCROLL_HEIGHT * VISIBLE_ROWS / this.menu.getTotalRows());
    }

    private int thumbOffset(int thumbHeight) {
        int travel = SCROLL_HEIGHT - thumbHeight;
        if (travel <= 0 || this.menu.getMaxScrollRow() == 0) {
            return 0;
        }

        // Offset is the scroll fraction of the free travel, e.g. a 36 px thumb has 72 px of
        // travel, so row 4 of 12 puts it 24 px down.
        return (int) Math.round((double) (travel * this.menu.getScrollRow()) / this.menu.getMaxScrollRow());
    }

    private void updateScrollFromMouse(double mouseY) {
        int maxRow = this.menu.getMaxScrollRow();
        // With nothing to scroll, clicks and drags on the track leave the row unchanged.
        if (maxRow == 0) {
            return;
        }

        int thumbHeight = thumbHeight();
        int travel = SCROLL_HEIGHT - thumbHeight;
        // The cursor maps to the thumb's centre, e.g. 72 px travel and a 36 px thumb with the
        // mouse 50 px below the track top gives (50 - 18) / 72 ≈ 0.44, which is row 5 of 12.
        double fraction = (mouseY - (this.topPos + SCROLL_Y) - thumbHeight / 2.0D) / travel;
        setScrollRow((int) Math.round(Math.clamp(fraction, 0.0D, 1.0D) * maxRow));
    }

    private void setScrollRow(int requestedRow) {
        int row = Math.clamp(requestedRow, 0, this.menu.getMaxScrollRow());
        // No packet is sent when the clamped row is unchanged, which happens on every drag event
        // that stays within one row, or when there is no game mode to send through.
        if (row == this.menu.getScrollRow() || this.minecraft == null || this.minecraft.gameMode == null) {
            return;
        }

        this.menu.setClientScrollRow(row);
        // Scroll rows are sent to the server as button ids starting at 100
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 100 + row);
    }

    /**
     * The test is half-open: the left and top edges count as inside, the right and bottom edges do
     * not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
