package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GhostworksGuideScreen extends Screen {
    private int pageIndex;
    private long pageChangedAt = System.currentTimeMillis();
    private int turnDirection = 1;
    /**
     * The set is static, so bookmarks are shared by every instance of this screen and last for as
     * long as the class stays loaded.
     */
    private static final Set<Integer> BOOKMARKED_PAGES = new LinkedHashSet<>();
    private final int restoredPages;
    private final boolean endChapterUnlocked;
    private final int discoveries;
    private final boolean dragonDefeated;

    /**
     * Any page for which isLeafPage returns true is filed under LORE before its title is checked,
     * whatever that title is. Titles not listed in the switch fall into ARCHIVE.
     */
    private static String categoryName(Page page) {
        if (isLeafPage(page))
            return "LORE";
        return switch (page.title()) {
            case "Start", "Current Thread", "Roads of the Keepers", "Luma Fae", "Luma's Memory I",
                    "Luma's Memory II", "Luma's Memory III", "Luma's Memory IV", "Luma's Memory V",
                    "Hearth Remembered", "Wanderer Remembered", "Discoveries", "Oldest Wound",
                    "After the Threshold", "Fresh Ink: The General", "Fresh Ink: Crowned Voice",
                    "Fresh Ink: Fallen Light", "Fresh Ink: Two Witnesses" -> "STORY";
            case "Gifts of the Four", "Four Blessings", "Torn Leaves", "The Unfinished Name" -> "LORE";
            case "Expeditions", "Ruined Towns", "Hollowback", "Fae Lanterns", "Ruined Castle",
                    "Tree Library",
                    "Moon-Eater Mountain", "Corgi Hollow", "Bell-Bound", "Gloam Butcher", "Forsaken Miner",
                    "Sahret", "Abyssal Custodian", "Gravebound", "Boss Compass" ->
                "EXPLORE";
            case "Quarry", "Extractor", "Evaporator", "Press", "Furnace", "Grinder", "Sawmill", "Cursed Trap",
                    "Carbon", "Incinerator",
                    "Fae Storage Network", "Collector", "Bottler", "Mob Killer" -> "MACHINES";
            case "Obtaining", "Cursed Heart Staff", "Herbal Brewing", "Forge", "Forge I", "Forge II", "Forge III",
                    "Shields", "Holy Gear", "Starlight", "Leaf Gear", "Sunpetal", "Spider Gear" ->
                "CRAFT";
            case "Pixie Dust", "Area Charm", "Bonsai", "Fae Fauna", "Flora", "Corruption", "Fae Vengeance" ->
                "WORLD";
            case "Boss Bestiary", "The Moldkeeper", "Swarmblossom Colossus", "Bone Carver", "Void Path",
                    "Cursed Mobs", "Demon Boss", "Guardian Relics", "Everbloom", "Greed", "Curse Pressure",
                    "Pedestal",
                    "Moon-Eater Rite", "Sentinel Rite",
                    "King Rite", "Revival Rites" ->
                "THREATS";
            default -> "ARCHIVE";
        };
    }

    private static int categoryColor(Page page) {
        return categoryColorName(categoryName(page));
    }

    private static int categoryTextColor(Page page) {
        return categoryTextColorName(categoryName(page));
    }

    private static int categoryColorName(String name) {
        return switch (name) {
            case "STORY" -> -1654438;
            case "LORE" -> -1787812;
            case "EXPLORE" -> -9054245;
            case "MACHINES" -> -947643;
            case "CRAFT" -> -3695893;
            case "WORLD" -> -7747221;
            case "THREATS" -> -1873310;
            case "BOOKMARKS" -> -864407;
            default -> -2572926;
        };
    }

    private static int categoryTextColorName(String name) {
        return switch (name) {
            case "STORY" -> -9419246;
            case "LORE" -> -9023467;
            case "EXPLORE" -> -14130842;
            case "MACHINES" -> -7652074;
            case "CRAFT" -> -9944710;
            case "WORLD" -> -12885458;
            case "THREATS" -> -7983315;
            case "BOOKMARKS" -> -9219307;
            default -> -13295084;
        };
    }

    /**
     * The category id is matched against CATEGORIES. An id with no match shows as "Archive".
     */
    private static String categoryDisplayName(String category) {
        return CATEGORIES.stream().filter(entry -> entry.id().equals(category)).findFirst()
                .map(GuideCategory::title).orElse("Archive");
    }

    /**
     * Categories without an icon return ItemStack.EMPTY, so callers get an empty stack rather than
     * null.
     */
    private static ItemStack categoryIcon(String category) {
        return switch (category) {
            case "STORY" -> Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance();
            case "MACHINES" -> Ghostworks.FAE_CORE_ITEM.get().getDefaultInstance();
            case "CRAFT" -> Ghostworks.CURSED_FORGE_ITEM.get().getDefaultInstance();
            case "WORLD" -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance();
            case "EXPLORE" -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance();
            case "THREATS" -> Ghostworks.CURSED_SWORD.get().getDefaultInstance();
            case "LORE" -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance();
            case "BOOKMARKS" -> Items.BOOK.getDefaultInstance();
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Bookmarks are kept in insertion order. Indexes outside PAGES, or pages hidden from lists,
     * are dropped here but stay in the bookmark set. The result cannot be modified.
     */
    private List<Integer> categoryPages(String category) {
        if (category.equals("BOOKMARKS")) {
            return BOOKMARKED_PAGES.stream()
                    .filter(pageIndex -> pageIndex >= 0 && pageIndex < PAGES.size()
                            && isPageVisibleInLists(pageIndex))
                    .toList();
        }
        var pages = new ArrayList<Integer>();
        for (int index = 0; index < PAGES.size(); index++)
            if (categoryName(PAGES.get(index)).equals(category) && isPageVisibleInLists(index))
                pages.add(index);
        return List.copyOf(pages);
    }

    /**
     * This counts every page in the category, including hidden ones, while categoryPages counts
     * only visible pages. The footer's "n/total" therefore shows how many have been discovered so
     * far. For bookmarks, the total is the raw size of the set, so it can include indexes that
     * categoryPages has filtered out.
     */
    private int categoryTotal(String category) {
        if (category.equals("BOOKMARKS"))
            return BOOKMARKED_PAGES.size();
        int count = 0;
        for (Page page : PAGES)
            if (categoryName(page).equals(category))
                count++;
        return count;
    }

    private boolean hasDiscovery(int mask) {
        // Every bit of mask must be set, not just one. A mask of 0 always passes, so bosses listed
        // with discovery 0 appear in the bestiary from the start. The multi-bit mask 0x01E0_0000
        // used in currentThreadLines needs all four of its bits set to pass.
        return (discoveries & mask) == mask;
    }

    /**
     * Three titles are built at render time from progress state. Every other page shows its fixed
     * lines.
     */
    private List<String> pageLines(Page page) {
        return switch (page.title()) {
            case "Current Thread" -> currentThreadLines();
            case "After the Threshold" -> aftermathLines();
            case "Boss Bestiary" -> bossBestiaryLines();
            default -> page.lines();
        };
    }

    private List<String> bossBestiaryLines() {
        var lines = new ArrayList<String>();
        lines.add(
                "The binding gathereth its known bosses and keeper challenges here. More names appear as thou discoverest their roads and witnessest their arrival.");
        lines.add("Search the named topic to read its encounter, relics, or rite.");
        lines.add("");
        // Entries are shown in BOSS_ENTRIES order, not in discovery order. Two entries may share a
        // topic and a discovery bit, as the two Oldest Wound entries do, and then both lines
        // appear together.
        for (BossEntry boss : BOSS_ENTRIES) {
            if (hasDiscovery(boss.discovery()))
                lines.add(boss.name() + " \u2014 Read " + boss.topic() + ".");
        }
        return List.copyOf(lines);
    }

    private static final List<BossEntry> BOSS_ENTRIES = List.of(
            new BossEntry("The Moldkeeper", "The Moldkeeper", 0x00000004),
            new BossEntry("Everbloom Matriarch", "Everbloom", 0x00004000),
            new BossEntry("Swarmblossom Colossus", "Swarmblossom Colossus", 0x00000000),
            new BossEntry("Vengeful Fae", "Fae Vengeance", 0x00001000),
            new BossEntry("The Demon Slayer", "Demon Boss", 0x00002000),
            new BossEntry("Sentinel Overlord", "Ruined Castle", 0x00000040),
            new BossEntry("Cursed King", "Tree Library", 0x00000080),
            new BossEntry("The Moon-Eater", "Moon-Eater Mountain", 0x00000800),
            new BossEntry("Twin Wardens: Atlas & Rio", "Corgi Hollow", 0x00080000),
            new BossEntry("Hollowback Queen", "Hollowback", 0x01000000),
            new BossEntry("Gravebound", "Gravebound", 0x00200000),
            new BossEntry("Sahret, the Dune Jackal", "Sahret", 0x00400000),
            new BossEntry("Abyssal Custodian", "Abyssal Custodian", 0x00800000),
            new BossEntry("The Bone Carver", "Bone Carver", 0x00000000),
            new BossEntry("Ascended Arachnid Voidstalker", "Void Path", 0x00008000),
            new BossEntry("The First Evil", "Oldest Wound", 0x00000010),
            new BossEntry("Crimson First Evil Dragon", "Oldest Wound", 0x00000010));

    private List<String> currentThreadLines() {
        // Only the low ten bits of restoredPages count as torn leaves, so leafCount runs from 0 to
        // 10; bits above 0x3FF never count toward the leaf total.
        int leafCount = Integer.bitCount(restoredPages & 0x3FF);
        String act;
        String progress;
        String objective;
        String dread;

        var lines = new ArrayList<String>();

        // The branches are checked from the latest act down, so a later flag always wins over an
        // earlier one. For example, once the dragon is defeated the aftermath text shows whatever
        // the other bits hold.
        if (dragonDefeated) {
            act = "AFTERMATH \u2014 WHAT CROSSED";
            progress = "The crimson dragon fell, and the rite closed. Yet the binding refuseth to write the word ended.";
            objective = "Read After the Threshold. Its verdict changes with the witnesses, memories, and paths thou completed.";
            dread = "What did Luma set free before the battle began, and what yet remaineth beyond the circle?";
        } else if (hasDiscovery(0x00000010)) {
            act = "ACT V \u2014 THE CRIMSON WYRM";
            progress = "The First Evil wore Luma's face. When her first body breaketh, a crimson dragon riseth.";
            objective = "Face both forms in the End. The dragon's orbs harm players, and its rage followeth each landing.";
            dread = "Canst thou break the wings beneath the borrowed face?";
        } else if (endChapterUnlocked) {
            act = "ACT IV \u2014 THE OLDEST WOUND";
            progress = "Luma's final request opened a sealed chapter, then warm pawprints vanished into thy shadow.";
            objective = "Read Oldest Wound. Build the cleansing circle in the End and stand at its empty center.";
            dread = "Is the circle a cure, a doorway, or both?";
        } else if (hasDiscovery(256) && hasDiscovery(512)) {
            act = "ACT III \u2014 TWO WITNESSES";
            progress = "An old general and a distant crowned voice both knew Luma without being told her name.";
            objective = leafCount < 10
                    ? "Restore the remaining torn leaves. The late guardians carry the testimony nearest the breach."
                    : "Continue Luma's Balance requests. Her oldest memory is close enough to darken the page.";
            dread = "Was Luma sent away for protection\u2014or because she carried something no one else could keep?";
        } else if (!hasDiscovery(0x00000040)
                && !hasDiscovery(0x00000080)
                && !hasDiscovery(0x01E0_0000)) {
            if (hasDiscovery(1)) {
                act = "ACT I \u2014 THE LAST LIGHT";
                progress = leafCount == 0
                        ? "Luma trusted thee before she remembered thy name. The book began writing in answer."
                        : leafCount + " of 10 torn leaves have returned to the binding.";
                if (!hasDiscovery(32))
                    objective = "Ask village elders about mossy Fae ruins. Search every old chest where flowers still grow.";
                else if (leafCount < 3)
                    objective = "Search the smaller Fae ruins for the first three leaves and a road leading southeast.";
                else
                    objective = "The restored route points southeast toward a mountain wearing broken towers like a crown.";
                dread = "Why did someone erase Luma from the surviving histories while leaving her egg for thee?";
            } else {
                act = "PROLOGUE \u2014 THE WARM EGG";
                progress = "A Fae egg appeared beside the first steps of thy journey. No inventory recordeth who left it.";
                objective = "Use the warm egg. When the little light answers, return to this page.";
                dread = "Why doth an unwritten page already bear her pawprint?";
            }
        } else {
            act = "ACT II \u2014 THE BROKEN ROADS";
            progress = "The sanctuary roads joined shelter, endurance, ember, and passage to a castle that closed its own gates.";
            // The objective walks through the Act II roads in a fixed order, and the first missing
            // bit picks the line. If 0x40 is set but 0x80 is not, the second line is shown.
            if (!hasDiscovery(0x00000040))
                objective = "Follow the Wayfinder's Leaf southeast toward the mountain crowned with broken towers.";
            else if (!hasDiscovery(0x00000080))
                objective = "The northwest woodland road ends at an impossible tree. Its general is said to remember names.";
            else
                objective = "Bring Luma to the Cursed King before choosing whether to raise a weapon.";
            dread = "Who ordered the first seal opened, and why were the names cut away afterward?";
        }

        lines.add(act);
        lines.add("");
        lines.add("WHAT CHANGED");
        lines.add(progress);
        lines.add("");
        lines.add("NEXT LEAD");
        lines.add(objective);
        lines.add("");
        lines.add("UNANSWERED");
        lines.add(dread);
        lines.add("");
        // The count of living memories uses the five bits in 0x3E00_0000, so it always lies
        // between 0 and 5.
        lines.add("Recovered leaves: " + leafCount + "/10. Living memories: "
                + Integer.bitCount(discoveries & 0x3E00_0000) + "/5.");

        return List.copyOf(lines);
    }

    private void drawFooter(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        var page = PAGES.get(pageIndex);
        String category = categoryName(page);
        // The footer text is clipped to 168 pixels of font width so that it does not run under the
        // Prev and Next buttons, which start at left + 198.
        String footer = categoryDisplayName(category) + "  " + categoryPages(category).size() + "/"
                + categoryTotal(category) + " discovered";
        graphics.text(this.font, Component.literal(this.font.plainSubstrByWidth(footer, 168)),
                left + 16, top + 220 - 16, -10469338, false);
        drawButton(graphics, left + 310 - 112, top + 220 - 19, "Prev", hasAdjacentArticle(-1),
                inside(mouseX, mouseY, left + 310 - 112, top + 220 - 19, 49, 13));
        drawButton(graphics, left + 310 - 58, top + 220 - 19, "Next", hasAdjacentArticle(1),
                inside(mouseX, mouseY, left + 310 - 58, top + 220 - 19, 49, 13));
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String label, boolean enabled,
            boolean hovered) {
        // A disabled button ignores hover and always uses the muted fill.
        int color = enabled ? (hovered ? -1518950 : -3034252) : -6389418;
        graphics.fill(x, y, x + 49, y + 13, -11916517);
        graphics.fill(x + 1, y + 1, x + 48, y + 12, color);
        // The label is centred on the 49-pixel button by placing it half its width left of x + 25.
        graphics.text(this.font, Component.literal(label), x + 25 - this.font.width(label) / 2,
                y + 3, enabled ? -13295084 : -9413308, false);
    }

    /**
     * The sweep is drawn only during the first 280 ms after a page change. For example, at 140 ms
     * t is 0.5, so the bar is half the page wide and, when turning forward, starts at the page's
     * midpoint.
     */
    private void drawPageTurnSweep(GuiGraphicsExtractor graphics, int left, int top, int pageWidth, int color) {
        long elapsed = System.currentTimeMillis() - pageChangedAt;
        if (elapsed >= 280)
            return;
        float t = Math.clamp(elapsed / 280F, 0F, 1F);
        // The bar keeps at least 3 pixels of width, and the fill is clipped at the page's right
        // edge.
        int width = Math.max(3, Math.round(pageWidth * (1F - t)));
        // A forward turn shrinks the bar from the left edge, while a backward turn keeps it
        // anchored at the left.
        int x = turnDirection > 0 ? left + Math.round(pageWidth * t) : left;
        graphics.fill(x, top + 12, Math.min(left + pageWidth, x + width), top + 14, color);
    }

    /**
     * The total adds every discovery bit, up to ten leaves, and one for the end chapter. For
     * example, 4 discoveries, 3 leaves and the end chapter unlocked give 8.
     */
    private int archiveProgress() {
        return Integer.bitCount(discoveries) + Integer.bitCount(restoredPages & 0x3FF)
                + (endChapterUnlocked ? 1 : 0);
    }

    private record BossEntry(String name, String topic, int discovery) {
    }

    private record GuideCategory(String id, String title, String description) {
    }

    private record Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
            Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes, List<RitualDiagram> rituals) {
        /**
         * The shorter constructors default to no recipes and no ritual diagrams.
         */
        private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines) {
            this(title, visuals, lines, List::of, List.of());
        }

        private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
                Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes) {
            this(title, visuals, lines, recipes, List.of());
        }

    }
}
