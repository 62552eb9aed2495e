package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GhostworksGuideScreen extends Screen {
    private final int discoveries;

    private int pageIndex;
    private int scrollOffset;
    private float smoothScrollOffset;
    private static final Set<Integer> BOOKMARKED_PAGES = new LinkedHashSet<>();

    private record RecipeItem(int row, int column, Item item) {}

    private record Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
            Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes, List<RitualDiagram> rituals) {
        private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines) {
            this(title, visuals, lines, List::of, List.of());
        }

        private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
                Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes) {
            this(title, visuals, lines, recipes, List.of());
        }
    }

    private boolean clickArticle(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) { showHome(); return true; }
        // Category button width is the label width plus 10, clamped to 54..132 pixels; it must
        // match the width used when the button is drawn or clicks will miss its edges.
        int categoryWidth = Math.min(132, Math.max(54, this.font.width(categoryDisplayName(categoryName(PAGES.get(pageIndex)))) + 10));
        if (inside(mouseX, mouseY, left + 56, top + 12, categoryWidth, 13)) {
            showCategory(categoryName(PAGES.get(pageIndex))); return true;
        }
        if (inside(mouseX, mouseY, left + 310 - 86, top + 12, 20, 13)) {
            // Toggle: remove returns false when the page was not bookmarked, so it is added
            // instead. The set is static, so bookmarks outlive this screen instance.
            if (!BOOKMARKED_PAGES.remove(pageIndex)) BOOKMARKED_PAGES.add(pageIndex);
            return true;
        }
        if (inside(mouseX, mouseY, left + 310 - 61, top + 12, 47, 13)) { showSearch(); return true; }
        // Next and previous buttons sit 19 pixels above the panel bottom; next is the rightmost,
        // previous 54 pixels to its left.
        if (inside(mouseX, mouseY, left + 310 - 58, top + 220 - 19, 49, 13)) { openAdjacentArticle(1); return true; }
        if (inside(mouseX, mouseY, left + 310 - 112, top + 220 - 19, 49, 13)) { openAdjacentArticle(-1); return true; }
        return false;
    }

    private void drawCard(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, boolean hovered) {
        graphics.fill(x, y, x + width, y + height, 0xFF4A2B1B);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFFE8D29A : 0xFFD4B979);
        graphics.fill(x + 1, y + 1, x + 4, y + height - 1, accent);
    }

    private void drawSmallButton(GuiGraphicsExtractor graphics, int x, int y, int width, String label, boolean hovered) {
        graphics.fill(x, y, x + width, y + 13, 0xFF4A2B1B);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 12, hovered ? 0xFFE8D29A : 0xFFD1B374);
        graphics.text(font, Component.literal(font.plainSubstrByWidth(label, width - 6)), x + 3, y + 3, 0xFF352214, false);
    }

    private void drawPage(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        Page page = PAGES.get(pageIndex);
        int contentLeft = left + 16;
        int contentTop = top + 33;
        int contentWidth = 278;
        String category = categoryName(page);
        int accent = categoryColor(page);

        // Locked states are checked in this order and each returns early, so a page that is both
        // secret and sealed shows only the secret text.
        if (isSecretPageLocked(page)) {
            graphics.text(font, Component.literal("Undiscovered Chapter"), contentLeft, contentTop, 0xFF352214, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, 0xFF9B7545);
            int textY = contentTop + 30;
            for (String line : wrap("This place hath not entered thy story. Seek old testimony, restore the surviving leaves, or discover its path firsthand.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, textY, 0xFF604026, false);
                textY += 11;
            }
            return;
        }

        if (isEndChapterLocked(page)) {
            graphics.text(font, Component.literal("Sealed Chapter"), contentLeft, contentTop, 0xFF352214, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, 0xFF9B7545);
            int textY = contentTop + 30;
            for (String line : wrap("The binding is warm, but this chapter will not open until Luma's oldest request is complete.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, textY, 0xFF604026, false);
                textY += 11;
            }
            return;
        }

        if (isRitualPageLocked(page)) {
            graphics.text(font, Component.literal("Unknown Rite"), contentLeft, contentTop, 0xFF352214, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, 0xFF9B7545);
            int textY = contentTop + 30;
            for (String line : wrap("The binding will not name this guardian until thou hast reached its castle.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, textY, 0xFF604026, false);
                textY += 11;
            }
            return;
        }

        boolean hasVisuals = !page.visuals().isEmpty();
        // Text starts below the 20-pixel item row when the page has visuals, otherwise just under
        // the title rule.
        int viewportTop = contentTop + (hasVisuals ? 49 : 22);
        // Leaves 25 pixels at the panel bottom for the navigation buttons.
        int viewportBottom = top + 220 - 25;
        int textWidth = contentWidth - 10;
        int viewportHeight = viewportBottom - viewportTop;
        int maxScroll = getMaxScroll(textWidth, viewportHeight);
        // Clamp both scroll values each frame so a page shorter than the last one never keeps an
        // offset past its end.
        scrollOffset = Math.min(scrollOffset, maxScroll);
        smoothScrollOffset = Math.min(smoothScrollOffset, maxScroll);

        int categoryWidth = this.font.width(category) + 8;
        // Title gets the width left after the category tag and an 8-pixel gap, but never less than
        // 20 pixels.
        int titleWidth = Math.max(20, contentWidth - categoryWidth - 8);
        String fittedPageTitle = this.font.plainSubstrByWidth(page.title(), titleWidth);
        graphics.text(font, Component.literal(fittedPageTitle), contentLeft, contentTop, 0xFF352214, false);
        graphics.fill(contentLeft + contentWidth - categoryWidth, contentTop - 1, contentLeft + contentWidth, contentTop + 10, 0xAA4A2B1B);
        graphics.text(font, Component.literal(category), contentLeft + contentWidth - categoryWidth + 4, contentTop + 1, accent, false);
        graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 14, 0xFF9B7545);
        graphics.fill(contentLeft, contentTop + 12, contentLeft + Math.max(24, contentWidth / 3), contentTop + 14, accent);
        drawPageTurnSweep(graphics, contentLeft, contentTop, contentWidth, accent);
        drawVisuals(graphics, page, contentLeft, contentTop + 18, mouseX, mouseY);
        if (category.equals("STORY")) drawLivingInkSigil(graphics, contentLeft + contentWidth - 28, contentTop + 22, accent);

        graphics.enableScissor(contentLeft, viewportTop, contentLeft + contentWidth, viewportBottom);
        // Drawing uses the eased offset, rounded, so scrolling animates while scrollOffset holds
        // the target.
        int renderedScroll = Math.round(smoothScrollOffset);
        int startY = viewportTop - renderedScroll;
        drawPageContent(graphics, page, contentLeft, viewportTop, viewportBottom, textWidth, mouseX, mouseY, startY);
        graphics.disableScissor();

        if (maxScroll > 0) {
            int scrollX = contentLeft + contentWidth - 5;
            // Thumb size is the visible share of the total height, at least 18 pixels. Example:
            // viewport 120, maxScroll 240 gives 120*120/360 = 40.
            int thumbHeight = Math.max(18, viewportHeight * viewportHeight / (viewportHeight + maxScroll));
            // Maps renderedScroll 0..maxScroll onto the free track; maxScroll is above zero here,
            // so no division by zero.
            int thumbY = viewportTop + renderedScroll * (viewportHeight - thumbHeight) / maxScroll;
            graphics.fill(scrollX, viewportTop, scrollX + 4, viewportBottom, 0xFFB18C55);
            graphics.fill(scrollX + 1, thumbY, scrollX + 3, thumbY + thumbHeight, accent);
        }
    }

    /**
     * Lays out lines, then recipe cards, ritual cards and the leaf index in that order. Returns
     * the y after the last block, so startY plus the result height gives the content extent.
     */
    private int drawPageContent(GuiGraphicsExtractor graphics, Page page, int contentLeft, int viewportTop, int viewportBottom, int textWidth, int mouseX, int mouseY, int startY) {
        int y = startY;
        List<String> renderedLines = pageLines(page);
        for (String line : renderedLines) {
            // Blank lines give a 5-pixel gap instead of a full 11-pixel line.
            if (line.isEmpty()) { y += 5; continue; }
            int discovery = getDiscovery(line);
            // A discovery tag counts as locked only when none of its bits are set in the
            // discoveries mask.
            boolean locked = discovery >= 0 && (discoveries & discovery) == 0;
            int restoredPage = getRestoredPage(line);
            boolean pageMissing = restoredPage >= 0 && !isPageRestoredInOrder(restoredPage);
            boolean missing = line.startsWith("[missing] ") || pageMissing || locked;
            String body = line.startsWith("[missing] ") ? line.substring("[missing] ".length())
                    : (restoredPage >= 0 || discovery >= 0) ? line.substring(line.indexOf(']') + 2) : line;
            if (pageMissing) body = "A torn page is missing from this part of the binding.";
            else if (locked) body = "Undiscovered entry";
            // A heading is a short (32 characters or fewer) all-uppercase line with at least one
            // letter. Placeholder text is never treated as a heading.
            boolean heading = !missing && body.length() <= 32
                    && body.equals(body.toUpperCase(Locale.ROOT)) && body.chars().anyMatch(Character::isLetter);
            for (String wrapped : wrap(body, textWidth)) {
                // Only lines that can reach the visible viewport are drawn.
                if (y > viewportTop - 11 && y < viewportBottom) {
                    Component renderedLine = missing ? Component.literal(wrapped).withStyle(ChatFormatting.OBFUSCATED) : Component.literal(wrapped);
                    int color = heading ? categoryTextColor(page) : missing || line.startsWith("-") ? 0xFF604026 : 0xFF352214;
                    graphics.text(font, renderedLine, contentLeft, y, color, false);
                    if (heading) graphics.fill(contentLeft, y + 9, contentLeft + Math.min(textWidth, font.width(wrapped) + 16), y + 10, 0x6674573A);
                }
                // y advances for every wrapped line, drawn or not, so the total height stays
                // correct when lines are culled.
                y += 11;
            }
        }
        // Each recipe card is 74 high and takes 80 with spacing; the -74 bound keeps a card that
        // is partly scrolled off the top visible.
        if (!page.recipes().get().isEmpty()) {
            y += 6;
            for (var recipe : page.recipes().get()) {
                if (y > viewportTop - 74 && y < viewportBottom) drawRecipeCard(graphics, recipe, contentLeft, y, textWidth, mouseX, mouseY);
                y += 80;
            }
        }
        if (!page.rituals().isEmpty()) {
            y += 6;
            for (var ritual : page.rituals()) {
                if (y > viewportTop - 104 && y < viewportBottom) drawRitualCard(graphics, ritual, contentLeft, y, textWidth);
                y += 110;
            }
        }
        // The leaf index is attached by title, so renaming that page removes the index.
        if (page.title().equals("Torn Leaves")) {
            y += 6;
            if (y > viewportTop - 116 && y < viewportBottom) drawLeafIndex(graphics, contentLeft, y, textWidth);
            y += 116;
        }
        return y;
    }


    private record LeafLabel(String number, String lineOne, String lineTwo) {}

    private void drawLeafIndex(GuiGraphicsExtractor graphics, int x, int y, int width) {
        graphics.text(font, Component.literal("LEAF INDEX"), x, y, 0xFF352214, false);
        int column = (width - 4) / 2;
        LeafLabel[] labels = {
            new LeafLabel("I", "Wayfinder's", "Leaf"), new LeafLabel("II", "The Empty", "Seat"),
            new LeafLabel("III", "The First", "Cut"), new LeafLabel("IV", "The", "Confession"),
            new LeafLabel("V", "The Closed", "Gates"), new LeafLabel("VI", "The Last", "Watch"),
            new LeafLabel("VII", "Memory Without", "Mercy"), new LeafLabel("VIII", "The Living", "Lock"),
            new LeafLabel("IX", "The Hollow", "Road"), new LeafLabel("X", "The Mortal", "Answer")
        };
        for (int i = 0; i < labels.length; i++) {
            // Two columns of cards: even indices go left and odd go right. Rows are 19 pixels
            // apart, so ten labels fill five rows, which fits the 116 pixels reserved.
            int cardX = x + (i % 2) * (column + 4);
            int cardY = y + 13 + (i / 2) * 19;
            var label = labels[i];
            graphics.fill(cardX, cardY, cardX + column, cardY + 17, 0xFF9B7545);
            graphics.fill(cardX + 1, cardY + 1, cardX + column - 1, cardY + 16, 0x66FFF0C1);
            graphics.text(font, Component.literal(label.number), cardX + 3, cardY + 3, 0xFF8C612B, false);
            graphics.text(font, Component.literal(label.lineOne), cardX + 16, cardY + 2, 0xFF352214, false);
            graphics.text(font, Component.literal(label.lineTwo), cardX + 16, cardY + 9, 0xFF604026, false);
        }
    }

    private record RitualDiagram(String title) {}

    private void drawRitualCard(GuiGraphicsExtractor graphics, RitualDiagram ritual, int x, int y, int width) {
        graphics.fill(x, y, x + width, y + 104, 0xFF4C2B62);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 104 - 1, 0xFFD7C38D);
        graphics.text(font, Component.literal(ritual.title), x + 4, y + 4, 0xFF352214, false);
        int grid = 9, cell = 7, gx = x + 6, gy = y + 20;
        // 9x9 grid of 7-pixel cells (6 drawn and 1 gap). The four corners are marked, and row 4,
        // col 4 is the exact centre.
        for (int row = 0; row < grid; row++) for (int col = 0; col < grid; col++) {
            boolean corner = (row == 0 || row == grid - 1) && (col == 0 || col == grid - 1);
            boolean center = row == 4 && col == 4;
            int color = corner ? 0xFF6D3BC4 : center ? 0xFF9C622D : 0xFF8E704A;
            graphics.fill(gx + col*cell, gy + row*cell, gx + col*cell+cell-1, gy + row*cell+cell-1, color);
            if (corner) graphics.fill(gx + col*cell+2, gy + row*cell+2, gx + col*cell+cell-2, gy + row*cell+cell-2, 0xFF50DDE8);
            if (center) graphics.fill(gx + col*cell+1, gy + row*cell+3, gx + col*cell+cell-1, gy + row*cell+cell-1, 0xFFF0BE56);
        }
        // 72 pixels clears the 63-pixel grid, so the legend sits to its right.
        int dx = gx + 72, dy = gy + 2;
        graphics.fakeItem(Ghostworks.CURSED_BLOCK_ITEM.get().getDefaultInstance(), dx, dy);
        graphics.text(font, Component.literal("Cursed Block"), dx + 20, dy + 3, 0xFF352214, false);
        graphics.fakeItem(Items.CHEST.getDefaultInstance(), dx, dy + 23);
        graphics.text(font, Component.literal("Offering chest"), dx + 20, dy + 26, 0xFF352214, false);
        graphics.text(font, Component.literal("Same Y level • 9×9 • four clear blocks above"), dx, dy + 48, 0xFF604026, false);
        graphics.text(font, Component.literal("Right-click a corner block to begin"), dx, dy + 61, 0xFF604026, false);
    }

    private void drawRecipeCard(
            GuiGraphicsExtractor graphics,
            CursedForgeRecipeData.ForgeRecipe recipe,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY
    ) {
        int height = 74;
        graphics.fill(x, y, x + width, y + height, 0xFF8C6338);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFD4B878);

        ItemStack result = recipe.result();
        String title = result.getHoverName().getString();
        // Only titles that overflow are cut. The cut leaves 10 extra pixels of room for the
        // ellipsis.
        if (this.font.width(title) > width - 8) {
            title = trimToWidth(title, width - 18) + "...";
        }
        graphics.text(this.font, Component.literal(title), x + 4, y + 4, 0xFF352214, false);

        int gridX = x + 5;
        int gridY = y + 16;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // All nine slots are drawn first so empty recipe positions still show as a 3x3
                // grid.
                GhostworksScreenStyle.drawSlot(graphics, gridX + column * 18, gridY + row * 18, 0, 0, 0);
            }
        }

        for (RecipeItem recipeItem : recipeItems(recipe)) {
            int slotX = gridX + recipeItem.column() * 18;
            int slotY = gridY + recipeItem.row() * 18;
            ItemStack stack = recipeItem.item().getDefaultInstance();
            graphics.fakeItem(stack, slotX + 2, slotY + 2);

            if (inside(mouseX, mouseY, slotX + 2, slotY + 2, 16, 16)) {
                graphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
        }

        int arrowX = x + 68;
        int arrowY = y + 39;
        graphics.fill(arrowX, arrowY, arrowX + 22, arrowY + 3, 0xFF4A2B1B);
        graphics.fill(arrowX + 16, arrowY - 4, arrowX + 20, arrowY + 7, 0xFF4A2B1B);
        graphics.fill(arrowX + 20, arrowY - 2, arrowX + 22, arrowY + 5, 0xFF4A2B1B);

        int outputX = x + 105;
        int outputY = y + 33;
        GhostworksScreenStyle.drawSlot(graphics, outputX, outputY, 0, 0, 0);
        graphics.fakeItem(result, outputX + 2, outputY + 2);

        if (inside(mouseX, mouseY, outputX + 2, outputY + 2, 16, 16)) {
            graphics.setTooltipForNextFrame(this.font, result, mouseX, mouseY);
        }
    }

    /**
     * Removes characters from the end until the text fits. It can return an empty string when even
     * one character is too wide.
     */
    private String trimToWidth(String value, int maxWidth) {
        String result = value;
        while (!result.isEmpty() && this.font.width(result) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private void drawVisuals(GuiGraphicsExtractor graphics, Page page, int x, int y, int mouseX, int mouseY) {
        int slot = 0;
        for (Supplier<ItemStack> supplier : page.visuals()) {
            ItemStack stack = supplier.get();
            // Empty stacks are skipped without using up a slot, so the remaining items pack left
            // with no gaps.
            if (stack.isEmpty()) continue;
            // Slots are 20 pixels wide with 24-pixel spacing.
            int slotX = x + slot * 24;
            GhostworksScreenStyle.drawSlot(graphics, slotX, y, 0, 0, 0);
            graphics.fakeItem(stack, slotX + 2, y + 2);
            if (inside(mouseX, mouseY, slotX, y, 20, 20)) {
                // Hovered item gets an underline in the category colour.
                graphics.fill(slotX, y + 18, slotX + 20, y + 20, categoryColor(page));
                graphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
            slot++;
        }
    }

    private void drawLivingInkSigil(GuiGraphicsExtractor graphics, int x, int y, int accent) {
        // Switches between accent and gold every 450 ms, based on wall-clock time.
        boolean bright = (System.currentTimeMillis() / 450L & 1L) == 0L;
        int inkColor = bright ? accent : 0xFFEED47B;
        graphics.fill(x + 8, y + 9, x + 15, y + 15, 0x88352214);
        graphics.fill(x + 9, y + 10, x + 14, y + 14, inkColor);
        graphics.fill(x + 3, y + 4, x + 7, y + 8, inkColor);
        graphics.fill(x + 8, y + 1, x + 12, y + 6, inkColor);
        graphics.fill(x + 14, y + 3, x + 18, y + 8, inkColor);
        graphics.fill(x + 19, y + 7, x + 22, y + 11, inkColor);
        graphics.fill(x + 11, y + 15, x + 13, y + 18, 0x66352214);
    }

}
