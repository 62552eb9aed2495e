package com.telrenor.ghostworks.client;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GhostworksGuideScreen extends Screen {
    private int pageIndex;
    private int scrollOffset;
    private int navScrollOffset;
    private float smoothScrollOffset;
    private long pageChangedAt = System.currentTimeMillis();
    private int turnDirection = 1;
    private static int rememberedPage;
    private final int restoredPages;
    private final boolean endChapterUnlocked;
    private final int discoveries;
    private final boolean dragonDefeated;
    private ViewMode viewMode = ViewMode.HOME;
    private String selectedCategory = "STORY";
    private String searchQuery = "";

    /**
     * Builds the epilogue text. Before the dragon falls, it returns only a short teaser. After
     * that, the text depends on restored leaves, restored memories and individual discovery bits.
     * The returned list is unmodifiable.
     */
    private List<String> aftermathLines() {
        List<String> lines = new ArrayList<>();

        if (!dragonDefeated) {
            lines.add("THE PAGE BETWEEN TWO BATTLES");
            lines.add("");
            lines.add("Luma's borrowed shape hath fallen away. The First Evil's first body may break, yet the rite endureth.");
            lines.add("From its ruin riseth a dragon of black scales and crimson fire. Its wings cut the End's still air; its orbs burst against the living, and its wrath shaketh the ground beneath its feet.");
            lines.add("Only when those wings fail shall the Guide write what followed the threshold.");
            return List.copyOf(lines);
        }

        // Only the low ten bits count as restored leaves, so a full set gives exactly 10; higher
        // bits in restoredPages never inflate the count.
        int leaves = Integer.bitCount(restoredPages & 0x3FF);
        // The mask covers bits 25 to 29, the same five bits the "Luma's Memory I" to "V" pages
        // require in isSecretPageLocked, so memories ranges from 0 to 5.
        int memories = Integer.bitCount(discoveries & 0x3E000000);
        lines.add("THE PAGE AFTER THE END");
        lines.add("");
        lines.add("The First Evil's first body fell, and a crimson dragon rose. When the dragon fell in turn, the circle closed. For three breaths the Guide contained no writing at all.");
        lines.add("");

        if (leaves == 10) {
            lines.add("Every severed witness is present. The council's fear, the keeper's guilt, and the volunteers' mercy can no longer be mistaken for one simple villain.");
        } else {
            // Pluralises by the count of absent leaves. For example, 9 restored gives "1 severed
            // witness remaineth", and 7 restored gives "3 severed witnesses remain".
            lines.add((10 - leaves) + " severed witness" + (10 - leaves == 1 ? " remaineth" : "es remain")
                    + " absent. The book warneth that an ending built upon missing testimony is another kind of censorship.");
        }

        if (memories == 5) {
            lines.add("All five living memories are restored. Luma wore a little witness's face, yet the voice beneath it was the First Evil's own. Each tender memory led thee nearer to the End. Whether aught within them was true, the Guide cannot say.");
        } else {
            lines.add(memories + " of five living memories are restored. The rite hath unmasked Luma as the First Evil, though much of her long deceit remaineth unwritten.");
        }

        if (hasDiscovery(0x100) && hasDiscovery(0x200)) {
            lines.add("The General remembered service. The crowned voice remembered friendship. Together their testimony proveth Luma belonged to both household and covenant.");
        }

        if (hasDiscovery(0x1E00000)) {
            lines.add("All four Keepers were witnessed. Their relics answer not to conquest, but to the duties they refused to abandon.");
        }

        if (hasDiscovery(1 << 30)) {
            lines.add("The completed Hearth path recordeth that thy journey preserved ordinary lives as well as pursued ancient answers.");
        }

        if (hasDiscovery(1 << 31)) {
            lines.add("The completed Wanderer path recordeth that thou followedst wounds beyond the roads chosen for thee.");
        }

        if (hasDiscovery(0x8)) {
            lines.add("A bonded Voidling knew thy shadow before the threshold opened. The margin leaveth room for the choice it made there.");
        }

        lines.add("");
        lines.add("THE BOOK'S VERDICT");
        // The full verdict needs both all ten leaves and all five memories. Any shortfall falls
        // through to the generic verdict.
        if (leaves == 10 && memories == 5) {
            lines.add("Thou knowest now that Luma was the First Evil from the first. Though her manifested body fell, seek what passed through the threshold ere the battle began.");
        } else {
            lines.add("The battle is finished; the testimony is not. Recover what remaineth, for victory without memory is the first cut made anew.");
        }
        return List.copyOf(lines);
    }

    /**
     * A page is listed when its secret lock is open. Non-leaf pages then always show. A leaf page
     * also needs its own restoration bit.
     */
    private boolean isPageVisibleInLists(int index) {
        Page page = PAGES.get(index);
        if (isSecretPageLocked(page)) {
            return false;
        }
        if (!isLeafPage(page)) {
            return true;
        }
        // Leaf pages are visible only once their own leaf, counted in page order, is restored.
        int leaf = 0;
        // The bit checked is the leaf's ordinal among leaf pages, not its index in PAGES. For
        // example, the third leaf page in PAGES checks bit 2, wherever it sits. Inserting or
        // removing a leaf page shifts the bit of every later leaf.
        for (int cursor = 0; cursor <= index; cursor++) {
            if (isLeafPage(PAGES.get(cursor))) {
                if (cursor == index) {
                    return isPageRestoredInOrder(leaf);
                }
                leaf++;
            }
        }
        // Unreachable for a leaf page, because the loop always meets cursor == index.
        return false;
    }

    /**
     * Matching is case-insensitive and ignores surrounding whitespace. It searches the title, the
     * category display name and the raw page lines, so tag prefixes such as "[page:3]" are
     * searched too. An empty query yields no results rather than every page.
     */
    private List<Integer> searchResults() {
        String query = searchQuery.strip().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return List.of();
        }
        List<Integer> results = new ArrayList<>();
        for (int index = 0; index < PAGES.size(); index++) {
            if (isPageVisibleInLists(index)) {
                Page page = PAGES.get(index);
                StringBuilder searchable = new StringBuilder(page.title()).append(' ')
                        .append(categoryDisplayName(categoryName(page)));
                for (String line : pageLines(page)) {
                    searchable.append(' ').append(line);
                }
                if (searchable.toString().toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(index);
                }
            }
        }
        return List.copyOf(results);
    }

    /**
     * Each list row is 18 pixels tall in a 160-pixel viewport. For example, 12 rows give 216 - 160
     * = 56 pixels of scroll, and 8 rows or fewer give 0. HOME and ARTICLE never scroll the list.
     */
    private int getMaxListScroll() {
        int rows = switch (viewMode) {
            case CATEGORY -> categoryPages(selectedCategory).size();
            // This reruns the full search each time it is called, so scroll clamping costs as much
            // as a search.
            case SEARCH -> searchResults().size();
            default -> 0;
        };
        int viewport = 160;
        return Math.max(0, rows * 18 - viewport);
    }

    private int clampListScroll(int value) {
        return Math.max(0, Math.min(value, getMaxListScroll()));
    }

    private void showHome() {
        viewMode = ViewMode.HOME;
        navScrollOffset = 0;
    }

    private void showCategory(String category) {
        selectedCategory = category;
        viewMode = ViewMode.CATEGORY;
        navScrollOffset = 0;
    }

    private void showSearch() {
        viewMode = ViewMode.SEARCH;
        navScrollOffset = 0;
    }

    /**
     * From an article, going back returns to that article's category, so the list it came from
     * reappears. From any list view, it returns home.
     */
    private void navigateBack() {
        if (viewMode == ViewMode.ARTICLE) {
            showCategory(categoryName(PAGES.get(pageIndex)));
        } else {
            showHome();
        }
    }

    /**
     * Out-of-range or hidden pages are ignored silently, and the view mode stays unchanged.
     */
    private void openArticle(int page) {
        if (page >= 0 && page < PAGES.size() && isPageVisibleInLists(page)) {
            selectedCategory = categoryName(PAGES.get(page));
            viewMode = ViewMode.ARTICLE;
            setPage(page);
        }
    }

    /**
     * Moves within the current page's category list only. It does nothing at either end, or if the
     * current page is not in that list. Only the sign of direction matters.
     */
    private void openAdjacentArticle(int direction) {
        List<Integer> pages = categoryPages(categoryName(PAGES.get(pageIndex)));
        int current = pages.indexOf(pageIndex);
        int target = current + Integer.signum(direction);
        if (current >= 0 && target >= 0 && target < pages.size()) {
            openArticle(pages.get(target));
        }
    }

    /**
     * Must use the same bounds as openArticle's neighbour lookup, so that a shown arrow always
     * leads somewhere.
     */
    private boolean hasAdjacentArticle(int direction) {
        List<Integer> pages = categoryPages(categoryName(PAGES.get(pageIndex)));
        int current = pages.indexOf(pageIndex);
        int target = current + Integer.signum(direction);
        return current >= 0 && target >= 0 && target < pages.size();
    }

    /**
     * Greedy word wrap on single spaces. A word wider than maxWidth is still placed alone on its
     * own line rather than split, so lines can overflow. Empty text yields no lines.
     */
    private List<String> wrap(String text, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = current.isEmpty() ? word : current + " " + word;
            if (font.width(next) > maxWidth && !current.isEmpty()) {
                lines.add(current.toString());
                current = new StringBuilder(word);
            } else {
                current = new StringBuilder(next);
            }
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    /**
     * Reselecting the current page is a no-op, so scroll, animation timing and the turn sound are
     * not reset. The chosen page is also stored in the static rememberedPage, which outlives this
     * screen.
     */
    private void setPage(int page) {
        if (page >= 0 && page < PAGES.size() && !isSecretPageLocked(PAGES.get(page))) {
            if (pageIndex != page) {
                // The direction drives the animation, and the pitch of the page-turn sound, higher
                // when moving forward.
                turnDirection = page > pageIndex ? 1 : -1;
                pageIndex = page;
                rememberedPage = page;
                scrollOffset = 0;
                smoothScrollOffset = 0.0F;
                pageChangedAt = System.currentTimeMillis();
                Minecraft.getInstance().getSoundManager()
                        .play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, turnDirection > 0 ? 1.05F : 0.92F));
            }
        }
    }

    /**
     * Text width is 278 - 10 = 268. Pages with visuals lose 27 pixels of viewport, 113 instead of
     * 140, to the item strip.
     */
    private int clampScroll(int value) {
        int contentWidth = 278;
        int textWidth = contentWidth - 10;
        int viewportHeight = PAGES.get(pageIndex).visuals().isEmpty() ? 140 : 113;
        return Math.max(0, Math.min(value, getMaxScroll(textWidth, viewportHeight)));
    }

    private int getMaxScroll(int textWidth, int viewportHeight) {
        return Math.max(0, getContentHeight(PAGES.get(pageIndex), textWidth) - viewportHeight);
    }

    /**
     * Must mirror the line substitution and spacing used when drawing, or the scroll limit will
     * not match the rendered page. Blank lines take 5 pixels, each wrapped text line takes 11,
     * each recipe takes 80 and each ritual takes 110. Each non-empty block also adds 6 pixels of
     * gap.
     */
    private int getContentHeight(Page page, int textWidth) {
        int height = 0;
        for (String line : pageLines(page)) {
            if (line.isEmpty()) {
                height += 5;
                continue;
            }
            int discovery = getDiscovery(line);
            boolean undiscovered = discovery >= 0 && (discoveries & discovery) == 0;
            int restoredPage = getRestoredPage(line);
            boolean missing = restoredPage >= 0 && !isPageRestoredInOrder(restoredPage);
            // Strip the "[...] " prefix from tagged lines.
            String visibleLine = line.startsWith("[missing] ") ? line.substring("[missing] ".length())
                    : restoredPage < 0 && discovery < 0 ? line : line.substring(line.indexOf(']') + 2);
            // A missing leaf takes precedence over an undiscovered entry. Either replacement is
            // measured instead of the hidden text.
            if (missing) {
                visibleLine = "A torn page is missing from this part of the binding.";
            } else if (undiscovered) {
                visibleLine = "Undiscovered entry";
            }
            height += wrap(visibleLine, textWidth).size() * 11;
        }
        // The recipe supplier is queried here, so its result can change as client recipes arrive.
        if (!page.recipes().get().isEmpty()) {
            height += 6 + page.recipes().get().size() * 80;
        }
        if (!page.rituals().isEmpty()) {
            height += 6 + page.rituals().size() * 110;
        }
        // Reserves fixed space for the leaf layout drawn only on this page.
        if (page.title().equals("Torn Leaves")) {
            height += 122;
        }
        return height;
    }

    /**
     * "Revival Rites" opens when any of its three mask bits is set. The single-rite pages each
     * need their own bit.
     */
    private boolean isRitualPageLocked(Page page) {
        return switch (page.title()) {
            case "Revival Rites" -> (discoveries & 0x8C0) == 0;
            case "Sentinel Rite" -> (discoveries & 0x40) == 0;
            case "King Rite" -> (discoveries & 0x80) == 0;
            case "Moon-Eater Rite" -> (discoveries & 0x800) == 0;
            default -> false;
        };
    }

    /**
     * A page is locked unless every bit of its mask is present. For example, "Fresh Ink: Two
     * Witnesses" uses 768 = 256 | 512, so it needs both the General and Crowned Voice discoveries.
     * Titles not listed, with mask 0, are never locked here. Matching is by exact title, so
     * renaming a page silently removes its lock.
     */
    private boolean isSecretPageLocked(Page page) {
        // Discovery bits a page needs before it can be shown.
        int requiredDiscovery = switch (page.title()) {
            case "Luma's Memory I" -> 33554432;
            case "Luma's Memory II" -> 67108864;
            case "Luma's Memory III" -> 134217728;
            case "Luma's Memory IV" -> 268435456;
            case "Luma's Memory V" -> 536870912;
            case "Hearth Remembered" -> 1073741824;
            // Integer.MIN_VALUE is bit 31, the sign bit.
            case "Wanderer Remembered" -> Integer.MIN_VALUE;
            case "After the Threshold" -> 16;
            case "Hollowback" -> 1048576;
            case "Gravebound" -> 2097152;
            case "Sahret" -> 4194304;
            case "Abyssal Custodian" -> 8388608;
            case "Four Blessings", "Gifts of the Four" -> 31457280;
            case "Ruined Towns" -> 32;
            case "Ruined Castle" -> 64;
            case "Tree Library" -> 128;
            case "Moon-Eater Mountain" -> 2048;
            case "Corgi Hollow" -> 524288;
            case "Bell-Bound" -> 65536;
            case "Gloam Butcher" -> 131072;
            case "Forsaken Miner" -> 262144;
            case "Fae Vengeance" -> 4096;
            case "The Moldkeeper" -> 4;
            case "Demon Boss" -> 8192;
            case "Everbloom" -> 16384;
            case "Void Path" -> 32768;
            case "Greed" -> 40960;
            case "Shields" -> 8192;
            case "Forge III", "Starlight" -> 24576;
            case "Leaf Gear", "Sunpetal" -> 16384;
            case "Guardian Relics" -> 30720;
            case "Fresh Ink: The General" -> 256;
            case "Fresh Ink: Crowned Voice" -> 512;
            case "Fresh Ink: Fallen Light" -> 1024;
            case "Fresh Ink: Two Witnesses" -> 768;
            default -> 0;
        };
        return requiredDiscovery != 0 && (discoveries & requiredDiscovery) != requiredDiscovery;
    }

    /**
     * The left and top edges are inclusive, and the right and bottom edges exclusive.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The book is 310 by 220 pixels, with layered borders inset 3, 5 and 8 pixels from its edges.
     * The first fill dims the whole screen behind it.
     */
    private void drawOldBook(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.fill(0, 0, width, height, -1341125880);
        graphics.fill(left - 5, top + 4, left + 310 + 6, top + 220 + 7, -1728053248);
        graphics.fill(left - 3, top - 3, left + 310 + 3, top + 220 + 3, -14084337);
        graphics.fill(left, top, left + 310, top + 220, -11916517);
        graphics.fill(left + 5, top + 5, left + 310 - 5, top + 220 - 5, -3692949);
        graphics.fill(left + 8, top + 8, left + 310 - 8, top + 220 - 8, -1914479);
        graphics.fill(left + 8, top + 8, left + 310 - 8, top + 10, -4812971);
        graphics.fill(left + 8, top + 220 - 10, left + 310 - 8, top + 220 - 8, -4812971);
        graphics.fill(left + 8, top + 8, left + 10, top + 220 - 8, -3956893);
        graphics.fill(left + 310 - 10, top + 8, left + 310 - 8, top + 220 - 8, -5406390);
        // Faint stains on the paper.
        graphics.fill(left + 20, top + 20, left + 35, top + 22, 577258015);
        graphics.fill(left + 310 - 52, top + 31, left + 310 - 41, top + 34, 677461279);
        graphics.fill(left + 112, top + 220 - 29, left + 130, top + 220 - 27, 610352415);
        graphics.fill(left + 310 - 24, top + 220 - 38, left + 310 - 19, top + 220 - 31, 811679007);
    }

    /**
     * The fills use the cover colour, so they read as holes cut through the paper.
     */
    private void drawPageDamage(GuiGraphicsExtractor graphics, int left, int top) {
        // Torn top-right corner.
        int right = left + 310 - 8;
        graphics.fill(right - 11, top + 8, right, top + 12, -11916517);
        graphics.fill(right - 7, top + 12, right, top + 16, -11916517);
        graphics.fill(right - 3, top + 16, right, top + 20, -11916517);
        // Notch torn from the bottom edge.
        int bottom = top + 220 - 8;
        graphics.fill(left + 16 + 34, bottom - 3, left + 16 + 47, bottom, -11916517);
        graphics.fill(left + 16 + 38, bottom - 7, left + 16 + 45, bottom, -11916517);
        graphics.fill(left + 16 + 41, bottom - 11, left + 16 + 44, bottom, -11916517);
    }

    private static boolean isDamagedLorePage(Page page) {
        return page.title().equals("Current Thread") || page.title().equals("Start") || page.title().equals("Luma Fae")
                || page.title().startsWith("Luma's Memory") || page.title().equals("Torn Leaves") || isLeafPage(page)
                || page.title().equals("Oldest Wound") || page.title().equals("After the Threshold");
    }

    private static boolean isLeafPage(Page page) {
        return page.title().matches("(I|II|III|IV|V|VI|VII|VIII|IX|X)\\..*");
    }

    private boolean isEndChapterLocked(Page page) {
        return page.title().equals("Oldest Wound") && !endChapterUnlocked;
    }

    /**
     * The parameter shadows the field pageIndex. It is a leaf ordinal, not a page index.
     */
    private boolean isPageRestoredInOrder(int pageIndex) {
        return (restoredPages & 1 << pageIndex) != 0;
    }

    /**
     * Parses "[page:N]"-style tags, returning -1 when a line has no tag or the number is
     * malformed.
     */
    private static int getRestoredPage(String line) {
        if (!line.startsWith("[page:")) {
            return -1;
        }
        int end = line.indexOf(']');
        if (end < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(line.substring("[page:".length(), end));
        }
        catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Returns a bitmask written in decimal, or -1 when there is no tag or it is malformed.
     */
    private static int getDiscovery(String line) {
        if (!line.startsWith("[discovery:")) {
            return -1;
        }
        int end = line.indexOf(']');
        if (end < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(line.substring("[discovery:".length(), end));
        }
        catch (NumberFormatException ignored) {
            return -1;
        }
    }

    @SafeVarargs
    private static List<Supplier<ItemStack>> visuals(Supplier<ItemStack>... stacks) {
        return List.of(stacks);
    }

    /**
     * Chapter 3 collects only the relic outputs listed, whatever their recipe type. Every other
     * chapter takes recipes of that type, excluding relics. The filtering is deferred until the
     * supplier is called.
     */
    private static Supplier<List<CursedForgeRecipeData.ForgeRecipe>> forgeRecipes(int chapter) {
        return () -> ForgeRecipeClient.recipes().stream()
            .filter(recipe -> {
                boolean relic = recipe.output() == Ghostworks.INFUSED_BROKEN_METAL.get()
                    || recipe.output() == Ghostworks.SHIELD_OF_DIVINITY.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_HELMET.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_LEGGINGS.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_BOOTS.get();
                return chapter == 3 ? relic : !relic && recipe.type() == chapter;
            })
            .toList();
    }

    /**
     * Each non-space character in the pattern becomes one grid cell at its row and column. Spaces
     * leave gaps.
     */
    private static List<RecipeItem> recipeItems(CursedForgeRecipeData.ForgeRecipe recipe) {
        List<RecipeItem> items = new ArrayList<>();
        String[] pattern = recipe.pattern();
        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                char key = line.charAt(col);
                if (key != ' ') {
                    items.add(new RecipeItem(row, col, recipe.itemFor(key)));
                }
            }
        }
        return items;
    }

    private record RecipeItem(int row, int column, Item item) {
    }

    private record RitualDiagram(String title) {
    }

    private enum ViewMode {
        HOME,
        CATEGORY,
        SEARCH,
        ARTICLE
    }

    private record GuideCategory(String id, String title, String description) {
    }

    private record BossEntry(String name, String topic, int discovery) {
    }

    private record LeafLabel(String number, String lineOne, String lineTwo) {
    }

    private record Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
                        Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes, List<RitualDiagram> rituals) {
        private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines) {
            this(title, visuals, lines, List::of, List.of());
        }

        private Page(
                String title,
                List<Supplier<ItemStack>> visuals,
                List<String> lines,
                Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes) {
            this(title, visuals, lines, recipes, List.of());
        }
    }
}
