/*
 * Wraps one container and asks the supplied condition on each read and write, so a broken link
 * reads as empty, refuses placement and ignores writes and clears.
 */
package com.telrenor.ghostworks.menu;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Exposes the source container only while the connection check passes. */
final class LinkedInventoryContainer implements Container {
	private final Container source;
	private final BooleanSupplier connected;

	LinkedInventoryContainer(Container source, BooleanSupplier connected) {
		this.source = source;
		this.connected = connected;
	}

	@Override
	public int getContainerSize() {
		// Size and stack limit pass through even while disconnected, so slot layouts built on them
		// keep their shape.
		return this.source.getContainerSize();
	}

	@Override
	public int getMaxStackSize() {
		return this.source.getMaxStackSize();
	}

	@Override
	public boolean isEmpty() {
		return !this.connected.getAsBoolean() || this.source.isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		return this.connected.getAsBoolean() ? this.source.getItem(slot) : ItemStack.EMPTY;
	}

	@Override
	public ItemStack removeItem(int slot, int count) {
		return this.connected.getAsBoolean() ? this.source.removeItem(slot, count) : ItemStack.EMPTY;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		return this.connected.getAsBoolean() ? this.source.removeItemNoUpdate(slot) : ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (this.connected.getAsBoolean()) this.source.setItem(slot, stack);
	}

	@Override
	public void setChanged() {
		if (this.connected.getAsBoolean()) this.source.setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		// Validity follows the connection alone; the source's own stillValid is not consulted.
		return this.connected.getAsBoolean();
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return this.connected.getAsBoolean() && this.source.canPlaceItem(slot, stack);
	}

	@Override
	public void clearContent() {
		if (this.connected.getAsBoolean()) this.source.clearContent();
	}
}
