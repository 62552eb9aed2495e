/*
 * Presents several backing containers as one fixed window of 9 columns by 6 rows that can be
 * scrolled by row and filtered by a search string. Every slot operation goes through resolve,
 * which turns a window index plus the current scroll row into a container-and-slot pair. It finds
 * that pair either by walking the sources in order or by indexing the cached search matches.
 * setSearchQuery rebuilds that match list and resets scrolling. insert spreads an incoming stack
 * across all sources, merging into matching stacks before filling empty slots.
 */
package com.telrenor.ghostworks.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class FaeNetworkContainer implements Container {
    static final int COLUMNS = 9;
    static final int VISIBLE_ROWS = 6;
    /**
     * Always reported as the container size (54), however many backing slots exist; window slots
     * past the backing total read as empty.
     */
    static final int VIEW_SIZE = COLUMNS * VISIBLE_ROWS;

    /**
     * The list order fixes both the flattened slot numbering used by resolve and the order in
     * which insert fills sources.
     */
    private final List<Container> sources;
    /**
     * Slots that matched when the query was last set; it is only rebuilt on a query change, so
     * later item changes do not add or drop matches until then.
     */
    private List<SlotRef> searchResults = List.of();
    private String searchQuery = "";
    /**
     * Kept in range by setScrollRow and reset to 0 whenever the query changes.
     */
    private int scrollRow;

    FaeNetworkContainer(List<Container> sources) {
        this.sources = List.copyOf(sources);
    }

    int totalSlots() {
        // With an active query only the matches count, so row counts and resolve range over the
        // filtered list instead of every backing slot.
        if (!searchQuery.isEmpty()) return searchResults.size();

        int total = 0;
        for (Container source : sources) total += source.getContainerSize();
        return total;
    }

    int totalRows() {
        // Ceiling division floored at one row: 10 slots gives (10 + 8) / 9 = 2 rows, and 0 slots
        // still gives 1.
        return Math.max(1, (totalSlots() + COLUMNS - 1) / COLUMNS);
    }

    int maxScrollRow() {
        // With 100 slots there are 12 rows, so the window can scroll down 6 rows; 54 or fewer
        // slots allow no scrolling.
        return Math.max(0, totalRows() - VISIBLE_ROWS);
    }

    int scrollRow() {
        return scrollRow;
    }

    void setScrollRow(int requested) {
        // Out-of-range requests are pinned to the ends: -3 becomes 0, and 50 becomes 6 when the
        // maximum is 6.
        scrollRow = Math.clamp(requested, 0, maxScrollRow());
    }

    boolean hasVisibleSlot(int visibleSlot) {
        return resolve(visibleSlot) != null;
    }

    void setSearchQuery(String query) {
        String normalized = normalizeQuery(query);
        // An equal normalized query returns early and keeps the scroll position; "  Iron " and
        // "iron" both normalize to "iron".
        if (normalized.equals(searchQuery)) return;

        searchQuery = normalized;
        // The old row may lie past the end of the new, shorter result list, so scrolling restarts
        // at the top.
        scrollRow = 0;
        if (searchQuery.isEmpty()) {
            searchResults = List.of();
            return;
        }

        List<SlotRef> matches = new ArrayList<>();
        for (Container source : sources) {
            for (int slot = 0; slot < source.getContainerSize(); slot++) {
                ItemStack stack = source.getItem(slot);
                // Empty slots are never matched, so a filtered view lists only occupied slots, in
                // source order and then slot order.
                if (!stack.isEmpty() && matchesSearch(stack, searchQuery)) {
                    matches.add(new SlotRef(source, slot));
                }
            }
        }
        searchResults = List.copyOf(matches);
    }

    private static String normalizeQuery(String query) {
        if (query == null) return "";

        // Both sides of the comparison are lowercased with the root locale so matching does not
        // depend on the default locale; queries longer than 64 characters are cut to 64.
        String normalized = query.strip().toLowerCase(Locale.ROOT);
        return normalized.length() <= 64 ? normalized : normalized.substring(0, 64);
    }

    private static boolean matchesSearch(ItemStack stack, String query) {
        // A stack matches if either its display name or its registry id contains the query as a
        // substring.
        if (stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem())
                .toString()
                .toLowerCase(Locale.ROOT)
                .contains(query);
    }

    /**
     * The stack is shrunk in place, so after a false result the caller still holds the part that
     * did not fit; an empty stack counts as fully inserted.
     */
    boolean insert(ItemStack stack) {
        if (stack.isEmpty()) return true;

        for (Container source : sources) {
            for (int slot = 0; slot < source.getContainerSize() && !stack.isEmpty(); slot++) {
                ItemStack existing = source.getItem(slot);
                // The first pass only tops up non-empty slots holding the same item with the same
                // components, and only where the source accepts the item.
                if (existing.isEmpty()
                        || !ItemStack.isSameItemSameComponents(existing, stack)
                        || !source.canPlaceItem(slot, stack)) {
                    continue;
                }

                // Room is bounded by the smaller of the item and container limits: 60 in a slot of
                // a 64-limit item with 10 incoming moves 4, leaving 6 for later slots.
                int move = Math.min(stack.getCount(), Math.min(existing.getMaxStackSize(), source.getMaxStackSize()) - existing.getCount());
                // A full or over-limit slot gives zero or less and is skipped.
                if (move <= 0) continue;
                existing.grow(move);
                stack.shrink(move);
                source.setChanged();
            }
        }

        // Empty slots are filled only after merging, so existing partial stacks are used first.
        for (Container source : sources) {
            for (int slot = 0; slot < source.getContainerSize() && !stack.isEmpty(); slot++) {
                if (!source.getItem(slot).isEmpty() || !source.canPlaceItem(slot, stack)) continue;
                // Each empty slot takes at most one full stack: 100 items with a limit of 64
                // become 64 in one slot and 36 in the next.
                int move = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), source.getMaxStackSize()));
                source.setItem(slot, stack.copyWithCount(move));
                stack.shrink(move);
                source.setChanged();
            }
        }

        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() {
        return VIEW_SIZE;
    }

    @Override
    public boolean isEmpty() {
        // Looks at the whole backing contents, not just the slots currently in view.
        return sources.stream().allMatch(Container::isEmpty);
    }

    @Override
    public ItemStack getItem(int visibleSlot) {
        SlotRef ref = resolve(visibleSlot);
        return ref == null ? ItemStack.EMPTY : ref.container().getItem(ref.slot());
    }

    @Override
    public ItemStack removeItem(int visibleSlot, int amount) {
        SlotRef ref = resolve(visibleSlot);
        return ref == null ? ItemStack.EMPTY : ref.container().removeItem(ref.slot(), amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int visibleSlot) {
        SlotRef ref = resolve(visibleSlot);
        return ref == null ? ItemStack.EMPTY : ref.container().removeItemNoUpdate(ref.slot());
    }

    @Override
    public void setItem(int visibleSlot, ItemStack stack) {
        SlotRef ref = resolve(visibleSlot);
        if (ref != null) ref.container().setItem(ref.slot(), stack);
    }

    @Override
    public void setChanged() {
        sources.forEach(Container::setChanged);
    }

    @Override
    public boolean stillValid(Player player) {
        return sources.stream().allMatch(source -> source.stillValid(player));
    }

    @Override
    public boolean canPlaceItem(int visibleSlot, ItemStack stack) {
        SlotRef ref = resolve(visibleSlot);
        return ref != null && ref.container().canPlaceItem(ref.slot(), stack);
    }

    @Override
    public void clearContent() {
        // Clears every backing container, including slots that are scrolled or filtered out of
        // view.
        sources.forEach(Container::clearContent);
    }

    // Maps a visible slot to its backing container slot, honouring scroll and search filter.
    private SlotRef resolve(int visibleSlot) {
        // Row 2 and window slot 5 give 2 * 9 + 5 = 23.
        int target = scrollRow * COLUMNS + visibleSlot;
        // The range check comes first, so the results list lookup below cannot go out of bounds.
        if (visibleSlot < 0 || visibleSlot >= VIEW_SIZE || target >= totalSlots()) return null;

        if (!searchQuery.isEmpty()) return searchResults.get(target);

        for (Container source : sources) {
            // Sources are laid end to end: with sizes 27 and 54, target 30 skips the first source
            // and lands on slot 3 of the second.
            if (target < source.getContainerSize()) return new SlotRef(source, target);
            target -= source.getContainerSize();
        }
        return null;
    }

    private record SlotRef(Container container, int slot) {
    }
}
