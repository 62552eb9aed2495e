/*
 * Render state a block entity renderer fills for a processing machine. It holds item states for
 * the input and the moving machine pieces, which machine kind, its facing, and animation and
 * progress values.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public class CursedProcessorRenderState extends BlockEntityRenderState {
	public final ItemStackRenderState input = new ItemStackRenderState();
	public final ItemStackRenderState sawBlade = new ItemStackRenderState();
	public final ItemStackRenderState grindWheel = new ItemStackRenderState();
	public final ItemStackRenderState driveCore = new ItemStackRenderState();
	/**
	 * Defaults used until the state is filled: sawmill facing north.
	 */
	public Kind kind = Kind.SAWMILL;
	public Direction facing = Direction.NORTH;
	public float animationTicks;
	public float progress;
	public boolean active;
	public boolean hasInput;

	/**
	 * Selects which of the three machine kinds is drawn.
	 */
	public enum Kind {
		SAWMILL,
		GRINDER,
		FURNACE
	}
}
