/*
 * Holds the fixed table of shaped recipes for the cursed forge and the matcher that tests a 3x3
 * grid against each one. recipes() builds a new immutable list on each call from small factory
 * helpers. Each helper pairs a row pattern with character-to-item entries and an output item, and
 * tags the recipe with TYPE_CURSED or TYPE_HOLY. A caller can filter on type() and pass the grid
 * contents to match(). A non-null Match lists the slot indices to consume, and output() gives the
 * result item.
 */
package com.telrenor.ghostworks.recipe;

import com.telrenor.ghostworks.Ghostworks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Constant cursed forge recipe table, kept as readable Java data.
 */
public final class CursedForgeRecipeData {
    /** Forge usage: construct cursed gear from cursed diamonds and sticks. */
    public static final int TYPE_CURSED = 1;

    /** Forge usage: holy upgrades and starlight crafting. */
    public static final int TYPE_HOLY = 2;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private CursedForgeRecipeData() {
    }

    /**
     * Builds every supported cursed-forge recipe in pattern form.
     */
    public static List<ForgeRecipe> recipes() {
        // Every item is resolved through get() each time this runs, so the list holds whatever the
        // Ghostworks holders return at that moment.
        return List.of(
                // Cursed gear from cursed diamonds + sticks.
                cursed(new String[]{"C", "C", "S"}, Ghostworks.CURSED_SWORD.get()),
                cursed(new String[]{"CCC", " S ", " S "}, Ghostworks.CURSED_PICKAXE.get()),
                cursed(new String[]{"CC", "CS", " S"}, Ghostworks.CURSED_AXE.get()),
                cursed(new String[]{"C", "S", "S"}, Ghostworks.CURSED_SHOVEL.get()),
                cursed(new String[]{"CC", " S", " S"}, Ghostworks.CURSED_HOE.get()),
                cursedCrow(),
                cursed(new String[]{"CCC", "C C"}, Ghostworks.CURSED_HELMET.get()),
                cursed(new String[]{"C C", "CCC", "CCC"}, Ghostworks.CURSED_CHESTPLATE.get()),
                cursed(new String[]{"CCC", "C C", "C C"}, Ghostworks.CURSED_LEGGINGS.get()),
                cursed(new String[]{"C C", "C C"}, Ghostworks.CURSED_BOOTS.get()),

                // Holy upgrades: template, cursed base item, golden cloth.
                holy(Ghostworks.CURSED_SWORD.get(), Ghostworks.HOLY_SWORD.get()),
                holy(Ghostworks.CURSED_PICKAXE.get(), Ghostworks.HOLY_PICKAXE.get()),
                holy(Ghostworks.CURSED_AXE.get(), Ghostworks.HOLY_AXE.get()),
                holy(Ghostworks.CURSED_SHOVEL.get(), Ghostworks.HOLY_SHOVEL.get()),
                holy(Ghostworks.CURSED_HOE.get(), Ghostworks.HOLY_HOE.get()),
                holy(Ghostworks.CURSED_HELMET.get(), Ghostworks.HOLY_HELMET.get()),
                holy(Ghostworks.CURSED_CHESTPLATE.get(), Ghostworks.HOLY_CHESTPLATE.get()),
                holy(Ghostworks.CURSED_LEGGINGS.get(), Ghostworks.HOLY_LEGGINGS.get()),
                holy(Ghostworks.CURSED_BOOTS.get(), Ghostworks.HOLY_BOOTS.get()),

                // Starlight pixie gear and the Shield of Divinity.
                starlightMetal(),
                starlightArmor(new String[]{"MMM", "MSM"}, Ghostworks.STARLIGHT_PIXIE_HELMET.get()),
                starlightArmor(new String[]{"M M", "MSM", "MMM"}, Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get()),
                starlightArmor(new String[]{"MSM", "M M", "M M"}, Ghostworks.STARLIGHT_PIXIE_LEGGINGS.get()),
                starlightArmor(new String[]{"M M", "MSM"}, Ghostworks.STARLIGHT_PIXIE_BOOTS.get()),
                shieldOfDivinity()
        );
    }

