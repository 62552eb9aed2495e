/*
 * Builds the Fae Core menu, which shows every inventory linked through the core's relays as one
 * scrollable, searchable grid beside a 3×3 crafting grid and the player's inventory. Linked
 * containers are wrapped and merged into a FaeNetworkContainer, shown through 54 view-driven slots
 * plus off-screen slots used as recipe transfer sources. Scroll buttons and setSearchQuery change
 * the view, and six data slots sync scroll, row, relay, inventory and theme values. On the server,
 * the menu latches disconnected when the core or any link stops being valid; after that, clicks do
 * nothing and stillValid fails.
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
     * Button ids from 100 upward select a scroll row as 100 + row. The value equals HOTBAR_END, so
     * it also serves as the exclusive end of the player slot range in quickMoveStack and as the
     * bound at or above which slot clicks are ignored.
     */
    public static final int SCROLL_BUTTON_BASE = 100;

    /**
     * Menu slot layout: 0–53 are visible network slots, 54 is the crafting result, 55–63 the
     * crafting grid, 64–90 the player's main inventory and 91–99 the hotbar. Off-screen transfer
     * slots follow from 100 on.
     */
    private static final int NETWORK_END = 54;
    private static final int RESULT_SLOT = NETWORK_END;
    private static final int CRAFT_START = RESULT_SLOT + 1;
    private static final int CRAFT_END = CRAFT_START + 9;
    private static final int PLAYER_START = CRAFT_END;
    private static final int PLAYER_END = PLAYER_START + 27;
    private static final int HOTBAR_END = PLAYER_END + 9;

    private final FaeCoreBlockEntity core;
    private final Player craftingPlayer;
    private final ContainerLevelAccess access;
    private final FaeNetworkContainer network;
    /**
     * A fixed copy of the links found when the menu opened. networkAvailable checks each one is
     * still live, and the network view is built from these same targets only once.
     */
    private final List<FaeInventoryRelayBlockEntity.InventoryTarget> connections;
    private final List<Slot> recipeTransferNetworkSlots = new ArrayList<>();
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    /**
     * Standalone data slots hold a plain value on each side. The server fills them in
     * refreshNetworkData, and the client reads them through the getters.
     */
    private final DataSlot scrollRowData = DataSlot.standalone();
    private final DataSlot maxScrollRowData = DataSlot.standalone();
    private final DataSlot totalRowsData = DataSlot.standalone();
    private final DataSlot relayCountData = DataSlot.standalone();
    private final DataSlot inventoryCountData = DataSlot.standalone();
    private final DataSlot themeData = DataSlot.standalone();

    /**
     * Counts clicks in progress. While it is above zero, quickMoveStack skips its search refresh
     * and broadcastChanges skips refreshing the network data.
     */
    private int actionDepth;
    /**
     * Once set on the server, it stays true for the life of this menu.
     */
    private boolean disconnected;

    public FaeCoreMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, getBlockEntity(inventory, extraData));
    }

    public FaeCoreMenu(int containerId, Inventory inventory, FaeCoreBlockEntity core) {
        super(Ghostworks.FAE_CORE_MENU.get(), containerId);
        this.core = core;
        this.craftingPlayer = inventory.player;
        this.access = ContainerLevelAccess.create(core.getLevel(), core.getBlockPos());

        List<FaeInventoryRelayBlockEntity.InventoryTarget> targets = core.getConnectedInventories();
        connections = List.copyOf(targets);
        List<Container> inventories = targets.stream()
                .map(target -> (Container) new LinkedInventoryContainer(target.container(), this::networkAvailable))
                .toList();
        network = new FaeNetworkContainer(inventories);

        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                // Visible slot n reads index n of the network container's current view. The
                // overrides make a slot with no visible entry refuse placement, pickup and
                // modification.
                int visibleSlot = column + row * 9;
                this.addSlot(new Slot(network, visibleSlot, 8 + column * 18, 31 + row * 18) {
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

        this.addSlot(new ResultSlot(inventory.player, craftSlots, resultSlots, 0, 202, 119));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                this.addSlot(new Slot(craftSlots, column + row * 3, 184 + column * 18, 47 + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 44 + column * 18, 169 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, 44 + column * 18, 227));
        }

        // Off-screen slots exposing every linked inventory slot as a recipe transfer source.
        for (Container container : inventories) {
            for (int containerSlot = 0; containerSlot < container.getContainerSize(); containerSlot++) {
                // With two linked 27-slot containers, these become menu slots 100–153. Because
                // clicked and quickMoveStack ignore any index of 100 or more, these slots serve as
                // sources but are never clicked directly.
                recipeTransferNetworkSlots.add(this.addSlot(new Slot(container, containerSlot, -10_000, -10_000)));
            }
        }

        this.addDataSlot(scrollRowData);
        this.addDataSlot(maxScrollRowData);
        this.addDataSlot(totalRowsData);
        this.addDataSlot(relayCountData);
        this.addDataSlot(inventoryCountData);
        this.addDataSlot(themeData);
        // Fills the data slots once up front, using the number of links found.
        refreshNetworkData(targets.size());
    }

    /**
     * Throws when the buffer is missing or its block position does not hold a Fae Core block
     * entity.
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
        // Only changes to the crafting grid, and only on the server, pass the grid and result
        // container to FaeCraftingMenuAccess.update.
        if (container == craftSlots && core.getLevel() instanceof ServerLevel level) {
            FaeCraftingMenuAccess.update(this, level, craftingPlayer, craftSlots, resultSlots);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!networkAvailable()) {
            return false;
        }
        // Id 103 asks for row 3 and is accepted only when maxScrollRow is at least 3. Ids below
        // 100 or past the last row return false and change nothing.
        int requestedRow = id - SCROLL_BUTTON_BASE;
        if (requestedRow < 0 || requestedRow > network.maxScrollRow()) {
            return false;
        }
        network.setScrollRow(requestedRow);
        scrollRowData.set(network.scrollRow());
        broadcastChanges();
        return true;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Ids below 100 include the negative ids for clicks outside any slot. Ids of 100 or more
        // never reach super.clicked.
        if (!networkAvailable() && slotId < SCROLL_BUTTON_BASE) {
            return;
        }
        if (slotId < SCROLL_BUTTON_BASE) {
            // When refreshSearch returns true, the click is dropped after broadcasting, so it
            // cannot act on a visible slot whose content the refresh may have changed.
            if (network.refreshSearch()) {
                broadcastChanges();
                return;
            }
            if (slotId >= 0 && slotId < RESULT_SLOT && !network.hasVisibleSlot(slotId)) {
                return;
            }
            // The finally block restores actionDepth even if the vanilla click handler throws, so
            // later broadcasts keep refreshing.
            actionDepth++;
            try {
                super.clicked(slotId, button, input, player);
            } finally {
                actionDepth--;
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (!networkAvailable() || index < 0 || index >= SCROLL_BUTTON_BASE) {
            return ItemStack.EMPTY;
        }
        // A call made with no click in progress refreshes first and stops if the view changed. A
        // call made from inside clicked skips this check, because clicked has already done it.
        if (actionDepth == 0 && network.refreshSearch()) {
            broadcastChanges();
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Network and result stacks go to player slots 64–99, starting from the hotbar end. For
        // the result, fitsInPlayerInventory must accept the whole stack before anything moves.
        if (index < RESULT_SLOT || index == RESULT_SLOT) {
            if (index == RESULT_SLOT && !fitsInPlayerInventory(original)) {
                return ItemStack.EMPTY;
            }
            if (!this.moveItemStackTo(original, PLAYER_START, SCROLL_BUTTON_BASE, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index >= PLAYER_START) {
            // The count is compared with the copy to see whether insert took anything. Only a
            // stack the network took none of falls back to the main-inventory/hotbar shuffle.
            network.insert(original);
            if (original.getCount() == copy.getCount()) {
                if (index < PLAYER_END) {
                    if (!this.moveItemStackTo(original, PLAYER_END, SCROLL_BUTTON_BASE, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (!this.moveItemStackTo(original, PLAYER_START, PLAYER_END, false)) {
                    return ItemStack.EMPTY;
                }
            }
        } else if (!this.moveItemStackTo(original, PLAYER_START, SCROLL_BUTTON_BASE, false)) {
            return ItemStack.EMPTY;
        }

        if (original.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // For the result slot, onTake runs after the move so the crafting ingredients are
        // consumed.
        if (index == RESULT_SLOT) {
            slot.onTake(player, original);
        }
        return copy;
    }

    /**
     * Sums free space for the stack across slots 64–99 and stops early once the space covers the
     * count. For example, 4 items with only one matching slot holding 62 of a 64 limit give room 2
     * and return false.
     */
    private boolean fitsInPlayerInventory(ItemStack stack) {
        int room = 0;
        for (int i = PLAYER_START; i < HOTBAR_END; i++) {
            Slot target = this.slots.get(i);
            ItemStack present = target.getItem();
            if (present.isEmpty()) {
                room += target.getMaxStackSize(stack);
            } else if (ItemStack.isSameItemSameComponents(present, stack)) {
                room += Math.max(0, target.getMaxStackSize(stack) - present.getCount());
            }
            if (room >= stack.getCount()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Hands the crafting grid contents back to the player on close. The network slots and the
        // result are left alone.
        this.access.execute((level, pos) -> this.clearContainer(player, craftSlots));
    }

    @Override
    public boolean stillValid(Player player) {
        // On the server, a latched disconnect makes this false, so the menu closes.
        return networkAvailable() && stillValid(this.access, player, Ghostworks.FAE_CORE.get());
    }

    private boolean networkAvailable() {
        if (core.getLevel() == null) {
            return false;
        }
        // The client always reports available. The server latches on any of these: core removed,
        // no bound fae, chunk unloaded, another block entity at the core's position, or any link
        // no longer live.
        if (core.getLevel().isClientSide()) {
            return true;
        }
        if (!disconnected && (core.isRemoved() || !core.hasBoundFae()
                || !core.getLevel().hasChunkAt(core.getBlockPos())
                || core.getLevel().getBlockEntity(core.getBlockPos()) != core
                || connections.stream().anyMatch(target -> !target.isLive(core)))) {
            disconnected = true;
        }
        return !disconnected;
    }

    @Override
    public void broadcastChanges() {
        // The refresh is skipped during a click, on the client and once disconnected. The vanilla
        // broadcast still runs in every case.
        if (network != null && core.getLevel() instanceof ServerLevel && actionDepth == 0 && networkAvailable()) {
            network.refreshSearch();
            refreshNetworkData(connections.size());
        }
        super.broadcastChanges();
    }

    public int getScrollRow() {
        return scrollRowData.get();
    }

    public int getMaxScrollRow() {
        // Clamped so the screen never sees a negative maximum scroll row or fewer than one total
        // row.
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
        // A synced ordinal outside the enum's range is clamped to the nearest valid index.
        // refreshNetworkData writes 0 when the core has no fae kind.
        int index = Math.clamp(themeData.get(), 0, BoundFaeKind.values().length - 1);
        return BoundFaeKind.values()[index];
    }

    public void setClientScrollRow(int row) {
        // Updates only the local view and data slot; nothing is broadcast here.
        network.setScrollRow(row);
        scrollRowData.set(network.scrollRow());
    }

    public boolean isNetworkSlotActive(int visibleSlot) {
        return visibleSlot >= 0
                && visibleSlot < NETWORK_END
                && network.hasVisibleSlot(visibleSlot);
    }

    public void setSearchQuery(String query) {
        if (!networkAvailable()) {
            return;
        }
        network.setSearchQuery(query);
        // Passes the current inventory count through unchanged, since a search changes the rows
        // but not the number of linked inventories.
        refreshNetworkData(inventoryCountData.get());
        broadcastChanges();
    }

    public List<Slot> getCraftingInputSlots() {
        return List.copyOf(this.slots.subList(CRAFT_START, CRAFT_END));
    }

    public List<Slot> getRecipeTransferSourceSlots() {
        // Network transfer slots come first, then player slots 64–99. The returned list is an
        // unmodifiable copy.
        List<Slot> sources = new ArrayList<>(recipeTransferNetworkSlots.size() + HOTBAR_END - PLAYER_START);
        sources.addAll(recipeTransferNetworkSlots);
        sources.addAll(this.slots.subList(PLAYER_START, HOTBAR_END));
        return List.copyOf(sources);
    }

    private void refreshNetworkData(int inventoryCount) {
        scrollRowData.set(network.scrollRow());
        maxScrollRowData.set(network.maxScrollRow());
        totalRowsData.set(network.totalRows());
        relayCountData.set(core.getActiveRelayCount());
        inventoryCountData.set(inventoryCount);
        themeData.set(core.getFaeKind() == null ? 0 : core.getFaeKind().ordinal());
    }
}
