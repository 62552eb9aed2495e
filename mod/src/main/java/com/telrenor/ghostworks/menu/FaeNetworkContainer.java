/*
 * Presents several containers as one scrollable grid of 54 view slots (9 columns by 6 rows),
 * mapping each view slot through the current scroll row to a slot in one source. Without a query,
 * sources are laid end to end in list order; with a query, the view walks a stored list of
 * matching slots instead. setSearchQuery resets scrolling and rebuilds that list, but the list is
 * a snapshot, so refreshSearch has to be called again after source contents change. insert spreads
 * a stack over all sources, and the remaining Container methods forward to the resolved slot or to
 * every source.
 */
package com.telrenor.ghostworks.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Clearable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class FaeNetworkContainer implements Container {
	static final int COLUMNS = 9;
	static final int VISIBLE_ROWS = 6;
	static final int VIEW_SIZE = COLUMNS * VISIBLE_ROWS;

	private final List<Container> sources;
	/**
	 * Read by resolve and totalSlots only while searchQuery is non-empty; otherwise kept as an
	 * empty list.
	 */
	private List<SlotRef> searchResults = List.of();
	private String searchQuery = "";
	private int scrollRow;

	FaeNetworkContainer(List<Container> sources) {
		this.sources = List.copyOf(sources);
	}

	int totalSlots() {
		// While searching, the view's length is the match count rather than the summed sizes of
		// all sources.
		if (!this.searchQuery.isEmpty()) return this.searchResults.size();
		int total = 0;
		for (Container source : this.sources) total += source.getContainerSize();
		return total;
	}

	int totalRows() {
		// Ceiling division with a floor of one row: 100 slots give (100 + 8) / 9 = 12 rows, and 0
		// slots still give 1.
		return Math.max(1, (this.totalSlots() + COLUMNS - 1) / COLUMNS);
	}

	int maxScrollRow() {
		// With 12 rows the scroll can reach row 6, so rows 6 to 11 fill the last screen; 6 rows or
		// fewer allow no scrolling.
		return Math.max(0, this.totalRows() - VISIBLE_ROWS);
	}

	int scrollRow() {
		return this.scrollRow;
	}

	void setScrollRow(int requested) {
		this.scrollRow = Math.clamp(requested, 0, this.maxScrollRow());
	}

	boolean hasVisibleSlot(int visibleSlot) {
		return this.resolve(visibleSlot) != null;
	}

	void setSearchQuery(String query) {
		String normalized = normalizeQuery(query);
		// An unchanged normalized query returns early, so the scroll position and results are
		// kept.
		if (normalized.equals(this.searchQuery)) return;
		this.searchQuery = normalized;
		this.scrollRow = 0;
		this.refreshSearch();
	}

	boolean refreshSearch() {
		if (this.searchQuery.isEmpty()) {
			this.searchResults = List.of();
			return false;
		}
		List<SlotRef> matches = new ArrayList<>();
		for (Container source : this.sources) {
			for (int slot = 0; slot < source.getContainerSize(); slot++) {
				ItemStack stack = source.getItem(slot);
				if (!stack.isEmpty() && matchesSearch(stack, this.searchQuery)) matches.add(new SlotRef(source, slot));
			}
		}
		boolean changed = !matches.equals(this.searchResults);
		this.searchResults = List.copyOf(matches);
		// The match count may have shrunk, so the current scroll row is clamped to the new
		// maximum.
		this.setScrollRow(this.scrollRow);
		return changed;
	}

	private static String normalizeQuery(String query) {
		if (query == null) return "";
		String normalized = query.strip().toLowerCase(Locale.ROOT);
		// The query is stripped, lowercased with the root locale, then cut to its first 64
		// characters.
		return normalized.length() <= 64
				? normalized : normalized.substring(0, 64);
	}

	private static boolean matchesSearch(ItemStack stack, String query) {
		// A stack matches when the lowercased query is a substring of its displayed name or of its
		// registry id.
		if (stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) return true;
		return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase(Locale.ROOT).contains(query);
	}

	/**
	 * Empty input counts as fully inserted; otherwise the given stack is shrunk in place, so the
	 * caller keeps the remainder and gets true only when nothing is left.
	 */
	boolean insert(ItemStack stack) {
		if (stack.isEmpty()) return true;
		for (Container source : this.sources) {
			for (int slot = 0; slot < source.getContainerSize() && !stack.isEmpty(); slot++) {
				ItemStack existing = source.getItem(slot);
				if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)
						&& source.canPlaceItem(slot, stack)) {
					// Example: an existing stack of 60 with a cap of 64 and an incoming 10 moves 4
					// and leaves 6 for later slots.
					int limit = Math.min(existing.getMaxStackSize(), source.getMaxStackSize());
					int move = Math.min(stack.getCount(), limit - existing.getCount());
					if (move > 0) {
						existing.grow(move);
						stack.shrink(move);
						source.setChanged();
					}
				}
			}
		}
		// The fill pass runs only after every partial stack has been topped up, so new slots are
		// used last.
		for (Container source : this.sources) {
			for (int slot = 0; slot < source.getContainerSize() && !stack.isEmpty(); slot++) {
				if (source.getItem(slot).isEmpty() && source.canPlaceItem(slot, stack)) {
					// copyWithCount places a separate stack in the slot, so shrinking the incoming
					// stack afterwards leaves it alone.
					int move = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), source.getMaxStackSize()));
					source.setItem(slot, stack.copyWithCount(move));
					stack.shrink(move);
					source.setChanged();
				}
			}
		}
		return stack.isEmpty();
	}

	@Override
	public int getContainerSize() {
		// Always the fixed view size; slots past the end of the data resolve to nothing and read
		// as empty.
		return VIEW_SIZE;
	}

	@Override
	public boolean isEmpty() {
		return this.sources.stream().allMatch(Container::isEmpty);
	}

	@Override
	public ItemStack getItem(int visibleSlot) {
		SlotRef ref = this.resolve(visibleSlot);
		return ref == null ? ItemStack.EMPTY : ref.container().getItem(ref.slot());
	}

	@Override
	public ItemStack removeItem(int visibleSlot, int amount) {
		SlotRef ref = this.resolve(visibleSlot);
		return ref == null ? ItemStack.EMPTY : ref.container().removeItem(ref.slot(), amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(int visibleSlot) {
		SlotRef ref = this.resolve(visibleSlot);
		return ref == null ? ItemStack.EMPTY : ref.container().removeItemNoUpdate(ref.slot());
	}

	@Override
	public void setItem(int visibleSlot, ItemStack stack) {
		SlotRef ref = this.resolve(visibleSlot);
		if (ref != null) ref.container().setItem(ref.slot(), stack);
	}

	@Override
	public void setChanged() {
		this.sources.forEach(Container::setChanged);
	}

	@Override
	public boolean stillValid(Player player) {
		return this.sources.stream().allMatch(source -> source.stillValid(player));
	}

	@Override
	public boolean canPlaceItem(int visibleSlot, ItemStack stack) {
		SlotRef ref = this.resolve(visibleSlot);
		return ref != null && ref.container().canPlaceItem(ref.slot(), stack);
	}

	@Override
	public void clearContent() {
		// Clears every source in full, not only the slots currently visible.
		this.sources.forEach(Clearable::clearContent);
	}

	private SlotRef resolve(int visibleSlot) {
		// Example: scroll row 2 and view slot 5 give target 23; with two sources of 27 slots,
		// target 30 walks past the first and lands on slot 3 of the second.
		int target = this.scrollRow * COLUMNS + visibleSlot;
		if (visibleSlot < 0 || visibleSlot >= VIEW_SIZE || target >= this.totalSlots()) return null;
		if (!this.searchQuery.isEmpty()) return this.searchResults.get(target);
		for (Container source : this.sources) {
			if (target < source.getContainerSize()) return new SlotRef(source, target);
			target -= source.getContainerSize();
		}
		return null;
	}

	private record SlotRef(Container container, int slot) {}
}
