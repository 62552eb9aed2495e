package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GhostworksGuideScreen extends Screen {

    private enum ViewMode {
        HOME,
        CATEGORY,
        SEARCH,
        ARTICLE
    }

    private record GuideCategory(String id, String title, String description) {}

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

    private int pageIndex;
    private int scrollOffset;
    private int navScrollOffset;
    private float smoothScrollOffset;
    private long pageChangedAt = System.currentTimeMillis();
    private int turnDirection = 1;
    private static int rememberedPage;
    private static boolean rememberedStoryStateInitialized;
    private static int rememberedDiscoveries;
    private static int rememberedRestoredPages;
    private static boolean rememberedEndChapterUnlocked;
    private static boolean rememberedDragonDefeated;
    private static final Set<Integer> BOOKMARKED_PAGES = new LinkedHashSet<>();
    private final int restoredPages;
    private final boolean endChapterUnlocked;
    private final int discoveries;
    private final boolean dragonDefeated;
    private ViewMode viewMode = ViewMode.HOME;
    private String selectedCategory = "STORY";
    private String searchQuery = "";

    public GhostworksGuideScreen(int restoredPages, boolean endChapterUnlocked, int discoveries, boolean dragonDefeated) {
        super(Component.translatable("item.ghostworks.ghostworks_guide"));
        this.restoredPages = restoredPages;
        this.endChapterUnlocked = endChapterUnlocked;
        this.discoveries = discoveries;
        this.dragonDefeated = dragonDefeated;
        // A change in story progress resets the remembered reading position
        if (!rememberedStoryStateInitialized || discoveries != rememberedDiscoveries
                || restoredPages != rememberedRestoredPages || endChapterUnlocked != rememberedEndChapterUnlocked
                || dragonDefeated != rememberedDragonDefeated) {
            // These statics are shared across every instance; the first screen opened always
            // resets the position because the initialized flag starts false.
            rememberedStoryStateInitialized = true;
            rememberedDiscoveries = discoveries;
            rememberedRestoredPages = restoredPages;
            rememberedEndChapterUnlocked = endChapterUnlocked;
            rememberedDragonDefeated = dragonDefeated;
            rememberedPage = 0;
        }
        // The remembered page is static and outlives the screen, so it is clamped in case the page
        // list is shorter than when it was stored.
        pageIndex = Math.clamp(rememberedPage, 0, PAGES.size() - 1);
        // A locked secret page must not be shown again when the book is reopened, so the reading
        // position falls back to the first page.
        if (isSecretPageLocked(PAGES.get(pageIndex))) {
            pageIndex = 0;
            rememberedPage = 0;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = (width - 310) / 2;
        int top = (height - 220) / 2;
        // Eases the drawn offset 28% of the remaining distance each frame; a gap of 100 becomes 72
        // after one frame.
        smoothScrollOffset += (scrollOffset - smoothScrollOffset) * 0.28F;
        // Snaps once within 0.2 pixels so the easing stops instead of approaching forever.
        if (Math.abs(scrollOffset - smoothScrollOffset) < 0.2F) {
            smoothScrollOffset = scrollOffset;
        }
        drawOldBook(graphics, left, top);
        // The damage overlay is drawn after the book background but before the page text, so the
        // text stays on top.
        if (viewMode == ViewMode.ARTICLE && isDamagedLorePage(PAGES.get(pageIndex))) {
            drawPageDamage(graphics, left, top);
        }
        switch (viewMode) {
            case HOME -> drawHome(graphics, left, top, mouseX, mouseY);
            case CATEGORY -> drawCategory(graphics, left, top, mouseX, mouseY);
            case SEARCH -> drawSearch(graphics, left, top, mouseX, mouseY);
            case ARTICLE -> {
                drawArticleHeader(graphics, left, top, mouseX, mouseY);
                drawPage(graphics, left, top, mouseX, mouseY);
                drawFooter(graphics, left, top, mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int left = (width - 310) / 2;
        int top = (height - 220) / 2;
        double mouseX = event.x();
        double mouseY = event.y();
        if (event.button() == 0) {
            // Only the left button is routed to the view handlers; each falls back to the default
            // handling when nothing in the view was hit.
            return switch (viewMode) {
                case HOME -> clickHome(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case CATEGORY -> clickCategory(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case SEARCH -> clickSearch(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case ARTICLE -> clickArticle(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
            };
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int left = (width - 310) / 2;
        int top = (height - 220) / 2;
        // Scrolling outside the 310x220 book is passed on instead of being consumed.
        if (!inside(mouseX, mouseY, left, top, 310, 220)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (viewMode == ViewMode.ARTICLE) {
            // One wheel notch moves three 11-pixel lines; signum keeps large trackpad deltas from
            // skipping further.
            scrollOffset = clampScroll(scrollOffset - (int) Math.signum(scrollY) * 11 * 3);
        } else if (viewMode == ViewMode.CATEGORY || viewMode == ViewMode.SEARCH) {
            // List views scroll three 18-pixel rows per notch; the home view consumes the scroll
            // without moving anything.
            navScrollOffset = clampListScroll(navScrollOffset - (int) Math.signum(scrollY) * 18 * 3);
        }
        return true;
    }

    // GLFW key codes: 256 escape, 257 enter, 259 backspace, 262/263 right/left, 264/265 down/up,
    // 266/267 page up/down, 268 home, 269 end
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape steps back one view; on the home view it falls through so the screen closes as
        // usual.
        if (keyCode == 256 && viewMode != ViewMode.HOME) {
            navigateBack();
            return true;
        }
        if (viewMode == ViewMode.SEARCH && keyCode == 259) {
            // Backspace on an empty query is still consumed so it never reaches other handlers.
            if (!searchQuery.isEmpty()) {
                searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                // The result list changes with the query, so the list goes back to the top.
                navScrollOffset = 0;
            }
            return true;
        }
        if (viewMode == ViewMode.SEARCH && keyCode == 257) {
            List<Integer> results = searchResults();
            if (!results.isEmpty()) {
                // Enter opens the first match; with no matches it does nothing but is still
                // consumed.
                openArticle(results.getFirst());
            }
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == 262) {
            openAdjacentArticle(1);
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == 263) {
            openAdjacentArticle(-1);
            return true;
        }
        // Down and up also work on the home view, where they only change the list offset clamped
        // for the current list.
        if (keyCode == 264) {
            if (viewMode == ViewMode.ARTICLE) {
                scrollOffset = clampScroll(scrollOffset + 33);
            } else {
                navScrollOffset = clampListScroll(navScrollOffset + 54);
            }
            return true;
        }
        if (keyCode == 265) {
            if (viewMode == ViewMode.ARTICLE) {
                scrollOffset = clampScroll(scrollOffset - 33);
            } else {
                navScrollOffset = clampListScroll(navScrollOffset - 54);
            }
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == 266) {
            scrollOffset = clampScroll(scrollOffset - 90);
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == 267) {
            scrollOffset = clampScroll(scrollOffset + 90);
            return true;
        }
        if (keyCode == 268) {
            showHome();
            return true;
        }
        if (keyCode == 269) {
            if (viewMode == ViewMode.ARTICLE) {
                // Integer.MAX_VALUE is clamped down to the maximum scroll, which jumps to the end
                // without computing it here.
                scrollOffset = clampScroll(Integer.MAX_VALUE);
            } else {
                navScrollOffset = clampListScroll(Integer.MAX_VALUE);
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The query is capped at 40 characters and only accepts characters allowed in chat.
        if (viewMode == ViewMode.SEARCH && event.isAllowedChatCharacter() && searchQuery.length() < 40) {
            searchQuery = searchQuery + event.codepointAsString();
            navScrollOffset = 0;
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Renders the home screen showing all categories and a "continue reading" section.
     */
    private void drawHome(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        graphics.text(font, Component.literal("Ghostworks Guide"), left + 16, top + 14, -13295084, false);
        graphics.text(font, Component.literal("The story changes when thou dost."), left + 16, top + 24, -10469338,
                false);

        drawSmallButton(graphics, left + 310 - 61, top + 12, 47, "Search",
                inside(mouseX, mouseY, left + 310 - 61, top + 12, 47, 13));

        int featuredTop = top + 36;
        boolean featuredHovered = inside(mouseX, mouseY, left + 16, featuredTop, 278, 24);
        // The continue-reading card uses the current page, which may be the one restored in the
        // constructor.
        int accent = categoryColor(PAGES.get(pageIndex));
        int readableAccent = categoryTextColor(PAGES.get(pageIndex));
        drawCard(graphics, left + 16, featuredTop, 278, 24, accent, featuredHovered);
        graphics.text(font, Component.literal("CONTINUE READING"), left + 16 + 7, featuredTop + 4, readableAccent, false);
        String featuredTitle = font.plainSubstrByWidth(PAGES.get(pageIndex).title(), 168);
        graphics.text(font, Component.literal(featuredTitle), left + 16 + 100, featuredTop + 4, -13295084, false);
        graphics.text(font, Component.literal(categoryDisplayName(categoryName(PAGES.get(pageIndex)))),
                left + 16 + 100, featuredTop + 13, -10469338, false);

        for (int index = 0; index < CATEGORIES.size(); index++) {
            GuideCategory category = CATEGORIES.get(index);
            // Categories are laid out two per row: columns 140 pixels apart, rows 34 pixels apart;
            // clickHome repeats the same grid, so both must change together.
            int x = left + 16 + index % 2 * 140;
            int y = top + 68 + index / 2 * 34;
            boolean hovered = inside(mouseX, mouseY, x, y, 134, 29);
            int cardAccent = categoryColorName(category.id());
            drawCard(graphics, x, y, 134, 29, cardAccent, hovered);
            ItemStack icon = categoryIcon(category.id());
            if (!icon.isEmpty()) {
                graphics.fakeItem(icon, x + 5, y + 6);
            }
            String title = font.plainSubstrByWidth(category.title(), 106);
            graphics.text(font, Component.literal(title), x + 25, y + 5, -13295084, false);
            // The bookmarks card shows a live count instead of a fixed description.
            String description = category.id().equals("BOOKMARKS") ? BOOKMARKED_PAGES.size() + " saved topics" : category.description();
            graphics.text(font, Component.literal(font.plainSubstrByWidth(description, 105)),
                    x + 25, y + 15, -10469338, false);
        }

        int progress = archiveProgress();
        // The total of 43 is fixed here and not derived from the page list.
        graphics.text(font, Component.literal("Chronicle " + progress + "/43"),
                left + 16, top + 220 - 16, -10469338, false);
    }

    /**
     * Renders the category topic list browser.
     */
    private void drawCategory(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38,
                "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));
        drawSmallButton(graphics, left + 310 - 61, top + 12, 47,
                "Search", inside(mouseX, mouseY, left + 310 - 61, top + 12, 47, 13));

        // The return value is unused here; the category accent is computed again for the
        // scrollbar.
        categoryColorName(selectedCategory);
        int readableAccent = categoryTextColorName(selectedCategory);
        graphics.text(font, Component.literal(categoryDisplayName(selectedCategory)),
                left + 60, top + 14, -13295084, false);
        // The discovered count comes from the visible pages, while the total comes from
        // categoryTotal.
        int visibleCategoryCount = categoryPages(selectedCategory).size();
        int total = categoryTotal(selectedCategory);
        String progress = selectedCategory.equals("BOOKMARKS") ? visibleCategoryCount + " saved topics"
                : visibleCategoryCount + "/" + total + " discovered";
        graphics.text(font, Component.literal(progress), left + 16, top + 31, readableAccent, false);

        drawTopicList(graphics, categoryPages(selectedCategory), left, top, mouseX, mouseY);
    }

    /**
     * Renders the search screen with query input field and topic list.
     */
    private void drawSearch(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38,
                "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));

        // Search input field
        int fieldX = left + 60;
        int fieldWidth = 236;
        graphics.fill(fieldX, top + 11, fieldX + fieldWidth, top + 26, -11916517);
        graphics.fill(fieldX + 1, top + 12, fieldX + fieldWidth - 1, top + 25, -1518950);
        String displayed = searchQuery.isEmpty() ? "Search topics..."
                : searchQuery + (System.currentTimeMillis() / 500L % 2L == 0L ? "_" : "");
        graphics.text(font, Component.literal(font.plainSubstrByWidth(displayed, fieldWidth - 8)),
                fieldX + 4, top + 15, searchQuery.isEmpty() ? -10469338 : -13295084, false);

        List<Integer> results = searchResults();
        // isBlank covers a query of only spaces, which still shows the hint text.
        String summary = searchQuery.isBlank() ? "Type a machine, creature, item, or place"
                : results.size() + " matching topics";
        graphics.text(font, Component.literal(summary), left + 16,
                top + 31, -10469338, false);

        drawTopicList(graphics, results, left, top, mouseX, mouseY);
    }

    /**
     * Draws a scrollable list of topic entries.
     */
    private void drawTopicList(GuiGraphicsExtractor graphics, List<Integer> pages, int left, int top, int mouseX, int mouseY) {
        int listTop = top + 43;
        int listBottom = top + 220 - 17;
        // Clamped again on every draw because the list can shrink while typing or after a bookmark
        // change, which would leave a stale offset past the end.
        navScrollOffset = clampListScroll(navScrollOffset);
        // The scissor stops rows from drawing outside the list area; rows fully outside are also
        // skipped below, and disableScissor must follow so later drawing is not clipped.
        graphics.enableScissor(left + 16, listTop, left + 310 - 16, listBottom);
        for (int row = 0; row < pages.size(); row++) {
            int page = pages.get(row);
            int y = listTop + row * 18 - navScrollOffset;
            if (y + 15 < listTop || y > listBottom) {
                continue;
            }
            boolean hovered = inside(mouseX, mouseY, left + 16, y, 278, 15);
            drawCard(graphics, left + 16, y, 278, 15, categoryColor(PAGES.get(page)), hovered);
            Page topic = PAGES.get(page);
            // Torn Leaves shows how many of the low 10 bits of restoredPages are set, e.g. 0b1011
            // gives 3/10; locked pages show a placeholder title instead of their real one.
            String label = topic.title().equals("Torn Leaves")
                    ? "Torn Leaves - " + Integer.bitCount(restoredPages & 1023) + "/10 restored"
                    : isEndChapterLocked(topic) ? "Sealed Chapter"
                    : isRitualPageLocked(topic) ? "Unknown Rite" : topic.title();
            graphics.text(font, Component.literal(font.plainSubstrByWidth(label, 196)),
                    left + 16 + 7, y + 4, -13295084, false);
            String category = categoryDisplayName(categoryName(topic));
            graphics.text(font, Component.literal(font.plainSubstrByWidth(category, 68)),
                    left + 310 - 16 - 74,
                    y + 4, categoryTextColor(topic), false);
        }
        graphics.disableScissor();

        int maxScroll = getMaxListScroll();
        if (maxScroll > 0) {
            int viewport = listBottom - listTop;
            // Thumb height shrinks as content grows but never below 18 pixels; for a 160-pixel
            // viewport and maxScroll 160, 160*160/320 gives 80.
            int thumbHeight = Math.max(18, viewport * viewport / (viewport + maxScroll));
            // Thumb travel maps 0..maxScroll onto 0..(viewport - thumbHeight); the maxScroll > 0
            // check keeps this from dividing by zero.
            int thumbY = listTop + navScrollOffset * (viewport - thumbHeight) / maxScroll;
            graphics.fill(left + 310 - 14, listTop,
                    left + 310 - 11, listBottom, -6589115);
            int scrollAccent = viewMode == ViewMode.CATEGORY ? categoryColorName(selectedCategory) : -6589115;
            graphics.fill(left + 310 - 13, thumbY,
                    left + 310 - 12, thumbY + thumbHeight, scrollAccent);
        }
    }

    /**
     * Renders the article view header with home, category, bookmark toggle and search buttons.
     */
    private void drawArticleHeader(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38,
                "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));
        String category = categoryDisplayName(categoryName(PAGES.get(pageIndex)));
        // The category button is between 54 and 132 pixels wide, sized to the text plus 10.
        int categoryWidth = Math.min(132, Math.max(54,
                font.width(category) + 10));
        drawSmallButton(graphics, left + 56, top + 12,
                categoryWidth, category, inside(mouseX, mouseY, left + 56, top + 12, categoryWidth, 13));
        drawSmallButton(graphics, left + 310 - 86,
                top + 12, 20, BOOKMARKED_PAGES.contains(pageIndex) ? "*" : "+",
                inside(mouseX, mouseY, left + 310 - 86, top + 12, 20, 13));
        drawSmallButton(graphics, left + 310 - 61, top + 12,
                47, "Search", inside(mouseX, mouseY, left + 310 - 61, top + 12, 47, 13));
    }

    private boolean clickHome(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 310 - 61, top + 12, 47, 13)) {
            showSearch();
            return true;
        }
        // The featured card reopens the page last read.
        if (inside(mouseX, mouseY, left + 16, top + 36, 278, 24)) {
            openArticle(pageIndex);
            return true;
        }
        for (int index = 0; index < CATEGORIES.size(); index++) {
            int x = left + 16 + index % 2 * 140;
            int y = top + 68 + index / 2 * 34;
            if (inside(mouseX, mouseY, x, y, 134, 29)) {
                showCategory(CATEGORIES.get(index).id());
                return true;
            }
        }
        return false;
    }

    private boolean clickCategory(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) {
            showHome();
            return true;
        }
        if (inside(mouseX, mouseY, left + 310 - 61, top + 12, 47, 13)) {
            showSearch();
            return true;
        }
        return clickTopicList(categoryPages(selectedCategory), mouseX, mouseY, left, top);
    }

    private boolean clickSearch(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) {
            showHome();
            return true;
        }
        return clickTopicList(searchResults(), mouseX, mouseY, left, top);
    }

    private boolean clickTopicList(List<Integer> pages, double mouseX, double mouseY, int left, int top) {
        int listTop = top + 43;
        int listBottom = top + 220 - 17;
        // Clicks on the scrollbar or outside the list area are not treated as row clicks.
        if (!inside(mouseX, mouseY, left + 16, listTop, 278, listBottom - listTop)) {
            return false;
        }
        // Row index is taken after adding the scroll offset, so it matches the drawn row at
        // listTop + row * 18 - navScrollOffset; rows are 18 pixels apart but only 15 tall, so a
        // click in the 3-pixel gap still opens the row above.
        int row = (int) (mouseY - listTop + navScrollOffset) / 18;
        // Rows past the end of the list are ignored, so clicking empty space below a short list
        // does nothing.
        if (row >= 0 && row < pages.size()) {
            openArticle(pages.get(row));
            return true;
        }
        return false;
    }

}
