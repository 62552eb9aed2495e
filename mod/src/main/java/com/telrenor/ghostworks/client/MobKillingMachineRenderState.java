/*
 * A per-frame snapshot written by MobKillingMachineRenderer.extractRenderState and read by its
 * submit. It holds the sword and head item models, facing, power and fuel flags, animation time
 * and speed.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public class MobKillingMachineRenderState extends BlockEntityRenderState {
    public final ItemStackRenderState sword = new ItemStackRenderState();
    public final ItemStackRenderState cursedHead = new ItemStackRenderState();
    public Direction facing = Direction.NORTH;
    public boolean powered;
    public boolean fueled;
    public float animationTicks;
    /**
     * 100 percent gives a 12-tick strike cycle.
     */
    public int speedPercent = 100;
}
