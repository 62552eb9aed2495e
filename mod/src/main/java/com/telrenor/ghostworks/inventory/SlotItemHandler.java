/*
 * Builds a menu slot over one index of an ItemStackHandler and keeps that handler so callers can
 * reach it later through getItemHandler.
 */
package com.telrenor.ghostworks.inventory;

import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public class SlotItemHandler extends ResourceHandlerSlot {
    private final ItemStackHandler itemHandler;

    public SlotItemHandler(final ItemStackHandler itemHandler, final int index, final int xPosition, final int yPosition) {
        // The handler's set method goes to the parent as a method reference bound to this same
        // handler instance.
        super(itemHandler,
                itemHandler::set,
                index,
                xPosition,
                yPosition);
        this.itemHandler = itemHandler;
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }
}
