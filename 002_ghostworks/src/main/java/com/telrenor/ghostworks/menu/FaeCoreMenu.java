/*
 * Server and client menu for a Fae Core: it shows the items of the inventories the core reaches as
 * a scrollable, searchable 6x9 window, beside a 3x3 crafting grid and the player's inventory. The
 * window is a FaeNetworkContainer built once from the core's connected inventories. Scrolling
 * arrives as menu button ids and search text arrives through setSearchQuery; both end in DataSlots
 * that carry scroll, row, relay, inventory-count and theme values to the client. On the server,
 * grid changes become a crafting result through FaeCraftingMenuAccess, and grid items go back to
 * the player when the menu closes.
 */
package com.telrenor.ghostworks.menu;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.blockentity.FaeCoreBlockEntity;
import com.telrenor.ghostworks.blockentity.FaeInventoryRelayBlockEntity;
import com.telrenor.ghostworks.item.BoundFaeKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class FaeCoreMenu extends AbstractContainerMenu {
    /**
     * Button ids from this value upward request a scroll row: id 103 asks for row 3, as decoded in
     * clickMenuButton.
     */
    public static final int SCROLL_BUTTON_BASE = 100;

    /**
     * Slot index layout: 0-53 are the 54 visible network slots (6 rows of 9), 54 is the craft
     * result, 55-63 the grid, 64-90 the player's main inventory and 91-99 the hotbar, with
     * off-screen transfer slots following from 100. quickMoveStack and the slot getters rely on
     * the constructor adding slots in exactly this order.
     */
    private static final int NETWORK_END = 54;
    private static final int RESULT_SLOT = NETWORK_END;
    private static final int CRAFT_START = RESULT_SLOT + 1;
    private static final int CRAFT_END = CRAFT_START + 9;
    private static final int PLAYER_START = CRAFT_END;
    private static final int PLAYER_END = PLAYER_START + 27;
    private static final int HOTBAR_END = PLAYER_END + 9;

    private final FaeCoreBlockEntity core;
    /**
     * Kept so the server-side result update is computed for the player who opened the menu.
     */
    private final Player craftingPlayer;
    private final ContainerLevelAccess access;
    private final FaeNetworkContainer network;
    private final List<Slot> recipeTransferNetworkSlots = new ArrayList<>();
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    /**
     * Standalone data slots hold plain values set by refreshNetworkData and the scroll methods;
     * the constructor registers them in a fixed order so both sides pair them the same way.
     */
    private final DataSlot scrollRowData = DataSlot.standalone();
    private final DataSlot maxScrollRowData = DataSlot.standalone();
    private final DataSlot totalRowsData = DataSlot.standalone();
    private final DataSlot relayCountData = DataSlot.standalone();
    private final DataSlot inventoryCountData = DataSlot.standalone();
    private final DataSlot themeData = DataSlot.standalone();

    /**
     * Client-side entry: the buffer carries the core's block position, which getBlockEntity
     * resolves in the player's level.
     */
    public FaeCoreMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, getBlockEntity(inventory, extraData));
    }

    public FaeCoreMenu(int containerId, Inventory inventory, FaeCoreBlockEntity core) {
        super(Ghostworks.FAE_CORE_MENU.get(), containerId);
        this.core = core;
        this.craftingPlayer = inventory.player;
        this.access = ContainerLevelAccess.create(core.getLevel(), core.getBlockPos());

        // The same target list feeds both the scrollable view and the off-screen transfer slots,
        // so the two match for the life of the menu.
        List<FaeInventoryRelayBlockEntity.InventoryTarget> targets = core.getConnectedInventories();
        this.network = new FaeNetworkContainer(targets.stream()
                .map(FaeInventoryRelayBlockEntity.InventoryTarget::container)
                .toList());

        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                // Captured per slot so isActive can ask the network view whether this window
                // position is currently visible.
                final int visibleSlot = column + row * 9;
                addSlot(new Slot(network, visibleSlot, 8 + column * 18, 31 + row * 18) {
                    @Override
                    public boolean isActive() {
                        return network.hasVisibleSlot(visibleSlot);
                    }

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return isActive() && super.mayPlace(stack);
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return isActive() && super.mayPickup(player);
                    }

                    @Override
                    public boolean allowModification(Player player) {
                        return isActive() && super.allowModification(player);
                    }
                });
            }
        }

        addSlot(new ResultSlot(inventory.player, craftSlots, resultSlots, 0, 202, 119));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                addSlot(new Slot(craftSlots, column + row * 3, 184 + column * 18, 47 + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Vanilla inventory indices 0-8 are the hotbar, so the main rows start at index 9.
                addSlot(new Slot(inventory, column + row * 9 + 9, 44 + column * 18, 169 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 44 + column * 18, 227));
        }

        // Off-screen slots exposing every connected inventory as a recipe transfer source
        for (FaeInventoryRelayBlockEntity.InventoryTarget target : targets) {
            Container container = target.container();
            for (int containerSlot = 0; containerSlot < container.getContainerSize(); containerSlot++) {
                // These slots point straight at each container slot rather than through the
                // scrolled view, and their menu indices start at HOTBAR_END because they are added
                // last.
                recipeTransferNetworkSlots.add(addSlot(new Slot(container, containerSlot, -10000, -10000)));
            }
        }

        addDataSlot(scrollRowData);
        addDataSlot(maxScrollRowData);
        addDataSlot(totalRowsData);
        addDataSlot(relayCountData);
        addDataSlot(inventoryCountData);
        addDataSlot(themeData);
        // Sets the first values to sync; the number of targets becomes the inventory count shown
        // to the client.
        refreshNetworkData(targets.size());
    }

    /**
     * Throws instead of returning null, so a menu is never built without a Fae Core behind it.
     */
    private static FaeCoreBlockEntity getBlockEntity(Inventory inventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) {
            throw new IllegalStateException("Missing Fae Core position data.");
        }

        BlockEntity blockEntity = inventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof FaeCoreBlockEntity core) {
            return core;
        }
        throw new IllegalStateException("Expected Fae Core block entity.");
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Only edits to the grid recompute the result, and only on a server level; the client does
        // not compute results here.
        if (container == craftSlots && core.getLevel() instanceof ServerLevel level) {
            FaeCraftingMenuAccess.update(this, level, craftingPlayer, craftSlots, resultSlots);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids below SCROLL_BUTTON_BASE give a negative row and are rejected, as are rows past the
        // network's maximum; for example, id 105 with a maximum of 4 returns false and leaves the
        // scroll unchanged.
        int requestedRow = id - SCROLL_BUTTON_BASE;
        if (requestedRow < 0 || requestedRow > network.maxScrollRow()) {
            return false;
        }

        network.setScrollRow(requestedRow);
        // The stored row is read back from the network, so the synced value is whatever the
        // network actually applied.
        scrollRowData.set(network.scrollRow());
        broadcastChanges();
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Clicks on hidden network positions are dropped before vanilla handling; negative ids,
        // such as clicks outside the window, pass through.
        if (slotId >= 0 && slotId < NETWORK_END && !network.hasVisibleSlot(slotId)) {
            return;
        }
        super.clicked(slotId, button, input, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();

        // Branches by source: slots at PLAYER_START or later go to the network first, grid slots
        // go to the player inventory, and network or result slots fall to the last branch.
        if (index >= NETWORK_END && index != RESULT_SLOT) {
            if (index >= PLAYER_START) {
                network.insert(original);
                // An unchanged count means the network took nothing, and only then does the stack
                // move between main inventory and hotbar. If the network took part of the stack,
                // for example 40 of 64, the remaining 24 stay in the slot.
                if (original.getCount() == copy.getCount()) {
                    if (index < PLAYER_END) {
                        if (!moveItemStackTo(original, PLAYER_END, HOTBAR_END, false)) {
                            return ItemStack.EMPTY;
                        }
                    } else if (!moveItemStackTo(original, PLAYER_START, PLAYER_END, false)) {
                        return ItemStack.EMPTY;
                    }
                }
            } else if (!moveItemStackTo(original, PLAYER_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (index == RESULT_SLOT && !fitsInPlayerInventory(original)
                || !moveItemStackTo(original, PLAYER_START, HOTBAR_END, true)) {
            return ItemStack.EMPTY;
        }

        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        if (index == RESULT_SLOT) {
            // Runs the result slot's take handling after the items have moved, as a normal pickup
            // would.
            slot.onTake(player, original);
        }

        return copy;
    }

    /**
     * Totals free room for this stack over all 36 player slots: an empty slot adds its full limit,
     * and a matching stack adds what it still lacks. For example, three matching slots at 60 of 64
     * give 12, so a result of 16 does not fit.
     */
    private boolean fitsInPlayerInventory(ItemStack stack) {
        int room = 0;
        for (int i = PLAYER_START; i < HOTBAR_END; i++) {
            Slot target = slots.get(i);
            ItemStack present = target.getItem();
            if (present.isEmpty()) {
                room += target.getMaxStackSize(stack);
            } else if (ItemStack.isSameItemSameComponents(present, stack)) {
                room += Math.max(0, target.getMaxStackSize(stack) - present.getCount());
            }
        }
        return room >= stack.getCount();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns whatever is still in the crafting grid to the player when the menu closes, so
        // those items are not lost with the transient container.
        access.execute((level, pos) -> clearContainer(player, craftSlots));
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu also closes once the core no longer has a bound fae, besides the usual block
        // and distance check.
        return core.hasBoundFae() && stillValid(access, player,
                Ghostworks.FAE_CORE.get());
    }

    public int getScrollRow() {
        return scrollRowData.get();
    }

    public int getMaxScrollRow() {
        // These floors guard the client against negative or zero synced values; getTotalRows never
        // reports fewer than one row.
        return Math.max(0, maxScrollRowData.get());
    }

    public int getTotalRows() {
        return Math.max(1, totalRowsData.get());
    }

    public int getRelayCount() {
        return relayCountData.get();
    }

    public int getInventoryCount() {
        return inventoryCountData.get();
    }

    public BoundFaeKind getTheme() {
        // Clamps the synced ordinal, so an out-of-range value picks the first or last kind instead
        // of throwing.
        int index = Math.clamp(themeData.get(), 0, BoundFaeKind.values().length - 1);
        return BoundFaeKind.values()[index];
    }

    /**
     * Applies a scroll row locally with no range check of its own and no broadcast; the stored row
     * is again read back from the network.
     */
    public void setClientScrollRow(int row) {
        network.setScrollRow(row);
        scrollRowData.set(network.scrollRow());
    }

    public boolean isNetworkSlotActive(int visibleSlot) {
        return visibleSlot >= 0 && visibleSlot < NETWORK_END && network.hasVisibleSlot(visibleSlot);
    }

    public void setSearchQuery(String query) {
        network.setSearchQuery(query);
        // Passes the current inventory count back in, so only the view-dependent values change.
        refreshNetworkData(inventoryCountData.get());
        broadcastChanges();
    }

    public List<Slot> getCraftingInputSlots() {
        // Returns an immutable copy of slots 55-63.
        return List.copyOf(slots.subList(CRAFT_START, CRAFT_END));
    }

    public List<Slot> getRecipeTransferSourceSlots() {
        // Network container slots come first, then the 36 player slots, returned as an immutable
        // list.
        List<Slot> sources = new ArrayList<>(recipeTransferNetworkSlots.size() + HOTBAR_END - PLAYER_START);
        sources.addAll(recipeTransferNetworkSlots);
        sources.addAll(slots.subList(PLAYER_START, HOTBAR_END));
        return List.copyOf(sources);
    }

    private void refreshNetworkData(int inventoryCount) {
        scrollRowData.set(network.scrollRow());
        maxScrollRowData.set(network.maxScrollRow());
        totalRowsData.set(network.totalRows());
        relayCountData.set(core.getActiveRelayCount());
        inventoryCountData.set(inventoryCount);
        // Theme 0 is sent when the core has no fae kind, so getTheme then yields the first kind.
        themeData.set(core.getFaeKind() == null ? 0 : core.getFaeKind().ordinal());
    }
}
