/*
 * Per-frame data for drawing the diamond press: one item render state per visual part, plus
 * animation time, the time and result of the last press, and whether the press is powered.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

public class CursedDiamondPressRenderState extends BlockEntityRenderState {
    /**
     * Each part state is created once along with this object.
     */
    public final ItemStackRenderState piston = new ItemStackRenderState();
    public final ItemStackRenderState pistonHead = new ItemStackRenderState();
    public final ItemStackRenderState housing = new ItemStackRenderState();
    public final ItemStackRenderState ram = new ItemStackRenderState();
    public final ItemStackRenderState striker = new ItemStackRenderState();
    public final ItemStackRenderState redstoneCore = new ItemStackRenderState();
    public float animationTicks;
    public long lastPressGameTime = -100L;
    public boolean lastPressSuccessful;
    public boolean powered;
}