    /** Builds a cursed-diamond/stick recipe from the given pattern. */
    private static ForgeRecipe cursed(String[] pattern, Item output) {
        // Every pattern passed in uses only C, S and spaces, so these two entries cover every
        // filled cell.
        return new ForgeRecipe(TYPE_CURSED, pattern,
                MapEntry.of('C', Ghostworks.CURSED_DIAMOND.get()),
                MapEntry.of('S', Items.STICK),
                output);
    }

    /** Builds a holy upgrade recipe: template, base item and golden cloth in one row. */
    private static ForgeRecipe holy(Item base, Item output) {
        // A single row three wide, so match accepts it in any grid row; the middle row uses slots
        // 3, 4 and 5.
        return new ForgeRecipe(TYPE_HOLY, new String[]{"TBA"},
                MapEntry.of('T', Ghostworks.HOLY_SMITHING_TEMPLATE.get()),
                MapEntry.of('B', base),
                MapEntry.of('A', Ghostworks.GOLDEN_CLOTH.get()),
                output);
    }

    /** Cursed crow: crow feathers around a cursed diamond. */
    private static ForgeRecipe cursedCrow() {
        return new ForgeRecipe(TYPE_CURSED, new String[]{"FCF"},
                MapEntry.of('F', Ghostworks.CROW_FEATHER.get()),
                MapEntry.of('C', Ghostworks.CURSED_DIAMOND.get()),
                Ghostworks.CURSED_CROW_ITEM.get());
    }

    /** Pixie Dust + Broken Holy Armor Piece -> Infused Broken Metal. */
    private static ForgeRecipe starlightMetal() {
        // Three rows by one column, so it fits in any grid column; the left column uses slots 0, 3
        // and 6.
        return new ForgeRecipe(TYPE_HOLY, new String[]{"P", "B", "P"},
                MapEntry.of('P', Ghostworks.PIXIE_DUST_ITEM.get()),
                MapEntry.of('B', Ghostworks.BROKEN_HOLY_ARMOR_PIECE.get()),
                Ghostworks.INFUSED_BROKEN_METAL.get());
    }

    /** Starlight armor from infused broken metal and a broken demon slayer sword. */
    private static ForgeRecipe starlightArmor(String[] pattern, Item output) {
        // The helmet and boots patterns are two rows tall, so they match in either the top two
        // rows or the bottom two rows of the grid.
        return new ForgeRecipe(TYPE_HOLY, pattern,
                MapEntry.of('M', Ghostworks.INFUSED_BROKEN_METAL.get()),
                MapEntry.of('S', Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get()),
                output);
    }

    /** Shield of Divinity, with the area charm in the center. */
    private static ForgeRecipe shieldOfDivinity() {
        // Fills all nine cells, so it matches only when every slot holds the item listed. Six
        // entries exceed the fixed-arity constructors, so the varargs form is used.
        return new ForgeRecipe(TYPE_HOLY, new String[]{"IMI", "HCB", "IPI"},
                Ghostworks.SHIELD_OF_DIVINITY.get(),
                MapEntry.of('I', Ghostworks.INFUSED_BROKEN_METAL.get()),
                MapEntry.of('M', Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get()),
                MapEntry.of('H', Ghostworks.HOLY_SWORD.get()),
                MapEntry.of('C', Ghostworks.AREA_CHARM_ITEM.get()),
                MapEntry.of('B', Ghostworks.CURSED_SHIELD.get()),
                MapEntry.of('P', Ghostworks.PIXIE_DUST_ITEM.get()));
    }

    /** A shaped forge recipe. */
    public static final class ForgeRecipe {
        /**
         * Set to TYPE_CURSED or TYPE_HOLY by every recipe built in this class.
         */
        private final int type;
        /**
         * Width is taken from the first row, so every row must be that long for match to index it.
         */
        private final String[] pattern;
        /**
         * Null entries are removed. If two entries share a key, itemFor returns the first one.
         */
        private final List<MapEntry> entries;
        private final Item output;

        /**
         * Null entries are dropped, so a recipe may end up with fewer keys than arguments.
         */
        ForgeRecipe(int type, String[] pattern, MapEntry first, MapEntry second, Item output) {
            this.type = type;
            this.pattern = pattern;
            this.output = output;
            this.entries = Arrays.stream(new MapEntry[]{first, second}).filter(entry -> entry != null).toList();
        }

        ForgeRecipe(int type, String[] pattern, MapEntry first, MapEntry second, MapEntry third, Item output) {
            this.type = type;
            this.pattern = pattern;
            this.output = output;
            this.entries = Arrays.stream(new MapEntry[]{first, second, third}).filter(entry -> entry != null).toList();
        }

        /**
         * The output comes before the entries because a varargs parameter must be last.
         */
        ForgeRecipe(int type, String[] pattern, Item output, MapEntry... entries) {
            this.type = type;
            this.pattern = pattern;
            this.output = output;
            this.entries = Arrays.stream(entries).filter(entry -> entry != null).toList();
        }

        public int type() { return type; }
        public String[] pattern() { return pattern; }
        public Item output() { return output; }

        /**
         * Finds this pattern anywhere in the 3x3 grid. Empty rows/columns around
         * the pattern are ignored.
         */
        public Match match(ItemStack[] grid) {
            // The min values start above any index and the max values below, so the first filled
            // slot sets all four bounds and maxRow stays -1 only when nothing is filled.
            int minRow = 3, minCol = 3, maxRow = -1, maxCol = -1;
            for (int i = 0; i < grid.length; i++) {
                // Index i maps to row i / 3 and column i % 3, so the grid must be row-major with
                // three slots per row and non-null stacks.
                if (grid[i].isEmpty()) continue;
                int r = i / 3;
                int c = i % 3;
                minRow = Math.min(minRow, r);
                minCol = Math.min(minCol, c);
                maxRow = Math.max(maxRow, r);
                maxCol = Math.max(maxCol, c);
            }
            // An empty grid never matches.
            if (maxRow < 0) return null;
            int h = maxRow - minRow + 1;
            int w = maxCol - minCol + 1;
            // The bounding box must equal the pattern size exactly. For the sword pattern, items
            // in slots 1, 4 and 7 give rows 0 to 2 and column 1, so h = 3 and w = 1. No mirrored
            // layout is tried.
            if (h != pattern.length || w != patternWidth()) return null;
            List<Integer> consumed = new ArrayList<>();
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) {
                    char key = pattern[r].charAt(c);
                    ItemStack stack = grid[(minRow + r) * 3 + minCol + c];
                    // A space means that cell must be empty, and it is not consumed.
                    if (key == ' ') {
                        if (!stack.isEmpty()) return null;
                        continue;
                    }
                    // Every non-space cell must hold its mapped item; one mismatch rejects the
                    // whole recipe.
                    if (!stack.is(itemFor(key))) return null;
                    consumed.add((minRow + r) * 3 + minCol + c);
                }
            }
            // Slots are listed in row-major order within the box.
            return new Match(consumed.stream().mapToInt(Integer::intValue).toArray());
        }

        public int patternWidth() {
            // Returns 0 for an empty pattern. Such a recipe never matches, because any filled grid
            // has height at least 1.
            return pattern.length == 0 ? 0 : pattern[0].length();
        }

        public Item itemFor(char key) {
            // This is a linear scan over at most a handful of entries; a key with no entry
            // resolves to air.
            for (MapEntry entry : entries) if (entry.key() == key) return entry.item();
            return net.minecraft.world.item.Items.AIR;
        }
    }

    /**
     * Maps one pattern character to the item required in that cell.
     */
    public record MapEntry(char key, Item item) {
        static MapEntry of(char key, Item item) { return new MapEntry(key, item); }
    }

    /**
     * Grid indices from 0 to 8 that a successful match covers.
     */
    public record Match(int[] slots) {}
}
